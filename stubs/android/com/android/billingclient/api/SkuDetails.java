// Stand-in for the Play Billing Library (1.x) SkuDetails: a product's formatted price and title.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;
    private final String title;

    SkuDetails(String price, String title) {
        this.price = price;
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
