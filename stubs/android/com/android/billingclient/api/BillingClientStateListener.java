// Stand-in for the Play Billing Library (1.x) BillingClientStateListener: the setup callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
