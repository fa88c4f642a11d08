// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// AdIconView: an empty ImageView for the ad's icon; nothing is ever drawn into it.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
