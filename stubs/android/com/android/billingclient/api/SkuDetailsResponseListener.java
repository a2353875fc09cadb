// Stand-in for the Play Billing Library (1.x) SkuDetailsResponseListener: the product details query's result.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
