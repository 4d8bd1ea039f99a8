/*
 * Wraps the SensorsDataAPI SDK behind a lazily created singleton. applicationOnCreate must run
 * first: it reads the log switch, starts the SDK with the server URL read in the constructor, and
 * registers this object as the dynamic super properties source. Every other method goes through
 * SensorsDataAPI.sharedInstance(). JSON arrives as strings and is parsed here. A parse failure
 * goes to handleException, and the method then returns false. dynamicProperties is shared state:
 * register and unregister calls edit it, and the SDK reads it through getDynamicSuperProperties.
 */
package org.cocos2dx.lua.sensors;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataHelper implements SensorsDataDynamicSuperProperties {

    /**
     * Created by the first getInstance(Context) call. The no-argument getInstance returns null
     * until then.
     */
    private static SensorsDataHelper sensorsDataHelper;

    private String serverUrl;
    private boolean isLogEnabled;
    private Context appContext;

    /**
     * Returned as is to the SDK from getDynamicSuperProperties. Later edits by
     * registerDynamicProperties and unregisterDynamicProperties therefore show up in what the SDK
     * reads next.
     */
    private JSONObject dynamicProperties;

    public static SensorsDataHelper getInstance(Context applicationContext) {
        if (sensorsDataHelper == null) {
            // Stores the application context, not the passed one, so an activity passed in is not
            // kept by the singleton. Contexts passed on later calls are ignored.
            sensorsDataHelper = new SensorsDataHelper(applicationContext.getApplicationContext());
        }

        return sensorsDataHelper;
    }

    public static SensorsDataHelper getInstance() {
        return sensorsDataHelper;
    }


    private SensorsDataHelper(Context applicationContext) {

        dynamicProperties = new JSONObject();

        isLogEnabled = SensorsDataConstant.ENABLE_CLIENT_LOG;
        appContext = applicationContext;
        // Defaults to null when no value is stored under SERVER_URL_KEY.
        serverUrl = TinyCommonTools.getStringData(
                appContext, SensorsDataConstant.SERVER_URL_KEY, null);
    }

    void applicationOnCreate() {

        String enableLog = TinyCommonTools.getStringData(
                appContext, SensorsDataConstant.ENABLE_LOG_KEY, "false");

        // Only the text "true", in any case, turns logging on. Nothing here turns it off, so a
        // true ENABLE_CLIENT_LOG stays true.
        if ("true".equalsIgnoreCase(enableLog)) {
            isLogEnabled = true;
        }

        final SAConfigOptions options = new SAConfigOptions(serverUrl);

        //通过 SAConfigOptions 设置自动采集事件的属性
        options.setAutoTrackEventType(3);
        options.enableLog(isLogEnabled);
        //开启 AppCrash 采集
        options.enableTrackAppCrash();
        // Order matters: the SDK must be started before sharedInstance() is used to register this
        // object as the dynamic properties source.
        SensorsDataAPI.startWithConfigOptions(appContext, options);
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(this);
    }

    void activityOnCreate(Activity activity) {

        // Runtime permission checks exist only from Android M on, so older versions skip the
        // request.
        boolean needPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean permissionDenied = (ActivityCompat.checkSelfPermission(activity, SensorsDataConstant.INSTALLATION_NEED_PERMISSION)
                != PackageManager.PERMISSION_GRANTED);

        // All three conditions must hold to ask for the permission. With
        // INSTALLATION_CHECK_PERMISSION false, the else branch runs on every call and installation
        // is tracked at once.
        if (needPermission && permissionDenied && SensorsDataConstant.INSTALLATION_CHECK_PERMISSION) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{SensorsDataConstant.INSTALLATION_NEED_PERMISSION},
                    SensorsDataConstant.PERMISSION_REQUEST_CODE);
        } else {
            trackInstallation(SensorsDataConstant.INSTALLATION_EVENT_NAME, null);
        }
    }


    //    在 Activity 完成授权之后，需要在onRequestPermissionsResult 中再次调用一次 trackInstallation 接口
    void activityOnPermissionResult(int requestCode, String permissions[], int[] grantResults) {

        // Tracks installation after the permission dialog whatever grantResults holds, so a denied
        // permission still produces the event. Nothing happens for other request codes or when the
        // check flag is off.
        if ((requestCode == SensorsDataConstant.PERMISSION_REQUEST_CODE
                && SensorsDataConstant.INSTALLATION_CHECK_PERMISSION)) {
            trackInstallation(SensorsDataConstant.INSTALLATION_EVENT_NAME, null);
        }
    }

    boolean setServerUrl(String url) {

        serverUrl = url;
        // Updates the running SDK as well as the field, and returns true without checking
        // anything.
        SensorsDataAPI.sharedInstance().setServerUrl(serverUrl);
        return true;
    }

    String getServerUrl() {
        return serverUrl;
    }


    boolean trackEvent(String eventName, String jsonProperties) {

        try {

            // Null or empty properties send a bare event. Otherwise the string must be a JSON
            // object, e.g. {"level":3}.
            if (TextUtils.isEmpty(jsonProperties)) {
                SensorsDataAPI.sharedInstance().track(eventName);
            } else {
                JSONObject properties = new JSONObject(jsonProperties);
                SensorsDataAPI.sharedInstance().track(eventName, properties);
            }

        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }


    boolean trackInstallation(String eventName, String jsonProperties) {

        try {

            // When no properties are given, sends the stored channel name under DownloadChannel,
            // or empty text when none is stored. Properties that are given replace this default
            // entirely.
            if (TextUtils.isEmpty(jsonProperties)) {
                JSONObject properties = new JSONObject();
                properties.put(
                        SensorsDataConstant.INSTALLATION_CHANNEL_NAME,
                        TinyCommonTools.getStringData(appContext, SensorsDataConstant.CHANNEL_NAME_KEY, ""));

                SensorsDataAPI.sharedInstance().trackInstallation(eventName, properties);

            } else {
                JSONObject properties = new JSONObject(jsonProperties);
                SensorsDataAPI.sharedInstance().trackInstallation(eventName, properties);
            }

        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean trackChannel(String eventName, String jsonProperties) {

        try {
            if (TextUtils.isEmpty(jsonProperties)) {
                SensorsDataAPI.sharedInstance().trackChannelEvent(eventName);
            } else {
                JSONObject properties = new JSONObject(jsonProperties);
                SensorsDataAPI.sharedInstance().trackChannelEvent(eventName, properties);
            }

        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean trackAppCrash() {
        SensorsDataAPI.sharedInstance().trackAppCrash();
        return true;
    }

    boolean registerSuperProperties(String jsonProperties) {

        try {
            // The whole string must parse as a JSON object. On a parse failure the method returns
            // false and the SDK is left unchanged.
            JSONObject jsonObject = new JSONObject(jsonProperties);
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean unregisterSuperProperty(String superPropertyName) {
        SensorsDataAPI.sharedInstance().unregisterSuperProperty(superPropertyName);
        return true;
    }

    boolean clearSuperProperties() {

        SensorsDataAPI.sharedInstance().clearSuperProperties();

        return true;
    }

    /**
     * Merges keys into dynamicProperties and overwrites duplicates. Example: with {"a":1} already
     * stored, input {"a":2,"b":3} leaves {"a":2,"b":3}.
     */
    boolean registerDynamicProperties(String jsonProperties) {

        try {

            JSONObject inputObj = new JSONObject(jsonProperties);
            Iterator<String> iterator = inputObj.keys();
            String key;

            while (iterator.hasNext()) {
                key = iterator.next();
                dynamicProperties.put(key, inputObj.get(key));
            }

        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean unregisterDynamicProperties(String superPropertyName) {

        try {
            // Removing a key that isn't present leaves the object unchanged and still returns
            // true.
            dynamicProperties.remove(superPropertyName);
        } catch (Exception e) {
            handleException(e);
            return false;
        }

        return true;
    }

    @Override
    public JSONObject getDynamicSuperProperties() {
        return dynamicProperties;
    }


    /**
     * Always logs the error and stack trace. It forwards the message to Lua under
     * PLATFORM_UPLOAD_EXCEPTION_TAG only once CommonInterfaces has a context.
     */
    private void handleException(Throwable t) {
        Log.e(SensorsDataConstant.TAG, "something went wrong ...");
        t.printStackTrace();

        if (!CommonInterfaces.isContextInitialized()) {
            return;
        }

        CommonInterfaces.sendMessageToLua(
                "PLATFORM_UPLOAD_EXCEPTION_TAG",
                1,
                SensorsDataConstant.TAG,
                TinyCommonTools.getMessageFromThrowable(t));
    }


    boolean userLogin(String userId, String properties) {

        try {
            if (TextUtils.isEmpty(properties)) {
                SensorsDataAPI.sharedInstance().login(userId);
            } else {
                JSONObject propertiesObject = new JSONObject(properties);
                SensorsDataAPI.sharedInstance().login(userId, propertiesObject);
            }
        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean userLogout() {
        SensorsDataAPI.sharedInstance().logout();
        return true;
    }

    /**
     * Returns the login, distinct and anonymous ids as one JSON object keyed by their getter
     * names, or an empty string if building it throws.
     */
    String userGetId() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("getLoginId", SensorsDataAPI.sharedInstance().getLoginId());
            jsonObject.put("getDistinctId", SensorsDataAPI.sharedInstance().getDistinctId());
            jsonObject.put("getAnonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());
            return jsonObject.toString();
        } catch (JSONException e) {

            handleException(e);
        }

        return "";
    }

    boolean profileSet(String properties) {

        try {

            JSONObject propertiesObject = new JSONObject(properties);
            SensorsDataAPI.sharedInstance().profileSet(propertiesObject);
        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean profileSetOnce(String properties) {

        try {

            JSONObject propertiesObject = new JSONObject(properties);
            SensorsDataAPI.sharedInstance().profileSetOnce(propertiesObject);
        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean profileSetIncrement(String properties) {

        try {

            // Every value must be numeric. {"coins":5,"gems":2} increments both, while
            // {"coins":"5"} fails the Number cast and returns false without calling the SDK.
            Map map = new HashMap<String, Number>();
            JSONObject propertiesObject = new JSONObject(properties);

            Iterator<String> iterator = propertiesObject.keys();
            String key;

            while (iterator.hasNext()) {
                key = iterator.next();
                map.put(key, (Number) propertiesObject.get(key));
            }

            SensorsDataAPI.sharedInstance().profileIncrement(map);

        } catch (JSONException | ClassCastException e) {
            handleException(e);
            return false;
        }

        return true;
    }


    boolean profileAppend(String property, String values) {

        try {
            // Values go into a set, so duplicates collapse: ["a","a","b"] appends a and b once
            // each. Any failure, not only a JSON error, returns false.
            Set<String> set = new HashSet<>();
            JSONArray jsonArray = new JSONArray(values);

            for (int i = 0; i < jsonArray.length(); i++) {
                set.add(jsonArray.getString(i));
            }

            SensorsDataAPI.sharedInstance().profileAppend(property, set);

        } catch (Exception e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean profileUnset(String property) {

        SensorsDataAPI.sharedInstance().profileUnset(property);
        return true;
    }

    boolean profileDelete() {
        SensorsDataAPI.sharedInstance().profileDelete();
        return true;
    }

    boolean profilePushId(String pushTypeKey, String pushId) {

        SensorsDataAPI.sharedInstance().profilePushId(pushTypeKey, pushId);
        return true;
    }

    boolean profileUnsetPushId(String pushTypeKey) {
        SensorsDataAPI.sharedInstance().profileUnsetPushId(pushTypeKey);
        return true;
    }

    boolean enableVisualizedAutoTrack(String configJson) {

        try {

            JSONObject object = new JSONObject(configJson);
            // Both flags default to false when absent. The confirm-dialog setting is applied on
            // every call, but tracking is only ever switched on here, never off.
            boolean needDialog = object.optBoolean(SensorsDataConstant.VISUALIZED_DIALOG_KEY, false);
            SensorsDataAPI.sharedInstance().enableVisualizedAutoTrackConfirmDialog(needDialog);

            if (object.optBoolean(SensorsDataConstant.VISUALIZED_TRACK_KEY, false)) {
                SensorsDataAPI.sharedInstance().enableVisualizedAutoTrack();
            }

        } catch (JSONException e) {
            handleException(e);
            return false;
        }

        return true;
    }

    boolean isVisualizedAutoTrack() {
        return SensorsDataAPI.sharedInstance().isVisualizedAutoTrackEnabled();
    }

    boolean setLogEnabled(boolean isEnabled) {

        isLogEnabled = isEnabled;
        // Keeps the field and the SDK in step, so isLogEnabled and printLog reflect the new
        // setting.
        SensorsDataAPI.sharedInstance().enableLog(isLogEnabled);
        return true;
    }

    boolean isLogEnabled() {
        return isLogEnabled;
    }

    /**
     * Debug output here is gated by the same switch as the SDK's own log.
     */
    private void printLog(String msg) {
        if (! isLogEnabled) {
            return;
        }
        Log.d(SensorsDataConstant.TAG, msg);
    }

    /**
     * Stores each SDK getter's value under the getter's own name. If one throws, the entries added
     * before it are still returned.
     */
    String getOtherInfo() {

        JSONObject object = new JSONObject();

        SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance();

        try {
            object.put("getFlushBulkSize", sensorsDataAPI.getFlushBulkSize());
            object.put("getFlushInterval", sensorsDataAPI.getFlushInterval());
            object.put("getLastScreenUrl", sensorsDataAPI.getLastScreenUrl());
            object.put("getMaxCacheSize", sensorsDataAPI.getMaxCacheSize());
            object.put("getScreenOrientation", sensorsDataAPI.getScreenOrientation());
            object.put("getSessionIntervalTime", sensorsDataAPI.getSessionIntervalTime());
            object.put("isAutoTrackEnabled", sensorsDataAPI.isAutoTrackEnabled());
            object.put("isDebugMode", sensorsDataAPI.isDebugMode());
            object.put("isHeatMapEnabled", sensorsDataAPI.isHeatMapEnabled());
            object.put("isNetworkRequestEnable", sensorsDataAPI.isNetworkRequestEnable());
            object.put("isVisualizedAutoTrackEnabled", sensorsDataAPI.isVisualizedAutoTrackEnabled());

        } catch (Exception e) {
            handleException(e);
        }

        return object.toString();
    }

    boolean flushSensorsData(boolean isSync) {

        // isSync chooses flushSync over flush; the result is true either way.
        if (isSync) {
            SensorsDataAPI.sharedInstance().flushSync();
        } else {
            SensorsDataAPI.sharedInstance().flush();
        }

        return true;
    }

}
