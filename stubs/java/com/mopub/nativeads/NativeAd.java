// Plain stand-in for the MoPub native ads SDK, not the real library.
// NativeAd: a loaded native ad. The stand-in MoPubNative never creates one (it never fills);
// rendering, preparing and the event listener do nothing.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }
}
