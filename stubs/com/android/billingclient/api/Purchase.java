// Stand-in for the Play Billing Library's Purchase: what an owned item would tell. The billing
// stand-in owns nothing, so it never hands one out; PurchasesResult carries its empty lists.
package com.android.billingclient.api;

import java.util.List;

public interface Purchase {

    final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    String getSku();

    long getPurchaseTime();

    int getPurchaseState();

    boolean isAcknowledged();

    String getPurchaseToken();

    String getDeveloperPayload();
}
