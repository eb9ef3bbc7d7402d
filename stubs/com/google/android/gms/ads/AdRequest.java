// Stand-in for the Google Mobile Ads SDK's AdRequest: a request that no ad ever fills.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code the stand-ins report for every load: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
