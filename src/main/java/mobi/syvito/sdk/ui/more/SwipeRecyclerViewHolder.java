/*
 * Base holder for swipe-list rows. The constructor finds the optional favorite view, lets the
 * subclass resolve its own views through init(), then makes the whole row clickable. bindData
 * stores the list and position, shows an ad strip on every fourth row and starts an ad chain of
 * Facebook, then AdMob, then MoPub, where each step starts only after the one before it reports
 * failure. A click rebuilds the item from the stored list and position and opens the details
 * screen through MCHelper.
 */
package mobi.syvito.sdk.ui.more;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.ui.ad.AdLoadListener;
import mobi.syvito.sdk.ui.ad.AdMobNativeLoader;
import mobi.syvito.sdk.ui.ad.FBNativeLoader;
import mobi.syvito.sdk.ui.ad.MopubNativeLoader;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public abstract class SwipeRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private MoreAdLoader adLoader;

    protected List<MsgItem> mMsgItems;
    protected int mPosition;
    /**
     * Gap between ad rows: positions 3, 7, 11 and so on show the ad strip.
     */
    private int mSize = 4;
    private FavoriteView favoriteView;
    private String mName;

    public SwipeRecyclerViewHolder(View itemView) {
        super(itemView);
        favoriteView = itemView.findViewById(R.id.favoriteView);
        // init() runs inside this constructor, before the subclass constructor body. A subclass
        // field set in init must not have its own initializer, or the initializer would overwrite
        // it afterwards.
        init();
        itemView.setOnClickListener(this);
    }



    /**
     * A source containing "priceline-flights" picks the flight layout. A source of "bing" after
     * trimming and lowercasing, or an empty image URL, picks the bing layout; anything else gets
     * the general one.
     */
    private int getLayoutId(MsgItem item) {
        int resId = R.layout.more_mc_detail_item_general;
        if (item.getApiSource().trim().toLowerCase().contains("priceline-flights")) {
            resId = R.layout.more_mc_details_flight;
        } else if ("bing".equals(item.getApiSource().trim().toLowerCase()) || Utils.isEmpty(item.getImageUrl())) {
            resId = R.layout.more_mc_detail_item_bing;
        }
        return resId;
    }


    /**
     * Second step of the chain. A failed AdMob load falls through to MoPub, and success ends the
     * chain.
     */
    private void loadAdmobAd() {
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    loadMopubAd();
                }
            }
        };

        // The loader gets the whole row view to fill, together with the AdMob unit id
        // SyviTo.AdmobIdMore.
        AdMobNativeLoader loader = new AdMobNativeLoader(itemView, SyviTo.AdmobIdMore, listener);
        loader.loadAd();
    }

    /**
     * Loads a Facebook native ad into this row and falls back to AdMob on failure.
     */
    private void loadFB() {
        AdLoadListener fbListener = new AdLoadListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    loadAdmobAd();
                }
            }
        };

        FBNativeLoader fbLoader = new FBNativeLoader(itemView, fbListener);
        fbLoader.loadAd();
    }

    /**
     * Last step of the chain: onComplete ignores the result, so after a MoPub failure nothing else
     * is tried.
     */
    private void loadMopubAd() {

        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onComplete(boolean success) {

            }
        };

        MopubNativeLoader loader = new MopubNativeLoader(itemView, "YOUR_MOPUB_AD_UNIT_ID", listener);
        loader.loadAd(false);


    }

    public void setName(String name){
        mName = name;
    }

    protected void bindData(List<MsgItem> msgItems, int position) {
        mMsgItems = msgItems;
        mPosition = position;
        // Every subclass layout is expected to contain lay_ad.
        LinearLayout adLay = itemView.findViewById(R.id.lay_ad);
        // For position 3, (3 + 1) % 4 == 0, so the strip shows. Because holders are reused, the
        // GONE branch hides a strip left over from an earlier ad row, and each bind of an ad row
        // starts a new Facebook load.
        if ((position + 1) % mSize == 0) {
            adLay.setVisibility(View.VISIBLE);
            adLay.setSelected(true);
            loadFB();
        } else {
            adLay.setVisibility(View.GONE);
        }

        // Not every row layout has a favorite view, so the favorite state is loaded only when one
        // was found.
        if (favoriteView != null) {
            MsgItem item = msgItems.get(position);
            favoriteView.loadStatus(item);
        }
    }

    protected abstract void init();

    @Override
    public void onClick(View v) {
        Intent intent = null;
        MsgItemWrapper item = new MsgItemWrapper(mMsgItems.get(mPosition));
        // Matches "giphy" exactly, while the adapter's gif type matches by prefix. The extra
        // intent is built only when the gif is already cached on disk; it carries the row's
        // on-screen rect, the file's uri and the row's size. Otherwise showDetails receives a null
        // intent.
        if ("giphy".equals(item.getMsgItem().getApiSource())) {
            File userGif = ImageUtils.getCachedImageFile(item.getShowImg());
            if (userGif != null && userGif.exists()) {
                intent = new Intent("send-forward-message-to-compose-view");
                intent.putExtra("source", "giphy");
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("uri", Uri.fromFile(userGif));
                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());
            }
        }
        MCHelper.showDetails(v.getContext(), intent, mMsgItems, mPosition, mName);
    }

}
