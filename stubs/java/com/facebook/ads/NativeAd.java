// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// NativeAd: never fills. loadAd() ends, asynchronously on the main thread, in
// NativeAdListener.onError(this, AdError.NO_FILL). Getters return null; view registration does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private NativeAdListener listener;

    /**
     * context and placementId are ignored, so no request ever goes out.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void loadAd(MediaCacheFlag flag) {
        // The flag is dropped; no media is cached.
        loadAd();
    }

    public String getAdvertiserName() {
        return null;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
