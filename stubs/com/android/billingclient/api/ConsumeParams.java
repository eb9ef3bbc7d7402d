// Stand-in for the Play Billing Library's ConsumeParams: the token (and payload) of the purchase to
// consume.
package com.android.billingclient.api;

public class ConsumeParams {

    final String purchaseToken;
    final String developerPayload;

    private ConsumeParams(String purchaseToken, String developerPayload) {
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;
        private String developerPayload;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public ConsumeParams build() {
            // A missing purchase token is accepted here; the library's build throws
            // IllegalArgumentException instead.
            return new ConsumeParams(purchaseToken, developerPayload);
        }
    }
}
