/*
 * Row that shows a native ad instead of a preview item. loadAd starts a chain of loaders that
 * begins with FBNativeLoader, falls back to AdMobNativeLoader on failure, and then falls back to
 * MopubNativeLoader. The chain stops at the first success or at the last loader, whatever its
 * result. That final completion marks the row loaded and restyles it from the host's view
 * attributes. A later loadAd(false) therefore does nothing.
 */
package mobi.syvito.sdk.ui.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.ad.AdLoadListener;
import mobi.syvito.sdk.ui.ad.AdMobNativeLoader;
import mobi.syvito.sdk.ui.ad.FBNativeLoader;
import mobi.syvito.sdk.ui.ad.MopubNativeLoader;
import mobi.syvito.sdk.ui.gomo.MCViewAttrs;

public class PreviewHolderAd extends RecyclerView.ViewHolder {
    /**
     * Set on success of the first two loaders, or on any completion of the last one.
     */
    private boolean loaded = false;
    private WeakReference<PreviewHolder.Host> mHost;

    public PreviewHolderAd(View itemView) {
        super(itemView);
    }

    private void loadAdmobAd() {
        AdMobNativeLoader loader = new AdMobNativeLoader(itemView, SyviTo.AdmobIdPreView, new AdLoadListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onComplete(boolean isSuccess) {
                // A failure moves on to the last loader in the chain; a success ends it here.
                if (!isSuccess) {
                    loadMopubAd();
                } else {
                    loaded = true;
                    refreshUI();
                }
            }
        });
        loader.loadAd();
    }

    private void loadFbAd() {
        FBNativeLoader loader = new FBNativeLoader(itemView, new AdLoadListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onComplete(boolean isSuccess) {
                // A failure moves on to the second loader; a success ends the chain.
                if (!isSuccess) {
                    loadAdmobAd();
                } else {
                    loaded = true;
                    refreshUI();
                }

            }
        });
        loader.loadAd();
    }

    private void loadMopubAd() {
        MopubNativeLoader mopubLoader = new MopubNativeLoader(itemView, "YOUR_MOPUB_AD_UNIT_ID", new AdLoadListener() {
            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onComplete(boolean isSuccess) {
                // Sets the flag even when isSuccess is false, so a row where all three loaders
                // fail is not loaded again unless force is passed.
                loaded = true;
                refreshUI();
            }
        });
        mopubLoader.loadAd(false);
    }

    /**
     * With force, a loaded row reloads too, always starting over from the first loader.
     */
    public void loadAd(boolean force) {
        if (force || !loaded) {
            loadFbAd();
        }
    }

    /**
     * Colors are applied even when zero, and a color int of 0 is fully transparent. This differs
     * from PreviewHolder.refreshUI, which skips zero values.
     */
    public void refreshUI() {
        if (mHost == null) {
            return;
        }
        PreviewHolder.Host host = mHost.get();
        if (host == null) {
            return;
        }
        MCViewAttrs viewAttrs = host.getViewAttrs();
        if (viewAttrs == null) {
            return;
        }
        View itemContent = itemView.findViewById(R.id.itemContent);
        if (itemContent != null) {
            itemContent.setBackgroundColor(host.getViewAttrs().itemBackgroundColor);
        }

        TextView titleTv = (TextView) itemView.findViewById(R.id.adTitle);
        if (titleTv != null) {
            titleTv.setTextColor(viewAttrs.itemTitleColor);
        }

        titleTv = (TextView) itemView.findViewById(R.id.adLabel);
        if (titleTv != null) {
            titleTv.setTextColor(viewAttrs.itemSubTitleColor);
        }
    }

    public void setHost(PreviewHolder.Host host) {
        // A null host is ignored, keeping any host set earlier.
        if (host == null) return;
        mHost = new WeakReference<>(host);
        refreshUI();
    }
}
