// Stand-in for the Play Billing Library (1.x) BillingClient. It always answers unpaid: setup reports
// BILLING_UNAVAILABLE, queries return no product details and no purchase is ever made. Answers are
// posted to the main thread, like the real client's.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Test-only switch to the paid answers (setup OK, details with price "1.00" and the product id as
     * title, every purchase completed). Package-private: only code placed in this package under
     * src/test can set it.
     */
    static boolean paid;

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int responseCode = paid ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        handler.post(() -> stateListener.onBillingSetupFinished(responseCode));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int responseCode = paid ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        final List<SkuDetails> details = new ArrayList<>();
        if (paid) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails("1.00", sku));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(responseCode, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        final List<Purchase> purchases = Collections.singletonList(new Purchase(params.getSku()));
        handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
