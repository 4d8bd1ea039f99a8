/*
 * Looks up an app resource ID by reflection on the generated R class of the application's package,
 * for callers that have only type and name strings.
 */
package org.cocos2dx.lib.common;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 资源代理对象
 * 通过此对象获取Android APP的资源
 *
 */
public class ResProxy {
    public static final String TAG = "ResProxy";

    /**
     * 通过反射获取资源对应的整形ID
     *
     * @param context
     * @param type        资源分类
     * @param name        资源名称
     * @return 资源对应的整形变量，失败时返回-1
     */
    public static int getInt(Context context, String type, String name) {
        String packageName = context.getApplicationInfo().packageName;
        // Nested classes use $, so type "drawable" and name "icon" read the static field
        // R$drawable.icon; a missing class or field logs and returns -1.
        String res = packageName + ".R$" + type;
        try {
            Class clsObj = Class.forName(res);
            Field field = clsObj.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "get int fail", e);
        }
        return -1;
    }
}
