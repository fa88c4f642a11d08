/*
 * Ties AdMobLoader to the mc_admob_native_ad layout; loading and reporting come from AdMobLoader.
 */
package mobi.syvito.sdk.ui.ad;

import android.view.View;

import mobi.syvito.sdk.R;

/**
 * Loads one AdMob ad into the mc_adplaceholder frame of adContainer, in the full native layout.
 */
public class AdMobNativeLoader extends AdMobLoader {

    public AdMobNativeLoader(View v, String adId, AdLoadListener al) {
        super(v, adId, al, R.layout.mc_admob_native_ad);
    }
}
