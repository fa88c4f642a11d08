/*
 * Shows search results and pages through them. onCreate reads the title, sets up the search field
 * and picks the row adapter. It wraps that adapter in LuRecyclerViewAdapter so a footer row can
 * show loading or end text. It then shows the passed items, opens the keyboard or searches. search
 * and loadMore share mItems and the two request fields, so only one request runs at a time; a new
 * search cancels both, and mNoMore stops paging until the next search.
 */
package mobi.syvito.sdk.ui.more;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mobi.syvito.sdk.Callback;
import mobi.syvito.sdk.LoadMoreTask;
import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.SearchRequest;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.SimpleDecoration;
import mobi.syvito.sdk.ui.more.recyclerview.LuRecyclerViewAdapter;
import mobi.syvito.sdk.ui.more.util.LuRecyclerViewUtils;
import mobi.syvito.sdk.util.ImeUtil;
import mobi.syvito.sdk.util.Utils;

/**
 * The whole result list of a search. Started with "title" ("key:words") and "items" (the list a
 * preview strip holds), or from the menu widget with "title" ("key:") and "isWidget". Without
 * items it searches the title; the search field holds the words and searches again. Scrolling to
 * the end loads the next page; a row opens details; results with places open the map screen.
 */
public class MoreActivity extends AppCompatActivity {

    /**
     * Rows asked for per page; the offset is the count already shown, not a page index.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The same list the row adapter is given; it is only added to or cleared here, and the adapter
     * is told after each change.
     */
    private final ArrayList<MsgItem> mItems = new ArrayList<>();
    /**
     * The full "key:words" of the rows shown; "" when the extra is missing, and replaced by each
     * search.
     */
    private String mTitle;
    /**
     * Returned by MCHelper.formatMsgReturnKey for the title. search puts it in front of typed
     * words, and the page-load tracking event carries it.
     */
    private String mKey;

    private EditText mSearchEdit;
    private View mBtnMap;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * What the RecyclerView holds; changes told to mAdapter reach it through the wrapper, shifted
     * past any header rows.
     */
    private LuRecyclerViewAdapter mWrapper;

    /**
     * Non-null while a search runs; loadMore does nothing then.
     */
    private SearchRequest mSearchRequest;
    /**
     * Non-null while a page load runs; a second load cannot start meanwhile.
     */
    private LoadMoreTask mLoadMoreTask;
    /**
     * No further page is asked for once one came back empty.
     */
    private boolean mNoMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_more);
        getSupportActionBar().hide();

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnMap = findViewById(R.id.btnMap);
        mBtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        if (mTitle == null) {
            mTitle = "";
        }
        boolean isWidget = intent.getBooleanExtra("isWidget", false);

        mSearchEdit = (EditText) findViewById(R.id.searchEdit);
        mKey = MCHelper.formatMsgReturnKey(mSearchEdit, mTitle);
        // The hint names the key with its first word capitalised by Utils.firstWordToUp.
        mSearchEdit.setHint(getString(R.string.search_hint, Utils.firstWordToUp(mKey)));
        mSearchEdit.setSelection(mSearchEdit.length());
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String words = mSearchEdit.getText().toString().trim();
                // Other editor actions and blank input return false, so the default handling runs.
                // Example: with key "food", typing " pizza " searches "food:pizza".
                if (actionId != EditorInfo.IME_ACTION_SEARCH || words.length() < 1) {
                    return false;
                }
                search(mKey + ":" + words);
                return true;
            }
        });

        // The widget's screen shows the rows in the preview strip's look, with ad rows between
        // them; the footer's screen shows the swipe rows, with ads inside them.
        if (isWidget) {
            mAdapter = new MoreAdapter(mItems, mTitle);
        } else {
            mAdapter = new SwipeRecyclerViewAdapter(this, mItems, mTitle);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDecoration(this));
        // The footer row for loading and end text lives in this wrapper, not in the row adapter.
        mWrapper = new LuRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(mWrapper);
        // This fires on every scroll step; loadMore's guard keeps repeated calls at the bottom
        // from asking twice.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Utils.isSlideToBottom(recyclerView)) {
                    loadMore();
                }
            }
        });

        List<MsgItem> items = (List<MsgItem>) intent.getSerializableExtra("items");
        // Passed items are shown as they are, with no request, and later pages continue from their
        // last row.
        if (items != null && !items.isEmpty()) {
            showItems(items);
        } else if (isWidget) {
            // A widget start with no items waits for typed words instead of searching the bare
            // key.
            mSearchEdit.requestFocus();
            ImeUtil.get().showImeKeyboard(this, mSearchEdit);
        } else {
            search(mTitle);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running search or page load when the screen ends.
        cancelRequests();
        super.onDestroy();
    }

    /**
     * Also nulls both fields, which is what lets loadMore and later searches run again.
     */
    private void cancelRequests() {
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
            mSearchRequest = null;
        }
        if (mLoadMoreTask != null) {
            mLoadMoreTask.cancel();
            mLoadMoreTask = null;
        }
    }

    /**
     * Replaces the list with the results of the input, which becomes the title.
     */
    private void search(final String input) {
        // Any earlier search or page load is cancelled and forgotten before the list is cleared.
        cancelRequests();
        mTitle = input;
        // Both adapter types take the new name, so each branch casts to its own type.
        if (mAdapter instanceof MoreAdapter) {
            ((MoreAdapter) mAdapter).setName(input);
        } else {
            ((SwipeRecyclerViewAdapter) mAdapter).setName(input);
        }
        mItems.clear();
        // Reset so paging can start over for the new results.
        mNoMore = false;
        mAdapter.notifyDataSetChanged();
        showFooter(R.string.mc_more_loading);
        mSearchRequest = new SearchRequest.Builder().input(input).trackable(false).callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                // Cleared before showing rows, so loadMore may run once the list reaches its end.
                mSearchRequest = null;
                // A failed answer, a missing message or an empty item list all count as no result.
                // mNoMore then keeps loadMore from asking for pages.
                if (response.isOK() && response.getMsg() != null && !Utils.isEmpty(response.getMsg().getItems())) {
                    showItems(response.getMsg().getItems());
                } else {
                    mNoMore = true;
                    showFooter(R.string.mc_more_no_result);
                }
            }
        }).build();
        mSearchRequest.search();
    }

    private void showItems(List<MsgItem> items) {
        // Appends rather than replaces; search clears mItems first, so its results replace the
        // list and later pages add to it.
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
        LuRecyclerViewUtils.removeFooterView(mRecyclerView);
        // Recomputed over all rows, so the button appears as soon as any shown row has a position.
        mBtnMap.setVisibility(getPlaces().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the text in the list's last row, which is added when missing.
     */
    private void showFooter(int textId) {
        // Only one footer view is ever added; later calls change its text.
        if (mWrapper.getFooterViewsCount() == 0) {
            LuRecyclerViewUtils.setFooterView(mRecyclerView,
                    LayoutInflater.from(this).inflate(R.layout.mc_more_footer, mRecyclerView, false));
        }
        ((TextView) mWrapper.getFooterView()).setText(textId);
    }

    /**
     * Asks for the page after the rows shown, with the last row's forward message (the search
     * and its index) and the row count as the offset.
     */
    private void loadMore() {
        // Skips while a search or page is running, after the last page, or with no row to continue
        // from.
        if (mSearchRequest != null || mLoadMoreTask != null || mNoMore || mItems.isEmpty()) {
            return;
        }
        // Example: with 20 rows, the 20th row's message goes with offset 20 and size 20, asking
        // for rows 20 to 39 counted from 0.
        String msg = mItems.get(mItems.size() - 1).getForwardMessage();
        // A row without a forward message falls back to the current search.
        if (Utils.isEmpty(msg)) {
            msg = mTitle;
        }
        showFooter(R.string.mc_more_loading);
        mLoadMoreTask = new LoadMoreTask();
        mLoadMoreTask.load(msg, mItems.size(), PAGE_SIZE, new Callback() {
            @Override
            public void onResult(MCResponse response) {
                mLoadMoreTask = null;
                if (!response.isOK()) {
                    // A failed page may be asked for again on the next scroll.
                    LuRecyclerViewUtils.removeFooterView(mRecyclerView);
                    return;
                }
                // Tracked for every OK answer, empty or not.
                BackgroundService.track(MoreActivity.this, TrackEvent.createLoadMoreEvent(mKey));
                ArrayList<MsgItem> page = response.getMsg() == null ? null : response.getMsg().getItems();
                // An empty or missing page ends paging and shows the no-more text in the footer.
                if (Utils.isEmpty(page)) {
                    mNoMore = true;
                    showFooter(R.string.mc_more_no_more);
                } else {
                    showItems(page);
                }
            }
        });
    }

    /**
     * The rows whose data holds a position ("latitude" and "longitude").
     */
    private ArrayList<MsgItem> getPlaces() {
        // Checks only that both keys exist; values that do not parse still count, so such a row
        // keeps the map button shown.
        ArrayList<MsgItem> places = new ArrayList<>();
        for (MsgItem item : mItems) {
            HashMap<String, String> optional = item.getOptional();
            if (optional.containsKey("latitude") && optional.containsKey("longitude")) {
                places.add(item);
            }
        }
        return places;
    }

    /**
     * Opens the map screen for the rows with places. Each gets an address at its position, with
     * its name as line 1 (the pin's title) and its snippet as line 2 (how the strip names the pin).
     */
    private void openMap() {
        ArrayList<MsgItem> places = getPlaces();
        // A row whose position does not parse gets no address but is still sent in the list.
        for (MsgItem item : places) {
            // Uses the device's default locale.
            Address address = new Address(Locale.getDefault());
            try {
                address.setLatitude(Double.parseDouble(item.getOptional().get("latitude")));
                address.setLongitude(Double.parseDouble(item.getOptional().get("longitude")));
            } catch (NumberFormatException e) {
                continue;
            }
            address.setAddressLine(1, item.getName());
            address.setAddressLine(2, item.getSnippet());
            // Set on the row object itself, so the row in mItems carries the address too.
            item.setAddress(address);
        }
        Intent intent = new Intent(this, YelpActivity.class);
        intent.putParcelableArrayListExtra("items", places);
        MCHelper.startActivity(this, intent);
    }
}
