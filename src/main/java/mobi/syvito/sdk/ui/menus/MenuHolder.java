/*
 * Draws one search-menu entry with the styling held by its MCMenuAdapter and decides what a tap
 * does. Setting and favorite entries open their screens. Other reserved entries open a horizontal
 * pop-up of their sub-menus, backed by a second adapter. Component entries open ComponentActivity,
 * and every other entry is tracked and passed to the adapter as the new selection.
 */
package mobi.syvito.sdk.ui.menus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.component.ComponentActivity;
import mobi.syvito.sdk.ui.more.util.OsUtil;
import mobi.syvito.sdk.ui.user.MCFavoritesActivity;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private ImageView iconView;
	private TextView titleTv;
	private SearchMenu data;
	private MCMenuAdapter adapter;

	public MenuHolder(View view, MCMenuAdapter adapter) {
		super(view);
		this.adapter = adapter;
		iconView = (ImageView) view.findViewById(R.id.iconView);
		titleTv = (TextView) view.findViewById(R.id.titleTv);
		// The text size is read once, in pixels, so a later setTitleTextSize reaches only holders
		// created after it.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.getTitleTextSize());
		view.setOnClickListener(this);
	}

	public void bindData(SearchMenu menu, boolean selected) {
		// This adapter background is replaced below for every entry except setting.
		iconView.setBackgroundResource(adapter.getMenuIconBackground());
		titleTv.setTextColor(adapter.getTitleColor());
		this.data = menu;
		if (Utils.isEmpty(menu.getTitle())) {
			titleTv.setText(menu.getTitleResId());
		} else {
			titleTv.setText(menu.getTitle());
		}
		if (menu.getIconResId() == R.drawable.mc_ic_menu_bing && !menu.getMenuKey().equals("bing") && !Utils.isEmpty(menu.getImgUrl()) && menu.getImgUrl().startsWith("http")) {
			ImageUtils.display(iconView, menu.getImgUrl());
		} else {
			iconView.setImageResource(menu.getIconResId());
		}
		// For setting, the selected state reflects light mode instead of selection. Other entries
		// get a light or normal background drawable.
		iconView.setSelected(selected);
		if (menu.getMenuKey().equals("setting")) {
			iconView.setSelected(adapter.isLightMode());
		} else {
			if (adapter.isLightMode()) {
				iconView.setBackgroundResource(R.drawable.mc_menu_img_bg_coo_l);
			} else {
				iconView.setBackgroundResource(R.drawable.mc_menu_img_bg_coo_n);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (data != null) {
			if (data.getType() == SearchMenu.GROUP_RESERVED) {
				Context context = v.getContext();
				if (data.getMenuKey().equals("setting")) {
					TrackEvent.trackEvent(context, "EVENT_MC_SETTING_CLICK");
					MCHelper.startActivity(context, new Intent(context, MCSettingActivity.class));
				} else if (data.getMenuKey().equals("mc_favorite")) {
					MCHelper.startActivity(context, new Intent(context, MCFavoritesActivity.class));
				} else {
					showSubMenu(v);
				}
			} else if (data.getType() == SearchMenu.GROUP_COMPONENT) {
				ComponentActivity.open(v.getContext(), data.getMenuKey());
			} else {
				BackgroundService.track(v.getContext(), TrackEvent.createMenuClickEvent(data.getMenuKey()));
				if (adapter != null) {
					// A location update starts only when the entry needs one and permission is
					// already granted. Otherwise the tap goes on without it.
					if (data.requireLocation()) {
						Context context = v.getContext();
						if (OsUtil.hasLocationPermission(context)) {
							MCLocation.location(context);
						}
					}
					// The adapter stores the selection, redraws, and passes the entry to its
					// listener.
					adapter.onItemClicked(data);
				}
			}
		}
	}

	private void showSubMenu(View v) {
		RecyclerView recyclerView = new RecyclerView(v.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		recyclerView.setLayoutParams(params);
		recyclerView.setBackgroundColor(Color.WHITE);
		recyclerView.setLayoutManager(new LinearLayoutManager(
				v.getContext(), LinearLayoutManager.HORIZONTAL, false));
		// Sub-menus use the list-only constructor, so no favorite or setting entry is added and
		// nothing starts out selected.
		final MCMenuAdapter subAdapter = new MCMenuAdapter(data.getSubMenu(),
				adapter.getTitleColor(), adapter.getTitleTextSize(),
				adapter.getMenuIconBackground(), adapter.isLightMode());
		recyclerView.setAdapter(subAdapter);
		final PopupWindow pop = new PopupWindow(v.getContext());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(recyclerView);
		// The width is the row width times the item count, capped at 5.5. With 80 px rows, 3 items
		// give 240 px and 8 items give 440 px, and the remaining items scroll.
		int width = (int) (v.getWidth() * Math.min(data.getSubMenu().size(), 5.5f));
		pop.setWidth(width);
		pop.setHeight(v.getHeight() + 60);
		final Drawable dialogBg = v.getResources().getDrawable(R.drawable.d_dialog);
		pop.setBackgroundDrawable(dialogBg);
		// A pick in the pop-up goes to the parent adapter's listener, not to its onItemClicked, so
		// the parent's selection stays unchanged. The pop-up then closes.
		subAdapter.setListener(new MenuListView.OnItemClickListener() {
			@Override
			public void onItemClicked(SearchMenu menu) {
				if (adapter.getListener() != null) {
					adapter.getListener().onItemClicked(menu);
				}
				pop.dismiss();
			}
		});
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// This x offset puts the pop-up's right edge 20 px left of the row's right edge. An 80 px
		// row with a 240 px pop-up gives -180, so the pop-up spans -180 to 60.
		pop.showAsDropDown(v, v.getWidth() - width - 20, 0);
	}
}
