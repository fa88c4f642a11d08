/*
 * A horizontal RecyclerView that shows search menu entries through MCMenuAdapter and keeps them in
 * step with the shared preferences of SyviTo. Style attributes read at construction seed the
 * adapter, and each setter later pushes its new value to the adapter and forces a rebind. While
 * attached, the view listens for the "MC_MENU_LOCAL" and "MC_MENU_REMOTE" keys, forwards those
 * changes to the adapter and then calls the optional MenuChangedListener. Attaching also asks
 * BackgroundService for the menus. refreshMenus reloads only when the stored local version differs
 * from the one it last applied.
 */
package mobi.syvito.sdk.ui.menus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.service.BackgroundService;

/**
 * 用以显示搜索条目的列表
 */
public class MenuListView extends RecyclerView implements SharedPreferences.OnSharedPreferenceChangeListener {

  private MCMenuAdapter menuAdapter;
  private int menuIconBackground;
  /**
   * Still false when init passes it to the adapter, because field initializers run before the
   * constructor body calls init.
   */
  private boolean lightMode = false;
  private int titleColor;
  private float titleTextSize;
  /**
   * Held weakly, so this view does not by itself keep the listener alive; a collected listener
   * simply stops receiving callbacks.
   */
  private WeakReference<MenuChangedListener> wrfListener;
  /**
   * Last "MC_MENU_LOCAL" value applied by refreshMenus. It starts at 0, the same default
   * shouldRefresh reads, so a missing key never counts as a change.
   */
  private int localVersion = 0;

  public interface MenuChangedListener {
    /**
     * 菜单发生变化时的回调
     */
    void onMenuChanged();
  }

  public interface OnItemClickListener {
    void onItemClicked(SearchMenu item);
  }

  public MenuListView(Context context) {
    this(context, null);
  }

  public MenuListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MenuListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    // MyLayoutManager sets this list's height from its first item, so one row of items fills the
    // given width.
    setLayoutManager(new MyLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuListView, defStyle, 0);
    // When an attribute is absent, the fallbacks are a fixed translucent color, the
    // mc_menu_title_size dimension and a bundled drawable.
    titleColor = ta.getColor(R.styleable.MenuListView_menuTitleColor, Color.parseColor("#33FFFFFF"));
    titleTextSize = ta.getDimensionPixelSize(R.styleable.MenuListView_menuTitleSize, getResources().getDimensionPixelSize(R.dimen.mc_menu_title_size));
    menuIconBackground = ta.getResourceId(R.styleable.MenuListView_menuIconBackground, R.drawable.mc_menu_img_bg_gomo);
    // The TypedArray is recycled only after every value has been copied into fields, because it
    // must not be read afterwards.
    ta.recycle();

    menuAdapter = new MCMenuAdapter(titleColor, titleTextSize, menuIconBackground, lightMode);
    setAdapter(menuAdapter);
  }

  /**
   * Does nothing when no listener was ever set or the weakly held one has been collected.
   */
  private void onMenuChanged() {
    if (wrfListener == null) {
      return;
    }
    MenuChangedListener listener = wrfListener.get();
    if (listener == null) {
      return;
    }
    listener.onMenuChanged();
  }

  /**
   * Example: localVersion 0 and a stored 3 give true; after refreshMenus stores 3, it stays false
   * until the preference changes again.
   */
  private boolean shouldRefresh() {
    return localVersion != SyviTo.getSharedPreferences().getInt("MC_MENU_LOCAL", 0);
  }

  /**
   * 获取当前的搜索引擎
   */
  public SearchMenu getSelectedMenu() {
    if (menuAdapter != null) {
      return menuAdapter.getSelectedMenu();
    } else {
      return null;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration here is paired with unregistration in onDetachedFromWindow, so only attached
    // views react to preference changes.
    SyviTo.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    // Without a user id, the background service is activated before the menu request below.
    if (SyviTo.getUserId() == null) {
      BackgroundService.active(getContext());
    }
    BackgroundService.getSearchMenu(getContext());
  }

  @Override
  protected void onDetachedFromWindow() {
    SyviTo.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onDetachedFromWindow();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Other keys are ignored. localVersion is not updated here, so a later refreshMenus may reload
    // the same local version again.
    if ("MC_MENU_LOCAL".equals(key) || "MC_MENU_REMOTE".equals(key)) {
      menuAdapter.onSharedPreferenceChanged(sharedPreferences, key);
      onMenuChanged();
    }
  }

  /**
   * 刷新
   */
  public void refreshMenus() {
    if (shouldRefresh() && menuAdapter != null) {
      localVersion = SyviTo.getSharedPreferences().getInt("MC_MENU_LOCAL", 0);
      // Reuses the adapter's preference callback with the local key, so the adapter reloads just
      // as it would after a real change to that key.
      menuAdapter.onSharedPreferenceChanged(SyviTo.getSharedPreferences(), "MC_MENU_LOCAL");
      onMenuChanged();
    }
  }

  /**
   * 设置条目的字体颜色
   */
  public void setItemTitleColor(int color) {
    titleColor = color;
    if (menuAdapter != null) {
      menuAdapter.setTitleColor(titleColor);
      menuAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 设置条目的字体颜色
   */
  public void setItemTitleColorRes(int color) {
    // The argument is a color resource id, resolved here into a color value before it reaches the
    // adapter.
    titleColor = getResources().getColor(color);
    if (menuAdapter != null) {
      menuAdapter.setTitleColor(titleColor);
      menuAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 设置菜单变化的监听器
   */
  public void setMenuChangedListener(MenuChangedListener listener) {
    // A null argument is ignored, so an earlier listener stays in place and cannot be cleared this
    // way.
    if (listener != null) {
      wrfListener = new WeakReference<MenuChangedListener>(listener);
    }
  }

  /**
   * 设置条目的图标背景
   */
  public void setMenuIconBackground(int menuIconBackground) {
    this.menuIconBackground = menuIconBackground;
    if (menuAdapter != null) {
      menuAdapter.setMenuIconBackground(this.menuIconBackground);
      menuAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 设置item的监听器
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    // No null check is needed here because init always creates menuAdapter.
    menuAdapter.setListener(listener);
  }

  /**
   * 设置选中的搜素条目
   */
  public void setSelectMenu(String menuName) {
    // Names that Util.isEmpty rejects are dropped, leaving the current selection unchanged.
    if (!Util.isEmpty(menuName) && menuAdapter != null) {
      menuAdapter.setSelectMenu(menuName);
    }
  }

  /**
   * 设置菜单的主题模式是否为Light模式
   */
  public void setThemeMode(boolean isLight) {
    this.lightMode = isLight;
    if (menuAdapter != null) {
      menuAdapter.setThemeMode(this.lightMode);
      menuAdapter.notifyDataSetChanged();
    }
  }

  public class MyLayoutManager extends LinearLayoutManager {

    public MyLayoutManager(Context context) {
      super(context);
    }

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
      // An IndexOutOfBoundsException in this layout pass is printed and swallowed, so the view
      // does not crash.
      try {
        super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
      try {
        // Measures the first item and reports the full width-spec size with that item's height;
        // for example, a spec size of 1080 and a 96 px item give 1080×96. If reading position 0
        // throws, as it can with no items, the default measuring runs instead.
        View view = recycler.getViewForPosition(0);
        if (view != null) {
          measureChild(view, widthSpec, heightSpec);
          int measuredWidth = View.MeasureSpec.getSize(widthSpec);
          int measuredHeight = view.getMeasuredHeight();
          setMeasuredDimension(measuredWidth, measuredHeight);
        }
      } catch (Exception e) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
      }

    }
  }

}
