/*
 * Wraps one FixedScrollWebView set up for scripts, DOM storage and wide-viewport pages. The layout
 * stays gone until loadUrl first shows it, and goBack lets the host send Back to the page's
 * history before handling it itself.
 */
package mobi.syvito.sdk.ui.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A card's web page: a FixedScrollWebView filling the layout, which stays hidden until a URL is
 * loaded. Links open inside the view, so Back can walk its history.
 */
public class WebViewLayout extends FrameLayout {
    private FixedScrollWebView mWebView;

    public WebViewLayout(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new FixedScrollWebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void loadUrl(String url) {
        setVisibility(VISIBLE);
        mWebView.loadUrl(url);
    }

    /**
     * Steps back in the page's history while the page shows; false when there is nothing to go
     * back to.
     */
    public boolean goBack() {
        // A hidden layout never consumes Back, even when its page has history.
        if (getVisibility() == VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
