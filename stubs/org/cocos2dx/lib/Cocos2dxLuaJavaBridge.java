/*
 * Stand-in for the cocos2d-x Lua bridge. There is no Lua VM here: each call logs one line, tag
 * Cocos2dxLuaJavaBridge, naming the function or id and the arguments (bytes as Base64).
 */
package org.cocos2dx.lib;

import android.util.Base64;
import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + " " + value);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + " " + value);
        return 0;
    }

    public static void callLuaNetEventS(int id, int event, String message) {
        Log.i(TAG, "netEvent " + id + " " + event + " " + message);
    }

    public static void callLuaNetEvent(int id, int event, byte[] message) {
        Log.i(TAG, "netEvent " + id + " " + event + " " + Base64.encodeToString(message, Base64.NO_WRAP));
    }
}
