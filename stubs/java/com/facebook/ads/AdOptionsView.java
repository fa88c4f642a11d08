// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// AdOptionsView: an empty FrameLayout in place of the AdChoices button; it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context) {
        super(context);
    }

    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        // ad and adLayout are ignored; the SDK uses them for AdChoices.
        super(context);
    }
}
