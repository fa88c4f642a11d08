/*
 * Maps a menu key to a SearchMenu carrying the key, a group (component, shopping, other or
 * reserved), a title string resource and an icon drawable. Known keys each have a fixed group and
 * fixed resources, and several alias keys share one entry. Any unknown key still yields a menu
 * with the general search title and icon in the other group, so create never returns null.
 * getDefaultMenus applies create to every key of the menus string-array resource, and
 * JsonParser.parserSearchMenu applies it to each key received from the server before overriding
 * title and icon.
 */
package mobi.syvito.sdk.business;

import java.util.ArrayList;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.util.Utils;

/**
 * 负责构造SearchMenu
 */
public class MenuFactory {
    /**
     * Keys of the folder entries for the shopping and other groups; create puts both in the
     * reserved group.
     */
    public static final String MENU_GROUP_SHOPPING = "g_shopping";
    public static final String MENU_GROUP_OTHER = "g_other";

    /**
     * Keys of reserved entries that are not searches: settings, favorites and the enable and
     * disable labels, all placed in the reserved group by create.
     */
    public static final String MENU_SETTING = "setting";
    public static final String MENU_MY_FAV = "mc_favorite";
    public static final String MENU_ENABLE = "label_enable";
    public static final String MENU_DISABLE = "label_disable";


    /**
     * Throws IllegalArgumentException when Utils.isEmpty reports the key empty. Otherwise the
     * switch picks the group and resources, and the returned menu keeps the key exactly as passed
     * in, except for the one alias group that is stored under a single key.
     */
    public static SearchMenu create(String menuKey) {
        if (Utils.isEmpty(menuKey)) {
            throw new IllegalArgumentException("MenuKey must not be null");
        }

        SearchMenu menu;
        switch (menuKey) {
            case "flights":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_COMPONENT,
                        R.string.menu_flights, R.drawable.ic_priceline_flight);
                break;

            case "hotels":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_COMPONENT,
                        R.string.menu_hotel, R.drawable.ic_priceline_hotel);
                break;

            // These three keys share the general search title and icon, but each menu keeps its
            // own key, so callers comparing keys still see which one was used.
            case "search":
            case "general":
            case "bing":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_bing, R.drawable.mc_ic_menu_bing);
                break;

            case "ghost":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_ghost, R.drawable.ic_sidemenu_ghost);
                break;

            case "twitter":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_twitter, R.drawable.tab_twitter);
                break;

            case "news":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_news, R.drawable.tab_news);
                break;

            case "yelp":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_yelp, R.drawable.tab_yelp);
                break;

            // Both keys share one title and icon but keep their own key, as the search aliases do.
            case "video":
            case "youtube":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_youtube, R.drawable.tab_youtube);
                break;

            case "amazon":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_amzon, R.drawable.tab_amazon);
                break;

            case "macys":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_macys, R.drawable.mc_ic_menu_macy);
                break;

            case "target":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_target, R.drawable.mc_ic_menu_target);
                break;

            case "saks_fifth":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_saks_fifth, R.drawable.mc_ic_menu_saks);
                break;

            case "bloomingdales":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_bloomingdales, R.drawable.mc_ic_menu_bloomingdale);
                break;

            case "zappos":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_zappos, R.drawable.mc_ic_menu_zappo);
                break;

            // All three keys produce a menu whose key is the first case label, so code that looks
            // menus up by key after creation only has to handle that one form.
            case "neiman_marcus":
            case "neiman":
            case "marcus":
                menu = new SearchMenu("neiman_marcus", SearchMenu.GROUP_SHOPPING,
                        R.string.menu_neiman_marcus, R.drawable.mc_ic_menu_neiman);
                break;

            case "ssense":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_ssense, R.drawable.mc_ic_menu_ssense);
                break;

            case "spotify":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_spotify, R.drawable.tab_spotify);
                break;

            case "gif":
            case "giphy":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_giphy, R.drawable.tab_giphy);
                break;

            case "event":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_event, R.drawable.ic_sidemenu_eventbrite);
                break;

            case "dsw":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_dsw, R.drawable.mc_ic_menu_dsw);
                break;

            case "sephora":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_sephora, R.drawable.mc_ic_menu_sephora);
                break;

            case "bestbuy":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_bestbuy, R.drawable.tab_bestbuy);
                break;

            case "kohls":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_kohls, R.drawable.mc_ic_menu_kohls);
                break;

            case "nordstrom":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_nordstrom, R.drawable.mc_ic_menu_nordstrom);
                break;

            case "horchow":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_horchow, R.drawable.mc_ic_menu_horchow);

                break;

            // The reserved cases switch on the constants above, so code that compares a menu key
            // with those constants matches what create stores.
            case MENU_SETTING:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.menu_setting, R.drawable.mc_ic_menu_setting);
                break;

            case MENU_GROUP_SHOPPING:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.menu_g_shopping, R.drawable.ic_folder_shopping);
                break;

            case MENU_GROUP_OTHER:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.menu_g_other, R.drawable.ic_search_active);
                break;

            case "buy17":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_buy17, R.drawable.ic_sidemenu_taobao);
                break;

            // Uses the same title string as the hotels case, but puts the menu in the other group
            // with a different icon instead of the component group.
            case "hotel":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_hotel, R.drawable.ic_sidemenu_hotels);
                break;

            case "pinduoduo":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_pdd, R.drawable.ic_sidemenu_pdd);
                break;

            case "etsy":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_etsy, R.drawable.ic_sidemenu_etsy);
                break;

            case "houzz":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_houzz, R.drawable.ic_sidemenu_houzz);
                break;

            case "cb2":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_cb2, R.drawable.ic_sidemenu_cb2);
                break;

            case "ticket":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_ticket, R.drawable.ic_sidemenu_ticket);
                break;

            case "game":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_game, R.drawable.tab_game);
                break;

            case "ebay":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_SHOPPING,
                        R.string.menu_ebay, R.drawable.tab_ebay);
                break;

            case "deezer":
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_deezer, R.drawable.mc_menu_deezer);
                break;
            case MENU_MY_FAV:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.my_fav, R.drawable.mc_ic_like);
                break;
            case MENU_DISABLE:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.menu_disabled, R.drawable.mc_switch_disable);
                break;
            case MENU_ENABLE:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_RESERVED,
                        R.string.menu_enable, R.drawable.mc_switch_enable);
                break;

            // Unknown keys are not rejected: they keep their key but look like the general search
            // entry. For example create("abc") returns key abc in GROUP_OTHER with the search
            // title and icon.
            default:
                menu = new SearchMenu(menuKey, SearchMenu.GROUP_OTHER,
                        R.string.menu_bing, R.drawable.mc_ic_menu_bing);
                break;
        }

        return menu;
    }

    /**
     * Builds one menu per entry of the menus string array, in array order, reading it through the
     * context from SyviTo.getContext. An empty entry makes create throw.
     */
    public static ArrayList<SearchMenu> getDefaultMenus() {
        String[] defaultMenu = SyviTo.getContext().getResources().
                getStringArray(R.array.menus);
        ArrayList<SearchMenu> menus = new ArrayList<>();

        for (String key : defaultMenu) {
            menus.add(create(key));
        }
        return menus;
    }
}
