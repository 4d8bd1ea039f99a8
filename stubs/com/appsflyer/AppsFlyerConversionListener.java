/*
 * Stand-in for the AppsFlyer SDK's attribution callback (the SDK is not in the registry); the
 * stand-in AppsFlyerLib calls it when it has no attribution to give.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
