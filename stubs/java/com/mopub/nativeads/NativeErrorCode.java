// Plain stand-in for the MoPub native ads SDK, not the real library.
// NativeErrorCode: the failure reason given to onNativeFail; the stand-in only reports NETWORK_NO_FILL.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
