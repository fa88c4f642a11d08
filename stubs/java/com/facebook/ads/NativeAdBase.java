// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// NativeAdBase: base of NativeAd; holds only the MediaCacheFlag values callers pass to loadAd.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    /**
     * Only ALL; the SDK also has NONE.
     */
    public enum MediaCacheFlag {
        ALL
    }
}
