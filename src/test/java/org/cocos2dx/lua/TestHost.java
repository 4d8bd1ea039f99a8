package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part shared by the tests: starts the app from the manifest and reads what reached
 * the Lua bridge stand-in (its log lines).
 */
public final class TestHost {
    private TestHost() {
    }

    public static AppActivity start() {
        resetFileProvider();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * FileProvider caches its roots per authority, while Robolectric gives each test new folders.
     */
    public static void resetFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to five seconds, running the main looper, for a Lua bridge line holding every part.
     */
    public static String awaitLua(String... parts) {
        return awaitLog("Cocos2dxLuaJavaBridge", parts);
    }

    public static String awaitLog(String tag, String... parts) {
        for (int i = 0; i < 100; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (containsAll(item.msg, parts)) {
                    return item.msg;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no " + tag + " line with " + String.join(", ", parts));
        return null;
    }

    public static boolean hasLog(String tag, String... parts) {
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (containsAll(item.msg, parts)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAll(String text, String... parts) {
        for (String part : parts) {
            if (text == null || !text.contains(part)) {
                return false;
            }
        }
        return true;
    }
}
