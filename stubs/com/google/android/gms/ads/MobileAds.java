// Stand-in for the Google Mobile Ads SDK (not served here): hands out a rewarded video ad that is never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object on each call; the SDK returns one shared instance.
        return new RewardedVideoAd() {
            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                Log.i("RewardedVideoAd", "no ad served for " + adUnitId);
            }

            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public void show() {
            }
        };
    }
}
