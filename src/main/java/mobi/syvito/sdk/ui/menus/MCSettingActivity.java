/*
 * Lets the user reorder search menus and switch them on or off, and saves the result when the
 * screen pauses. initMenus loads the stored menus, puts a label_enable entry on top, and inserts a
 * label_disable entry before the first disabled menu; disableIndex holds that label's position.
 * Tapping a row's switch moves the row across the label, and long-press drags through DragCallback
 * reorder enabled rows. Both actions set modified. onPause writes the list back and sends a local
 * syvito-menu-changed broadcast only when something changed and the save succeeded.
 */
package mobi.syvito.sdk.ui.menus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.ui.SimpleDecoration;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class MCSettingActivity extends AppCompatActivity {

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private ArrayList<SearchMenu> mMenus;
	/**
	 * Set by any toggle or move. While it is false, onPause skips saving.
	 */
	private boolean modified = false;
	/**
	 * Position of the label_disable entry in mMenus; each toggle keeps it in step.
	 */
	private int disableIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mc_setting);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new SimpleDecoration(this));
		initMenus();
		mAdapter = new DragAdapter();
		mRecyclerView.setAdapter(mAdapter);
		DragCallback callback = new DragCallback();
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mRecyclerView);
	}

	private void initMenus() {
		mMenus = DBO.getInstance().queryMenus(false);
		mMenus.add(0, MenuFactory.create("label_enable"));
		// Counts the leading entries that report enabled, starting with the inserted label, and
		// stops at the first disabled one. Example: if the label and the next three menus are
		// enabled and the fifth entry is not, disableIndex is 4 and label_disable goes in at index
		// 4, ahead of that menu.
		for (int i = 0; i < mMenus.size(); i++) {
			SearchMenu menu = mMenus.get(i);
			if (!menu.isEnable()) {
				break;
			}
			disableIndex++;
		}
		SearchMenu label = MenuFactory.create("label_disable");
		// The label reports itself disabled, so getMovementFlags never lets it be dragged.
		label.setEnable(false);
		mMenus.add(disableIndex, label);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView iconView;
		private TextView titleTv;
		private ImageView dragImg;
		private SearchMenu item;
        private ImageView imgOpt;

        ItemViewHolder(View itemView, int viewType) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iconView);
			titleTv = (TextView) itemView.findViewById(R.id.titleTv);
			dragImg = (ImageView) itemView.findViewById(R.id.dragImg);
            imgOpt = (ImageView) itemView.findViewById(R.id.imgOpt);
            imgOpt.setOnClickListener(this);
		}

		public void bindData(SearchMenu item, int position) {
			this.item = item;
			// Reserved rows show only a title from a resource, with no icon, drag handle or
			// switch.
			if (item.getType() == SearchMenu.GROUP_RESERVED) {
				iconView.setVisibility(View.GONE);
				dragImg.setVisibility(View.GONE);
                imgOpt.setVisibility(View.GONE);
                titleTv.setText(item.getTitleResId());
            } else {
                iconView.setVisibility(View.VISIBLE);
                imgOpt.setVisibility(View.VISIBLE);
                // An entry with the bing icon resource but another key and an http URL loads its
                // icon from that URL. Otherwise the resource icon is shown.
                if (item.getIconResId() == R.drawable.mc_ic_menu_bing && !item.getMenuKey().equals("bing") && !Utils.isEmpty(item.getImgUrl()) && item.getImgUrl().startsWith("http")) {
                    ImageUtils.display(iconView, item.getImgUrl());
                } else {
                    iconView.setImageResource(item.getIconResId());
                }
                if (Utils.isEmpty(item.getTitle())) {
                    titleTv.setText(item.getTitleResId());
                } else {
                    titleTv.setText(item.getTitle());
                }
                boolean enable = this.item.isEnable();
                // INVISIBLE keeps the handle's space, so disabled rows keep the same layout as
                // enabled ones.
                dragImg.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                this.imgOpt.setImageResource(enable ? R.drawable.mc_switch_enable : R.drawable.mc_switch_disable);
            }
		}

        @Override
        public void onClick(View v) {
            modified = true;
            // Disabling: removing the item moves the label up one place, so the decremented
            // disableIndex is the label's new position, and the item goes right after it. Example:
            // with [E, a, b, D, c] and disableIndex 3, tapping a gives [E, b, D, a, c] and
            // disableIndex 2. Enabling inserts the item at the label's index, which pushes the
            // label down one.
            if (item.isEnable()) {
                item.setEnable(false);
                mMenus.remove(item);
                disableIndex--;
                mMenus.add(disableIndex + 1, item);
            } else {
                item.setEnable(true);
                mMenus.remove(item);
                mMenus.add(disableIndex, item);
                disableIndex++;
            }
            mAdapter.notifyDataSetChanged();
        }
	}

	class DragAdapter extends RecyclerView.Adapter<ItemViewHolder> {

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(MCSettingActivity.this).inflate(R.layout.mc_menu_setting_item, parent, false);
			return new ItemViewHolder(view, viewType);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			holder.bindData(getItem(position), position);
		}

		private SearchMenu getItem(int position) {
			return mMenus.get(position);
		}

		@Override
		public int getItemCount() {
			return mMenus == null ? 0 : mMenus.size();
		}
	}

	/**
	 * RecyclerView移动的时候回调
	 */
	class DragCallback extends ItemTouchHelper.Callback {

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		/**
		 * 当用户松开的时候（手指已经离开整个屏幕）会执行该方法<br>
		 * 我们可以在这里处理当手指松开的时候我们要做的事情
		 */
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// Only enabled, non-reserved rows can be dragged, and only up or down. The swipe flags
			// are 0, so onSwiped has nothing to handle.
			if (holder.item.isEnable() && holder.item.getType() != SearchMenu.GROUP_RESERVED) {
				return makeMovementFlags(ItemTouchHelper.UP
						| ItemTouchHelper.DOWN, 0);
			} else {
				return makeMovementFlags(0, 0);
			}
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// A disabled row cannot be moved, and nothing can be dropped onto a disabled or
			// reserved row, so the label_disable entry never changes place during a drag.
			if (!holder.item.isEnable()) {
				return false;
			}
			holder = (ItemViewHolder) target;
			if (!holder.item.isEnable() || holder.item.getType() == SearchMenu.GROUP_RESERVED) {
				return false;
			}
			// Positions are read before the notify, which would shift them; the list moves the item
			// as the notify shows it.
			int from = viewHolder.getAdapterPosition();
			int to = target.getAdapterPosition();
			mAdapter.notifyItemMoved(from, to);
			// Remove then add mirrors notifyItemMoved. Moving from 2 to 4 takes the item out,
			// shifts the items at 3 and 4 up by one, and reinserts the item at 4.
			mMenus.add(to, mMenus.remove(from));
			modified = true;
			return true;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
		}
	}

	private void sendMenuChangedBroadcast() {
		Intent intent = new Intent("syvito-menu-changed");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		// Saving here covers every way of leaving the screen, including the up button, which calls
		// onBackPressed.
		if (modified) {
			if (DBO.getInstance().saveMenus(mMenus)) {
				sendMenuChangedBroadcast();
			}
		}
		super.onPause();
	}
}
