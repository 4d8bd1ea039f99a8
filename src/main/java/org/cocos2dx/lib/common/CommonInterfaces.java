package org.cocos2dx.lib.common;

import android.content.res.Configuration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.CommonUtils;
import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.classes.TinyCommonTools;

/**
 * The running activity and the one path for tagged messages to Lua.
 */
public class CommonInterfaces {
    private static Cocos2dxActivity sActivity;

    /**
     * Called by the start once its activity exists; getActivity answers null before.
     */
    public static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    public static boolean isContextInitialized() {
        return sActivity != null;
    }

    /**
     * Sends {"tag","code","msg","extra"} to the Lua function global_platform_android_on_message.
     */
    public static void sendMessageToLua(String tag, int code, String msg, String extra) {
        new BadamLuaMessage().func("global_platform_android_on_message")
                .put("tag", tag).put("code", code).put("msg", msg).put("extra", extra)
                .send();
    }

    /**
     * Reads the application's meta-data, so services without an activity can use it too.
     */
    public static String getMetaData(String key, String def) {
        return TinyCommonTools.getMetaData(CommonUtils.getContext(), key, def);
    }

    public static boolean getMetaDataB(String key, boolean def) {
        return TinyCommonTools.getMetaData(CommonUtils.getContext(), key, def);
    }

    public static void handleOrientationChange(Configuration config) {
        String orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        sendMessageToLua("applicationOrientationModify", 1, orientation, String.valueOf(config.orientation));
    }
}
