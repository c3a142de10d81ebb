// Stand-in for Google Mobile Ads' RewardedAd: there is no ad server, so every load fails with
// AdRequest.ERROR_CODE_NO_FILL (posted on the main thread) and show() of an unloaded ad does
// nothing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * The request is ignored here; Google's SDK sends it to its ad server to fetch an ad.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        // Nothing ever loads, so there is nothing to show.
    }
}
