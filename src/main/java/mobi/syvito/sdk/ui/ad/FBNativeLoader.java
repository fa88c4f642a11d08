/*
 * Requests a Facebook native ad with the shared SyviTo.FBAdId and, once it loads, shows it in the
 * container's mc_adplaceholder frame using the mc_fb_native_ad layout. loadAd attaches the
 * listener and sends a request with no arguments. onAdLoaded inflates and adds the layout first
 * and only then calls loadFacebookNativeAd, which finds the media, title, icon and options views
 * by id inside it. The show event is tracked when the ad loads. Load results, impressions and
 * clicks are passed to the optional AdLoadListener.
 */
package mobi.syvito.sdk.ui.ad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

public class FBNativeLoader {
    private static final String TAG = "FBNativeAd";
    /**
     * Overwritten on each loadAd call; the callbacks and loadFacebookNativeAd use this field, not
     * the Ad argument they receive.
     */
    private NativeAd facebookNativeAd;
    /**
     * Root view that holds the placeholder and supplies the context for the ad, the inflater and
     * tracking.
     */
    private View adContainer;
    private AdLoadListener adLoadListener;
    public FBNativeLoader(View v, AdLoadListener al){
        adContainer = v;
        adLoadListener = al;

    }
    /**
     * Returns a fresh listener on each call that only logs media events under TAG.
     */
    private static MediaViewListener getMediaViewListener() {
        return new MediaViewListener() {
            @Override public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i(TAG, "MediaViewEvent: Volume " + volume);
            }
            @Override public void onPause(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Paused");
            }
            @Override public void onPlay(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Play");
            }
            @Override public void onFullscreenBackground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenBackground");
            }
            @Override public void onFullscreenForeground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenForeground");
            }
            @Override public void onExitFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: ExitFullscreen");
            }
            @Override public void onEnterFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: EnterFullscreen");
            }
            @Override public void onComplete(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Completed");
            }
        };
    }


    private void loadFacebookNativeAd(FrameLayout mcAdPlaceHolder) {
        if (facebookNativeAd != null) {
            // Removes any existing registration of this ad before the new registration at the end
            // of the method.
            facebookNativeAd.unregisterView();
        }
        NativeAdLayout nativeAdLayout = (NativeAdLayout) adContainer.findViewById(R.id.native_ad_layout);
        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
        // Adds the options view only if the layout has a choices container; the container is
        // emptied first so the options view is never added twice.
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(adContainer.getContext(), facebookNativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        // The media view is searched within the placeholder, and the title and icon from the root
        // container, which contains the placeholder.
        MediaView nativeAdMedia = (MediaView) mcAdPlaceHolder.findViewById(R.id.native_ad_media);
        nativeAdMedia.setListener(getMediaViewListener());

        TextView title = (TextView) adContainer.findViewById(R.id.adTitle);

        title.setText(facebookNativeAd.getAdvertiserName());
        AdIconView icon = (AdIconView) adContainer.findViewById(R.id.native_ad_icon);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(icon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(mcAdPlaceHolder);
        // Registers the layout with the SDK; the icon, the media and the whole placeholder become
        // clickable ad areas.
        facebookNativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, icon, clickableViews);
    }

    // Load the Facebook Native ad.
    public void loadAd(){
        facebookNativeAd = new NativeAd(adContainer.getContext(), SyviTo.FBAdId);
        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(adLoadListener!=null){
                    // On failure only the listener is notified; nothing is inflated and the
                    // placeholder keeps its old content.
                    adLoadListener.onComplete(false);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                // Inflated with the placeholder's layout params but not attached; the old children
                // are removed before the new view is added.
                View adView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_fb_native_ad, placeholder, false);
                placeholder.removeAllViews();
                placeholder.addView(adView);
                loadFacebookNativeAd(placeholder);

                try {
                    // Show tracking is sent at load time inside a try block, so a tracking failure
                    // still lets the listener be notified below.
                    TrackEvent event = TrackEvent.createAdShowEvent(false, adContainer.getContext().getClass().getName());
                    BackgroundService.track(adContainer.getContext(), event);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(adLoadListener!=null){
                    // Both success and an impression are reported right after binding, without
                    // waiting for an SDK impression callback.
                    adLoadListener.onComplete(true);
                    adLoadListener.onAdImpression();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                if(adLoadListener!=null){
                    adLoadListener.onAdClicked();
                }

                try {
                    // Click tracking uses the class name of the clicked view's context and runs
                    // after the listener has been told.
                    TrackEvent event = TrackEvent.createAdClickEvent(false, adContainer.getContext().getClass().getName());
                    BackgroundService.track(adContainer.getContext(), event);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Left empty because the show event was already tracked in onAdLoaded.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        facebookNativeAd.loadAd();
    }
}
