/*
 * loadStatus binds an item and shows its state. For a signed-in user the state comes from
 * UserHelper's cache, or on a miss from a background server query posted back to the main thread.
 * Otherwise it comes from the local database, or the view is hidden. onClick flips the shown
 * state: signed in, it sends the change and on success updates the cache and local table;
 * otherwise it writes only the local table. Background results check that the same item is still
 * bound before touching the view.
 */
package mobi.syvito.sdk.ui.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.business.UserHelper;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Executor;

/**
 * Shows whether an item is a favorite and toggles it on a click. A signed-in user's favorites
 * live on the server, keyed by the item's forward message, with UserHelper's cache in front and
 * the local database kept in step for the favourites screen; otherwise they live in the local
 * database when local favorites are enabled. With neither, the view is hidden.
 */
public class FavoriteView extends ImageView implements View.OnClickListener {
    /**
     * Background answers are posted here so view changes run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Compared by identity with the item a background answer belongs to, so answers for an item
     * the view no longer shows leave it alone.
     */
    private MsgItem mItem;
    /**
     * True while a server request for the current item runs, so clicks don't pile up.
     */
    private boolean mBusy;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.mc_ic_fav_off);
        setOnClickListener(this);
    }

    public void loadStatus(final MsgItem item) {
        mItem = item;
        // Rebinding clears the flag, so the new item can be clicked even while an older request
        // runs.
        mBusy = false;
        if (item == null) {
            return;
        }
        if (UserHelper.hasLogin()) {
            setVisibility(VISIBLE);
            final String keyword = item.getForwardMessage();
            Boolean cached = UserHelper.getCache(keyword);
            // Shows the cached state, or off on a miss, until the server answers.
            showStatus(cached != null && cached);
            if (cached != null) {
                return;
            }
            Executor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Called with 0 here; the answer's data is read as the favourite state.
                    final UserHelper.UserResponse response = UserHelper.handleFavorite(keyword, 0);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.success) {
                                Boolean isFav = response.getData();
                                // Cached even if the view has moved on, so the next bind of this
                                // item skips the request.
                                UserHelper.cache(keyword, isFav);
                                if (mItem == item) {
                                    // A null answer shows as not a favourite.
                                    showStatus(isFav != null && isFav);
                                }
                            }
                        }
                    });
                }
            });
        } else if (SyviTo.getConfiguration().localFav()) {
            setVisibility(VISIBLE);
            showStatus(DBO.getInstance().isFav(item));
        } else {
            setVisibility(GONE);
        }
    }

    private void showStatus(boolean isFav) {
        // The selected state holds what onClick reads in order to flip it.
        setSelected(isFav);
        setImageResource(isFav ? R.drawable.mc_ic_fav_on : R.drawable.mc_ic_fav_off);
    }

    @Override
    public void onClick(View v) {
        if (mItem == null || mBusy) {
            return;
        }
        final MsgItem item = mItem;
        final boolean fav = !isSelected();
        if (UserHelper.hasLogin()) {
            // Blocks further clicks on this item until the answer arrives.
            mBusy = true;
            final String keyword = item.getForwardMessage();
            Executor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 1 adds, 2 removes
                    final UserHelper.UserResponse response = UserHelper.handleFavorite(keyword, fav ? 1 : 2);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure nothing is cached or saved, and the icon stays as it was.
                            if (response.success) {
                                UserHelper.cache(keyword, fav);
                                // the favourites screen lists the local table: keep it in step
                                saveLocal(item, fav);
                            }
                            // Only the item's own answer clears the flag; a rebind has already
                            // cleared it.
                            if (mItem == item) {
                                mBusy = false;
                                if (response.success) {
                                    showStatus(fav);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            saveLocal(item, fav);
            showStatus(fav);
        }
    }

    /**
     * Static and touching only the database, so it can run for an item the view no longer shows.
     */
    private static void saveLocal(MsgItem item, boolean fav) {
        if (fav) {
            DBO.getInstance().saveFav(item);
        } else {
            DBO.getInstance().deleteFav(item);
        }
    }
}
