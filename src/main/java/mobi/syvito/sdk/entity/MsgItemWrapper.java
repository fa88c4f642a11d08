/*
 * Adapts a MsgItem to the DisplayItem interface. The item's api source, trimmed and lower-cased,
 * selects how price and snippet are built from the item's optional map. One price layout serves
 * shopstyle, bestbuy, amazon, buy17 and priceline-hotel, and another serves pingduoduo and
 * super-search. The music sources show popularity or follower counts. The snippet is computed on
 * first use and cached.
 */
package mobi.syvito.sdk.entity;

import android.graphics.Color;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.util.SpannableStringUtils;
import mobi.syvito.sdk.util.Utils;

public class MsgItemWrapper implements DisplayItem {

    private MsgItem msgItem;

    /**
     * Cache for getShowSnippet; it stays null until a non-null snippet is first computed.
     */
    private CharSequence showSnippet;

    public MsgItemWrapper(MsgItem msgItem){
        this.msgItem = msgItem;
    }

    /**
     * Treats "price" as the list price and "salePrice" as the sale price; when neither is set, the
     * text "No Price" is returned.
     */
    private CharSequence getAmazonSnippet(){
        String priceStr = msgItem.getOptional().get("price");
        String saleStr = msgItem.getOptional().get("salePrice");
        if (Utils.isEmpty(priceStr) && Utils.isEmpty(saleStr)){
            return "No Price";
        }
        if (!Utils.isEmpty(priceStr) && !Utils.isEmpty(saleStr)){
            // With both prices set, the builder strikes through the list price in gray, then
            // appends the sale price in red at 1.2 size, e.g. "$20 $15".
            return SpannableStringUtils.getBuilder(priceStr+" ").setStrikethrough()
                    .setForegroundColor(Color.GRAY).append(saleStr).setForegroundColor(Color.RED)
                    .setProportion(1.2f).create(SyviTo.getContext());
        }
        // With only a list price, it is shown in gray at 1.2 size; the final return handles the
        // only-sale-price case, in red.
        if (!Utils.isEmpty(priceStr) && Utils.isEmpty(saleStr)){
            return SpannableStringUtils.getBuilder(priceStr).setForegroundColor(Color.GRAY)
                    .setProportion(1.2f).create(SyviTo.getContext());
        }
        return SpannableStringUtils.getBuilder(saleStr).setForegroundColor(Color.RED)
                .setProportion(1.2f).create(SyviTo.getContext());
    }

    /**
     * Covers the same four cases as the other price method, but uses the keys "item_price" and
     * "item_final_price" and places the sale price first.
     */
    private CharSequence getPinduoduoSnippet(){
        String priceStr = msgItem.getOptional().get("item_price");
        String saleStr = msgItem.getOptional().get("item_final_price");

        if (Utils.isEmpty(priceStr) && Utils.isEmpty(saleStr)){
            return "No Price";
        }

        if (!Utils.isEmpty(priceStr) && !Utils.isEmpty(saleStr)){
            // The sale price comes first in red, then the struck-through gray list price, at 0.8
            // size per the builder calls.
            return SpannableStringUtils.getBuilder(saleStr+" ")
                    .setForegroundColor(Color.RED).append(priceStr).setStrikethrough()
                    .setForegroundColor(Color.GRAY)
                    .setProportion(0.8f).create(SyviTo.getContext());
        }
        // With a single price, the raw string is returned without styling.
        if (!Utils.isEmpty(priceStr) && Utils.isEmpty(saleStr)){
            return priceStr;
        }
        return saleStr;
    }

    public String getLogoImg() {
        return msgItem.getOptional().get("profile_image_url");
    }

    public MsgItem getMsgItem() {
        return msgItem;
    }

    public CharSequence getPrice() {
        // The api source must be non-null, because trim and toLowerCase are called on it before
        // the switch.
        switch (msgItem.getApiSource().trim().toLowerCase()) {
            case "shopstyle":
            case "bestbuy":
            case "amazon":
            case "buy17":
                return getAmazonSnippet();
            case "yelp":
                // Yelp gives the raw "price" value, which is null when the key is missing.
                return msgItem.getOptional().get("price");
            // "pingduoduo" falls through and is handled like "super-search".
            case "pingduoduo":

            case "super-search":
                return getPinduoduoSnippet();

            case "priceline-hotel":
                return getAmazonSnippet();

            default:
                // Sources not listed here have no price.
                return null;

        }
    }

    @Override
    public CharSequence getShowContent() {
        return msgItem.getContent();
    }

    @Override
    public float getShowRating() {
        try{
            String rating;
            // Unlike the switches, this compares the source exactly, without trimming or
            // lower-casing.
            if ("priceline-hotel".equals(msgItem.getApiSource())){
                rating = msgItem.getOptional().get("star_rating");
            }else{
                rating = msgItem.getOptional().get("rating");
            }
            if (!Util.isEmpty(rating)){
                // Example: " 4.5 " parses to 4.5f; a missing, empty or non-numeric rating ends at
                // -1.
                return Float.parseFloat(rating.trim());
            }
        }catch(Exception e){
            // unparsable rating falls through to -1
        }

        return -1;
    }

    @Override
    public CharSequence getShowSnippet() {
        // Once a value is cached, later changes to the item's optional map are not reflected; a
        // null result is not cached and is recomputed on the next call.
        if (showSnippet != null) {
            return showSnippet;
        }

        switch (msgItem.getApiSource().trim().toLowerCase()) {
            case "spotify":
            case "album":
                if (msgItem.getOptional().containsKey("popularity")) {
                    showSnippet = "Popularity: " + msgItem.getOptional().get("popularity");
                } else {
                    showSnippet = msgItem.getSnippet();
                }
                break;
            case "artist":
                // The key is "Followers" with a capital F, unlike the lower-case "popularity".
                if (msgItem.getOptional().containsKey("Followers")) {
                    showSnippet = "Followers: " + msgItem.getOptional().get("Followers");
                } else {
                    showSnippet = msgItem.getSnippet();
                }
                break;
            case "shopstyle":
            case "bestbuy":
            case "amazon":
            case "buy17":
                showSnippet = getAmazonSnippet();
                break;
            case "pingduoduo":

            case "super-search":
                showSnippet = getPinduoduoSnippet();
                break;
            case "priceline-hotel":
                showSnippet = getAmazonSnippet();
                break;
            default:
                showSnippet = msgItem.getSnippet();
                break;

        }
        return showSnippet;
    }

    @Override
    public CharSequence getShowTitle() {
        return msgItem.getName();
    }

    @Override
    public String getShowImg() {
        return msgItem.getImageUrl();
    }

    @Override
    public CharSequence getShowDescription() {
        return null;
    }
}
