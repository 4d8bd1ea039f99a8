/*
 * Stand-in for Google Play Billing (PurchasesUpdatedListener): the Play store is absent here, so the store is kept by
 * the BillingClient stand-in, empty and unpaid by default.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
