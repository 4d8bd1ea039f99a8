/*
 * Stand-in for Google Play Billing (SkuDetails): the Play store is absent here, so the store is kept by
 * the BillingClient stand-in, empty and unpaid by default.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the catalogue, read from its JSON (productId, type, price, title, description...).
 */
public class SkuDetails {
    private final String originalJson;
    private final String sku;
    final String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        originalJson = jsonSkuDetails;
        sku = json.getString("productId");
        type = json.getString("type");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
