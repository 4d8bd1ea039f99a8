// Stand-in for the Facebook SDK's FacebookSdk: the real SDK is a closed network client; this one
// only reports its own version, the settable graph version and the app id from the manifest.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static String graphApiVersion = "v0.0";

    private FacebookSdk() {}

    public static String getSdkVersion() {
        return "0.0.0-stub";
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    /** The manifest meta-data com.facebook.sdk.ApplicationId, or null when absent. */
    public static String getApplicationId() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object id = meta == null ? null : meta.get(APPLICATION_ID_PROPERTY);
            return id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
