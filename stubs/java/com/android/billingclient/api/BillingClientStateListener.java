// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing is not served): told when the billing connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
