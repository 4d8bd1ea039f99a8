/*
 * Builder for a JSON message sent to Lua: values are added with put, the target function is set
 * with func, and send passes the function name and JSON text to TinyCommonTools.sendMessageToLua
 * with the current Cocos2dx activity.
 */
package org.cocos2dx.lib.classes;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:  统一发送lua消息体的结构体
 */

public class BadamLuaMessage {

    private JSONObject jsonObject = null;

    private String funcName;

    public BadamLuaMessage(){
        jsonObject = new JSONObject();
    }

    /**
     * Wraps the given object as is, so later put calls change the caller's JSONObject too.
     */
    public BadamLuaMessage(JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }

    public <T> BadamLuaMessage put(String key, T value){
        try {
            jsonObject.put(key, value);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return this;
    }

    public BadamLuaMessage func(String funcName){
        this.funcName = funcName;
        return this;
    }

    /**
     * Sends only when firstResp is null; with a non-null array nothing is sent. The no-argument
     * send always passes null.
     */
    public void send(byte[] firstResp){
        Cocos2dxActivity mContext = CommonInterfaces.getActivity();
        if (firstResp == null) {
            TinyCommonTools.sendMessageToLua(mContext, funcName, jsonObject.toString());
        }
    }

    public void send(){
        send(null);
    }

    public BadamLuaMessage print(){
        Log.d("BadamLuaMessage", funcName + ":" + jsonObject.toString());
        return this;
    }

    public String string(){
        return this.jsonObject.toString();
    }

}
