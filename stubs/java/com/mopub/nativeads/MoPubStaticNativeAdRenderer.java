// Plain stand-in for the MoPub native ads SDK, not the real library.
// MoPubStaticNativeAdRenderer: only keeps the ViewBinder it was built with; it renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
