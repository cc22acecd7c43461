// Stand-in for the Google Mobile Ads SDK (not served here): the callbacks of an ad's life.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the SDK's class also has onAdFailedToLoad and others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
