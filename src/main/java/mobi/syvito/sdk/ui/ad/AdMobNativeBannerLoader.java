/*
 * Ties AdMobLoader to the mc_admob_native_banner layout; loading and reporting come from
 * AdMobLoader.
 */
package mobi.syvito.sdk.ui.ad;

import android.view.View;

import mobi.syvito.sdk.R;

/**
 * Loads one AdMob ad into the mc_adplaceholder frame of adContainer, in the banner layout.
 */
public class AdMobNativeBannerLoader extends AdMobLoader {

    public AdMobNativeBannerLoader(View v, String adId, AdLoadListener al) {
        super(v, adId, al, R.layout.mc_admob_native_banner);
    }
}
