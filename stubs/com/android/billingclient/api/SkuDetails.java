// Stand-in for the Play Billing Library's SkuDetails: an SKU and its type, with no price (empty).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    /** The stand-in has no prices. */
    public String getPrice() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " (" + type + ")";
    }
}
