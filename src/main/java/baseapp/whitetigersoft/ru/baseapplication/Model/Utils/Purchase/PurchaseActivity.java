/*
 * Runs a one-item in-app purchase as a short-lived activity: onCreate reads the product id,
 * connects the billing client and opens the store flow; the store then calls onPurchasesUpdated,
 * which sends the matching purchase to the app's payment API before finishing. Every failure path
 * goes through cancel, and onDestroy closes the billing connection. The caller learns the outcome
 * only from the activity result.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Buys the product given in the "purchaseId" extra. Only a completed store purchase that the server
 * confirmed returns RESULT_OK; anything else returns RESULT_CANCELED. Constructing it does nothing,
 * because the menu keeps an instance as a marker.
 */
public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private String purchaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id there is nothing to buy, so the activity ends before logging the attempt
        // or building a billing client; billingClient then stays null, which onDestroy checks.
        purchaseId = getIntent().getStringExtra("purchaseId");
        if (purchaseId == null) {
            cancel();
            return;
        }
        Analytics.getInstance().logByEvent(Analytics.TRY_TO_PURCHASE_PRO_ACCOUNT);

        // This activity is the purchase listener, so the store's answer to launchBillingFlow
        // arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup ends with RESULT_CANCELED without ever showing the store screen.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    cancel();
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(purchaseId)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                // The return code only says whether the flow could start; the purchase itself is
                // reported later through onPurchasesUpdated.
                if (billingClient.launchBillingFlow(PurchaseActivity.this, params) != BillingClient.BillingResponse.OK) {
                    cancel();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Losing the service ends the activity as cancelled, even after the flow has
                // started.
                cancel();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A user cancel, an error code or a null list falls through to cancel; only a purchase
        // whose sku equals the requested id goes on to confirmation, and only the first such
        // match.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // purchaseId is not null here, because onCreate returned before connecting when
                // the extra was missing.
                if (purchaseId.equals(purchase.getSku())) {
                    confirmPurchase();
                    return;
                }
            }
        }
        cancel();
    }

    private void confirmPurchase() {
        // The activity stays open until the server answers; only onSuccess sets RESULT_OK, so a
        // store purchase the server rejects still returns RESULT_CANCELED.
        App.getInstance().getApi().getPaymentApi().purchaseProVersion(purchaseId, new BaseApiListener() {
            @Override
            public void onSuccess() {
                Analytics.getInstance().logByEvent(Analytics.EVENT_PRO_ACCOUNT_PURCHASE);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                cancel();
            }
        });
    }

    /**
     * Shared by every failure path; setResult must come before finish for the result to reach the
     * caller.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for a missing id.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
