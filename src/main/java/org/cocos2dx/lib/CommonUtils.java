/*
 * Keeps the application context for code that has no activity at hand, and offers two helpers: a
 * Lua callback posted to the GL thread and Base64 encoding without line breaks. init must run
 * before getContext answers non-null, and callLocalScriptFunction needs CommonInterfaces to hold
 * an activity.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.cocos2dx.lib.classes.BadamJsonObject;
import org.cocos2dx.lib.common.CommonInterfaces;

public class CommonUtils {
    private static Context sContext;

    public static void init(Application application) {
        // Stores the application context rather than the Application object passed in.
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Calls the Lua function with id callback on the GL thread with {"event","msg"}.
     */
    public static void callLocalScriptFunction(final int callback, int event, String msg) {
        // The JSON is built on the calling thread; only the Lua call itself is posted to the GL
        // thread.
        final String param = new BadamJsonObject().put("event", event).put("msg", msg).string();
        CommonInterfaces.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, param);
            }
        });
    }

    /**
     * NO_WRAP leaves out line breaks, so the encoded text is always one line.
     */
    public static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
