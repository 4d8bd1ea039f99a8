/*
 * Checks how Java code sends messages to Lua, each observed as a Cocos2dxLuaJavaBridge log line,
 * and the isMethodStaticAndPublic guard that each bridge class offers. Messages sent before the
 * renderer surface exists are held, and they arrive once the activity is started, resumed and
 * visible. The guard check calls each class's own static method by reflection with one name that
 * should pass and one that should be rejected.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import lib.badambiz.facebook.FacebookTools;
import lib.badambiz.firebase.FirebaseUtils;
import lib.badambiz.google.pay.GooglePayHelper;
import lib.badambiz.vap.VapUtils;

import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.classes.SupportHelper;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.AvatarHelper;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.cocos2dx.lib.common.WebSocketClientManager;
import org.cocos2dx.lua.sensors.SensorsDataInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LuaMessageTest {
    @Test
    public void messagesReachLua() {
        TestHost.start();
        CommonInterfaces.sendMessageToLua("tagA", 3, "msgA", "extA");
        // sendMessageToLua wraps tag, code, msg and extra into one JSON argument for the global
        // platform handler.
        TestHost.awaitLua("global_platform_android_on_message {", "\"tag\":\"tagA\"", "\"code\":3",
                "\"msg\":\"msgA\"", "\"extra\":\"extA\"");
        // The builder names the Lua function and sends its put pairs as a JSON object.
        new BadamLuaMessage().func("luaFnB").put("k", "v").send();
        TestHost.awaitLua("luaFnB {\"k\":\"v\"}");
        // Sending a byte array does not reach Lua. This is checked at the end, after the later
        // exception line has arrived.
        new BadamLuaMessage().func("luaFnC").send(new byte[1]);
        // reportThrowable sends the throwable's class and message under the show-exception tag,
        // with the given tag as msg.
        TinyCommonTools.reportThrowable(new IllegalStateException("boomD"), "TAG_D");
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "\"msg\":\"TAG_D\"", "IllegalStateException: boomD");
        assertFalse(TestHost.hasLog("Cocos2dxLuaJavaBridge", "luaFnC"));
    }

    @Test
    public void messageWaitsForRendererSurface() {
        // The activity is only created, so no renderer surface exists yet when the two messages
        // are sent.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).create();
        TinyCommonTools.sendMessageToLua(c.get(), "luaFnE", "early");
        new BadamLuaMessage().func("luaFnF").send();
        TestHost.idle();
        // Nothing may reach Lua before the surface exists. Afterwards both messages arrive, and
        // awaitLua scans all lines, so their order is not checked.
        assertFalse(TestHost.hasLog("Cocos2dxLuaJavaBridge", "luaFnE"));
        c.start().resume().visible();
        TestHost.awaitLua("luaFnE early");
        TestHost.awaitLua("luaFnF {}");
    }

    @Test
    public void bridgeChecksAcceptOnlyDeclaredPublicStatics() throws Exception {
        TestHost.start();
        // Each row gives a class, a public static method the guard must accept, and a name it must
        // reject.
        Object[][] cases = {
                {SpecialInterfaces.class, "getChannelName", "toString"},
                {SensorsDataInterface.class, "trackEvent", "hashCode"},
                {FirebaseUtils.class, "logEvent", "processEvent"},
                {FacebookTools.class, "getFacebookInfo", "toString"},
                {GooglePayHelper.class, "readSkuDetails", "onSetupFinished"},
                {VapUtils.class, "playPath", "configure"},
                {AvatarHelper.class, "getStatus", "tryCropImage"},
                {WebSocketClientManager.class, "connect", "getClient"},
                {SupportHelper.class, "getSdkVersion", "toString"}};
        for (Object[] c : cases) {
            java.lang.reflect.Method m = ((Class<?>) c[0]).getMethod("isMethodStaticAndPublic", String.class);
            String n = ((Class<?>) c[0]).getSimpleName();
            assertEquals(n, true, m.invoke(null, c[1]));
            assertEquals(n, false, m.invoke(null, c[2]));
            // An unknown name must be rejected as well.
            assertEquals(n, false, m.invoke(null, "noSuchMethod"));
        }
    }
}
