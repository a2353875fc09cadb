package com.android.billingclient.api;

/** Test-only switch of the billing stand-in to its paid answers. */
public final class PaidBilling {

    private PaidBilling() {
    }

    public static void set(boolean paid) {
        BillingClient.paid = paid;
    }
}
