// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: no video ever loads, so none is shown
// and no reward is given.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** No user id was set. */
    public String getUserId() {
        return null;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Tells the listener, on the main thread, that no video was found. */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }
}
