/*
 * Stand-in for the AppsFlyer SDK (not in the registry, and a remote service): keeps what it is
 * given and writes one Log line per call instead of sending it. No attribution ever arrives.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean collectOaid;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        Log.i(TAG, "init devKey=" + devKey + " package=" + context.getPackageName());
        return this;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
        Log.i(TAG, "setCollectOaid " + collect);
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "start refused: no dev key (init not called or key empty)");
            return;
        }
        Log.i(TAG, "start devKey=" + devKey + " collectOaid=" + collectOaid
                + " customerUserId=" + customerUserId + " from " + context.getClass().getName());
        // The attribution service is absent, so the conversion data request fails.
        if (listener != null) {
            listener.onConversionDataFail("attribution service unavailable");
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken token=" + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + " customerUserId=" + customerUserId);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }
}
