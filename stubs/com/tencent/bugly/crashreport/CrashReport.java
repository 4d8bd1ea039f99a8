/*
 * Stand-in for Tencent Bugly's crash reporter (not in the registry, and a remote service): it
 * installs no handler and uploads nothing; it logs what it was started with.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context) {
        // Without an app id argument the real SDK reads it from the manifest meta-data.
        String appId = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appId = meta == null ? null : meta.getString("BUGLY_APPID");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Log.i(TAG, "initCrashReport package=" + context.getPackageName() + " appId=" + appId);
    }
}
