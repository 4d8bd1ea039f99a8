/*
 * Checks signature digest formatting and the device id helpers by driving the shadow package and
 * telephony managers. DeviceUuidFactory keeps its UUID both in a static field and in
 * device_uuid.xml preferences. The test clears one or the other to control where the next value
 * comes from.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    @Test
    public void signatureDigestsAreColonSeparatedUpperHex() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // certificate bytes "abc": known MD5 and SHA-1 digests
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("616263")};
        // Each digest byte is shown as two upper-case hex digits joined by colons, and an unknown
        // package gives null.
        assertEquals("90:01:50:98:3C:D2:4F:B0:D6:96:3F:7D:28:E1:7F:72", SignatureHelper.getMd5(app, pkg));
        assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D",
                SignatureHelper.getSha1(app, pkg));
        assertNull(SignatureHelper.getMd5(app, "no.such.pkg"));
        assertNull(SignatureHelper.getSha1(app, "no.such.pkg"));
    }

    @Test
    public void deviceUuidSurvivesRestartAndTelephonyIdsFallBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setDeviceId("356789012345678");
        // Clears the cached UUID so the constructor computes it again.
        DeviceUuidFactory.uuid = null;
        // A given string that is not a UUID is ignored, and the UUID is built from the UTF-8 bytes
        // of the device id.
        UUID first = new DeviceUuidFactory(app, "not-a-uuid").getDeviceUuid();
        assertEquals(UUID.nameUUIDFromBytes("356789012345678".getBytes("utf8")), first);
        assertEquals("356789012345678", BadamUuidFactory.getIMEI(app));
        String uuid = BadamUuidFactory.getUUID(app);
        // Parsing and printing back gives the same text, so the id is in canonical UUID form, and
        // a repeated call returns the same value.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, BadamUuidFactory.getUUID(app));
        // a SIM serial whose hash is negative keeps the IMEI hash in the low half's top 32 bits
        tm.setSimSerialNumber("89014103211118510720");
        long low = UUID.fromString(BadamUuidFactory.getUUID(app)).getLeastSignificantBits();
        assertEquals("356789012345678".hashCode(), (int) (low >>> 32));
        tm.setDeviceId("111111111111111");
        DeviceUuidFactory.uuid = null;
        // Even with a new device id, the UUID comes back from preferences, so the first value
        // survives a restart.
        assertEquals(first, new DeviceUuidFactory(app, null).getDeviceUuid());
        // Once the preferences are cleared, a valid given UUID is used as it is.
        app.getSharedPreferences("device_uuid.xml", 0).edit().clear().commit();
        DeviceUuidFactory.uuid = null;
        String given = "123e4567-e89b-12d3-a456-426614174000";
        assertEquals(given, new DeviceUuidFactory(app, given).getDeviceUuid().toString());
        tm.setDeviceId(null);
        // A null device id is returned as an empty string.
        assertEquals("", BadamUuidFactory.getIMEI(app));
        tm.setDeviceId("356789012345678");
        // Without phone-state permission, all three ids come back empty rather than failing.
        tm.setReadPhoneStatePermission(false);
        assertEquals("", BadamUuidFactory.getIMEI(app));
        assertEquals("", BadamUuidFactory.getIMSI(app));
        assertEquals("", BadamUuidFactory.getUUID(app));
    }
}
