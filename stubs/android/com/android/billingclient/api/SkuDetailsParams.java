// Stand-in for the Play Billing Library (1.x) SkuDetailsParams: the product ids and type to query.
package com.android.billingclient.api;

import java.util.List;

/**
 * This stub drops the type; the Play Billing Library keeps it.
 */
public class SkuDetailsParams {
    private List<String> skusList;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
