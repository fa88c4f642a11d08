/*
 * Feeds a grid from a list of share targets. The count and items come straight from the list, and
 * the id is the position. A cell view is inflated only when none is passed in for reuse, then
 * filled with the target's icon and name.
 */
package mobi.syvito.sdk.ui.more.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.more.bean.ShareInfo;

/**
 * One page of share targets: each cell shows the target's icon and name. getItem gives the
 * ShareInfo, which ViewPagerShareAdapter hands to its listener on a click.
 */
public class GridViewShareAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read as passed in, with no copy made here.
	 */
	private List<ShareInfo> mShareInfos;

	public GridViewShareAdapter(Context context, List<ShareInfo> shareInfos) {
		this.mContext = context;
		this.mShareInfos = shareInfos;
	}

	@Override
	public int getCount() {
		return mShareInfos.size();
	}

	@Override
	public ShareInfo getItem(int position) {
		return mShareInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; a passed-in cell is just refilled.
			convertView = View.inflate(mContext, R.layout.item_grid_share, null);
		}
		ShareInfo shareInfo = getItem(position);
		((ImageView) convertView.findViewById(R.id.shareIcon)).setImageResource(shareInfo.getIcon());
		((TextView) convertView.findViewById(R.id.shareName)).setText(shareInfo.getName());
		return convertView;
	}
}
