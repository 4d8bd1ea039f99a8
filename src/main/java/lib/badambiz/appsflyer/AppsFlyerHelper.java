/*
 * Wraps the AppsFlyer SDK singleton for the app. applicationOnCreate initialises it with a dev key
 * and a shared conversion listener, activityOnCreate turns on OAID collection and starts tracking,
 * and the other methods pass an uninstall token, a customer id or a JSON-described event straight
 * to AppsFlyerLib. The expected order is applicationOnCreate before activityOnCreate, so init runs
 * before start.
 */
package lib.badambiz.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerHelper {
    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no per-instance
     * state.
     */
    private static AppsFlyerHelper appsFlyerHelper = null;
    /**
     * Static and created only once, so repeated applicationOnCreate calls pass the same listener
     * to init; its callbacks have empty bodies, so attribution data is received but not acted on.
     */
    private static AppsFlyerConversionListener listener = null;

    private AppsFlyerHelper(){
    }

    public static AppsFlyerHelper getInstance(){
        if (null == appsFlyerHelper) {
            appsFlyerHelper = new AppsFlyerHelper();
        }
        return appsFlyerHelper;
    }

    public void applicationOnCreate(Application application,String devKey){
        if (listener == null) {
            listener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {

                }

                @Override
                public void onConversionDataFail(String s) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String s) {

                }
            };
        }
        AppsFlyerLib.getInstance().init(devKey,listener, application.getApplicationContext());
    }

    public void activityOnCreate(Activity activity){
        AppsFlyerLib.getInstance().setCollectOaid(true);//获取OAID
        AppsFlyerLib.getInstance().start(activity);
    }

    public void messagingOnToken(Context context,String token){
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
    /**
     * Copies each top-level key into a map with the value JSONObject.get returns, so nested
     * objects stay JSONObject or JSONArray. For example {"level":3,"coins":10} logs eventName with
     * level=3 and coins=10. Malformed JSON returns false and logs nothing; true only means
     * logEvent was called.
     */
    public boolean trackEvent(Context context,String eventName,String eventValuesJson){
        try {
            JSONObject json = new JSONObject(eventValuesJson);
            Iterator<String> iterator = json.keys();
            Map<String, Object> eventValues = new HashMap<>();
            while(iterator.hasNext()){
                String key = iterator.next();
                eventValues.put(key, json.get(key));
            }
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
            return true;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true once setCustomerUserId has been called, and false only if that call throws.
     */
    public boolean SetCusromerId(Context context,String customerId){
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(customerId);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
