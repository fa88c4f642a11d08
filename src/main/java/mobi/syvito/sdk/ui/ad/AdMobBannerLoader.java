/*
 * Ties AdMobLoader to the mc_admob_banner layout; loading and reporting come from AdMobLoader.
 */
package mobi.syvito.sdk.ui.ad;

import android.view.View;

import mobi.syvito.sdk.R;

/**
 * Loads one AdMob banner into the mc_adplaceholder frame of adContainer.
 */
public class AdMobBannerLoader extends AdMobLoader {

    public AdMobBannerLoader(View v, String adId, AdLoadListener al) {
        super(v, adId, al, R.layout.mc_admob_banner);
    }
}
