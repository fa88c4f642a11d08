/*
 * Loads a MoPub static native ad for the given unit id into the container's mc_adplaceholder frame
 * using the mc_mopub_native_ad layout, or shows that layout as a fallback. With isRemove set, or
 * when the request fails, the fallback links to a fixed store page and the listener gets
 * onComplete(false). When a load succeeds, the layout is attached, and the ad is rendered and
 * prepared on the root container using the ViewBinder ids. onComplete(true), onAdImpression and
 * show tracking wait for each impression event. Clicks are forwarded to the listener and to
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

public class MopubNativeLoader {
    private View adContainer;
    /**
     * Ad unit id handed to MoPubNative for the request.
     */
    private String adUnitId;
    private AdLoadListener adLoadListener;
    public MopubNativeLoader(View v, String adId, AdLoadListener al){
        adContainer = v;
        adUnitId = adId;
        adLoadListener = al;

    }

    public void loadAd(boolean isRemove){
        // Skips the network request and shows the fallback as a failed load.
        if(isRemove){
            FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
            View view = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_ad, placeholder, false);
            placeholder.removeAllViews();
            placeholder.addView(view);

            // The fallback's tap handler opens a fixed store page with an ACTION_VIEW intent
            // started through MCHelper.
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

            // Leaves before any MoPub objects are created.
            return;
        }

        MoPubNative.MoPubNativeNetworkListener moPubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Request failure shows the same fallback as the isRemove branch, clearing the
                // placeholder first.
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                View adView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_ad, placeholder, false);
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
            public void onNativeLoad(final NativeAd ad) {
                // Inflate your custom layout with the native ad here
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                View adView =  LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_mopub_native_ad, placeholder, false);

                populateUnifiedNativeAdView(ad, adView);

                // The inflated layout is added before renderAdView and prepare, which work on
                // adContainer and locate the bound ids inside it.
                placeholder.removeAllViews();
                placeholder.addView(adView);

                ad.renderAdView(adContainer);
                // prepare registers the root for the SDK's impression and click events, which
                // arrive through the listener set below.
                ad.prepare(adContainer);



                final NativeAd.MoPubNativeEventListener listener = new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(final View v) {

                        // Unlike the banner loader, there is no null check on the view; tracking
                        // uses adContainer's context class name and is posted to run 100 ms later.
                        try {
                            adContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TrackEvent event = TrackEvent.createAdShowEvent(true, adContainer.getContext().getClass().getName());
                                    BackgroundService.track(adContainer.getContext(), event);
                                }
                            }, 100L);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        if(adLoadListener!=null){
                            // Success is reported on impression rather than on load, and again for
                            // every impression callback the SDK makes.
                            adLoadListener.onComplete(true);
                            adLoadListener.onAdImpression();
                        }


                    }

                    @Override
                    public void onClick(View v) {
                        if(adLoadListener!=null){
                            adLoadListener.onAdClicked();
                        }
                        try {
                            // Click tracking takes its class name from the clicked view's context,
                            // after the listener has been notified.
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

        // Request setup: the renderer is registered first and makeRequest is called last, so a
        // loaded ad has a renderer.
        MoPubNative moPubNative = new MoPubNative(adContainer.getContext(), adUnitId, moPubNetworkListener);
        // The binder's ids must exist in mc_mopub_native_ad for the image, title and icon to be
        // filled.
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
