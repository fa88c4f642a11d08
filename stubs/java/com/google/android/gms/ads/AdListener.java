// Plain stand-in for the Google Mobile Ads (AdMob) SDK, not the real library.
// AdListener: AdView's callbacks, all empty so subclasses may call super; the stand-in
// AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened() and onAdClosed().
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
