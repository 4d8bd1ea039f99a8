/*
 * Shared static utilities used across the Android bridge: dp/px conversion, turning throwables
 * into text, background file writes, Lua messages that wait for the GL renderer, manifest and
 * resource lookups, FileProvider URIs with permission grants, stream copying, and choosing a files
 * directory. SupportHelper relies on it for Lua reporting. AvatarHelper uses getFilesFile,
 * getFileUri and grantUriPermission to set up and share its image files. Most methods catch every
 * exception, print it, and return a fallback (null, a default, or nothing) instead of throwing.
 */
package org.cocos2dx.lib.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.cocos2dx.lib.common.ResProxy;

public class TinyCommonTools {

    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Divides by density and rounds to the nearest dp: 10 px at density 2.75 gives 4.
     */
    public static int px2dip(Context context, int pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Produces the full printed stack trace, including causes. A null throwable yields the text
     * "null", so callers can concatenate the result without checks.
     */
    public static String getMessageFromThrowable(final Throwable t) {
        if (t == null) {
            return "null";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * Returns only the message, which can itself be null; the text "null" is produced only when
     * the throwable is null.
     */
    public static String getSummaryFromThrowable(final Throwable t) {
        if (t == null) {
            return "null";
        }

        return t.getMessage();
    }

    /**
     * Runs on a new thread per call, so it returns before the write finishes, and failures are
     * only printed. The file in the app's external files directory is overwritten, not appended
     * to.
     */
    public static void writeExternalFile(final Context context, final String fileName, final String strF, final boolean needBase64) {
        new Thread(() -> {
            String str = strF;
            try {
                if (needBase64) {
                    // NO_WRAP keeps the Base64 output on one line, with no line breaks inserted.
                    str = new String(Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                }
                File path = context.getExternalFilesDir(null);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // try-with-resources closes the stream even when the write throws.
                try (FileOutputStream outStream = new FileOutputStream(new File(path, fileName))) {
                    outStream.write(str.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Lua calls must run on the GL thread after the renderer's surface exists. Until then,
     * including when the view is not ready, it retries every second on a new Timer, with no retry
     * limit; each Timer is cancelled when its retry runs, so its thread ends.
     */
    public static void sendMessageToLua(final Cocos2dxActivity activityContext, final String functionName, final String paramsString) {
        boolean isRenderer;
        try {
            // Any exception anywhere in this chain, such as a missing view or renderer, counts as
            // "not ready" and triggers the retry path.
            isRenderer = activityContext.getGLSurfaceView().getCocos2dxRenderer().isSurfaceCreated();
        } catch (Exception e) {
            isRenderer = false;
        }

        if (!isRenderer) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    sendMessageToLua(activityContext, functionName, paramsString);
                }
            }, 1000);
        } else {
            try {
                activityContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, paramsString);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the manifest meta-data value only when its class simple name matches the default's.
     * For example, an integer entry of 5 with default 0 returns 5, but the same entry with default
     * "0" returns "0". A missing key, a missing bundle, or a null default all end in the catch and
     * return myDefault.
     */
    public static <T> T getMetaData(Context context, String name, T myDefault) {
        try {
            String pkgName = context.getPackageName();
            Bundle meta = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
            Object obj = meta.get(name);
            if (obj == null) {
                throw new RuntimeException();
            }
            if (!myDefault.getClass().getSimpleName().equals(obj.getClass().getSimpleName())) {
                throw new RuntimeException();
            }
            return (T) obj;
        } catch (Exception e) {
            return myDefault;
        }
    }

    public static String getStringData(Context context, String name, String myDefault) {
        try {
            // The resource id is looked up by type "string" and by name. Any failure, including a
            // missing resource, falls back to myDefault.
            int id = ResProxy.getInt(context, "string", name);
            String str = context.getString(id);
            if (str != null) {
                return str;
            } else {
                return myDefault;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return myDefault;
        }
    }

    /**
     * Below API 24 a plain file URI is used. From N on, FileProvider builds a content URI with
     * authority packageName + ".provider", which must match the manifest provider, and the file
     * must lie under its configured paths. Otherwise FileProvider throws, and this method returns
     * null.
     */
    public static Uri getFileUri(final Context context, File file) {
        if (context == null || file == null) {
            return null;
        }

        try {
            Uri fileUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(file);
            } else {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            }
            return fileUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Grants the given flags to every package whose activity resolves the intent under
     * MATCH_DEFAULT_ONLY. This lets camera and crop apps read and write the FileProvider URI.
     */
    public static void grantUriPermission(final Activity context, final Uri uri, final Intent intent, final int type) {
        try {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It does not close the input
     * stream and returns null on any read failure.
     */
    public static ByteArrayOutputStream cloneInputStream(final InputStream in) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null argument raises a NullPointerException, which is caught and printed like any close
     * failure.
     */
    public static void closeCloseable(final Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the tag, prints the trace, then sends the tag and the full trace text to Lua under
     * PLATFORM_SHOW_EXCEPTION_TAG.
     */
    public static void reportThrowable(final Throwable t, String tag) {
        Log.e("BADAM_THROWABLE", tag);
        t.printStackTrace();

        CommonInterfaces.sendMessageToLua("PLATFORM_SHOW_EXCEPTION_TAG", 1, tag, getMessageFromThrowable(t));
    }

    public static void reportThrowable(final Throwable t) {
        reportThrowable(t, "JAVA_EXCEPTION");
    }

    /**
     * Prefers the app's external files directory when storage is mounted. It falls back to
     * internal storage when storage is not mounted or getExternalFilesDir returns null.
     */
    public static File getFilesFile(Activity a) {
        boolean isMount = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File externalPath = null;
        if (isMount) {
            externalPath = a.getExternalFilesDir(null);
        }
        if (externalPath == null) {
            externalPath = a.getFilesDir();
        }
        return externalPath;
    }
}
