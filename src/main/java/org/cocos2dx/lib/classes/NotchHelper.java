/*
 * Reports display-cutout and screen metrics to callers as JSON text. setNotchSupport, called from
 * BadamBaseActivity.onCreate, lets the window draw into the short-edge cutout from API 28.
 * getNotchInfo picks probes by API level: from API 28 one probe reads the platform DisplayCutout;
 * on API 26 and 27 four vendor probes run in turn, each filling its own default object from
 * getJSONObject. Every probe catches its own errors and records HAS_NOTCH false with the exception
 * message, so one failing probe does not stop the others.
 */
package org.cocos2dx.lib.classes;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotchHelper {
    /**
     * Both flags start true; supportAndroidP copies supportAndroidO's value once at class load, so
     * changing one later does not change the other.
     */
    private static Boolean supportAndroidO = true;
    private static Boolean supportAndroidP = supportAndroidO;

    /**
     * Keys under which getNotchInfo nests each probe's result object.
     */
    private static String DEVICE_TYPE_ANDROIDP = "ANDROIDP";
    private static String DEVICE_TYPE_HUAWEI = "HUAWEI";
    private static String DEVICE_TYPE_XIAOMI = "XIAOMI";
    private static String DEVICE_TYPE_OPPO = "OPPO";
    private static String DEVICE_TYPE_VIVO = "VIVO";

    /**
     * Keys every probe result carries; width and height are 0 unless a probe finds a notch and a
     * size.
     */
    private static String HAS_NOTCH_KEY = "HAS_NOTCH";
    private static String NOTCH_HEIGHT_KEY = "NOTCH_HEIGHT";
    private static String NOTCH_WIDTH_KEY = "NOTCH_WIDTH";

    private static String EXCEPTION_MESSAGE_KEY = "EXCEPTION_MESSAGE";

    /**
     * Keys under which getNotchInfo echoes the two support flags.
     */
    private static String SUPPORT_ANDROID_P_KEY = "SUPPORT_ANDROID_P";
    private static String SUPPORT_ANDROID_O_KEY = "SUPPORT_ANDROID_O";

    /**
     * Only has an effect on API 28 or higher; it must run on the activity's window, which is why
     * it is called during onCreate.
     */
    public static void setNotchSupport(Activity activity) {
        if (supportAndroidP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }else if (supportAndroidO && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        }
    }

    /**
     * Passed as the int argument of the reflective isFeatureSupport call in getNotchParamsVivo.
     */
    private static final int VIVO_NOTCH = 0x00000020;
    private static final int VIVO_FILLET = 0x00000008;

    /**
     * 默认的刘海参数
     */
    private static JSONObject getJSONObject() throws JSONException {
        // Putting a null value with org.json removes the key, so EXCEPTION_MESSAGE only appears in
        // output when a probe records an exception message.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(EXCEPTION_MESSAGE_KEY, null);
        jsonObject.put(HAS_NOTCH_KEY, false);
        jsonObject.put(NOTCH_HEIGHT_KEY, 0);
        jsonObject.put(NOTCH_WIDTH_KEY, 0);
        return jsonObject;
    }

    /**
     * On API 30 with the flags true the result looks like
     * {"SUPPORT_ANDROID_P":true,"SUPPORT_ANDROID_O":true,"ANDROIDP":{...}}; on API 26 or 27 it
     * holds the four vendor keys instead; below API 26 only the two flags.
     */
    public static String getNotchInfo(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SUPPORT_ANDROID_P_KEY, supportAndroidP);
            jsonObject.put(SUPPORT_ANDROID_O_KEY, supportAndroidO);
            if (supportAndroidP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                JSONObject returnObject = getNotchParamsAndroidP(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_ANDROIDP, returnObject);
            } else if (supportAndroidO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONObject returnObject = getNotchParamsHuawei(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_HUAWEI, returnObject);
                returnObject = getNotchParamsVivo(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_VIVO, returnObject);
                returnObject = getNotchParamsOppo(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_OPPO, returnObject);
                returnObject = getNotchParamsXiaoMi(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_XIAOMI, returnObject);
            }
            return jsonObject.toString();
        }catch (Exception e){
            // Any JSONException escapes the probes' own catches and is rethrown unchecked, so
            // callers get a RuntimeException rather than partial JSON.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the cutout's safe insets and the window's stable and system-window insets into the
     * bundle, then derives HAS_NOTCH and a size from the cutout's bounding rectangles.
     */
    private static JSONObject getNotchParamsAndroidP(Activity activity, JSONObject callbackBundle) throws JSONException {
        try {
            // If the decor view has no insets yet, the resulting exception lands in the catch
            // below and the result reports HAS_NOTCH false with its message.
            final WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            final DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null) {
                // Thrown on purpose so the catch records HAS_NOTCH false and this message.
                throw new IllegalStateException("displayCutout is null, maybe user closed the cutout mode");
            }else {
                callbackBundle.put("getSafeInsetLeft", displayCutout.getSafeInsetLeft());
                callbackBundle.put("getSafeInsetRight", displayCutout.getSafeInsetRight());
                callbackBundle.put("getSafeInsetTop", displayCutout.getSafeInsetTop());
                callbackBundle.put("getSafeInsetBottom", displayCutout.getSafeInsetBottom());

                callbackBundle.put("getStableInsetLeft", rootWindowInsets.getStableInsetLeft());
                callbackBundle.put("getStableInsetRight", rootWindowInsets.getStableInsetRight());
                callbackBundle.put("getStableInsetTop", rootWindowInsets.getStableInsetTop());
                callbackBundle.put("getStableInsetBottom", rootWindowInsets.getStableInsetBottom());

                callbackBundle.put("getSystemWindowInsetLeft", rootWindowInsets.getSystemWindowInsetLeft());
                callbackBundle.put("getSystemWindowInsetRight", rootWindowInsets.getSystemWindowInsetRight());
                callbackBundle.put("getSystemWindowInsetTop", rootWindowInsets.getSystemWindowInsetTop());
                callbackBundle.put("getSystemWindowInsetBottom", rootWindowInsets.getSystemWindowInsetBottom());

                JSONArray jsonArray = new JSONArray();
                final List<Rect> rectList = displayCutout.getBoundingRects();
                for(int index=0; index < rectList.size(); index++){
                    // Each rectangle is stored as Rect.toShortString text, such as [0,0][1080,80].
                    jsonArray.put(rectList.get(index).toShortString());
                }
                callbackBundle.put("getBoundingRects", jsonArray);
                // HAS_NOTCH is true when the cutout has at least one bounding rectangle; with
                // none, both size keys stay at the default 0.
                boolean hasNotch = rectList.size() != 0 ;
                callbackBundle.put(HAS_NOTCH_KEY, hasNotch);
                if (hasNotch){
                    // 适配屏幕方向
                    int notchHeight = 0;
                    // Display.getOrientation gives the rotation 0 to 3, and the notch sits on the
                    // edge matching it: at rotation 1 the left safe inset is used, at 3 the right.
                    // The same value is written as both height and width.
                    int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
                    if (orientation == 0) {
                        notchHeight = displayCutout.getSafeInsetTop();
                    } else if (orientation == 1) {
                        notchHeight = displayCutout.getSafeInsetLeft();
                    } else if (orientation == 2) {
                        notchHeight = displayCutout.getSafeInsetBottom();
                    } else if (orientation == 3) {
                        notchHeight = displayCutout.getSafeInsetRight();
                    }
                    callbackBundle.put(NOTCH_HEIGHT_KEY, notchHeight);
                    callbackBundle.put(NOTCH_WIDTH_KEY, notchHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackBundle.put(HAS_NOTCH_KEY, false);
            callbackBundle.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return callbackBundle;
    }

    /**
     * Looks up a vendor utility class by name through the activity's class loader and calls its
     * static methods by reflection; a missing class or method throws and is recorded by the catch.
     */
    private static JSONObject getNotchParamsHuawei(Activity activity, JSONObject callbackBundle) throws JSONException {
        try {
            // 根据HwNotchSizeUtil判断是否支持刘海屏
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            // The class object is passed as receiver, which reflection ignores for static methods.
            final boolean notchSupportInSystem = (boolean)get.invoke(HwNotchSizeUtil);
            // Both the system answer and the android.notch_support meta-data flag (default false)
            // must be true to report a notch.
            final boolean notchSupportInUser = CommonInterfaces.getMetaDataB("android.notch_support", false);
            final boolean hasNotch = notchSupportInSystem && notchSupportInUser;
            callbackBundle.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                int[] notchSize = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
                // The array is read as width at index 0 and height at index 1; any other length
                // leaves both sizes at 0.
                if (notchSize.length == 2) {
                    callbackBundle.put(NOTCH_HEIGHT_KEY, notchSize[1]);
                    callbackBundle.put(NOTCH_WIDTH_KEY, notchSize[0]);
                }
            }
        }catch (Exception e) {
            callbackBundle.put(HAS_NOTCH_KEY, false);
            callbackBundle.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return callbackBundle;
    }


    /**
     * Asks a system feature class, loaded by name, whether the VIVO_NOTCH feature is supported;
     * when it is, fixed sizes of 27 and 100 dip are converted with TinyCommonTools.dip2px.
     */
    private static JSONObject getNotchParamsVivo(Activity activity, JSONObject callbackBundle) throws JSONException {
        try {
            // 根据FtFeature判断是否支持刘海屏
            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);

            final boolean hasNotch = (boolean)get.invoke(FtFeature, VIVO_NOTCH);
            callbackBundle.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                callbackBundle.put(NOTCH_HEIGHT_KEY, TinyCommonTools.dip2px(activity, 27.0F));
                callbackBundle.put(NOTCH_WIDTH_KEY, TinyCommonTools.dip2px(activity, 100.0F));
            }
        }catch (Exception e) {
            callbackBundle.put(HAS_NOTCH_KEY, false);
            callbackBundle.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return  callbackBundle;
    }

    private static JSONObject getNotchParamsOppo(Activity activity, JSONObject callbackBundle) throws JSONException {
        try {
            // Presence comes from a PackageManager system feature; the size is the fixed pair 80
            // by 324, stored as is without dip2px.
            final boolean hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            callbackBundle.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                callbackBundle.put(NOTCH_HEIGHT_KEY, 80);
                callbackBundle.put(NOTCH_WIDTH_KEY, 324);
            }
        } catch (Exception e) {
            callbackBundle.put(HAS_NOTCH_KEY, false);
            callbackBundle.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return callbackBundle;
    }

    private static JSONObject getNotchParamsXiaoMi(Activity activity, JSONObject callbackBundle) throws JSONException {
        try {
            // The notch.config meta-data must equal portrait|landscape, ignoring case, and a
            // system property read through SystemPropertiesUtil.getIntMethod (default 0) must be
            // 1.
            final boolean notchInAndroidManifest = "portrait|landscape".equalsIgnoreCase(CommonInterfaces.getMetaData("notch.config", ""));
            // 判断系统有没有刘海
            boolean hasNotch = notchInAndroidManifest && SystemPropertiesUtil.getIntMethod("ro.miui.notch", 0) == 1;
            callbackBundle.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                // 如果刘海存在，查询刘海的宽高
                int resourceId = activity.getResources().getIdentifier("notch_height","dimen", "android");
                // getIdentifier returns 0 when the framework has no such dimension, so that size
                // key keeps its default 0.
                if (resourceId > 0) {
                    callbackBundle.put(NOTCH_HEIGHT_KEY, activity.getResources().getDimensionPixelSize(resourceId));
                }
                resourceId = activity.getResources().getIdentifier("notch_width","dimen", "android");
                if (resourceId > 0) {
                    callbackBundle.put(NOTCH_WIDTH_KEY, activity.getResources().getDimensionPixelSize(resourceId));
                }
            }
        } catch (Exception e) {
            callbackBundle.put(HAS_NOTCH_KEY, false);
            callbackBundle.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return callbackBundle;
    }

    /**
     * Collects DisplayMetrics values, the status bar height, the default display's size, pixel
     * format, rotation and rect size. On an exception the keys already added are kept and the
     * partial object is returned.
     */
    public static String getScreenInfo(Activity activity) {
        JSONObject object = new JSONObject();

        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

            object.put("density", displayMetrics.density);
            object.put("densityDpi", displayMetrics.densityDpi);
            object.put("scaledDensity", displayMetrics.scaledDensity);
            object.put("heightPixels", displayMetrics.heightPixels);
            object.put("widthPixels", displayMetrics.widthPixels);
            object.put("xdpi", displayMetrics.xdpi);
            object.put("ydpi", displayMetrics.ydpi);

            int statusBarHeight = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height","dimen", "android");
            // A missing status_bar_height resource leaves the height reported as 0.
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            object.put("status_bar_height", statusBarHeight);

            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();

            object.put("width", display.getWidth());
            object.put("height", display.getHeight());

            object.put("pixelFormat", display.getPixelFormat());
            object.put("orientation", display.getOrientation());

            Rect outRect = new Rect();
            display.getRectSize(outRect);
            // Stored as Rect.toString text, such as Rect(0, 0 - 1080, 2340).
            object.put("rect", outRect.toString());

        }catch (Exception e){
            e.printStackTrace();
        }

        return object.toString();
    }

}
