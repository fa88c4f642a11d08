/*
 * Wires the ad views of a "more" screen and sets up an embedded WebView whose link taps open
 * outside it. Ads run as a fallback chain: loadAdMob requests an AdMob banner, and if that fails
 * it hides the banner and calls loadMoPubAd, which requests a MoPub native ad rendered into
 * adContainer. Both paths report clicks and shows through BackgroundService.track, tagged with the
 * class name of the host view's context. The constructor must run first, because it resolves every
 * view that the later callbacks touch.
 */
package mobi.syvito.sdk.ui.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

public class MoreAdLoader {

    /**
     * Hosts the MoPub native ad; it is hidden when the AdMob banner loads and when the MoPub
     * request fails.
     */
    private LinearLayout adContainer;
    /**
     * Hidden as soon as the MoPub path starts, and again if MoPub fails, so it never shows next to
     * the native ad.
     */
    private LinearLayout fbAdContainer;
    private WebView webView;

    private TextView adTitle;
    private ImageView adImage;
    private TextView adLabel;

    private com.facebook.ads.NativeAd facebookNativeAd;
    /**
     * The AdMob banner. Its visibility is switched through its wrapper lay_adView rather than on
     * the banner itself.
     */
    private AdView adView;
    private View lay_adView;


    /**
     * Each lookup expects the given container's layout to hold all these ids. The WebView is
     * configured right away, so it already has its clients and settings before any page is loaded
     * into it.
     */
    public MoreAdLoader(View container) {

        webView = container.findViewById(R.id.webview);
        adTitle = container.findViewById(R.id.adTitle);
        adImage = container.findViewById(R.id.adImage);
        adLabel = container.findViewById(R.id.adLabel);
        fbAdContainer = container.findViewById(R.id.fbContainer);
        adContainer = container.findViewById(R.id.adContainer);
        adView = container.findViewById(R.id.adView);
        lay_adView = container.findViewById(R.id.lay_adView);
        initWebView(webView);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView mWebView) {
        final WebSettings webSettings = mWebView.getSettings();
        // A plain WebChromeClient adds no overrides; it only replaces the WebView's default chrome
        // handling.
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("web", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MCHelper.startActivity(view.getContext(), intent);
                return true;
            }

        });


        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Mobile Safari/537.36";

        // Replaces the WebView's own user agent with the fixed string above, so every device sends
        // the same agent.
        webSettings.setUserAgentString(userAgent);
        webSettings.setDatabaseEnabled(true);
        // The database and the app cache share one folder in the app's private files directory,
        // named "webcache" inside getFilesDir().
        String cachePath = mWebView.getContext().getFilesDir().getAbsolutePath() + "/webcache";
        webSettings.setDatabasePath(cachePath);
        webSettings.setAppCachePath(cachePath);
        webSettings.setAppCacheEnabled(true);

    }


    /**
     * First step of the ad chain. Success shows the banner; failure hands over to MoPub.
     */
    private void loadAdMob() {

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // The class name of the banner's context identifies the screen the click came
                // from.
                TrackEvent event = TrackEvent.createGoogleAdClickEvent(adView.getContext().getClass().getName());
                BackgroundService.track(adView.getContext(), event);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Hides the banner wrapper before falling back, so an empty banner area does not
                // stay on screen while MoPub loads.
                super.onAdFailedToLoad(i);
                lay_adView.setVisibility(View.GONE);
                loadMoPubAd();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {
                // Hides the native container so that only the banner shows; a show event is then
                // tracked for it.
                super.onAdLoaded();
                adContainer.setVisibility(View.GONE);
                lay_adView.setVisibility(View.VISIBLE);
                TrackEvent event = TrackEvent.createGoogleAdShowEvent(adView.getContext().getClass().getName());
                BackgroundService.track(adView.getContext(), event);
            }
        });

        adView.loadAd(adRequest);

    }

    private void loadMoPubAd() {
        // Makes the native container visible and hides the Facebook one before the request is
        // sent, so the ad renders into a shown container.
        adContainer.setVisibility(View.VISIBLE);
        fbAdContainer.setVisibility(View.GONE);
        final MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final com.mopub.nativeads.NativeAd nativeAd) {
                Log.i("MoPub", "onNativeLoad");
                adLabel.setVisibility(View.VISIBLE);
                adImage.setVisibility(View.VISIBLE);
                nativeAd.renderAdView(adContainer);
                nativeAd.prepare(adContainer);
                nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        Log.i("MoPub", "onImpression");
                        try {
                            // The show event is posted to adLabel's view queue and sent 100 ms
                            // later, on the UI thread, after this callback has returned; anything
                            // thrown while posting is printed rather than passed on.
                            adLabel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TrackEvent event = TrackEvent.createAdShowEvent(true, adLabel.getContext().getClass().getName());
                                    BackgroundService.track(adLabel.getContext(), event);
                                }
                            }, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onClick(View view) {
                        Log.i("MoPub", "onClick");
                        try {
                            // The event is tagged with the clicked view's context class, but it is
                            // sent through adLabel's context.
                            TrackEvent event = TrackEvent.createAdClickEvent(true, view.getContext().getClass().getName());
                            BackgroundService.track(adLabel.getContext(), event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                });
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.e("Mopub", "error >>>>>>> " + errorCode.toString());
                adContainer.setVisibility(View.GONE);
                fbAdContainer.setVisibility(View.GONE);
            }
        };

        // The request uses adContainer's context, and its result reaches
        // moPubNativeNetworkListener above.
        final MoPubNative mMoPubNative = new MoPubNative(adContainer.getContext(), "YOUR_MOPUB_AD_UNIT_ID", moPubNativeNetworkListener);

        adImage.setVisibility(View.VISIBLE);
        adTitle.setVisibility(View.VISIBLE);
        // Maps the ad's assets to ids: adContainer as the root, adImage for the main image,
        // adTitle for the title and adIconImg for the icon. The static renderer fills these views
        // in onNativeLoad.
        final ViewBinder mViewBinder = new ViewBinder.Builder(R.id.adContainer)
                .mainImageId(R.id.adImage)
                .titleId(R.id.adTitle)
                .iconImageId(R.id.adIconImg)
                .build();

        final MoPubStaticNativeAdRenderer mMoPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(mViewBinder);
        mMoPubNative.registerAdRenderer(mMoPubStaticNativeAdRenderer);
        // Starts the request asynchronously; the result arrives in onNativeLoad or onNativeFail.
        mMoPubNative.makeRequest();
    }

}
