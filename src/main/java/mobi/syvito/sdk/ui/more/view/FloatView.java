/*
 * Shows a floating overlay window whose round button drags the window, toggles a search panel, and
 * can remove itself. Construction inflates the layout, adds the view to the WindowManager, and
 * posts a task that sizes the window to the button plus the panel and runs a first search with the
 * selected menu's key. The menu list and the keyboard's search action each send a "key:text" query
 * to the message view, and a result click collapses the panel back to the button. Touch, click and
 * long-click handlers on the button share mTouchFlag, mIsLongClick and mLayoutParams, so a drag
 * suppresses the click and a long press arms a three-second close mode.
 */
package mobi.syvito.sdk.ui.more.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.ui.gomo.MCMessageView;
import mobi.syvito.sdk.ui.menus.MenuListView;
import mobi.syvito.sdk.ui.more.CircleImageView;
import mobi.syvito.sdk.ui.preview.PreviewHolder;
import mobi.syvito.sdk.util.ImeUtil;
import mobi.syvito.sdk.util.Utils;

public class FloatView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private CircleImageView mCircleImageView;
    private EditText mEditText;
    private LinearLayout mLayout_preview;
    private MenuListView mMenuView;
    private MCMessageView mMessageView;
    /**
     * Last raw pointer position seen during a drag, used to compute each move's delta.
     */
    private int x;
    private int y;
    /**
     * Raw position where the finger went down; the drag threshold is measured from here.
     */
    private int downX;
    private int downY;
    private PreviewHolder.PreviewItemClickListener mPreviewItemClickListener;
    /**
     * Current search menu key used as the query prefix; it is null until the posted task in init
     * runs.
     */
    private String key;
    private Context mContext;

    /**
     * Uses the caller's window manager and params, but init still overwrites their flags.
     */
    public FloatView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.mWindowManager = windowManager;
        this.mLayoutParams = layoutParams;
        init(context);
    }

    /**
     * The XML-style constructors fall through to init, which builds overlay params of its own.
     */
    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (mLayoutParams == null) {
            mLayoutParams = new WindowManager.LayoutParams();
            // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; older releases use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            mLayoutParams.format = PixelFormat.RGBA_8888;
            mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        // NOT_TOUCH_MODAL passes touches outside the window to what lies behind it, while the
        // window stays focusable so the EditText can take keyboard input.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_float_view, this);
        mCircleImageView = (CircleImageView) findViewById(R.id.circleView);
        mLayout_preview = (LinearLayout) findViewById(R.id.layout_preview);
        mEditText = (EditText) findViewById(R.id.editText);
        mMenuView = (MenuListView) findViewById(R.id.menuView);
        mMessageView = (MCMessageView) findViewById(R.id.messageView);

        // A result click collapses the panel exactly as onClick does; a null item, or a panel that
        // is already hidden, does nothing.
        mPreviewItemClickListener = new PreviewHolder.PreviewItemClickListener() {
            @Override
            public void itemClick(MsgItem item) {
                if (item != null && mLayout_preview.getVisibility() == View.VISIBLE) {
                    mLayout_preview.setVisibility(View.GONE);
                    // Collapsing switches to NOT_FOCUSABLE so key input goes back to the windows
                    // behind the button.
                    mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    mCircleImageView.setImageResource(R.drawable.floating_blue_trans);
                    mLayoutParams.width = mCircleImageView.getWidth();
                    mLayoutParams.height = mCircleImageView.getHeight();

                    mWindowManager.updateViewLayout(FloatView.this, mLayoutParams);
                }
            }
        };
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mEditText == null) {
                        return false;
                    }
                    // Blank input after trimming returns false, so the editor treats the action as
                    // not handled.
                    String searchText = mEditText.getText().toString().trim();
                    if (searchText.length() < 1)
                        return false;
                    // For example, key "all" and typed " hello " give the query "all:hello".
                    searchText = key + ":" + searchText;
                    mMessageView.search(searchText, mPreviewItemClickListener);
                    return true;
                }
                return false;
            }
        });
        mMenuView.setOnItemClickListener(new MenuListView.OnItemClickListener() {
            @Override
            public void onItemClicked(SearchMenu item) {
                //默认的关键字 例如 所有消息: keyb
                String defaultKey = key + ":" + mEditText.getText().toString();
                String searchText;
                // The branch depends on MCHelper.isMCSearch for the current query with "a"
                // appended.
                if (MCHelper.isMCSearch(defaultKey + "a")) {
                    // With key "all" and text "foo", the text before the first colon, "all", is
                    // replaced by the menu key, giving for instance "img:foo".
                    searchText = defaultKey.replaceFirst(defaultKey.split(":")[0], item.getMenuKey());
                    // The key is taken from formatMsgReturnKey's result, not from the menu item
                    // directly.
                    key = MCHelper.formatMsgReturnKey(mEditText, searchText);
                    mEditText.setSelection(mEditText.length());
                } else {
                    // Otherwise the query is built fresh as the menu key, a colon, and the typed
                    // text.
                    searchText = item.getMenuKey() + ":";
                    searchText += mEditText.getText().toString();
                    key = MCHelper.formatMsgReturnKey(mEditText, searchText);
                    int index = mEditText.getEditableText().length();
                    if (index > 0) mEditText.setSelection(index); // 设置EditText光标位置 为文本末端
                }
                mEditText.requestFocus();
                // The hint names the active key after Utils.firstWordToUp formats it.
                mEditText.setHint(getContext().getResources().getString(R.string.search_hint, Utils.firstWordToUp(key)));
                ImeUtil.get().showImeKeyboard(mContext, mEditText);
                mMessageView.search(searchText, mPreviewItemClickListener);
            }
        });
        mCircleImageView.setOnClickListener(this);
        mCircleImageView.setOnLongClickListener(this);
        mCircleImageView.setOnTouchListener(this);

        // The window is added first. The sizing below is posted to the UI thread so it reads the
        // children's sizes after the layout pass, not the zeros they have before it.
        mWindowManager.addView(this, mLayoutParams);

        post(new Runnable() {
            @Override
            public void run() {
                // Expanded size: wide enough for the button and the panel side by side, and as
                // tall as the panel.
                mLayoutParams.width = mCircleImageView.getWidth() + mLayout_preview.getWidth();
                mLayoutParams.height = mLayout_preview.getHeight();
                mWindowManager.updateViewLayout(FloatView.this, mLayoutParams);

                key = mMenuView.getSelectedMenu().getMenuKey();
                mEditText.setHint(getContext().getString(R.string.search_hint, Utils.firstWordToUp(key)));

                // Unlike in the menu handler, the returned key is ignored here; the key already
                // comes from the selected menu.
                MCHelper.formatMsgReturnKey(mEditText, key + ":" + mEditText.getText().toString());
                mMessageView.search(key, null, mPreviewItemClickListener);
            }
        });
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private boolean mIsFirst = true;
    /**
     * Set by a long press; cleared by the next click or by the 3 s timer, whichever comes first.
     */
    private boolean mIsLongClick = false;
    /**
     * 触摸和移动时候的判断标志，避免触摸滑动后松手执行onclick事件
     */
    private boolean mTouchFlag = false;

    @Override
    public void onClick(View v) {
        // In close mode a tap removes the float view through the listener instead of toggling the
        // panel.
        if (mIsLongClick) {
            mIsLongClick = false;
            if (mRemoveFloatViewListener != null) {
                mRemoveFloatViewListener.remove();
            }
        } else {
            // Visible panel: collapse to the button alone, with the translucent icon, and make the
            // window unfocusable.
            if (mLayout_preview.getVisibility() == View.VISIBLE) {
                mLayout_preview.setVisibility(View.GONE);
                mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mCircleImageView.setImageResource(R.drawable.floating_blue_trans);
                mLayoutParams.width = mCircleImageView.getWidth();
                mLayoutParams.height = mCircleImageView.getHeight();
            } else {
                // Hidden panel: expand to the button plus the panel and let the window take focus
                // again.
                mLayout_preview.setVisibility(View.VISIBLE);
                mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mCircleImageView.setImageResource(R.drawable.floating_blue);
                mLayoutParams.width = mCircleImageView.getWidth() + mLayout_preview.getWidth();
                mLayoutParams.height = mLayout_preview.getHeight();
            }
            mWindowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A press that has already moved the window does not arm close mode; onTouch sets
        // mTouchFlag.
        if (!mTouchFlag) {
            mCircleImageView.setImageResource(R.drawable.msgcube_ic_close);
            mIsLongClick = true;
            // After 3000 ms the icon returns to the one matching the panel's state and close mode
            // is disarmed.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLayout_preview.getVisibility() == View.VISIBLE) {
                        mCircleImageView.setImageResource(R.drawable.floating_blue);
                    } else {
                        mCircleImageView.setImageResource(R.drawable.floating_blue_trans);
                    }
                    mIsLongClick = false;
                }
            }, 3000);
        }
        // Returning true consumes the long press, so its release does not fire onClick; only a
        // later separate tap removes the view.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false except on a dragged release, so the button's own click and long-click
        // detection still sees the events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchFlag = false;
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();
                // Example: with the window at x 100 and the finger moving from raw x 200 to 210,
                // movedX is 10 and the window moves to x 110.
                int movedX = nowX - x;
                int movedY = nowY - y;
                // Only a finger at least 5 px from where it went down, on either axis, counts as a
                // drag, however small each step. A 3 px wobble still moves the window, yet the
                // release remains a click.
                if (Math.abs(nowX - downX) >= 5 || Math.abs(nowY - downY) >= 5) {
                    mTouchFlag = true;
                }
                x = nowX;
                y = nowY;
                // With TOP|LEFT gravity, x and y are offsets from the screen's top-left, so adding
                // the delta keeps the button under the finger.
                mLayoutParams.x = mLayoutParams.x + movedX;
                mLayoutParams.y = mLayoutParams.y + movedY;
                // 更新悬浮球控件位置
                mWindowManager.updateViewLayout(this, mLayoutParams);
                break;

            case MotionEvent.ACTION_UP:
                // 拖动过则消费事件，不触发点击
                return mTouchFlag;
        }
        return false;
    }

    /**
     * Called when the user taps the button in close mode; it may be null, which onClick checks.
     */
    private RemoveFloatViewListener mRemoveFloatViewListener;

    public interface RemoveFloatViewListener {
        void remove();
    }

    public void setRemoveFloatViewListener(RemoveFloatViewListener listener){
        mRemoveFloatViewListener = listener;
    }
}
