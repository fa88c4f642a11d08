// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// NativeAdListener: the callbacks NativeAd calls; the stand-in only ever calls onError.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
