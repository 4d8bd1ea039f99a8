/*
 * Reads an integer system property through the android.os.SystemProperties class by reflection.
 */
package org.cocos2dx.lib.classes;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    /**
     * Reads android.os.SystemProperties by reflection; any failure gives def.
     */
    public static int getIntMethod(String key, int def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getInt = clazz.getMethod("getInt", String.class, int.class);
            // The target is null because getInt is static; the boxed Integer result is unboxed on
            // return.
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
