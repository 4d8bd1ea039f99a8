/*
 * Feeds fake system state into the device-info helpers and checks what comes back or reaches Lua.
 * This covers network changes through connectivity broadcasts, screen size and display cutout, and
 * orientation from configuration changes and the accelerometer. It also covers the SDK levels,
 * storage mode, Android id, StrictMode reports and app-op reports. Helpers that keep static
 * singletons are reset by reflection first, so they bind to the activity the test creates.
 */
package org.cocos2dx.lib.classes;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Process;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowManager;

import org.cocos2dx.lib.common.ConnectivityHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TestHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Sets the active network, then sends the connectivity broadcast and idles the main looper so
     * the registered receiver has run before the caller checks Lua.
     */
    private static void network(AppActivity a, NetworkInfo info) {
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idle();
    }

    /**
     * Counts, without waiting, the bridge log lines that contain the given text.
     */
    private static long luaCount(String part) {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().filter(i -> i.msg.contains(part)).count();
    }

    @Test
    public void networkTypeChangesReachLua() {
        // Clears the singleton so a new one registers for connectivity broadcasts on this
        // activity.
        setStaticField(ConnectivityHelper.class, "connectivityHelper", null);
        AppActivity a = TestHost.start();
        network(a, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, true));
        TestHost.awaitLua("applicationNetworkModify", "\"msg\":\"wifi\"", "isConnected");
        // A Wi-Fi network that is still connecting adds no event, so the count stays at one.
        network(a, ShadowNetworkInfo.newInstance(DetailedState.CONNECTING, TYPE_WIFI, 0, true, false));
        assertEquals(1, luaCount("applicationNetworkModify"));
        network(a, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_MOBILE, 13, true, true));
        // org.json escapes the slash, so "3/4g" appears as 3\/4g in the line, and subtype 13 is
        // carried in the payload.
        TestHost.awaitLua("applicationNetworkModify", "\"msg\":\"3\\/4g\"", "getSubtype\\\":13");
        assertEquals("3/4g", ConnectivityHelper.getInstance().getName(a));
        network(a, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_WIFI, 0, false, false));
        // A disconnected network is reported as not_reachable, and getName returns the same text.
        TestHost.awaitLua("applicationNetworkModify", "not_reachable");
        assertEquals("not_reachable", ConnectivityHelper.getInstance().getName(a));
    }

    @Test
    public void screenNotchAndOrientationReachCaller() throws Exception {
        // Clears the orientation listener singleton so it registers again with the sensor added
        // below.
        setStaticField(BadamOrientationListener.class, "listener", null);
        // The accelerometer must exist before the activity starts so the listener can subscribe to
        // it.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accel);
        // At xhdpi the density is 2.0, so 360 dp gives 720 px, the width the screen info reports.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        // The activity opts into short-edges cutout mode so its content can extend beside the
        // notch.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        Object root = callInstanceMethod(a.getWindow().getDecorView(), "getViewRootImpl");
        // Puts an 80 px top cutout, with a bounding box from x 300 to 420 and y 0 to 80, into the
        // view root's insets state.
        callInstanceMethod(callInstanceMethod(callInstanceMethod(root, "getInsetsController"), "getState"), "setDisplayCutout",
                ClassParameter.from(DisplayCutout.class, new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(300, 0, 420, 80), null, null)));
        // Drops the cached insets so the next query is rebuilt with the injected cutout.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        JSONObject screen = new JSONObject(NotchHelper.getScreenInfo(a));
        assertEquals(720, screen.getInt("widthPixels"));
        assertEquals(2.0, screen.getDouble("density"), 0);
        assertEquals(720, screen.getInt("width"));
        // The cutout is reported under the ANDROIDP key, with its top inset of 80 as NOTCH_HEIGHT.
        JSONObject notch = new JSONObject(NotchHelper.getNotchInfo(a)).getJSONObject("ANDROIDP");
        assertTrue(notch.getBoolean("HAS_NOTCH"));
        assertEquals(80, notch.getInt("NOTCH_HEIGHT"));

        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Passing a landscape configuration makes the activity send the new orientation to Lua.
        c.configurationChange(land);
        TestHost.awaitLua("applicationOrientationModify", "\"msg\":\"landscape\"");

        // An acceleration of 9.8 on the x axis only, with y and z at 0, is what the listener turns
        // into the ORIENTATION:270 log.
        shadowOf(a.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {9.8f, 0, 0}).build());
        TestHost.awaitLog("KOMPASIM", "ORIENTATION:270");
    }

    @Test
    public void supportInfoAndReportsReachLua() {
        AppActivity a = TestHost.start();
        // The runtime SDK and the app's target SDK differ here, 35 and 34, so the two getters can
        // be told apart.
        assertEquals(35, SupportHelper.getSdkVersion());
        assertEquals(34, SupportHelper.getTargetVersion());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        assertTrue(SupportHelper.isStorageLegacy());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        assertEquals("a1d", SupportHelper.getAndroidId());

        // Installs a StrictMode thread policy that reports violations to Lua, tagged
        // setThreadStrict: with the call name. The policy is set back to LAX afterwards so later
        // code on this thread is not reported.
        SupportHelper.setThreadStrict();
        StrictMode.noteSlowCall("slowOne");
        TestHost.awaitLua("global_platform_android_report_exception", "setThreadStrict:", "slowOne");
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

        AppOpsManager ops = a.getSystemService(AppOpsManager.class);
        // Registers an app-op callback so that noting camera use below is reported as a
        // PRIVATE_DATA_ACCESS exception; the callback is then cleared because it applies to the
        // whole process.
        SupportHelper.checkPrivateData(a);
        ops.noteOp(AppOpsManager.OPSTR_CAMERA, Process.myUid(), a.getPackageName());
        ops.setOnOpNotedCallback(null, null);
        TestHost.awaitLua("PLATFORM_SHOW_EXCEPTION_TAG", "PRIVATE_DATA_ACCESS: Operation: android:camera");
    }
}
