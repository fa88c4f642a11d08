// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// AdError: the error handed to NativeAdListener.onError; the stand-in only ever reports NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    /**
     * Nothing reads these; the SDK offers getErrorCode() and getErrorMessage().
     */
    private final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
