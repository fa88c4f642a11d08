/*
 * Requests a Facebook native ad with the shared SyviTo.FBAdId and, once it loads, shows it in the
 * container's mc_adplaceholder frame using the mc_fb_native_banner layout. loadAd creates the ad
 * and attaches a listener. onAdLoaded inflates and adds the layout and only then calls
 * loadFacebookNativeAd, because that method finds the media, title, icon and options views by id
 * inside the inflated layout. Load results, impressions and clicks go to the optional
 * AdLoadListener. Show and click events are also sent to BackgroundService, tagged with the class
 * name of the host context.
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
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

public class FBNativeBannerLoader {
    private static final String TAG = "FBAdBanner";
    /**
     * Replaced on every loadAd call. The listener callbacks and loadFacebookNativeAd read this
     * field rather than their Ad argument, so they act on the ad created most recently.
     */
    private NativeAd facebookNativeAd;
    /**
     * Root view searched for the placeholder and the ad's child views; its context also creates
     * the ad, the inflater and the tracking events.
     */
    private View adContainer;
    private AdLoadListener adLoadListener;
    public FBNativeBannerLoader(View v, AdLoadListener al){
        adContainer = v;
        adLoadListener = al;

    }
    /**
     * Returns a new listener on each call that only logs video events under TAG; it is static
     * because it uses no instance state.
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
        // Drops any earlier view registration of this ad before it is registered again at the end
        // of this method.
        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
        }

        NativeAdLayout nativeAdLayout = (NativeAdLayout) adContainer.findViewById(R.id.native_ad_layout);
        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
        // The options view is added only when the layout has a choices container; clearing the
        // container first stops repeated loads from stacking options views.
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(adContainer.getContext(), facebookNativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        // The media view is looked up in the placeholder, while the title and icon are looked up
        // from the root container, which also holds the placeholder.
        MediaView nativeAdMedia = (MediaView) mcAdPlaceHolder.findViewById(R.id.native_ad_media);
        nativeAdMedia.setListener(getMediaViewListener());

        TextView title = (TextView) adContainer.findViewById(R.id.adTitle);

        title.setText(facebookNativeAd.getAdvertiserName());
        AdIconView icon = (AdIconView) adContainer.findViewById(R.id.native_ad_icon);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(icon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(mcAdPlaceHolder);

        // Gives the ad SDK the layout, the media view, the icon and the list of clickable views,
        // so taps on the icon, the media or the whole placeholder count as ad clicks.
        facebookNativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, icon, clickableViews);
    }


    // Load the Facebook Native ad.
    public void loadAd(){
        // Each call creates a new ad with the shared SyviTo.FBAdId. The request below passes
        // MediaCacheFlag.ALL, so all media is cached.
        facebookNativeAd = new NativeAd(adContainer.getContext(), SyviTo.FBAdId);
        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                if(adLoadListener!=null){
                    // A failed load only reports false; the placeholder is not touched and keeps
                    // whatever it already showed.
                    adLoadListener.onComplete(false);
                }



            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                FrameLayout placeholder = (FrameLayout) adContainer.findViewById(R.id.mc_adplaceholder);
                // Inflating with the placeholder as parent but not attached gives the view the
                // right layout params; the old content is cleared just before the new view is
                // added.
                View adView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.mc_fb_native_banner, placeholder, false);
                placeholder.removeAllViews();
                placeholder.addView(adView);
                loadFacebookNativeAd(placeholder);
                if(adLoadListener!=null){
                    // Success and an impression are reported as soon as the views are bound,
                    // separately from the SDK's own impression callback, which sends the show
                    // tracking.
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
                    // The listener hears about the click first; tracking is wrapped in a try block
                    // so a tracking failure does not escape the click callback.
                    TrackEvent event = TrackEvent.createAdClickEvent(false, adContainer.getContext().getClass().getName());
                    BackgroundService.track(adContainer.getContext(), event);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                TrackEvent event = TrackEvent.createAdShowEvent(false, adContainer.getContext().getClass().getName());
                BackgroundService.track(adContainer.getContext(), event);

            }
        });

        // Request an ad
        facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }
}
