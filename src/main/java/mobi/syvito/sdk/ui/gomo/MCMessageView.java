/*
 * Shows search results or a status tip, and runs the searches itself. Styled XML attributes are
 * read into one MCViewAttrs object, which item holders reach through the PreviewHolder.Host
 * methods, and the color setters change that object and then refresh the list. A search first
 * checks its input with MCHelper, shows the searching tip, cancels any pending search, and posts a
 * task that starts the request 500 ms later. The request's callback then shows either the results
 * or a no-network or no-results tip. Only one search is pending at a time; a newer call replaces
 * it.
 */
package mobi.syvito.sdk.ui.gomo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.syvito.sdk.Callback;
import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.SearchRequest;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.ui.preview.MessageView;
import mobi.syvito.sdk.ui.preview.PreviewHolder;

/**
 * Description: search result UI: result list and status tips
 */
public class MCMessageView extends FrameLayout implements PreviewHolder.Host {

    /**
     * Used only by changeStatus to choose which views and tip to show.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_SEARCHING = 1;
    private static final int STATUS_NO_RESULTS = 2;
    private static final int STATUS_NO_WIFI = 3;

    private GomoPreviewView recyclerView;
    private TextView tipsTv;
    private View tipsView;
    private ImageView imageView;
    /**
     * One shared object: holders read it through getViewAttrs, so changing a field and refreshing
     * the list restyles every row.
     */
    private MCViewAttrs mcAttrs;
    private SearchRequest mRequest;
    /**
     * Together with mRequest, this is the pending search; cancelSearchRequest clears both.
     */
    private SearchTask mTask;
    private MessageView.OnItemClickListener itemClickListener;
    private MessageView.GifClickListener gifClickListener;

    public MCMessageView(Context context) {
        this(context, null);
    }

    public MCMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MCMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        // Inflates into this frame and reads the styled attributes, falling back to the SDK's own
        // drawable, color and dimension resources when an attribute is not set.
        LayoutInflater.from(context).inflate(R.layout.layout_mc_gomo_preview , this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MCMessageView, defStyleAttr, 0);
        mcAttrs = new MCViewAttrs();
        mcAttrs.emptyImg = a.getResourceId(R.styleable.MCMessageView_emptyImg, R.drawable.ic_mc_no_result);
        mcAttrs.itemBackgroundColor = a.getColor(R.styleable.MCMessageView_itemBackgroundColor, getResources().getColor(R.color.mc_bg_preview_item_gomo));
        mcAttrs.itemTitleColor = a.getColor(R.styleable.MCMessageView_itemTitleColor, getResources().getColor(R.color.mc_bg_preview_title_gomo));
        mcAttrs.itemSubTitleColor = a.getColor(R.styleable.MCMessageView_itemSubTitleColor, getResources().getColor(R.color.mc_bg_preview_content_gomo));
        // Text sizes are read as whole pixel values and stored in float fields.
        mcAttrs.itemTitleSize = a.getDimensionPixelSize(R.styleable.MCMessageView_itemTitleSize, getResources().getDimensionPixelSize(R.dimen.mc_preview_title_sp));
        mcAttrs.itemSubTitleSize = a.getDimensionPixelSize(R.styleable.MCMessageView_itemSubTitleSize, getResources().getDimensionPixelSize(R.dimen.mc_preview_snippet_sp));
        // The TypedArray must be recycled once the last attribute has been read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // View references are set here, so changeStatus and the setters need inflation to have
        // finished before they are called.
        recyclerView = (GomoPreviewView) findViewById(R.id.preview_recyclerView);
        imageView = (ImageView) findViewById(R.id.imageView);
        tipsView = findViewById(R.id.tipsView);
        tipsTv = (TextView) findViewById(R.id.tvTips);
        imageView.setImageResource(mcAttrs.emptyImg);
        //init location
        MCLocation.location(getContext());
    }

    /**
     * search keyword with SyviTo SDK
     * @param input input the user typed in  search bar
     */
    public void search(final String input){
        // Searches without a click listener for the result items.
        search(input, null);
    }

    public void search(final String input, final PreviewHolder.PreviewItemClickListener listener) {
        // Input that MCHelper does not accept is ignored: no status change, and any pending search
        // keeps running.
        if(!MCHelper.isMCSearch(input))
            return;
        // The searching tip is shown before the previous search is cancelled, so a cancelled
        // search does not leave an old state showing.
        changeStatus(STATUS_SEARCHING);

        cancelSearchRequest();

        // The request's callback binds the response together with the listener passed to this
        // call.
        mRequest = new SearchRequest.Builder().input(input).trackable(false).callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                bind(response, listener);
            }
        }).build();

        mTask = new SearchTask(mRequest);
        // The 500 ms delay groups rapid calls: typing "a" and then "ab" within 500 ms removes the
        // first task, so only "ab" is searched.
        postDelayed(mTask, 500);
    }

    /**
     * @param keyword such as restaurant/hotel or other business keyword
     * @param location address
     */
    public void search(final String keyword, final String location, final PreviewHolder.PreviewItemClickListener listener) {
        // A null keyword is ignored, and a null location becomes "", so ("hotel", null) searches
        // "hotel:".
        if (keyword == null) {
            return;
        }
        search(keyword + ":" + (location == null ? "" : location), listener);
    }

    private void bind(MCResponse response, PreviewHolder.PreviewItemClickListener listener){
        // On success the list is shown first and then given the new data.
        if(response.isOK()){
            changeStatus(STATUS_NORMAL);
            recyclerView.bindResult(response, listener);
        }
        else{
            // -1000: no network
            if(response.getCode() == -1000){
                changeStatus(STATUS_NO_WIFI);
            }else{
                changeStatus(STATUS_NO_RESULTS);
            }
        }
    }

    public void clearData() {
        // Only switches to the no-results tip; a pending search is not cancelled and can still
        // show results when it finishes.
        changeStatus(STATUS_NO_RESULTS);
    }

    /**
     * cancel the pending search task and its request
     */
    private void cancelSearchRequest() {
        // mTask is not cleared after it runs, so a later search also cancels a request that is
        // already in progress. removeCallbacks only drops a task that has not run yet.
        if (mTask != null) {
            removeCallbacks(mTask);
            if (mRequest != null) {
                mRequest.cancel();
                mRequest = null;
            }
            mTask = null;
        }
    }

    /**
     * modify UI according to search status
     */
    private void changeStatus(int status){
        // Every status except normal hides the list and shows the tips view. Only the no-results
        // state also makes the image visible.
        if (status == STATUS_NO_WIFI) {
            recyclerView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.mc_no_wifi);
            tipsTv.setText(R.string.mc_nowifi);
        } else if (status == STATUS_NO_RESULTS) {
            recyclerView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.mc_no_result);
            tipsTv.setText(R.string.mc_noresult);
        } else if (status == STATUS_SEARCHING) {
            recyclerView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.progressloading);
            tipsTv.setText(R.string.mc_searching);
        } else {
            tipsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the flag for holders and sets the tips view's selected state, which selector
     * drawables can use to change its look.
     */
    public void setThemeMode(boolean isLightTheme) {
        mcAttrs.isLightTheme = isLightTheme;
        tipsView.setSelected(isLightTheme);
    }

    /**
     * Each color setter writes to the shared attributes and then refreshes the list; before the
     * first result there are no rows to restyle.
     */
    public void setItemTitleColor(int color){
        mcAttrs.itemTitleColor = color;
        recyclerView.refreshUI();
    }

    public void setItemColorRes(int color){
        // Variants ending in Res take a color resource id and resolve it to a color value first.
        mcAttrs.itemTitleColor = getResources().getColor(color);
        recyclerView.refreshUI();
    }

    public void setItemSubTitleColor(int color){
        mcAttrs.itemSubTitleColor = color;
        recyclerView.refreshUI();
    }

    public void setItemSubTitleColorRes(int color){
        mcAttrs.itemSubTitleColor = getResources().getColor(color);
        recyclerView.refreshUI();
    }

    public void setItemBackgroundColor(int color){
        mcAttrs.itemBackgroundColor = color;
        recyclerView.refreshUI();
    }

    public void setItemBackgroundColorRes(int color){
        mcAttrs.itemBackgroundColor = getResources().getColor(color);
        recyclerView.refreshUI();
    }

    /**
     * Stored here and handed to holders through the Host getters below, not pushed into them.
     */
    public void setOnItemClickListener(MessageView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setGifClickListener(MessageView.GifClickListener gifClickListener) {
        this.gifClickListener = gifClickListener;
    }

    @Override
    public MessageView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    @Override
    public MCViewAttrs getViewAttrs() {
        return this.mcAttrs;
    }

    @Override
    public MessageView.GifClickListener getGifClickListener() {
        return gifClickListener;
    }

    /**
     * Posted on this view's message queue; when it runs, it starts the captured request.
     */
    private class SearchTask implements Runnable {

        private SearchRequest request;

        public SearchTask(SearchRequest request){
            this.request = request;
        }

        @Override
        public void run() {
            request.search();
        }
    }

}
