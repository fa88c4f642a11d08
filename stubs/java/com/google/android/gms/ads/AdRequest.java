// Plain stand-in for the Google Mobile Ads (AdMob) SDK, not the real library.
// AdRequest: an empty request, made only through AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
