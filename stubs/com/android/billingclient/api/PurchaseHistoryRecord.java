// Stand-in for the Play Billing Library's PurchaseHistoryRecord: what a past purchase would tell.
// The billing stand-in has no history, so it never hands one out.
package com.android.billingclient.api;

public interface PurchaseHistoryRecord {

    String getSku();

    long getPurchaseTime();

    String getOriginalJson();
}
