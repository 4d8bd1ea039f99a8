/*
 * Checks that the AppsFlyer and SensorsData wrappers pass calls through after the app starts, as
 * seen in log lines under the AppsFlyerLib and SensorsDataAPI tags. record finds a SensorsData
 * line that contains a fragment and parses it as JSON, so the tests can check event names, login
 * ids and merged properties. A malformed argument makes a wrapper return false, log nothing under
 * its tag and, for SensorsData, send the exception to Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lib.badambiz.appsflyer.AppsFlyerHelper;

import org.cocos2dx.lua.sensors.SensorsDataInterface;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String AF = "AppsFlyerLib";
    private static final String SA = "SensorsDataAPI";

    /**
     * The whole matching line must be a single JSON record.
     */
    private static JSONObject record(String part) throws Exception {
        return new JSONObject(TestHost.awaitLog(SA, part));
    }

    @Test
    public void appsFlyerGetsStartCustomerIdAndEventValues() {
        TestHost.start();
        // The start must have initialised the library with the package name, enabled OAID
        // collection and started it.
        assertTrue(TestHost.hasLog(AF, "init devKey=", "package=org.cocos2dx.lua"));
        assertTrue(TestHost.hasLog(AF, "setCollectOaid true"));
        assertTrue(TestHost.hasLog(AF, "start "));
        // SetCusromerId succeeds with a null first argument, and the customer id is then attached
        // to later events.
        assertTrue(AppsFlyerHelper.getInstance().SetCusromerId(null, "cust-9"));
        // The event values JSON is logged as key=value pairs in the event line, next to the
        // customer id.
        assertTrue(SpecialInterfaces.appsflyersTrackEvent("af_purchase", "{\"af_revenue\":1.5,\"af_currency\":\"USD\"}"));
        String line = TestHost.awaitLog(AF, "logEvent af_purchase");
        for (String p : new String[]{"af_revenue=1.5", "af_currency=USD", "customerUserId=cust-9"}) {
            assertTrue(line, line.contains(p));
        }
        assertFalse(SpecialInterfaces.appsflyersTrackEvent("af_bad", "{nope"));
        assertFalse(TestHost.hasLog(AF, "logEvent af_bad"));
    }

    @Test
    public void sensorsDataCallsReachSdkWithParsedProperties() throws Exception {
        TestHost.start();
        String user = "user" + System.nanoTime();
        assertTrue(SensorsDataInterface.registerSuperProperties("{\"sp\":1}"));
        assertTrue(SensorsDataInterface.registerDynamicProperties("{\"dp\":\"d\"}"));
        assertTrue(SensorsDataInterface.userLogin(user, "{\"via\":\"fb\"}"));
        // userLogin logs a $SignUp record that carries the properties passed with it.
        assertEquals("fb", record("$SignUp").getJSONObject("properties").getString("via"));
        assertTrue(SensorsDataInterface.trackEvent("buy", "{\"price\":9}"));
        // The event is expected to carry the login id and to merge its own price with the super
        // and dynamic properties registered above.
        JSONObject buy = record("\"event\":\"buy\"");
        assertEquals(user, buy.getString("login_id"));
        JSONObject p = buy.getJSONObject("properties");
        assertEquals(9, p.getInt("price"));
        assertEquals(1, p.getInt("sp"));
        assertEquals("d", p.getString("dp"));
        // Once both properties are unregistered, the next event carries neither of them. An empty
        // properties string is accepted.
        assertTrue(SensorsDataInterface.unregisterSuperProperty("sp"));
        assertTrue(SensorsDataInterface.unregisterDynamicProperties("dp"));
        assertTrue(SensorsDataInterface.trackChannel("chan", ""));
        p = record("\"event\":\"chan\"").getJSONObject("properties");
        assertFalse(p.has("sp") || p.has("dp"));
        // Profile updates are logged as their own record types, and the append list stays a JSON
        // array of two items.
        assertTrue(SensorsDataInterface.profileSetIncrement("{\"coins\":5}"));
        assertEquals(5, record("profile_increment").getJSONObject("properties").getInt("coins"));
        assertTrue(SensorsDataInterface.profileAppend("tags", "[\"a\",\"b\"]"));
        assertEquals(2, record("profile_append").getJSONObject("properties").getJSONArray("tags").length());
        // userGetId returns JSON whose getLoginId field holds the logged-in user, and the field
        // disappears after logout.
        assertEquals(user, new JSONObject(SensorsDataInterface.userGetId()).getString("getLoginId"));
        assertTrue(SensorsDataInterface.userLogout());
        assertFalse(new JSONObject(SensorsDataInterface.userGetId()).has("getLoginId"));
    }

    @Test
    public void sensorsDataBadJsonGivesFalseAndExceptionToLua() {
        TestHost.start();
        // The exception name reaches Lua under the SENSORS_DATA label.
        assertFalse(SensorsDataInterface.trackEvent("oops", "{bad"));
        TestHost.awaitLua("PLATFORM_UPLOAD_EXCEPTION_TAG", "SENSORS_DATA", "JSONException");
        assertFalse(TestHost.hasLog(SA, "oops"));
        // A string where an increment needs a number fails with ClassCastException and is reported
        // the same way.
        assertFalse(SensorsDataInterface.profileSetIncrement("{\"coins\":\"five\"}"));
        TestHost.awaitLua("PLATFORM_UPLOAD_EXCEPTION_TAG", "SENSORS_DATA", "ClassCastException");
    }
}
