/*
 * Thin string get and set over a named private SharedPreferences file chosen per call.
 */
package org.cocos2dx.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于管理轻量存储，封装SharedPreferences流程，提供给客户端使用
 *
 **/
public class SharedPreferencesHelper {

    public static boolean set(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded.
        return editor.commit();
    }

    public static String get(Context context, String fileName, String key){
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as "", the same as a stored empty value.
        return sp.getString(key, "");
    }
}
