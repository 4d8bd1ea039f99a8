/*
 * Stand-in for SensorsData's dynamic super properties callback (the SDK is not in the registry);
 * the stand-in SensorsDataAPI asks it on each tracked event.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
