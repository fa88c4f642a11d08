/*
 * Shows a preview of search results under a text field, and of ghost messages in a chat. Typing in
 * the attached EditText runs afterTextChanged, which cancels any pending search, filters the input
 * with MCHelper, checks location permission for location searches and schedules a SearchRequest to
 * run 500 ms later; that request's callback calls bind. bindResult instead parses an existing
 * message with a ParserRequest and binds it with the direction the caller gives. bind dispatches
 * on the search type to the list, gif or ghost renderers, and the ghost renderers register a
 * countdown observer with MCTimer that switches the view to an expired state when time runs out.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.syvito.sdk.Callback;
import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.ParserRequest;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.SearchRequest;
import mobi.syvito.sdk.UploadRequest;
import mobi.syvito.sdk.business.SearchCache;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import mobi.syvito.sdk.image.gif.GifImageView;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.gomo.MCViewAttrs;
import mobi.syvito.sdk.ui.more.util.OsUtil;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class MessageView extends LinearLayout implements TextWatcher, PreviewHolder.Host {

    /**
     * Target for message text; attachMsgView can replace it with an outside TextView, after which
     * the inflated one is kept in timeTextView for the countdown.
     */
    private TextView mTextView;
    private TextView timeTextView;
    private ImageView mImageView;
    private PreviewRecyclerView mRecyclerView;
    private TextView loadingView;

    private OnItemClickListener itemClickListener;
    private GifClickListener gifClickListener;

    private EditText mEditTextView;

    private ParserRequest mParserRequest;
    private SearchRequest mRequest;
    /**
     * Pending debounced search; cancelSearchRequest removes it from the view's queue and cancels
     * its request.
     */
    private SearchTask mTask;

    /**
     * Matches inputs whose key starts with yelp, event or hotel; these searches need location
     * permission.
     */
    private Pattern PATTERN_LOC;
    private boolean isIncoming;
    /**
     * At most one countdown observer is held at a time; bind drops it before anything new is
     * drawn.
     */
    private AbstractTimeDownObserver mObserver;

    /**
     * Used by sendGhostText and uploadFile: the first argument echoes the input text or the URI
     * string, and the second is the response text body on success or "Failure!" on failure.
     */
    public interface ResultCallBack {

        void onSuccess(String input, String url);

        void onFailure(String input, String url);
    }

    /**
     * success is called after each successful bind; setSearchText receives the typed text when a
     * location search is blocked by missing permission.
     */
    public interface DataLoadListener {

        void success(String searchType, ArrayList<MsgItem> items);


        void setSearchText(String text);
    }

    private DataLoadListener mDataLoadListener;
    private MCResponse mData;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


        init(context);
    }

    private void init(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        // Inflates the preview layout into this view; the child views are looked up in
        // onFinishInflate, so the view fields are set only once inflation has finished.
        LayoutInflater.from(context).inflate(R.layout.mc_preview_layout, this);

        PATTERN_LOC = Pattern.compile("^(yelp|event|hotel)");
    }

    /**
     * Starts watching the field; only afterTextChanged does any work.
     */
    public void attach(EditText editTextView) {
        mEditTextView = editTextView;
        mEditTextView.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mEditTextView == null) {

            return;
        }

        // Dropping the previous pending search on every edit means only the text that is still
        // there 500 ms after the last keystroke gets searched.
        cancelSearchRequest();

        // Clearing the field hides the whole preview.
        if (s.length() < 1) {
            mRecyclerView.setVisibility(GONE);
            setVisibility(GONE);

            return;
        }

        String input = s.toString().trim();

        // Text that MCHelper does not treat as a search leaves the current preview as it is.
        if (!MCHelper.isMCSearch(input)) {
            return;
        }

        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);

            loadingView.setVisibility(VISIBLE);
        }

        // The key is the part before the first ':', for example "Hotel" in "Hotel:Paris".
        String[] strings = input.split(":");

        String key = strings[0];

        if (!Utils.isEmpty(key)) {
            key = key.toLowerCase().trim();
            // The pattern is anchored at the start, so "Hotel:Paris" gives "hotel:a", which
            // matches and triggers the permission check.
            key = key + ":a";
            Matcher matcher = PATTERN_LOC.matcher(key);

            if (matcher.find()) {
                // location based search: yelp, event or hotel
                boolean hasPermission = OsUtil.hasLocationPermission(getContext());
                // Without permission no request is sent; the listener gets the text so it can deal
                // with the search itself.
                if (!hasPermission) {
                    if (mDataLoadListener != null) {
                        mDataLoadListener.setSearchText(input);
                    }
                    return;
                }

            }
        }

        loadData(input);
    }

    /**
     * Runs the search 500 ms later on this view's message queue. It does not cancel an earlier
     * pending task itself, so afterTextChanged cancels first.
     */
    public void loadData(String input) {
        loadingView.setVisibility(VISIBLE);
        loadingView.setText(R.string.mc_loading_tips);
        mRecyclerView.setVisibility(GONE);

        // Tracking is off for these live previews; both callback branches bind as incoming, so
        // results are aligned to the start.
        mRequest = new SearchRequest.Builder().input(input).trackable(false).callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                if (!response.isOK()) {

                    bind(response, true);
                    return;
                }

                setVisibility(VISIBLE);

                bind(response, true);


            }
        }).build();

        mTask = new SearchTask(mRequest);

        postDelayed(mTask, 500);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRecyclerView = (PreviewRecyclerView) findViewById(R.id.preview_recyclerView);
        mImageView = (ImageView) findViewById(R.id.preview_img);

        mTextView = (TextView) findViewById(R.id.preview_text);

        loadingView = (TextView) findViewById(R.id.loadingTv);
    }

    /**
     * Cancels any parse in flight and clears the tag that bindResult sets to the input being
     * shown.
     */
    public void reset() {
        if (mParserRequest != null) {
            mParserRequest.cancel();
            mParserRequest = null;
        }
        setTag("");
    }

    /**
     * Parses an existing message text and binds the result with the given direction; the tag
     * records which input this view is showing.
     */
    public void bindResult(String input, final boolean incoming) {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        }

        setTag(input);

        mTextView.setText("Loading...");

        mParserRequest = new ParserRequest.Builder().input(input).callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                bind(response, incoming);
            }
        }).build();
        mParserRequest.parser();
    }

    /**
     * The direction sets gravity: incoming aligns to start, outgoing to end. It is also kept for
     * the list binds. A null response hides the whole view. The previous message's countdown
     * observer is dropped, so only a ghost bound now gets one.
     */
    public void bind(MCResponse response, boolean incoming) {
        unRegisterTimeObserver();
        loadingView.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);

        isIncoming = incoming;
        setGravity(incoming ? Gravity.START : Gravity.END);
        // Stored before the null check, so a null response also clears the kept data.
        mData = response;

        if (response == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        if (response.isOK()) {
            onSuccess(response.getMsg());
        } else {
            onError(response);
        }

    }


    /**
     * The switch picks a renderer by search type, and the listener is notified afterwards for
     * every type, ghost included.
     */
    private void onSuccess(Message msg) {

        String searchType = msg.getSearchType();

        switch (searchType) {
            case "ghost":
                bindGhost(msg, getType(msg.getTextBody()));
                break;

            case "giphy":
                bindGif(msg);
                break;
            case "file":
                bindFile(msg, getType(msg.getTextBody()));
                break;
            default:
                bindNormal(msg);
                break;
        }

        if (mDataLoadListener != null) {
            mDataLoadListener.success(searchType, msg.getItems());
        }
    }


    /**
     * Gif results are shown only as a list, with the image and text views hidden.
     */
    private void bindGif(Message msg) {
        mImageView.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);


        // The list gets the items, the direction and the display keyword value of the message.
        mRecyclerView.bind(msg.getItems(), isIncoming, msg.getDisplayKeywordValue());
    }

    private void bindNormal(Message msg) {
        mImageView.setVisibility(GONE);
        if (mTextView != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(msg.getDisplaySpan());
        }

        mRecyclerView.setVisibility(VISIBLE);

        mTextView.setText(msg.getDisplaySpan());

        mRecyclerView.bind(msg.getItems(), isIncoming, msg.getDisplayKeywordValue());
    }


    private void bindFile(Message msg, int type) {
    }

    /**
     * The observer is registered before the renderer runs, so countdown ticks can reach
     * timeTextView while content is still loading. The int type is compared with char constants,
     * for example 'p' for an image.
     */
    private void bindGhost(final Message msg, int type) {

        registerTimeObserver(msg);

        switch (type) {
            case 't':
                bindGhostText(msg);
                break;
            case 'p':
                bindGhostImage(msg);
                break;
            case 'v':
                bindGhostVideo(msg);
                break;
            case 'g':
                bindGhostGif(msg);
                break;
            case 'a':
                bindGhostAudio(msg);
                break;
            default:
                bindGhostFile(msg);
                break;
        }
    }

    /**
     * Requires preview_img to be a GifImageView, because of the cast below.
     */
    private void bindGhostGif(final Message msg) {
        this.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);

        String url = msg.getDisplayKeywordValue();


        // "Expired", which is written back into the message when the countdown ends, has no '/',
        // so binding the same message again stops here.
        if (!url.contains("/")) { // expired
            mImageView.setVisibility(GONE);
            mTextView.setText("Expired!");

            return;
        }

        mImageView.setVisibility(VISIBLE);
        mTextView.setText("Ghost Image");
        mRecyclerView.setVisibility(GONE);

        url = msg.getDisplayKeywordValue();

        ImageUtils.displayGif((GifImageView) mImageView, url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImageView.setVisibility(GONE);
                mTextView.setText("Load image failed!");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The countdown starts only once the gif has loaded; false means its time has
                // already run out, so the message is marked expired and the view switched over.
                boolean startCountDown = MCTimer.startCountDownTimer(msg.getTextBody());

                if (!startCountDown) { // finished
                    msg.setDisplayKeywordValue("Expired");

                    onGhostTimeFinish();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void bindGhostAudio(Message msg) {

    }

    private void bindGhostVideo(Message msg) {

        this.setVisibility(VISIBLE);

        mImageView.setVisibility(VISIBLE);

        mTextView.setVisibility(VISIBLE);
        mTextView.setText("Ghost Video");

        mRecyclerView.setVisibility(GONE);
    }


    private void bindGhostText(Message msg) {

        mImageView.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(GONE);
        mTextView.setText(msg.getDisplayKeywordValue());

        // Text needs no loading, so the countdown starts right away.
        boolean startCountDown = MCTimer.startCountDownTimer(msg.getTextBody());

        if (!startCountDown) { // finished
            onGhostTimeFinish();
        }
    }

    private void bindGhostFile(Message msg) {


    }

    /**
     * Same flow as bindGhostGif, but loads through ImageUtils.displayNormal into a plain
     * ImageView.
     */
    final private void bindGhostImage(final Message msg) {
        this.setVisibility(VISIBLE);

        mRecyclerView.setVisibility(GONE);

        mTextView.setVisibility(VISIBLE);


        String url = msg.getDisplayKeywordValue();

        if (!url.contains("/")) { // expired
            mImageView.setVisibility(GONE);
            mTextView.setText("Expired!");

            return;
        }

        mImageView.setVisibility(VISIBLE);

        mTextView.setVisibility(VISIBLE);
        mTextView.setText("Ghost Image");



        ImageUtils.displayNormal(mImageView, msg.getDisplayKeywordValue(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImageView.setVisibility(GONE);
                mTextView.setText("Load image failed!");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // As with the gif, the countdown starts after the image loads; if it has already
                // finished, the message is marked expired so a later bind shows "Expired!".
                boolean startCountDown = MCTimer.startCountDownTimer(msg.getTextBody());

                if (!startCountDown) {
                    msg.setDisplayKeywordValue("Expired");
                    onGhostTimeFinish();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    // the type is the character right before the last '/'
    private int getType(String input) {
        // For "abc/p/xyz" the last '/' is at index 5, so the character at index 4, 'p', is
        // returned and bindGhost treats it as an image.
        int index = input.lastIndexOf("/");
        return input.charAt(index - 1);
    }

    /**
     * A failed ghost message is shown as expired; any other failure shows the no-result text in
     * the loading view instead.
     */
    private void onError(MCResponse response) {
        mRecyclerView.setVisibility(GONE);
        mImageView.setVisibility(GONE);

        if (mTextView != null) {

            if (MCHelper.isGhostMessage(response.getOriginalText())) {
                mTextView.setVisibility(VISIBLE);
                mTextView.setText("Expired!");
            } else {
                mTextView.setVisibility(GONE);
                loadingView.setText(R.string.mc_no_search_result);
                loadingView.setVisibility(VISIBLE);
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both request kinds are cancelled and the observer is dropped so that no callback or tick
        // updates a detached view.
        cancelSearchRequest();
        cancelParserRequest();

        unRegisterTimeObserver();

        // SearchCache is called statically, so this clears the shared cache each time this view is
        // detached.
        SearchCache.clear();

        super.onDetachedFromWindow();
    }

    private void cancelSearchRequest() {
        if (mTask != null) {
            // Removing the Runnable stops a search that has not started yet; cancel() covers one
            // that has already been sent.
            removeCallbacks(mTask);

            if (mRequest != null) {
                mRequest.cancel();
                mRequest = null;
            }

            mTask = null;
        }
    }

    private void cancelParserRequest() {
        if (mParserRequest != null) {
            mParserRequest.cancel();
            mParserRequest = null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }


    /**
     * Sends "ghost:" plus the text as a one-off search that is not kept in a field, so the cancel
     * methods here do not affect it. The search event is tracked only on success, and exceptions
     * thrown by the callback are caught and printed.
     */
    public void sendGhostText(final String input, final ResultCallBack callBack) {
        new SearchRequest.Builder().input("ghost:" + input).trackable(false).callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                try {
                    if (response == null || !response.isOK()) { // failure
                        callBack.onFailure(input, "Failure!");
                        return;
                    }

                    callBack.onSuccess(input, response.getMsg().getTextBody());

                    BackgroundService.track(getContext(), TrackEvent.createSearchEvent("ghost:" + input));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build().search();
    }

    /**
     * The URI string is echoed back to the callback; a ghost event with the content type is
     * tracked only when isNormal is false.
     */
    public void uploadFile(final Uri uri, final String contentType, final boolean isNormal, final ResultCallBack callBack) {
        final String url = uri.toString();

        new UploadRequest(uri, contentType, isNormal, new Callback() {
            @Override
            public void onResult(MCResponse response) {
                try {
                    if (response == null || !response.isOK()) { // failure
                        callBack.onFailure(url, "Failure!");
                        return;
                    }

                    callBack.onSuccess(url, response.getMsg().getTextBody());
                    if (!isNormal) {
                        BackgroundService.track(getContext(), TrackEvent.createGhostEvent(contentType));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).upload();
    }

    /**
     * Builds the same "key:text" form that afterTextChanged splits on ':', but goes straight to
     * loadData without the permission check.
     */
    public void search(SearchMenu menu, String text) {
        loadData(menu.getMenuKey() + ":" + text);
    }

    /**
     * Hides the inflated text view and keeps it for the countdown seconds; all later message text
     * goes to tv.
     */
    public void attachMsgView(TextView tv) {
        mTextView.setVisibility(GONE);
        timeTextView = mTextView;
        mTextView = tv;

    }

    /**
     * Reads only the cache of the API type chosen for the trimmed text, with no network call. It
     * returns the cached text body and tracks a search event, or null for null text or a missing
     * or failed cache entry.
     */
    public String getFormatMsg(String text) {

        if (text == null) return null;

        String input = text.trim();

        MCResponse response = MCHelper.getApiType(input).getCache(input, null);

        if (response == null || !response.isOK()) {
            return null;
        }

        BackgroundService.track(getContext(), TrackEvent.createSearchEvent(input));

        return response.getMsg().getTextBody();
    }

    /**
     * Wraps the request in a Runnable so that postDelayed can schedule it and removeCallbacks can
     * drop it.
     */
    private class SearchTask implements Runnable {

        private SearchRequest request;

        public SearchTask(SearchRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            request.search();
        }
    }

    private void unRegisterTimeObserver() {
        if (mObserver != null) {

            MCTimer.unRegisterObserver(mObserver);
            mObserver = null;
        }
    }

    private void registerTimeObserver(final Message msg) {
        // Ticks show the remaining seconds, for example 5 as "5s"; on finish the message is marked
        // "Expired" so a later bind takes the expired branch.
        mObserver = new AbstractTimeDownObserver(msg.getTextBody()) {
            @Override
            public void onTimeDown(int time) {
                if (timeTextView != null) {
                    timeTextView.setVisibility(VISIBLE);
                    timeTextView.setText(time + "s");
                }
            }

            @Override
            public void onFinish() {
                mImageView.setVisibility(GONE);
                msg.setDisplayKeywordValue("Expired");
                if (timeTextView != null) {
                    timeTextView.setVisibility(GONE);
                }
                mTextView.setText("Expired!");

            }
        };

        MCTimer.registerObserver(mObserver);
    }

    /**
     * Used when the countdown has already ended at bind time, to set the same end state that the
     * observer's onFinish sets.
     */
    private void onGhostTimeFinish() {
        mImageView.setVisibility(GONE);

        if (timeTextView != null) {
            timeTextView.setVisibility(GONE);
        }

        mTextView.setText("Expired!");
    }

    public void setGifClickListener(GifClickListener gifClickListener) {
        this.gifClickListener = gifClickListener;
    }

    @Override
    public GifClickListener getGifClickListener() {
        return gifClickListener;
    }

    /**
     * Returns null, so holders hosted here get no view attributes from this host.
     */
    @Override
    public MCViewAttrs getViewAttrs() {
        return null;
    }

    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        mDataLoadListener = dataLoadListener;
    }

    public interface GifClickListener {

        void onGifClicked(View parent, String bmpUri, File gifFile);
    }

    public interface OnItemClickListener {

        boolean onItemClicked(MsgItem msgItem);
    }
}
