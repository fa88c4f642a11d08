/*
 * Lists favourites from UserHelper.queryFavorites through a SwipeRecyclerViewAdapter that shares
 * mItems. loadMore reads the rows after those shown, appends them and notifies only the inserted
 * range. It shows the empty view when no rows exist. It runs once from onCreate and then on
 * downward scrolls that reach the end, until mNoMore is set by a short or missing page.
 */
package mobi.syvito.sdk.ui.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.UserHelper;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.SimpleDecoration;
import mobi.syvito.sdk.ui.more.SwipeRecyclerViewAdapter;
import mobi.syvito.sdk.util.Utils;

/**
 * The saved favourites, newest first, in the rows of the more-results list; a tap opens the
 * details screen. Pages of PAGE_SIZE are read as the list is scrolled to its end.
 */
public class MCFavoritesActivity extends AppCompatActivity {

    /**
     * Must not exceed the rows queryFavorites returns per call, or the first page would already
     * count as the last.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private SwipeRecyclerViewAdapter mAdapter;
    /**
     * The same list object the adapter gets, so appends show once the inserted range is notified.
     */
    private ArrayList<MsgItem> mItems = new ArrayList<>();
    private boolean mNoMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_favorites);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mEmptyView = findViewById(R.id.emptyView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDecoration(this));
        // No search name is passed for these rows.
        mAdapter = new SwipeRecyclerViewAdapter(this, mItems, null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the end of the list is on screen: read the next page
                if (dy > 0 && Utils.isSlideToBottom(recyclerView)) {
                    loadMore();
                }
            }
        });
        loadMore();
    }

    /**
     * Reads the page after the rows shown (UserHelper.queryFavorites takes the row offset). A page
     * shorter than PAGE_SIZE is the last one.
     */
    private void loadMore() {
        if (mNoMore) {
            return;
        }
        // The offset is the row count; example: after 20 rows, 20 is passed to read the next page.
        ArrayList<MsgItem> page = UserHelper.queryFavorites(mItems.size()).getData();
        // Example: a page of 20 keeps paging, a page of 7 ends it, and a null page ends it with
        // nothing added.
        if (page == null || page.size() < PAGE_SIZE) {
            mNoMore = true;
        }
        if (page != null && !page.isEmpty()) {
            int start = mItems.size();
            mItems.addAll(page);
            // Notifying only the added range leaves the rows already shown in place.
            mAdapter.notifyItemRangeInserted(start, page.size());
        }
        // Checked after every read, so it shows when the first read brings no rows.
        mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        return true;
    }
}
