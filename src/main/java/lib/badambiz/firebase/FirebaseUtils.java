/*
 * Exposes static entry points that forward analytics settings, events and push-token requests from
 * the game's Lua side to Firebase. Each analytics call first fetches the current Cocos2dx activity
 * and throws if it is null. It then hands the call to the FirebaseAnalytics instance for that
 * activity. Any exception is caught and passed to TinyCommonTools.reportThrowable under the
 * FIREBASE tag, so none of these analytics methods throws to its caller. logEvent converts a JSON
 * object string into a Bundle before logging, and reqFcmToken fetches the messaging token
 * asynchronously and delivers it back to Lua through onFcmToken.
 */
package lib.badambiz.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUtils extends BadamBaseBridge {

    /**
     * Hands this class to the base-class check, so the name is looked up among FirebaseUtils's own
     * methods.
     */
    public static boolean isMethodStaticAndPublic(String methodName) {
        return isMethodStaticAndPublic(FirebaseUtils.class, methodName);
    }

    /**
     * Builds a JSON string holding the analytics instance id and a fixed versionCode string. If
     * the activity is missing or any step throws, the error is reported and the literal "{}" is
     * returned instead.
     */
    public static String getInfo() {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException();
            }
            JSONObject ret = new JSONObject();
            ret.put("instanceId", FirebaseAnalytics.getInstance(activity).getFirebaseInstanceId());
            ret.put("versionCode", "20.0.0");
            return ret.toString();
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
        return "{}";
    }

    public static void setCollection(boolean enable) {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(enable);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void setTimeout(String timeoutMsStr) {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException("invalid context");
            }
            // Long.valueOf reads the text as milliseconds, so "1800000" becomes 1,800,000 ms. A
            // null or non-numeric string throws NumberFormatException, which the catch reports,
            // and the timeout is not set.
            FirebaseAnalytics.getInstance(activity).setSessionTimeoutDuration(Long.valueOf(timeoutMsStr));
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void setUser(String userId) {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics.getInstance(activity).setUserId(userId);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void setProperty(String key, String value) {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics.getInstance(activity).setUserProperty(key, value);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void logEvent(String event, String paramJson) {
        try {
            final Cocos2dxActivity activity = CommonInterfaces.getActivity();
            if (null == activity) {
                throw new RuntimeException("invalid activity context");
            }
            processEvent(activity, event, paramJson);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    private static void processEvent(Context context, String event, String paramJson) throws Exception {
        // Null, empty and "[]" payloads are all treated as an empty object, so the event is logged
        // with an empty Bundle. Any other non-object JSON, such as "[1]", fails to parse below.
        if (paramJson == null || "".equals(paramJson) || "[]".equals(paramJson)) {
            paramJson = "{}";
        }

        JSONObject json = null;
        try {
            json = new JSONObject(paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure only prints its stack trace, so this null check is what turns it into an
        // exception for logEvent to report, and no event is logged.
        if (null == json) {
            throw new RuntimeException("invalid json string");
        }

        Iterator<String> it = json.keys();
        Bundle bundle = new Bundle();
        while (it.hasNext()) {
            String key = it.next();
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null == value) {
                throw new RuntimeException("invalid key:" + key);
            }

            // The runtime type of each parsed value picks the Bundle setter. For example,
            // {"level":3,"name":"hero"} becomes putInt("level", 3) and putString("name", "hero").
            // Nested objects, arrays and JSON null match no branch and abort the whole event with
            // an exception.
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            } else {
                throw new RuntimeException("invalid value:" + key);
            }
        }

        // Reached only after every key has converted, so an event is logged either with all its
        // parameters or not at all.
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Delivers the token to the Lua handler named global_android_on_fcm_token. It is called both
     * from the reqFcmToken listener and from the messaging service's onNewToken.
     */
    public static void onFcmToken(String token) {
        Cocos2dxActivity activity = CommonInterfaces.getActivity();
        TinyCommonTools.sendMessageToLua(activity, "global_android_on_fcm_token", token);
    }

    /**
     * getToken completes asynchronously, so the listener runs later. A failed task makes getResult
     * throw RuntimeExecutionException, which is only printed, while any other exception is
     * reported.
     */
    public static void reqFcmToken() {
        try {
            //update fcm-id
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (null == task) {
                    return;
                }
                try {
                    String token = task.getResult();
                    onFcmToken(token);
                } catch (RuntimeExecutionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    TinyCommonTools.reportThrowable(e);
                }
            });
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e);
        }
    }
}
