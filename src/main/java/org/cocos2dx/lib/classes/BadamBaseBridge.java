/*
 * Reflection helper that tells whether a class itself declares a public static method with a given
 * name; a null class, an empty name or any reflection error gives false, and errors are passed to
 * TinyCommonTools.reportThrowable.
 */
package org.cocos2dx.lib.classes;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BadamBaseBridge {

    public static boolean isMethodStaticAndPublic (Class clazz, String methodName){
        try {
            if (clazz == null || TextUtils.isEmpty(methodName)){
                return false;
            }
            Method[] methods = clazz.getDeclaredMethods();
            boolean result = false;
            // Only methods declared on clazz are scanned, not inherited ones, and any overload
            // counts: one public static overload among private ones yields true.
            for (Method method : methods) {
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                boolean isPublic = Modifier.isPublic(method.getModifiers());
                if (isStatic && isPublic  && method.getName().equals(methodName)){
                    result = true;
                }
            }
            return result;
        }catch (Exception e){
            TinyCommonTools.reportThrowable(e);
            return false;
        }
    }


}
