// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing is not served): told that a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
