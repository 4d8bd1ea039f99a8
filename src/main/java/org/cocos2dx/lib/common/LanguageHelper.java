/*
 * Holds a single process-wide string table for text by key, filled from single pairs or from flat
 * JSON objects. A later addition overrides an earlier value for the same key.
 */
package org.cocos2dx.lib.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于管理语言文本，提供给客户端直接调用
 *
 **/
public class LanguageHelper {

    private static final String TAG = "BADAM_LANGUAGE_HELPER";

    private static Map<String, String> languageMap = new HashMap<String, String>();

    /**
     * Returns true only when the key was absent; overwriting an existing key still stores the new
     * value but returns false.
     */
    public static boolean addWithKey(String key, String value) {
        // if key is already exists, just override;
        boolean isNewKey = true;
        try {
            isNewKey = !languageMap.containsKey(key);
            languageMap.put(key, value);
        } catch (Exception e) {
            Log.e(TAG, "occurred exception when adding key:" + key);
            isNewKey = false;
        }
        return isNewKey;
    }

    /**
     * Returns true whenever the string parses as a JSON object, even if some entries failed.
     * Values are read with getString, so numbers or booleans are stored as their text, and a
     * failing key is logged and skipped. Invalid JSON adds nothing and returns false.
     */
    public static boolean addWithJson(String jsonStr) {
        boolean isAddSuccess = false;
        try{
            // try to convert JSON String to JSON Object
            JSONObject jsonObj = new JSONObject(jsonStr);
            Iterator<String> keysItr = jsonObj.keys();
            while(keysItr.hasNext()) {
                String key = "";
                try {
                    key = keysItr.next();
                    String value = jsonObj.getString(key);
                    languageMap.put(key, value);
                } catch (Exception e) {
                    Log.e(TAG, "occurred exception when adding key:" + key);
                }
            }
            isAddSuccess = true;
        } catch (Exception e) {
            isAddSuccess = false;
            Log.e(TAG, "invalid jsonObject format : " + jsonStr);
        }
        return isAddSuccess;
    }

    /**
     * Returns null for a missing key, the same as for a key stored with a null value.
     */
    public static String getWithKey(String key) {
        String value = null;
        try {
            if(languageMap.containsKey(key)){
                value = languageMap.get(key);
            }
        } catch (Exception e) {
            Log.e(TAG, "occurred exception when getting key:" + key);
            value = null;
        }
        return value;
    }
}
