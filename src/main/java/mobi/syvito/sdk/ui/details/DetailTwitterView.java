/*
 * Binds one search result, a MsgItem, into a detail card whose layout depends on the item's API
 * source. Flight items go to a RecyclerView list filled by FlightDetailAdapter. Every other item
 * is drawn in one card: clean() first resets what an earlier bind changed, then the shared logo,
 * title, image and display URL are set, and then a source-specific bind method fills the URL line,
 * secondary line and snippet. Clicking the title of an item bound by bindYelp reaches onClick
 * through the listener that bindYelp sets.
 */
package mobi.syvito.sdk.ui.details;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.SpannableStringUtils;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONArray;

public class DetailTwitterView extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    private ImageView logoImg;
    private ImageView imgView;

    private TextView titleTv;
    private TextView urlTv;
    private TextView categoryTv;
    private TextView secondaryTv;
    private TextView snippetTv;
    /**
     * Snippet text size in pixels as the layout set it, read once in initView so clean() can undo
     * the larger size that bindBing sets.
     */
    private float snippetTextSize;
    private View ratingBarLayout;

    private RatingBar ratingBar;
    private TextView reviewCount;
    private TextView yelpPriceTv;

    private FavoriteView favoriteView;

    /**
     * Turns true on the first title click of a "yelp" item; no method in this class sets it back,
     * so later clicks leave it unchanged.
     */
    private boolean mapBusying = false;
    private MsgItem mData;
    private int mPosition;

    /**
     * Set only when the inflated layout holds a flight list; bindFlight fills it with a new
     * FlightDetailAdapter.
     */
    private RecyclerView recyclerView;

    public DetailTwitterView(View view) {
        super(view);
        initView();
    }

    private void initView() {
        // FavoriteView is looked up before the branch, so both layouts get it; it stays null when
        // the layout lacks one, which bindData checks.
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        favoriteView= (FavoriteView) itemView.findViewById(R.id.favoriteView);
        // A layout with a list counts as a flight layout: the method returns early and leaves
        // every card view below null, so such a holder must only receive priceline-flights items.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            return;
        } else {
            Log.e("TAG", "recyclerView==null 1111");
        }
        logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        urlTv = (TextView) itemView.findViewById(R.id.urlTv);
        secondaryTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        categoryTv = (TextView) itemView.findViewById(R.id.categoryTv);
        ratingBarLayout = itemView.findViewById(R.id.ratingBarLayout);
        imgView = (ImageView) itemView.findViewById(R.id.imageView);
        snippetTv = (TextView) itemView.findViewById(R.id.snippetTv);
        // Read after lookup, in pixels, the unit in which clean() restores it.
        snippetTextSize = snippetTv.getTextSize();
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        reviewCount = (TextView) itemView.findViewById(R.id.reviewCount);
        yelpPriceTv = (TextView) itemView.findViewById(R.id.yelpPrice);
    }

    public void bindData(MsgItem msgItem, int position) {

        mData = msgItem;
        mPosition = position;
        // Flight items are matched with a case-sensitive contains before clean() runs, since the
        // flight layout has none of the card views that clean() touches.
        if (msgItem.getApiSource().contains("priceline-flights")) {
            bindFlight();
            return;
        }
        // Resets the views a previous item may have changed before this item's values are written.
        clean();
        if (favoriteView != null) {
            favoriteView.loadStatus(msgItem);
        }
        // Optional values are read as String, so a non-String value throws here. The logo stays
        // hidden, as clean() left it, unless a URL is present.
        String profile_image_url = msgItem.getOptional().get("profile_image_url");
        if (!Utils.isEmpty(profile_image_url)) {
            logoImg.setVisibility(View.VISIBLE);
            ImageUtils.display(logoImg, profile_image_url);
        }

        titleTv.setText(msgItem.getName());

        // 如果存在图片, 需要显示图片
        if (!Utils.isEmpty(msgItem.getImageUrl())) {
            Log.e("LoadImage", msgItem.getImageUrl());
            ImageUtils.display(imgView, msgItem.getImageUrl());
        } else {
            imgView.setImageBitmap(null);
        }

        urlTv.setText(msgItem.getDisplayUrl());

        Log.e("ApiSource", msgItem.getApiSource().toLowerCase());
        // Sources map to bind methods in lower case, and several share one method: "Amazon",
        // "expedia_hotel" and "priceline-hotel" all go to bindAmazon, and any unknown source falls
        // back to bindYoutube.
        switch (msgItem.getApiSource().toLowerCase()) {
            case "yelp":
                bindYelp(mData);
                break;
            case "bing":
                bindBing(mData);
                break;
            case "bestbuy":
            case "amazon":
                bindAmazon(mData);
                break;
            case "youtube":
            case "twitter":
                bindYoutube(mData);
                break;
            case "shopstyle":
                bindShopstyle(mData);
                break;
            case "spotify":
            case "artist":
            case "album":
                bindSpotify(mData);
                break;
            case "ticket":
                bindTicketMaster(mData);
                break;
            case "eventbrite":
                bindEventBrite(mData);
                break;
            case "expedia_hotel":
                bindAmazon(mData);
                break;
            case "super-search":
            case "buy17":
                bindPinduoduo(mData);
                break;
            case "priceline-hotel":
                bindAmazon(mData);
                break;
            default:
                bindYoutube(mData);
                break;
        }

        // 当图片为空, snippet 不为空的时候显示text
        if (imgView == null) {
            return;
        }
        // A text-only result: with no image and a snippet, the snippet is shown as multi-line,
        // non-clickable text.
        if (Utils.isEmpty(mData.getImageUrl()) && !Utils.isEmpty(mData.getSnippet())) {
            snippetTv.setVisibility(View.VISIBLE);
            snippetTv.setClickable(false);
            snippetTv.setSingleLine(false);
            snippetTv.setSelected(false);
        }
    }

    /**
     * Builds a new adapter on each bind, so the list is parsed afresh from the item's optional
     * flights value.
     */
    private void bindFlight() {
        if (recyclerView != null) {
            FlightDetailAdapter adapter = new FlightDetailAdapter(mData);
            recyclerView.setAdapter(adapter);
        } else {
            Log.e("TAG", "recyclerView==null");
        }

    }

    /**
     * The URL line shows the event date, with the timezone in brackets when one is present, and
     * the item URL when there is no date. The price line appears only when both bounds exist:
     * minPrice 20 and maxPrice 80 read "Price Ranges: 20~80 $". Otherwise it stays hidden, as
     * clean() left it.
     */
    private void bindTicketMaster(MsgItem mData) {
        String eventDate = mData.getOptional().get("eventDate");
        String timezone = mData.getOptional().get("timezone");
        if (!Utils.isEmpty(eventDate)) {
            if (!Utils.isEmpty(timezone)) {
                urlTv.setText(eventDate + " (" + timezone + ")");
            } else {
                urlTv.setText(eventDate);
            }
        } else {
            urlTv.setText(mData.getUrl());
        }

        if (!Utils.isEmpty(mData.getSnippet())) {
            snippetTv.setText(mData.getSnippet());
        }

        String minPrice = mData.getOptional().get("minPrice");
        String maxPrice = mData.getOptional().get("maxPrice");
        Log.e("Ticket", "minPrice=" + minPrice + ", maxPrice=" + maxPrice);
        if (!Utils.isEmpty(minPrice) && !Utils.isEmpty(maxPrice)) {
            SpannableStringBuilder builder = SpannableStringUtils.getBuilder("Price Ranges: ")
                    .append(minPrice + "~" + maxPrice)
                    .setItalic()
                    .append(" $")
                    .create(secondaryTv.getContext());
            secondaryTv.setVisibility(View.VISIBLE);
            secondaryTv.setText(builder);
        }

    }


    /**
     * An address replaces the display URL on the URL line, and the category is shown only
     * alongside an address; with no address the category view keeps the empty text that clean()
     * set.
     */
    private void bindEventBrite(MsgItem mData) {
        String location_address = mData.getOptional().get("address");
        String category = mData.getOptional().get("category");

        if (Utils.isEmpty(location_address)) {
            urlTv.setText(mData.getDisplayUrl());
        } else {
            urlTv.setText(location_address);
            if (!Utils.isEmpty(category)) {
                categoryTv.setVisibility(View.VISIBLE);
                categoryTv.setText(category);
            }
        }

        secondaryTv.setText(mData.getSnippet());

        if (!Utils.isEmpty(mData.getSnippet())) {
            snippetTv.setText(mData.getSnippet());
        }
    }

    /**
     * The URL line prefers the artist, written "artist > album" when an album exists, and falls
     * back to the type value. The secondary line prefers the "Followers" key, read with a capital
     * F, over popularity: followers 1200 gives "Followers 1200". It stays hidden when neither
     * value exists.
     */
    private void bindSpotify(MsgItem mData) {
        Log.e("MsgItem", mData.toString());
        String artist = mData.getOptional().get("artist");
        String album = mData.getOptional().get("album");
        if (!Utils.isEmpty(artist)) {
            if (!Utils.isEmpty(album)) {
                SpannableStringBuilder builder = SpannableStringUtils.getBuilder(artist).setBold()
                        .append(" > ").append(album).setItalic().create(urlTv.getContext());
                urlTv.setText(builder);
            } else {
                urlTv.setText(artist);
            }

        } else {
            String type = mData.getOptional().get("type");
            if (!Utils.isEmpty(type)) {
                urlTv.setText(type);
            }
        }

        String followers = mData.getOptional().get("Followers");
        if (!Utils.isEmpty(followers)) {
            secondaryTv.setVisibility(View.VISIBLE);
            secondaryTv.setText("Followers " + followers);
        } else {
            String popularity = mData.getOptional().get("popularity");
            if (!Utils.isEmpty(popularity)) {
                secondaryTv.setVisibility(View.VISIBLE);
                secondaryTv.setText("Popularity " + popularity);
            }
        }
    }

    private void bindShopstyle(MsgItem mData) {
        bindAmazon(mData);
    }

    /**
     * Reached for "super-search" and "buy17". The secondary line is always shown. With both prices
     * it holds the sale price, a space, then the list price, with the builder styling chained
     * after each part. With one price it holds that price alone, and with none it reads "No
     * Price".
     */
    private void bindPinduoduo(MsgItem mData) {
        secondaryTv.setVisibility(View.VISIBLE);
        String price = null;
        String salePrice = null;
        // Compared without case, as the switch that sent it here, so "Buy17" also reads the price
        // keys.
        if (mData.getApiSource().equalsIgnoreCase("buy17")) {
            price = mData.getOptional().get("price");
            salePrice = mData.getOptional().get("salePrice");
        } else {
            price = mData.getOptional().get("item_price");
            salePrice = mData.getOptional().get("item_final_price");
        }

        // The sale window replaces the display URL only when both the start and end times exist.
        String saleStartTime = mData.getOptional().get("start_time");
        String saleEndTime = mData.getOptional().get("end_time");
        String remainCount = mData.getOptional().get("remain_count");

        if (!Utils.isEmpty(saleStartTime) && !Utils.isEmpty(saleEndTime)) {
            urlTv.setText("优惠时间：" + saleStartTime + "~" + saleEndTime);
        }

        if (!Utils.isEmpty(price) || !Utils.isEmpty(salePrice)) {
            if (!Utils.isEmpty(price) && !Utils.isEmpty(salePrice)) {
                SpannableStringBuilder builder = SpannableStringUtils.getBuilder(salePrice + " ")
                        .setForegroundColor(Color.RED)
                        .append(price)
                        .setStrikethrough()
                        .setForegroundColor(Color.GRAY)
                        .setProportion(0.8f)
                        .create(secondaryTv.getContext());
                secondaryTv.setText(builder);
            } else if (!Utils.isEmpty(price) && Utils.isEmpty(salePrice)) {
                secondaryTv.setText(price);
            } else {
                secondaryTv.setText(salePrice);
            }
        } else {
            secondaryTv.setText("No Price");
        }

        if (!Utils.isEmpty(mData.getSnippet())) {
            snippetTv.setText(mData.getSnippet());
        }
    }

    /**
     * Shared by several sources (see the switch in bindData) and by bindShopstyle. The secondary
     * line shows MsgItemWrapper's snippet text, while snippetTv gets the raw snippet.
     */
    private void bindAmazon(MsgItem mData) {
        secondaryTv.setVisibility(View.VISIBLE);
        secondaryTv.setText(new MsgItemWrapper(mData).getShowSnippet());

        if (!Utils.isEmpty(mData.getSnippet())) {
            snippetTv.setText(mData.getSnippet());
        }
    }

    /**
     * The location icon replaces any profile logo set in bindData, and the title container routes
     * clicks to onClick.
     */
    private void bindYelp(MsgItem mData) {
        logoImg.setImageResource(R.drawable.mc_ic_location);
        logoImg.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.titleContainer).setOnClickListener(this);

        ratingBarLayout.setVisibility(View.VISIBLE);
        // A missing or non-numeric rating throws inside this block, from trim on null or from
        // parseFloat, and that hides the whole rating row; " 4.5 " sets the rating to 4.5.
        try {
            String ratingStr = mData.getOptional().get("rating");
            float ratingFloat = Float.parseFloat(ratingStr.trim());
            ratingBar.setRating(ratingFloat);
            ratingBar.setIsIndicator(true);// 只用于显示，用户不能修改评分
        } catch (Exception e) {
            ratingBarLayout.setVisibility(View.GONE);
        }
        // These two blocks hide their view only when reading the value throws; a missing value
        // just leaves the view with empty text.
        try {
            String review_count = mData.getOptional().get("reviewCount");
            reviewCount.setText(review_count);
        } catch (Exception e) {
            reviewCount.setVisibility(View.GONE);
        }
        try {
            String price = mData.getOptional().get("price");
            yelpPriceTv.setText(price);
        } catch (Exception e) {
            yelpPriceTv.setVisibility(View.GONE);
        }

        // Categories arrive as a JSON array string and only the first entry is shown, so
        // ["Pizza","Bars"] shows Pizza; a parse failure leaves the category text empty.
        try {
            String category = mData.getOptional().get("categories");
            JSONArray array = new JSONArray(category);
            if (array.length() > 0) {
                categoryTv.setText(array.getString(0));
            }
        } catch (Exception e) {
        }

        // For this source the snippet goes to the secondary line, leaving snippetTv empty as
        // clean() set it.
        if (!Utils.isEmpty(mData.getSnippet())) {
            secondaryTv.setVisibility(View.VISIBLE);
            secondaryTv.setText(mData.getSnippet());
        }
    }


    private void bindBing(MsgItem msgItem) {
        // setTextSize(float) uses scaled pixels, so this enlarges the snippet to 18sp; HTML markup
        // in the snippet is rendered rather than shown as tags.
        snippetTv.setTextSize(18);
        snippetTv.setText(Html.fromHtml(msgItem.getSnippet()));
    }

    private void bindYoutube(MsgItem mData) {
        // Shows whichever of snippet and content is longer: a 40-character snippet and
        // 200-character content give the content. If either one is null, the snippet is used.
        final String usedSnippet = mData.getSnippet() != null && mData.getContent() != null && mData.getSnippet().length() < mData.getContent().length() ? mData
                .getContent() : mData.getSnippet();

        snippetTv.setText(usedSnippet);
    }

    /**
     * Resets per-item view state, since a recycled holder still carries the last item's
     * visibility, text and styling. It needs the card layout, because every view it touches is
     * null in a flight holder.
     */
    private void clean() {
        logoImg.setVisibility(View.GONE);
        snippetTv.setClickable(true);
        snippetTv.setSingleLine(false);
        snippetTv.setText("");
        // bindBing enlarges the snippet; every other source shows it at the layout's size.
        snippetTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, snippetTextSize);

        ratingBarLayout.setVisibility(View.GONE);
        secondaryTv.setVisibility(View.GONE);
        categoryTv.setText("");
        snippetTv.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleContainer) {
            Log.e("TAG", "titleClicked");
            // The source is trimmed and lower-cased before comparing, so " Yelp " also counts
            // here.
            String source = mData.getApiSource().trim().toLowerCase();
            if (!mapBusying && "yelp".equals(source)) {
                mapBusying = true;
            }
        }
    }
}
