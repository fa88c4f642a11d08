/*
 * A horizontal RecyclerView that shows a search response's message. The adapter is created on the
 * first bindResult call, and each later call only rebinds the new message and scrolls back to the
 * first row.
 */
package mobi.syvito.sdk.ui.gomo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.ui.cootek.CooPreviewAdapter;
import mobi.syvito.sdk.ui.preview.PreviewHolder;

public class GomoPreviewView extends RecyclerView {

    /**
     * Null until the first bindResult call, so refreshUI does nothing before then.
     */
    private CooPreviewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    public GomoPreviewView(Context context) {
        this(context, null);
    }

    public GomoPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GomoPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }
        };
        setLayoutManager(mLayoutManager);
    }

    public void bindResult(MCResponse response, PreviewHolder.PreviewItemClickListener listener) {
        // The listener is used only when the adapter is first created; listeners passed on later
        // calls are ignored.
        if(mAdapter == null){
            mAdapter = new CooPreviewAdapter(listener);
            setAdapter(mAdapter);
        }
        mAdapter.bindData(response.getMsg());
        // Returns to the first row so new results do not open at the old scroll offset.
        scrollToPosition(0);
    }

    public void refreshUI() {
        if (mAdapter != null) {
            // Rebinds every visible row, so holders pick up changed colors and sizes.
            mAdapter.notifyDataSetChanged();
        }
    }
}
