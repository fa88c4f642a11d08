/*
 * Shared AdMob loading for the three layout variants. loadAd inflates the layout and attaches an
 * AdListener that swaps the loaded ad into the placeholder, logs show and click events through
 * BackgroundService, and forwards each outcome to the optional AdLoadListener. Every listener call
 * is null-checked, so a loader without a listener still loads and tracks.
 */
package mobi.syvito.sdk.ui.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

/**
 * Loads one AdMob ad, in the given layout, into the mc_adplaceholder frame of adContainer.
 * It reports the outcome to the AdLoadListener when one was given.
 */
class AdMobLoader {
    private View adContainer;
    private String adUnitId;
    private AdLoadListener adLoadListener;
    private int layoutId;

    AdMobLoader(View v, String adId, AdLoadListener al, int layout) {
        adContainer = v;
        adUnitId = adId;
        adLoadListener = al;
        layoutId = layout;
    }

    /**
     * A new AdView is inflated on every call. It replaces what the placeholder holds only once it
     * has loaded, so a failure leaves the slot as it was for the next loader.
     */
    public void loadAd() {
        // adContainer must hold a FrameLayout with id mc_adplaceholder, and the layout an AdView
        // with id adView, or the casts and later calls fail.
        final FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
        // Inflated with the placeholder's layout params but not attached, because it joins the
        // placeholder only on success.
        final View adLayout = LayoutInflater.from(adContainer.getContext()).inflate(layoutId, placeholder, false);
        final AdView adView = (AdView) adLayout.findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Anything shown before, such as an earlier ad, is removed first.
                placeholder.removeAllViews();
                placeholder.addView(adLayout);
                // A tracking failure is printed and ignored, so onComplete(true) still reaches the
                // listener.
                try {
                    TrackEvent event = TrackEvent.createGoogleAdShowEvent(adContainer.getContext().getClass().getName());
                    BackgroundService.track(adContainer.getContext(), event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adLoadListener != null) {
                    adLoadListener.onComplete(true);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adLoadListener != null) {
                    // errorCode is not passed on; the listener learns only that this network gave
                    // no ad.
                    adLoadListener.onComplete(false);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adLoadListener != null) {
                    adLoadListener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adLoadListener != null) {
                    // The listener hears of the click before the click event is tracked.
                    adLoadListener.onAdClicked();
                }
                try {
                    TrackEvent event = TrackEvent.createGoogleAdClickEvent(adContainer.getContext().getClass().getName());
                    BackgroundService.track(adContainer.getContext(), event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The unit id must be set before loadAd is called.
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
