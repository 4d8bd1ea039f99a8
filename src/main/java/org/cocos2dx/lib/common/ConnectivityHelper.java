/*
 * Turns connectivity broadcasts into coarse network labels for Lua. A single lazily created
 * instance is registered dynamically for CONNECTIVITY_ACTION. onReceive reads the active
 * NetworkInfo, classifies it into a NetworkType and builds a JSON snapshot. notifyToLua sends the
 * label and snapshot to "applicationNetworkModify" only when the type differs from the last one
 * sent. getName computes the same label on demand, without sending anything or changing the
 * remembered type.
 */
package org.cocos2dx.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class ConnectivityHelper extends BroadcastReceiver {
    /**
     * typeValue is returned by toString. Only getName's exception fallback exposes it; Lua
     * messages use getTargetName labels instead.
     */
    private enum NetworkType {
        UNKNOWN("unknown"),
        NONE("none"),
        WIFI("wifi"),
        TWO_G("2g"),
        THREE_G("3g"),
        FOUR_G("4g"),
        FIVE_G("5g"),
        MOBILE("mobile");

        private String typeValue;

        NetworkType(String v) {
            this.typeValue = v;
        }

        @Override
        public String toString() {
            return typeValue;
        }
    }

    /**
     * The last type sent to Lua. It starts as null, so the first classified broadcast is always
     * reported.
     */
    private NetworkType networkType = null;
    private boolean isRegistered = false;

    private ConnectivityHelper() {}

    private static ConnectivityHelper connectivityHelper;
    /**
     * Created on the first call and reused after that.
     */
    public static ConnectivityHelper getInstance() {
        if (connectivityHelper == null) {
            connectivityHelper = new ConnectivityHelper();
        }
        return connectivityHelper;
    }

    /**
     * The flag stops a second registration. CONNECTIVITY_ACTION is a sticky broadcast, so
     * registering delivers the current state right away and produces the first report.
     */
    public void registerReceiver(Context context) {
        if (isRegistered) return;
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRegistered = true;
    }

    /**
     * The flag is cleared even when unregistering throws, so a later registerReceiver can register
     * again.
     */
    public void unregisterReceiver(Context context) {
        if (!isRegistered) return;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Any other action is ignored; the comparison is case-insensitive.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
            return;
        }

        NetworkInfo networkInfo = getNetworkInfo(context);
        try {
            NetworkType networkType = getNetworkType(networkInfo);
            this.notifyToLua(networkType, getNetworkExtra(networkInfo));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("fix it!");
        }
    }

    /**
     * Returns null when the service is missing or there is no active network, and getNetworkType
     * maps null to NONE.
     */
    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * Checks in this order: unavailable, then Wi-Fi, then mobile subtype, then everything else.
     * For example, mobile with subtype LTE gives FOUR_G, and an Ethernet network gives UNKNOWN.
     */
    private NetworkType getNetworkType(NetworkInfo networkInfo) throws Exception {
        if (networkInfo == null || !networkInfo.isAvailable()) return NetworkType.NONE;

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            switch (subType) {
                // Unlisted codes, including NETWORK_TYPE_UNKNOWN, fall through to MOBILE.
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.TWO_G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NetworkType.THREE_G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NetworkType.FOUR_G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NetworkType.FIVE_G;
                default:
                    return NetworkType.MOBILE;
            }
        }

        return NetworkType.UNKNOWN;
    }

    /**
     * With no network the result is just {"isInfoNull":true}. org.json drops a key whose value is
     * null, so a missing extra info or reason simply leaves that key out.
     */
    private String getNetworkExtra(NetworkInfo networkInfo) throws Exception {
        JSONObject data = new JSONObject();
        data.put("isInfoNull", (networkInfo == null));
        if (networkInfo != null) {
            data.put("getType", networkInfo.getType());
            data.put("getTypeName", networkInfo.getTypeName());
            data.put("getSubtype", networkInfo.getSubtype());
            data.put("getSubtypeName", networkInfo.getSubtypeName());
            data.put("isAvailable", networkInfo.isAvailable());
            data.put("isConnected", networkInfo.isConnected());
            data.put("isConnectedOrConnecting", networkInfo.isConnectedOrConnecting());
            data.put("isFailover", networkInfo.isFailover());
            data.put("isRoaming", networkInfo.isRoaming());
            data.put("getExtraInfo", networkInfo.getExtraInfo());
            data.put("getReason", networkInfo.getReason());
            data.put("getState", networkInfo.getState().toString());
        }
        return data.toString();
    }

    /**
     * Every cellular generation, and plain MOBILE, collapses to the single label "3/4g". Both
     * UNKNOWN and any other type give "unknow".
     */
    private String getTargetName(NetworkType type) {
        String tName = "unknow";
        if (type == NetworkType.UNKNOWN) {
            tName = "unknow";
        } else if (type == NetworkType.NONE) {
            tName = "not_reachable";
        } else if (type == NetworkType.WIFI) {
            tName = "wifi";
        } else if (type == NetworkType.TWO_G || type == NetworkType.THREE_G || type == NetworkType.FOUR_G || type == NetworkType.FIVE_G || type == NetworkType.MOBILE) {
            tName = "3/4g";
        }
        return tName;
    }

    private void notifyToLua(NetworkType newNetworkType, String extra) throws Exception {
        // Enum identity is compared, so a repeat of the same type, such as one Wi-Fi network to
        // another, is not sent even if the extra data changed.
        if (this.networkType == newNetworkType) return;
        this.networkType = newNetworkType;
        CommonInterfaces.sendMessageToLua("applicationNetworkModify", 1, getTargetName(newNetworkType), extra);
    }

    /**
     * Computes the label without touching networkType. If classification throws, it returns the
     * enum text "unknown", which differs from getTargetName's "unknow".
     */
    public String getName(Context context) {
        try {
            NetworkType networkType = getNetworkType(getNetworkInfo(context));
            return getTargetName(networkType);
        } catch (Exception e) {
            return NetworkType.UNKNOWN.toString();
        }
    }
}
