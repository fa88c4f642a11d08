/*
 * Supplies the rows of the more-menu home-screen widget. onCreate reads the stored menus from DBO
 * once and keeps at most six. The widget host then calls getCount and getViewAt to build one
 * RemoteViews row per menu. Each row carries a fill-in intent that merges with the click template
 * set by MoreWidgetProvider, so a tap comes back to that provider as an ITEM_CLICK broadcast.
 */
package mobi.syvito.sdk.ui.more.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.util.Utils;

    public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context mContext;

        private List<SearchMenu> mSearchMenus;

        public ListRemoteViewsFactory(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Relies on onCreate having run first, since mSearchMenus is only assigned there.
            return mSearchMenus.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews view = new RemoteViews(mContext.getPackageName(),
                    R.layout.layout_item_more_widget);
            SearchMenu menu = mSearchMenus.get(position);
            // When the stored title is empty, the text comes from the menu's title string resource
            // instead.
            if (Utils.isEmpty(menu.getTitle())) {
                view.setTextViewText(R.id.text, mContext.getResources().getText(menu.getTitleResId()));
            } else {
                view.setTextViewText(R.id.text, menu.getTitle());
            }
            view.setImageViewResource(R.id.icon, menu.getIconResId());

            Intent fillInIntent = new Intent(
                    MoreWidgetProvider.ITEM_CLICK);
            // The extra holds the menu key followed by a colon, so key "news" gives "news:". The
            // action and this extra reach MoreActivity through the provider.
            fillInIntent.putExtra("title", menu.getMenuKey() + ":");
            view.setOnClickFillInIntent(R.id.lay_menu, fillInIntent);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Loads the first six menus, or all when fewer are stored, once; onDataSetChanged does not
         * reload them.
         */
        @Override
        public void onCreate() {
            // 供 提供者的 数据 对象 初始化用
            List<SearchMenu> menus = DBO.getInstance()
                    .queryMenus(false);
            mSearchMenus = menus.subList(0, Math.min(6, menus.size()));

        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }
    }
