/*
 * The callbacks an ad loader sends while it loads and after an ad is shown.
 */
package mobi.syvito.sdk.ui.ad;

/**
 * What an ad loader reports to its caller. onComplete(false) means the slot got no ad from this
 * network, so the caller may try the next one.
 */
public interface AdLoadListener {

    void onComplete(boolean success);

    void onAdImpression();

    void onAdClicked();
}
