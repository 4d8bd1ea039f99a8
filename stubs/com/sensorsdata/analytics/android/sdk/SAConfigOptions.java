/*
 * Stand-in for SensorsData's start options (the SDK is not in the registry): keeps the values its
 * setters receive for the stand-in SensorsDataAPI.
 */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    String serverUrl;
    int autoTrackEventType;
    boolean logEnabled;
    boolean trackAppCrash;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        autoTrackEventType = eventType;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }
}
