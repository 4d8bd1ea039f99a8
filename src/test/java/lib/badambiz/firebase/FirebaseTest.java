/*
 * Robolectric tests of the Firebase wrappers. Analytics calls are checked through log lines the
 * test host records under the FirebaseAnalytics tag, rejected input through messages sent to Lua,
 * and the messaging service through its token and notification handling. Each test starts its own
 * host except the push test, which builds the service alone and counts the notifications it posts.
 */
package lib.badambiz.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lua.TestHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private static final String FA = "FirebaseAnalytics";

    private static MyFirebaseMessagingService service() {
        // Runs the service through create, so its onCreate has run before a test calls it.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments are read as key, value pairs; from is set on every push.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void analyticsCallsReachFirebaseWithParamsByType() throws Exception {
        TestHost.start();
        // One value of each JSON type; 12345678901 is beyond int range, so it has to arrive as a
        // long.
        FirebaseUtils.logEvent("level_up", "{\"i\":3,\"l\":12345678901,\"d\":2.5,\"b\":true,\"s\":\"gold\"}");
        // The closing brace becomes a comma, so every param, the last one too, can be matched as
        // name=value followed by a comma, e.g. s=gold} turns into s=gold,.
        String line = TestHost.awaitLog(FA, "logEvent level_up").replace('}', ',');
        for (String p : new String[]{"i=3,", "l=12345678901,", "d=2.5,", "b=true,", "s=gold,"}) {
            assertTrue(line, line.contains(p));
        }
        // An empty array gives the event empty params, logged as {}.
        FirebaseUtils.logEvent("open", "[]");
        FirebaseUtils.setUser("u1");
        FirebaseUtils.setProperty("tier", "vip");
        FirebaseUtils.setTimeout("60000");
        FirebaseUtils.setCollection(false);
        for (String s : new String[]{"logEvent open {}", "setUserId u1", "setUserProperty tier=vip",
                "setSessionTimeoutDuration 60000", "setAnalyticsCollectionEnabled false"}) {
            assertTrue(s, TestHost.hasLog(FA, s));
        }
        JSONObject info = new JSONObject(FirebaseUtils.getInfo());
        // The instance id must match the one the SDK reports for the application.
        assertEquals(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getFirebaseInstanceId(), info.getString("instanceId"));
        assertEquals("20.0.0", info.getString("versionCode"));
    }

    @Test
    public void invalidJsonOrValuesDropTheEventAndReportToLua() {
        TestHost.start();
        FirebaseUtils.logEvent("bad_json", "{oops");
        // Each bad input reaches Lua as a PLATFORM_SHOW_EXCEPTION_TAG message from FIREBASE naming
        // its cause: unparsable JSON, a nested object under key o, and a timeout that is not a
        // number.
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "FIREBASE", "invalid json string");
        FirebaseUtils.logEvent("bad_value", "{\"s\":\"x\",\"o\":{\"a\":1}}");
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "FIREBASE", "invalid value:o");
        FirebaseUtils.setTimeout("soon");
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "FIREBASE", "NumberFormatException");
        // None of the rejected calls may reach analytics.
        assertFalse(TestHost.hasLog(FA, "logEvent bad"));
        assertFalse(TestHost.hasLog(FA, "setSessionTimeoutDuration"));
    }

    @Test
    public void fcmTokenReachesLuaAndAppsFlyer() {
        TestHost.start();
        FirebaseUtils.reqFcmToken();
        // The token asked for is the SDK's current one; a token from onNewToken goes to Lua and
        // also to AppsFlyer.
        TestHost.awaitLua("global_android_on_fcm_token " + FirebaseMessaging.getInstance().getToken().getResult());
        service().onNewToken("tok-2");
        TestHost.awaitLua("global_android_on_fcm_token tok-2");
        TestHost.awaitLog("AppsFlyerLib", "updateServerUninstallToken token=tok-2");
    }

    @Test
    public void pushWithTitleAndBodyIsShownButUninstallAndDataOnlyPushesAreNot() {
        MyFirebaseMessagingService service = service();
        ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));
        // The af-uinstall-tracking key suppresses the notification despite its title and body, and
        // a data-only push has nothing to show.
        service.onMessageReceived(push("af-uinstall-tracking", "1", "gcm.notification.title", "T", "gcm.notification.body", "B"));
        service.onMessageReceived(push("k", "v"));
        assertEquals(0, notifications.size());
        service.onMessageReceived(push("gcm.notification.title", "Sale", "gcm.notification.body", "Half price"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        // The push's title and body become the notification's title and text extras.
        assertEquals("Sale", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Half price", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
