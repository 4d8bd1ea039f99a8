/*
 * Stand-in for SensorsData's click auto-tracking hook (the SDK is not in the registry): a click is
 * tracked as $AppClick through the stand-in SensorsDataAPI when the options ask for clicks.
 */
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAutoTrackHelper {
    private static final int APP_CLICK = 4; // SensorsDataAPI.AutoTrackEventType.APP_CLICK

    public static void trackViewOnClick(View view) {
        SensorsDataAPI api = SensorsDataAPI.sharedInstance();
        if ((api.options.autoTrackEventType & APP_CLICK) == 0) {
            Log.i("SensorsDataAutoTrackHelper", "trackViewOnClick not tracked: auto track type "
                    + api.options.autoTrackEventType + " has no APP_CLICK, view id " + view.getId());
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("$element_type", view.getClass().getName());
            if (view.getId() != View.NO_ID) {
                properties.put("$element_id", view.getResources().getResourceEntryName(view.getId()));
            }
        } catch (JSONException | RuntimeException ignored) {
            // An id that is not a resource leaves $element_id out.
        }
        api.send("track", "$AppClick", properties);
    }
}
