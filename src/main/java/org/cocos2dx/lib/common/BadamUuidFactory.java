package org.cocos2dx.lib.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class BadamUuidFactory {
    private static TelephonyManager getTelephonyManager(Context ctx) {
        return (TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns an empty string rather than null when the id is empty or reading it throws.
     */
    public static String getDeviceToken(Context ctx) {
        String ret = "";
        try {
            String deviceId = getTelephonyManager(ctx).getDeviceId();
            if (TextUtils.isEmpty(deviceId) == false) ret = deviceId;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A thrown exception gives an empty string, but a null subscriber id is returned as null.
     */
    public static String getIMSI(Context ctx) {
        String ret = "";
        try {
            ret = getTelephonyManager(ctx).getSubscriberId();
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getIMEI(Context ctx) {
        return getDeviceToken(ctx);
    }

    /**
     * The "" + prefix turns null into the text "null", so hashCode never sees null. ANDROID_ID's
     * hash fills the high half. The IMEI hash is shifted into the top 32 bits of the low half and
     * ORed with the SIM serial hash, taken unsigned so that it fills only the bottom 32 bits.
     */
    public static String getUUID(Context ctx) {
        String ret = "";
        try {
            String imei = "" + getIMEI(ctx);
            String simSerial = "" + getTelephonyManager(ctx).getSimSerialNumber();
            String id = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            long lid = id.hashCode();
            long lr = ((long)(imei.hashCode()) << 32) | (simSerial.hashCode() & 0xffffffffL);
            UUID uuid = new UUID(lid, lr);
            ret = uuid.toString();
        } catch (Exception e) {
        }
        return ret;
    }
}
