/*
 * Answers platform queries (SDK level, target SDK, legacy storage mode, ANDROID_ID) and installs
 * diagnostic hooks that forward problems to Lua or to TinyCommonTools.reportThrowable. The
 * activity is fetched from CommonInterfaces.getActivity, and the methods that need it return early
 * when it is null. setVmStrict and setThreadStrict install StrictMode policies on API 28 and later
 * that log each violation and also send its stack text to the Lua function used for exception
 * reports. checkPrivateData, on API 30 and later, registers an AppOps callback that turns every
 * noted operation into a reported exception.
 */
package org.cocos2dx.lib.classes;

import android.app.AppOpsManager;
import android.app.AsyncNotedAppOp;
import android.app.SyncNotedAppOp;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.strictmode.UntaggedSocketViolation;
import android.os.strictmode.Violation;
import android.provider.Settings;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.common.CommonInterfaces;

public class SupportHelper {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the targetSdkVersion the app declares. It returns -1 when the lookup throws; a null
     * activity, for example, raises a NullPointerException here that the catch absorbs.
     */
    public static int getTargetVersion() {
        try {
            return CommonInterfaces.getActivity().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Environment.isExternalStorageLegacy only exists from API 29 (Q), so older devices always
     * report false.
     */
    public static boolean isStorageLegacy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.isExternalStorageLegacy();
        }
        return false;
    }

    /**
     * Returns null when there is no activity or when the settings lookup throws; a failure is sent
     * to Lua rather than rethrown.
     */
    public static String getAndroidId() {
        final Cocos2dxActivity activity = CommonInterfaces.getActivity();
        if (activity == null) return null;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            TinyCommonTools.sendMessageToLua(activity, "global_platform_android_report_exception", "getAndroidId:" + TinyCommonTools.getMessageFromThrowable(e));
        }
        return androidId;
    }

    /**
     * The API 28 gate matches penaltyListener, which is not available below P. The listener
     * captures the activity so later violations can reach Lua.
     */
    public static void setVmStrict() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (activity == null) return;
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectAll();
            builder.penaltyLog();
            // Each call creates its own single-thread executor, so listener work never runs on the
            // thread that caused the violation.
            builder.penaltyListener(Executors.newSingleThreadExecutor(), new StrictMode.OnVmViolationListener() {
                @Override
                public void onVmViolation(Violation v) {
                    if (v instanceof UntaggedSocketViolation) return; // untagged socket violations are not reported

                    String errorMsg = TinyCommonTools.getMessageFromThrowable(v);
                    TinyCommonTools.sendMessageToLua(activity, "global_platform_android_report_exception", "SupportHelper.penaltyListener:" + errorMsg);
                    v.printStackTrace();
                }
            });
            // setVmPolicy replaces the process-wide VM policy, so a later call overrides earlier
            // settings.
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * StrictMode thread policies apply only to the calling thread, so this must be called on each
     * thread to be watched, typically the main thread.
     */
    public static void setThreadStrict() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (activity == null) return;
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
            builder.detectAll();
            builder.penaltyLog();
            builder.penaltyListener(Executors.newSingleThreadExecutor(), new StrictMode.OnThreadViolationListener() {
                @Override
                public void onThreadViolation(Violation v) {
                    String errorMsg = TinyCommonTools.getMessageFromThrowable(v);
                    TinyCommonTools.sendMessageToLua(activity, "global_platform_android_report_exception", "setThreadStrict:" + errorMsg);
                    v.printStackTrace();
                }
            });
            // Installs the policy for the current thread only; other threads keep their own
            // policy.
            StrictMode.setThreadPolicy(builder.build());
        }
    }

    /**
     * setOnOpNotedCallback requires API 30 (R), which is why everything is gated on that level.
     */
    public static void checkPrivateData(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppOpsManager.OnOpNotedCallback callback = new AppOpsManager.OnOpNotedCallback() {
                private void logPrivateDataAccess(String operation, String stackTrace) {
                    TinyCommonTools.reportThrowable(new Exception("PRIVATE_DATA_ACCESS: Operation: " + operation + "\nStack Trace:\n" + stackTrace));
                }

                @Override
                public void onNoted(SyncNotedAppOp noted) {
                    // A new Throwable is created inside the callback so that its stack shows the
                    // code path active when the synchronous operation was noted.
                    logPrivateDataAccess(noted.getOp(), Arrays.toString(new Throwable().getStackTrace()));
                }

                @Override
                public void onSelfNoted(SyncNotedAppOp selfNoted) {
                    logPrivateDataAccess(selfNoted.getOp(), Arrays.toString(new Throwable().getStackTrace()));
                }

                @Override
                public void onAsyncNoted(AsyncNotedAppOp asyncNoted) {
                    // Asynchronous notes arrive without a local call stack, so the system-supplied
                    // message is logged in place of a trace.
                    logPrivateDataAccess(asyncNoted.getOp(), asyncNoted.getMessage());
                }
            };
            // If AppOpsManager is unavailable, nothing is registered and no error is raised.
            AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            if (manager == null) return;
            // Callbacks are delivered on the main thread through the context's main executor.
            manager.setOnOpNotedCallback(context.getMainExecutor(), callback);
        }
    }

    public static boolean isMethodStaticAndPublic(String name) {
        // Reflection is delegated to BadamBaseBridge, which checks this class's methods.
        return BadamBaseBridge.isMethodStaticAndPublic(SupportHelper.class, name);
    }
}
