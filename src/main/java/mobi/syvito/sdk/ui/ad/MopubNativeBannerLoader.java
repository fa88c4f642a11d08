/*
 * Loads a MoPub static native ad for the given unit id into the container's mc_adplaceholder frame
 * using the mc_mopub_native_banner layout, or shows the same layout as a fallback. When isRemove
 * is set, or when the request fails, the fallback opens a fixed store page on tap and the listener
 * gets onComplete(false). When a load succeeds, the layout is added, and the ad is rendered and
 * prepared against the root container through the ViewBinder ids. onComplete(true), onAdImpression
 * and show tracking wait for the impression event. Clicks go to the listener and to
 * BackgroundService.
 */
package mobi.syvito.sdk.ui.ad;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

public class MopubNativeBannerLoader {
    private View adContainer;
    /**
     * Passed to MoPubNative without change as the ad unit for the request.
     */
    private String adUnitId;
    private AdLoadListener adLoadListener;
    public MopubNativeBannerLoader(View v, String adId, AdLoadListener al){
        adContainer = v;
        adUnitId = adId;
        adLoadListener = al;

    }

    public void loadAd(boolean isRemove){
        // When true, no network request is made at all; the fallback layout is shown and reported
        // as a failed load.
        if(isRemove){
            FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
            View view = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_banner, placeholder, false);
            placeholder.removeAllViews();
            placeholder.addView(view);

            // A tap on the fallback starts an ACTION_VIEW intent for a fixed store page through
            // MCHelper.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            uri);
                    MCHelper.startActivity(v.getContext(), intent);
                }
            });

            if(adLoadListener!=null){
                adLoadListener.onComplete(false);
            }

            // Returns early so none of the MoPub setup below runs.
            return;
        }

        MoPubNative.MoPubNativeNetworkListener moPubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Failure builds the same tappable fallback as the isRemove branch and replaces
                // whatever the placeholder held.
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                View adView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_banner, placeholder, false);
                placeholder.removeAllViews();
                placeholder.addView(adView);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                uri);
                        MCHelper.startActivity(v.getContext(), intent);
                    }
                });


                if(adLoadListener!=null){
                    adLoadListener.onComplete(false);
                }
            }

            @Override
            public void onNativeLoad(NativeAd ad) {
                // Inflate your custom layout with the native ad here
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                View adView =  LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_banner, placeholder, false);

                populateUnifiedNativeAdView(ad, adView);

                // The layout is attached before rendering, since renderAdView and prepare work on
                // adContainer and reach the bound ids through it.
                placeholder.removeAllViews();
                placeholder.addView(adView);

                // renderAdView fills the bound views; prepare then sets up the SDK's impression
                // and click handling on the same root.
                ad.renderAdView(adContainer);
                ad.prepare(adContainer);



                final NativeAd.MoPubNativeEventListener listener = new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(final View v) {

                        // Nothing is reported or tracked if the impression arrives with a null
                        // view.
                        if(v!=null){
                            try {
                                // Show tracking is posted to run 100 ms later on the container's
                                // queue. The try block covers only the posting, and the event
                                // takes its class name from the impression view's context.
                                adContainer.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         TrackEvent event = TrackEvent.createAdShowEvent(true, v.getContext().getClass().getName());
                                         BackgroundService.track(adContainer.getContext(), event);

                                     }
                                 }, 100L);

                            }catch (Exception e){
                                e.printStackTrace();
                            }



                            if(adLoadListener!=null){
                                // Success is reported only at impression time, so a loaded ad that
                                // never gets an impression never reports onComplete(true).
                                adLoadListener.onComplete(true);
                                adLoadListener.onAdImpression();
                            }
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        if(adLoadListener!=null){
                            adLoadListener.onAdClicked();
                        }
                        try {
                            // Click tracking uses the clicked view's context for the class name
                            // and runs after the listener has been notified.
                            TrackEvent event = TrackEvent.createAdClickEvent(true, v.getContext().getClass().getName());
                            BackgroundService.track(adContainer.getContext(), event);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                };
                ad.setMoPubNativeEventListener(listener);
            }
        };

        // The renderer is registered before makeRequest, so it is in place by the time
        // onNativeLoad renders the ad.
        MoPubNative moPubNative = new MoPubNative(adContainer.getContext(), adUnitId, moPubNetworkListener);
        // Maps the ad's main image, title and icon to ids that the inflated mc_mopub_native_banner
        // layout must contain.
        ViewBinder viewBinder = new ViewBinder.Builder(R.id.adContainer)
                .mainImageId(R.id.adImage)
                .titleId(R.id.adTitle)
                .iconImageId(R.id.adIconImg)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest();
    }



    private void populateUnifiedNativeAdView(NativeAd nativeAd, View adView) {

    }
}
