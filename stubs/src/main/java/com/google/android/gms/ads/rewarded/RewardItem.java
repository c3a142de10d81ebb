// Stand-in for Google Mobile Ads' RewardItem: the reward granted by a rewarded ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
