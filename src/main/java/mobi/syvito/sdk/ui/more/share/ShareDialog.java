/*
 * A full-width dialog, anchored to the bottom of the screen, that pages share targets through a
 * ViewPager and marks the current page with a row of dots. The caller passes the list and a
 * ViewPagerShareAdapter listener to the constructor, and onCreate builds the adapter and links
 * page changes to the dots. addPoints uses mPoints, which only onCreate assigns, so it must run
 * after the dialog is created. The back key goes to ShareDialogListener instead of the dialog's
 * own handling.
 */
package mobi.syvito.sdk.ui.more.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.more.bean.ShareInfo;

public class ShareDialog extends Dialog{

	private Context mContext;
	private List<ShareInfo> mShareInfos;
	private ViewPagerShareAdapter.ViewPagerShareListener mViewPagerShareListener;
	private ShareDialogListener mShareDialogListener;

	private LinearLayout mPoints;

	public ShareDialog(Context context,List<ShareInfo> shareInfos,ViewPagerShareAdapter.ViewPagerShareListener viewPagerShareListener) {
		super(context, R.style.ShareDialog);
		this.mContext = context;
		this.mShareInfos = shareInfos;
		this.mViewPagerShareListener = viewPagerShareListener;

	}

	public void addPoints(int totalCount){
		// One page needs no indicator, so a count of 0 or 1 leaves the row untouched.
		if(totalCount <= 1){
			return;
		}
		// Visibility acts as a done flag. The first call that gets here shows the row and adds the
		// dots, and any later call finds it VISIBLE and returns, so dots are never added twice.
		// This depends on the row starting out GONE.
		if(mPoints.getVisibility() == View.GONE){
			mPoints.setVisibility(View.VISIBLE);
		}else{
			return;
		}
		for (int i = 0; i < totalCount; i++) {
			View view = new View(mContext);
			view.setBackgroundResource(R.drawable.mc_point_select);
			// Sizes and margins are raw pixels, so each dot takes 15 + 5 + 5 = 25 px of width and
			// 3 pages need 75 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);
			view.setLayoutParams(layoutParams);
			if (i == 0) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
			mPoints.addView(view);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up event of a back press reach this point, so back() can fire
		// twice per press. Returning true consumes them, so the dialog is not cancelled unless the
		// listener does it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mShareDialogListener != null) {
				mShareDialogListener.back();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		mPoints = (LinearLayout) this.findViewById(R.id.points);
		// With a null or empty list no adapter is set, so the pager stays blank.
		if(mShareInfos != null && mShareInfos.size() > 0){
			ViewPagerShareAdapter viewPagerShareAdapter = new ViewPagerShareAdapter(mContext, mShareInfos);
			viewPagerShareAdapter.setViewPagerShareListener(mViewPagerShareListener);
			viewPager.setAdapter(viewPagerShareAdapter);

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Skips the loop until addPoints has shown the row.
					if (mPoints.getVisibility() == View.VISIBLE) {
						for (int i = 0; i < mPoints.getChildCount(); i++) {
							View point = mPoints.getChildAt(i);
							// Dot index matches page index, so moving to position 2 selects the
							// third dot and clears the others.
							if (position == i) {
								point.setSelected(true);
							} else {
								point.setSelected(false);
							}
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	public interface ShareDialogListener {
		void back();
	}

	public void setShareDialogListener(ShareDialogListener shareDialogListener) {
		this.mShareDialogListener = shareDialogListener;
	}
}
