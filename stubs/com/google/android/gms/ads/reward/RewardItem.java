// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a watched video would grant
// (none is ever granted, as no video loads).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
