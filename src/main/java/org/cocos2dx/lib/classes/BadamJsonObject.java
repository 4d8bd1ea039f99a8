/*
 * Thin wrapper over org.json's JSONObject whose put calls can be chained and whose JSON errors are
 * printed, never thrown.
 */
package org.cocos2dx.lib.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class BadamJsonObject {

    private JSONObject jsonObject = null;

    public BadamJsonObject(){
        jsonObject = new JSONObject();
    }

    /**
     * Invalid JSON text does not throw; the stack trace is printed and the wrapper starts as an
     * empty object instead.
     */
    public BadamJsonObject(String json) {
        try {
            jsonObject = new JSONObject(json);
        }catch (Exception e){
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
    }

    public <T> BadamJsonObject put(String key, T value){
        try {
            jsonObject.put(key, value);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return this;
    }

    public String string(){
        return jsonObject.toString();
    }

    public JSONObject value(){
        return jsonObject;
    }

}
