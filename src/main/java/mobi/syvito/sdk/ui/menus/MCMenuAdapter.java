/*
 * Supplies a RecyclerView with search-menu entries and tracks which entry is selected. The first
 * constructor builds the list from the database through initData, places a favorite entry first or
 * last, and always appends a setting entry; onSharedPreferenceChanged repeats those steps on a
 * fresh list. The second constructor shows a given list as it is, and MenuHolder uses it for group
 * pop-ups. MenuHolder sends taps to onItemClicked, which stores the selection, passes it to the
 * outer listener and redraws every row.
 */
package mobi.syvito.sdk.ui.menus;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.syvito.sdk.Constant;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.business.UserHelper;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.SearchMenu;

public class MCMenuAdapter extends RecyclerView.Adapter<MenuHolder> implements MenuListView.OnItemClickListener {

    private MenuListView.OnItemClickListener mListener;

    /**
     * Selected entry. Rows are matched to it by menu key, not by object, so a copy from
     * MenuFactory or from an earlier list still marks the matching row.
     */
    private SearchMenu selectMenu;
    private ArrayList<SearchMenu> menus;

    private int titleColor;
    private int menuIconBackground;
    private float titleTextSize;
    private boolean lightMode = false;

    public boolean isLightMode() {
        return lightMode;
    }

    public MCMenuAdapter(int titleColor, float titleTextSize, int menuIconBackground, boolean lightMode) {
        this.titleColor = titleColor;
        this.titleTextSize = titleTextSize;
        this.menuIconBackground = menuIconBackground;
        this.lightMode = lightMode;
        // selectMenu is still null here, so in ungrouped mode initData picks the first enabled
        // entry, if there is one.
        this.menus = initData();
        // The favorite entry goes first when local favorites are on or a user is logged in;
        // otherwise it follows the search menus. Either way it comes before setting, which is
        // appended last.
        if (Constant.showFav) {
            if (SyviTo.getConfiguration().localFav() || UserHelper.hasLogin()) {
                this.menus.add(0, MenuFactory.create("mc_favorite"));
            } else {
                this.menus.add(MenuFactory.create("mc_favorite"));
            }
        }
        menus.add(MenuFactory.create("setting"));
    }

    /**
     * Returns the entries but also updates selectMenu. Callers must add the favorite and setting
     * entries themselves.
     */
    private ArrayList<SearchMenu> initData() {
        ArrayList<SearchMenu> list = new ArrayList<>();
        ArrayList<SearchMenu> dbList = DBO.getInstance().queryMenus(false);
        if (!SyviTo.getConfiguration().groupMenus()) {
            boolean first = true;
            // Ungrouped mode keeps only enabled menus and tries to keep the selection by key.
            // Example: with selection key k and enabled [a, k, b], selectMenu becomes this list's
            // k. If k is absent, the selection is cleared. If nothing was selected, a is chosen.
            for (SearchMenu menu : dbList) {
                if (menu.isEnable()) {
                    list.add(menu);
                    if (selectMenu != null && first && selectMenu.getMenuKey().equals(menu.getMenuKey())) {
                        this.selectMenu = menu;
                        first = false;
                    }
                }
            }
            if (first && list.size() > 0 && selectMenu == null) {
                this.selectMenu = list.get(0);
            } else if (first && selectMenu != null) {
                this.selectMenu = null;
            }
        } else {
            // Enabled menus stay at the top level in database order. Disabled shopping and other
            // menus go into two sub-lists, and any other disabled menu stays at the top level.
            ArrayList<SearchMenu> groupList = new ArrayList<>();
            ArrayList<SearchMenu> shoppingMenuList = new ArrayList<>();
            ArrayList<SearchMenu> otherMenuList = new ArrayList<>();

            for (int i = 0; i < dbList.size(); i++) {
                SearchMenu menu = dbList.get(i);
                if (menu.isEnable()) {
                    groupList.add(menu);
                } else {
                    if (menu.getType() == SearchMenu.GROUP_SHOPPING) {
                        shoppingMenuList.add(menu);
                    } else if (menu.getType() == SearchMenu.GROUP_OTHER) {
                        otherMenuList.add(menu);
                    } else {
                        groupList.add(menu);
                    }
                }
            }

            // Each non-empty sub-list becomes one group entry at the end, with other before
            // shopping. An empty category adds no group.
            if (!otherMenuList.isEmpty()) {
                SearchMenu menu = MenuFactory.create("g_other");
                menu.setSubMenus(otherMenuList);
                groupList.add(menu);
            }

            if (!shoppingMenuList.isEmpty()) {
                SearchMenu menu = MenuFactory.create("g_shopping");
                menu.setSubMenus(shoppingMenuList);
                groupList.add(menu);
            }

            // Unlike the ungrouped path, grouped mode always resets the selection to the first
            // entry, or to none when there is no entry.
            selectMenu = groupList.isEmpty() ? null : groupList.get(0);
            return groupList;
        }

        return list;
    }

    /**
     * @param menus          搜索菜单
     * @param titleColor     标题颜色
     * @param titleTextSize  标题字体大小
     * @param iconBackground 图标背景
     */
    public MCMenuAdapter(ArrayList<SearchMenu> menus, int titleColor, float titleTextSize, int iconBackground, boolean lightMode) {
        this.titleColor = titleColor;
        this.titleTextSize = titleTextSize;
        this.menuIconBackground = iconBackground;
        this.lightMode = lightMode;
        this.menus = menus;
    }

    public MenuListView.OnItemClickListener getListener() {
        return mListener;
    }

    public void setListener(MenuListView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public int getMenuIconBackground() {
        return menuIconBackground;
    }

    public void setMenuIconBackground(int menuIconBackground) {
        this.menuIconBackground = menuIconBackground;
    }

    public void setThemeMode(boolean light) {
        this.lightMode = light;
    }

    public SearchMenu getSelectedMenu() {
        return this.selectMenu;
    }

    /**
     * Only the key and type of this fresh entry matter for highlighting. With no list there are no
     * rows to redraw.
     */
    public void setSelectMenu(String menuKey) {
        this.selectMenu = MenuFactory.create(menuKey);
        if (menus == null) return;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menus == null ? 0 : menus.size();
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        // The row is highlighted only when its key equals the selection's and the selection's type
        // is below GROUP_COMPONENT. A component selection therefore marks no row.
        boolean selected = selectMenu != null && selectMenu.getType() < SearchMenu.GROUP_COMPONENT && selectMenu.getMenuKey().equals(menus.get(position).getMenuKey());
        holder.bindData(menus.get(position), selected);
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_search_menu, parent, false);
        return new MenuHolder(view, this);
    }

    @Override
    public void onItemClicked(SearchMenu menu) {
        // The selection is stored before the listener runs, so getSelectedMenu already returns the
        // new entry. The full redraw clears the old highlight.
        this.selectMenu = menu;
        if (mListener != null) {
            mListener.onItemClicked(menu);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list the same way the first constructor does. Because selectMenu is usually set
     * by now, ungrouped mode keeps it while its key is still enabled and clears it otherwise.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ArrayList<SearchMenu> menus = initData();
        if (Constant.showFav) {
            if (SyviTo.getConfiguration().localFav() || UserHelper.hasLogin()) {
                menus.add(0, MenuFactory.create("mc_favorite"));
            } else {
                menus.add(MenuFactory.create("mc_favorite"));
            }
        }
        menus.add(MenuFactory.create("setting"));
        this.menus = menus;
        notifyDataSetChanged();
    }
}
