package baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the store for the price and title of in-app products. Requests are answered one at a time,
 * in the order they were made, on the main thread (where the billing client calls back). No
 * details from the store means onFailure(). The connection is made on the first request.
 */
public class PurchaseHelper {
    private Context context;
    private BillingClient billingClient;
    private boolean connected;
    private List<SkuRequest> requests = new ArrayList<>();

    public PurchaseHelper(Context context) {
        this.context = context;
    }

    public void fetchSku(String googlePlayInAppId, PurchaseHelperListener listener) {
        requests.add(new SkuRequest(googlePlayInAppId, listener));
        // A request already in progress starts the next one when it is answered.
        if (requests.size() == 1) {
            fetchNext();
        }
    }

    private void fetchNext() {
        if (requests.isEmpty()) return;
        final SkuRequest request = requests.get(0);
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                }
            }).build();
        }
        if (connected) {
            querySku(request);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                connected = responseCode == BillingClient.BillingResponse.OK;
                if (connected) {
                    querySku(request);
                } else {
                    answer(request, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                answer(request, null);
            }
        });
    }

    private void querySku(final SkuRequest request) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(request.sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                boolean found = responseCode == BillingClient.BillingResponse.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty();
                answer(request, found ? skuDetailsList.get(0) : null);
            }
        });
    }

    /**
     * Only the request at the head of the queue is answered, and only once, so a late or repeated
     * callback cannot answer a later request.
     */
    private void answer(SkuRequest request, SkuDetails skuDetails) {
        if (requests.isEmpty() || requests.get(0) != request) return;
        requests.remove(0);
        if (skuDetails != null) {
            request.listener.onSumLoaded(skuDetails.getPrice(), skuDetails.getTitle());
        } else {
            request.listener.onFailure();
        }
        fetchNext();
    }

    private static class SkuRequest {
        private String sku;
        private PurchaseHelperListener listener;

        private SkuRequest(String sku, PurchaseHelperListener listener) {
            this.sku = sku;
            this.listener = listener;
        }
    }

    public static class PurchaseHelperListener {
        public void onSumLoaded(String sum, String title) {
        }

        public void onFailure() {
        }
    }
}
