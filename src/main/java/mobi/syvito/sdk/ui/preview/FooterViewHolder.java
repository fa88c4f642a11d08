/*
 * Holds the list footer with a load-more button. Clicks go to the optional OnMoreLoadListener.
 * setHost stores the host weakly and recolours the footer from the host's view attributes.
 */
package mobi.syvito.sdk.ui.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.syvito.sdk.R;

public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private LinearLayout loadMore;
    /**
     * Held weakly so this holder does not keep the host alive; once the host is collected,
     * refreshUI does nothing.
     */
    private WeakReference<PreviewHolder.Host> mHost;
    private OnMoreLoadListener mOnMoreLoadListener;

    public FooterViewHolder(View itemView) {
        super(itemView);
        loadMore = itemView.findViewById(R.id.loadMore);
        loadMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnMoreLoadListener != null) {
            mOnMoreLoadListener.loadMore();
        }
    }


    public void refreshUI() {
        // With no host set, or with its attributes missing, the footer keeps its current colours.
        if (null == mHost) {
            return;
        }

        PreviewHolder.Host host = mHost.get();
        if (host == null || host.getViewAttrs() == null) {
            return;
        }

        itemView.setBackgroundColor(host.getViewAttrs().itemBackgroundColor);

        TextView titleTv = itemView.findViewById(R.id.titleTv);
        titleTv.setTextColor(host.getViewAttrs().itemTitleColor);
    }

    public void setHost(PreviewHolder.Host host) {
        // A null host is ignored, and any earlier host stays in place.
        if (host == null) {
            return;
        }
        mHost = new WeakReference<>(host);

        refreshUI();
    }

    public void setOnMoreLoadListener(OnMoreLoadListener mOnMoreLoadListener) {
        this.mOnMoreLoadListener = mOnMoreLoadListener;
    }

    public interface OnMoreLoadListener {
        void loadMore();
    }
}
