package org.cocos2dx.lua.sensors;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Static facade over the SensorsDataHelper singleton; each method forwards its arguments and
 * returns the helper's result unchanged. applicationOnCreate is the only entry that hands a
 * Context to getInstance, while every other method calls the no-argument form.
 */
public class SensorsDataInterface {
    /**
     * 神策sdk接口反射检查
     *
     * @param methodName 方法名
     * @return 本类中是否存在该名称的 public static 方法
     */
    public static boolean isMethodStaticAndPublic(String methodName) {
        boolean methodFlag = false;
        // getDeclaredMethods lists only methods declared in this class, including private and
        // instance ones, so both modifiers are tested below.
        Method[] methodArray = SensorsDataInterface.class.getDeclaredMethods();
        for (Method method : methodArray) {
            boolean isStaticMethod = Modifier.isStatic(method.getModifiers());
            boolean isPublicMethod = Modifier.isPublic(method.getModifiers());
            if (isStaticMethod && isPublicMethod ) {
                // The loop never breaks, so any public static overload with this name gives true.
                // A null or unmatched name leaves the result false.
                if(method.getName().equals(methodName)){
                    methodFlag = true;
                }
            }
        }
        return methodFlag;
    }


    /**
     * 在 {@link Application#onCreate()} 中调用
     *
     * @param context Application Context
     */
    public static void applicationOnCreate(Application context) {
        // This must be called with the Application before the other methods, since it is the only
        // place a Context reaches the helper.
        SensorsDataHelper.getInstance(context).applicationOnCreate();
    }

    /**
     * 在 Activity 的 onCreate 方法中调用
     *
     * @param activity activity 实例对象
     */
    public static void activityOnCreate(Activity activity) {
        // Must be called from the Activity's own onCreate; the activity is passed through as
        // given.
        SensorsDataHelper.getInstance().activityOnCreate(activity);
    }

    /***
     * 注意：需要在 Activity 的权限请求回调中添加该方法的调用
     */
    public static void activityOnPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The three arguments are the unchanged values from the Activity's permission callback.
        SensorsDataHelper.getInstance().activityOnPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置数据上报地址
     *
     * @param url SensorsData 接受数据的地址
     */
    public static boolean setServerUrl(String url){
        // Returns whatever the helper reports for this url; no validation happens here.
        return SensorsDataHelper.getInstance().setServerUrl(url);
    }

    /**
     * 获取当前的数据上传地址
     *
     * @return 当前的数据上传地址
     *
     * @see #setServerUrl(String)
     */
    public static String getServerUrl(){
        return SensorsDataHelper.getInstance().getServerUrl();
    }

    /**
     * 追踪事件
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     */
    public static boolean trackEvent(String eventName, String properties){
        // Properties travel as a JSON string and are parsed only by the helper.
        return SensorsDataHelper.getInstance().trackEvent(eventName,properties);
    }

    /**
     * 设置安装属性
     * 用于一次性渠道追踪
     *
     * @param eventName 首次启动事件名称
     * @param properties 事件属性
     */
    public static boolean trackInstallation(String eventName, String properties){
        // Same string contract as trackEvent, but meant for the one-time first-launch event.
        return SensorsDataHelper.getInstance().trackInstallation(eventName, properties);
    }

    /**
     * 追踪渠道事件
     *
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    public static boolean trackChannel(String eventName, String properties){
        return SensorsDataHelper.getInstance().trackChannel(eventName, properties);
    }

    /**
     * 追踪 App 闪退事件
     */
    public static boolean trackAppCrash(){
        return SensorsDataHelper.getInstance().trackAppCrash();
    }

    /**
     * 设置每个事件都带有的一些公共属性
     *
     * @param superPropertiesJSONObject SuperProperties
     */
    public static boolean registerSuperProperties(String superPropertiesJSONObject){
        // The argument is JSON text, not a map; the helper parses it.
        return SensorsDataHelper.getInstance().registerSuperProperties(superPropertiesJSONObject);
    }

    /**
     * 删除某个 SuperProperty
     *
     * @param superPropertyName SuperProperty 的名称
     * @see #registerSuperProperties(String superPropertiesJSONObject)
     */
    public static boolean unregisterSuperProperty(String superPropertyName){
        return SensorsDataHelper.getInstance().unregisterSuperProperty(superPropertyName);
    }

    /**
     * 清除所有当前已经设置的 SuperProperty
     *
     * @see #registerSuperProperties(String superPropertiesJSONObject)
     */
    public static boolean clearSuperProperties(){
        return SensorsDataHelper.getInstance().clearSuperProperties();
    }

    /**
     * 设置动态公共属性
     *
     * @param dynamicSuperPropertiesJSONObject 动态公共属性
     */
    public static boolean registerDynamicProperties(String dynamicSuperPropertiesJSONObject){
        return SensorsDataHelper.getInstance().registerDynamicProperties(dynamicSuperPropertiesJSONObject);
    }

    /**
     * 删除动态公共属性
     *
     * @see #registerDynamicProperties(String)
     */
    public static boolean unregisterDynamicProperties(String key){
        // Removes one dynamic property by key, unlike registerDynamicProperties, which takes a
        // whole JSON object.
        return SensorsDataHelper.getInstance().unregisterDynamicProperties(key);
    }

    /**
     * 登录，登录之后 track 事件都将绑定当前登录的用户信息
     *
     * @param loginId 用户登录 ID
     * @param properties 登录事件的事件属性
     */
    public static boolean userLogin(final String loginId, String properties){
        // loginId is forwarded as is; properties is JSON text like in trackEvent.
        return SensorsDataHelper.getInstance().userLogin(loginId, properties);
    }

    /**
     * 登出，登出完成后，track 事件不再包含之前登录用户的信息。
     */
    public static boolean userLogout(){
        return SensorsDataHelper.getInstance().userLogout();
    }

    /**
     * 获取当前用户的id
     */
    public static String userGetId() { return SensorsDataHelper.getInstance().userGetId();}

    /**
     * 直接设置Profile属性
     *
     * @param properties Profile 属性
     */
    public static boolean profileSet(final String properties){
        return SensorsDataHelper.getInstance().profileSet(properties);
    }

    /**
     * 直接设置Profile属性，当该属性已经设置了直接忽略
     *
     * @param properties Profile 属性
     */
    public static boolean profileSetOnce(final String properties){
        return SensorsDataHelper.getInstance().profileSetOnce(properties);
    }

    /**
     * 直接增加Profile属性
     *
     * @param properties Profile 属性
     */
    public static boolean profileSetIncrement(final String properties){
        return SensorsDataHelper.getInstance().profileSetIncrement(properties);
    }

    /**
     * 向Profile属性追加值
     *
     * @param key Profile 属性的key
     * @param value Profile 属性的value
     */
    public static boolean profileAppend(final String key, final String value){
        // Takes a single key and value, unlike profileSet, which takes JSON text.
        return SensorsDataHelper.getInstance().profileAppend(key, value);
    }

    /**
     * 删除该用户的某个 Profile 属性
     *
     * @param key Profile 属性的key
     */
    public static boolean profileUnset(String key){
        return SensorsDataHelper.getInstance().profileUnset(key);
    }

    /**
     * 删除该用户在神策的所有 Profile 属性
     */
    public static boolean profileDelete(){
        return SensorsDataHelper.getInstance().profileDelete();
    }

    /**
     * 在神策的Profile中添加或修改pushId
     *
     * @param pushTypeKey 用户推送平台类型key
     * @param pushId 用户设置的pushId
     */
    public static boolean profilePushId(String pushTypeKey, String pushId){
        return SensorsDataHelper.getInstance().profilePushId(pushTypeKey, pushId);
    }

    /**
     * 删除指定的用户 Profile pushId
     *
     * @param pushTypeKey 用户推送平台类型key
     */
    public static boolean profileUnsetPushId(String pushTypeKey){
        return SensorsDataHelper.getInstance().profileUnsetPushId(pushTypeKey);
    }

    /**
     * 启动可视化全埋点
     *
     * @param configJson JSON with the VISUALIZED_TRACK_KEY and VISUALIZED_DIALOG_KEY switches
     */
    public static boolean enableVisualizedAutoTrack(String configJson){
        return SensorsDataHelper.getInstance().enableVisualizedAutoTrack(configJson);
    }

    /**
     * 判断是否是可视化全埋点状态
     *
     * @return 是否处于可视化全埋点状态。
     */
    public static boolean isVisualizedAutoTrack(){
        return SensorsDataHelper.getInstance().isVisualizedAutoTrack();
    }

    /**
     * 切换日志开关
     *
     * @param useLog true 是开，false 是关闭
     */
    public static boolean setLogEnabled(boolean useLog){
        return SensorsDataHelper.getInstance().setLogEnabled(useLog);
    }

    /**
     * 查看日志开关
     *
     * @return true 是开，false 是关闭
     */
    public static boolean isLogEnabled(){
        return SensorsDataHelper.getInstance().isLogEnabled();
    }

    /**
     * Returns the helper's string unchanged.
     */
    public static String getOtherInfo(){
        return SensorsDataHelper.getInstance().getOtherInfo();
    }

    /**
     * 手动将缓存的事件发送到神策后台
     *
     * @return 是否成功
     */
    public static boolean flushSensorsData(boolean isSync){
        // isSync is passed straight to the helper to choose a blocking or non-blocking flush.
        return SensorsDataHelper.getInstance().flushSensorsData(isSync);
    }

}
