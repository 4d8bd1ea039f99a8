/*
 * Stand-in for the SensorsData analytics SDK (not in the registry, and a remote service): keeps
 * ids, super properties and options, and writes each event or profile change as one JSON Log line
 * instead of sending it.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    // Not started yet: ids live in memory only.
    private static SensorsDataAPI instance = new SensorsDataAPI(null, new SAConfigOptions(null));

    final SAConfigOptions options;
    private final SharedPreferences prefs;
    private final String anonymousId;
    private String loginId;
    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private boolean visualizedAutoTrack;
    private boolean visualizedConfirmDialog;

    private SensorsDataAPI(Context context, SAConfigOptions options) {
        this.options = options;
        prefs = context == null ? null : context.getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
        String id = prefs == null ? null : prefs.getString("anonymous_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            save("anonymous_id", id);
        }
        anonymousId = id;
        loginId = prefs == null ? null : prefs.getString("login_id", null);
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance = new SensorsDataAPI(context.getApplicationContext(), options);
        Log.i(TAG, "startWithConfigOptions serverUrl=" + options.serverUrl + " autoTrackEventType="
                + options.autoTrackEventType + " log=" + options.logEnabled + " trackAppCrash=" + options.trackAppCrash);
    }

    /**
     * Until startWithConfigOptions runs, this returns a working instance whose anonymous id lives
     * only in memory and whose events are still logged, whereas the SensorsData SDK hands out an
     * empty implementation that records nothing before it is started.
     */
    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    private void save(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    /** Logs one record; "track" types carry the super and dynamic super properties under their own. */
    void send(String type, String event, JSONObject properties) {
        JSONObject record = new JSONObject();
        try {
            JSONObject all = new JSONObject();
            if (type.startsWith("track")) {
                merge(all, superProperties);
                merge(all, dynamicSuperProperties == null ? null : dynamicSuperProperties.getDynamicSuperProperties());
            }
            merge(all, properties);
            record.put("type", type).put("event", event).put("distinct_id", getDistinctId())
                    .put("anonymous_id", anonymousId).put("login_id", loginId).put("properties", all);
        } catch (JSONException e) {
            Log.e(TAG, type + " " + event + " dropped: " + e.getMessage());
            return;
        }
        Log.i(TAG, record.toString());
    }

    private static JSONObject single(String key, Object value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
            // Only a null key fails; the properties stay empty then.
        }
        return object;
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
        Log.i(TAG, "registerDynamicSuperProperties " + properties);
    }

    public void setServerUrl(String serverUrl) {
        options.serverUrl = serverUrl;
        Log.i(TAG, "setServerUrl " + serverUrl);
    }

    public void track(String eventName) {
        send("track", eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, properties);
    }

    /** Tracked once per install, as the real SDK does; later calls are only noted. */
    public void trackInstallation(String eventName, JSONObject properties) {
        if (prefs != null && prefs.getBoolean("installation_tracked", false)) {
            Log.i(TAG, "trackInstallation " + eventName + " skipped: already tracked for this install " + properties);
            return;
        }
        if (prefs != null) {
            prefs.edit().putBoolean("installation_tracked", true).apply();
        }
        send("track_installation", eventName, properties);
    }

    public void trackChannelEvent(String eventName) {
        send("track_channel", eventName, null);
    }

    public void trackChannelEvent(String eventName, JSONObject properties) {
        send("track_channel", eventName, properties);
    }

    /**
     * Only the option flag is set here; the SDK installs an uncaught-exception handler that tracks
     * crashes as events, while this stub catches no crash.
     */
    public void trackAppCrash() {
        options.trackAppCrash = true;
        Log.i(TAG, "trackAppCrash");
    }

    public void registerSuperProperties(JSONObject superProperties) {
        try {
            merge(this.superProperties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "registerSuperProperties failed: " + e.getMessage());
            return;
        }
        Log.i(TAG, "registerSuperProperties " + superProperties + " now " + this.superProperties);
    }

    public void unregisterSuperProperty(String superPropertyName) {
        superProperties.remove(superPropertyName);
        Log.i(TAG, "unregisterSuperProperty " + superPropertyName + " now " + superProperties);
    }

    public void clearSuperProperties() {
        for (Iterator<String> it = superProperties.keys(); it.hasNext(); ) {
            it.next();
            it.remove();
        }
        Log.i(TAG, "clearSuperProperties");
    }

    public void login(String loginId) {
        login(loginId, null);
    }

    /** An empty id is refused; a new id is kept and announced with $SignUp, as the real SDK does. */
    public void login(String loginId, JSONObject properties) {
        if (loginId == null || loginId.isEmpty() || loginId.equals(this.loginId)) {
            Log.i(TAG, "login " + loginId + " ignored: empty or already logged in");
            return;
        }
        this.loginId = loginId;
        save("login_id", loginId);
        send("track_signup", "$SignUp", properties);
    }

    public void logout() {
        loginId = null;
        save("login_id", null);
        Log.i(TAG, "logout, distinct id back to " + anonymousId);
    }

    public String getLoginId() {
        return loginId;
    }

    public String getDistinctId() {
        return loginId != null ? loginId : anonymousId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public void profileSet(JSONObject properties) {
        send("profile_set", null, properties);
    }

    public void profileSetOnce(JSONObject properties) {
        send("profile_set_once", null, properties);
    }

    public void profileIncrement(Map<String, ? extends Number> properties) {
        send("profile_increment", null, new JSONObject(properties));
    }

    public void profileAppend(String property, Set<String> values) {
        send("profile_append", null, single(property, new JSONArray(values)));
    }

    public void profileUnset(String property) {
        send("profile_unset", null, single(property, true));
    }

    public void profileDelete() {
        send("profile_delete", null, null);
    }

    public void profilePushId(String pushTypeKey, String pushId) {
        send("profile_set", null, single(pushTypeKey, pushId));
    }

    public void profileUnsetPushId(String pushTypeKey) {
        send("profile_unset", null, single(pushTypeKey, true));
    }

    public void enableVisualizedAutoTrackConfirmDialog(boolean enable) {
        visualizedConfirmDialog = enable;
        Log.i(TAG, "enableVisualizedAutoTrackConfirmDialog " + enable);
    }

    public void enableVisualizedAutoTrack() {
        visualizedAutoTrack = true;
        Log.i(TAG, "enableVisualizedAutoTrack confirmDialog=" + visualizedConfirmDialog);
    }

    public boolean isVisualizedAutoTrackEnabled() {
        return visualizedAutoTrack;
    }

    /**
     * Only the option flag changes; this stub writes its Log lines whether logging is enabled or
     * not, while the SDK's flag switches its own log output.
     */
    public void enableLog(boolean enable) {
        options.logEnabled = enable;
        Log.i(TAG, "enableLog " + enable);
    }

    // The project sets none of the following; they answer with the real SDK's defaults.
    public int getFlushBulkSize() {
        return 100;
    }

    public int getFlushInterval() {
        return 15 * 1000;
    }

    public long getMaxCacheSize() {
        return 32 * 1024 * 1024;
    }

    public int getSessionIntervalTime() {
        return 30 * 1000;
    }

    /** No screen has been tracked with a URL, and orientation is not collected. */
    public String getLastScreenUrl() {
        return null;
    }

    public String getScreenOrientation() {
        return null;
    }

    public boolean isAutoTrackEnabled() {
        return options.autoTrackEventType != 0;
    }

    /**
     * Fixed false, whereas the SDK answers from the debug mode it was configured with.
     */
    public boolean isDebugMode() {
        return false;
    }

    public boolean isHeatMapEnabled() {
        return false;
    }

    /**
     * Fixed true, whereas the SDK answers false once network requests have been turned off.
     */
    public boolean isNetworkRequestEnable() {
        return true;
    }

    /** Every event was logged as it was tracked, so there is nothing queued to send. */
    public void flush() {
        Log.i(TAG, "flush to " + options.serverUrl + ": nothing queued");
    }

    public void flushSync() {
        Log.i(TAG, "flushSync to " + options.serverUrl + ": nothing queued");
    }
}
