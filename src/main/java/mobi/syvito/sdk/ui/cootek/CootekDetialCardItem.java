/*
 * Shows one MsgItem as a detail card in a RecyclerView and handles taps on it. bindData stores the
 * item, hides every optional section through clean(), and then takes one of two routes. It either
 * loads the item's URL into the embedded web layout, or it fills the image, title, rating, price,
 * location and phone rows and the buy button according to the API source. Tapping the card opens
 * an image gallery when the item has extra images, and goToBrowser otherwise. All click handlers
 * read the item stored in mData.
 */
package mobi.syvito.sdk.ui.cootek;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.details.WebViewLayout;
import mobi.syvito.sdk.ui.more.ImagesActivity;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class CootekDetialCardItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imgView;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvReviewCount;
    private RatingBar ratingBar;
    private FavoriteView favoriteView;
    private View locLayout;
    private View phoneLayout;
    private View ratingLayout;
    private View priceLayout;
    /**
     * Item from the most recent bindData call; handlers read it at click time, so a recycled
     * holder acts on whatever item it now shows.
     */
    private MsgItem mData;
    private int mPosition;
    private WebViewLayout mWebLayout;
    private Button btnBuy;

    public CootekDetialCardItem(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Finds each child view once; the whole card is this holder's click target, while the location
     * row gets its own listener.
     */
    private void initView(View container) {
        phoneLayout = container.findViewById(R.id.phoneLayout);
        locLayout = container.findViewById(R.id.locLayout);
        ratingLayout = container.findViewById(R.id.ratingBarLayout);
        priceLayout = container.findViewById(R.id.priceLayout);
        favoriteView = (FavoriteView) container.findViewById(R.id.favoriteView);

        mWebLayout = (WebViewLayout) container.findViewById(R.id.webLayout);
        tvTitle = (TextView) container.findViewById(R.id.titleTv);
        tvPrice = (TextView) container.findViewById(R.id.tvPrice);
        tvPhone = (TextView) container.findViewById(R.id.tvPhone);
        tvAddress = (TextView) container.findViewById(R.id.tvLocation);
        ratingBar = (RatingBar) container.findViewById(R.id.ratingBar);
        tvReviewCount = (TextView) container.findViewById(R.id.reviewCount);
        imgView = (ImageView) container.findViewById(R.id.imageView);
        btnBuy = (Button) container.findViewById(R.id.buy);

        container.setOnClickListener(this);
        locLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only yelp items open a map. Coordinates arrive as strings in the optional
                    // map, so a missing value skips the call, and an unparseable one throws
                    // NumberFormatException, which the catch swallows.
                    if (mData != null && "yelp".equals(mData.getApiSource())) {
                        String latitude = mData.getOptional().get("latitude");
                        String longitude = mData.getOptional().get("longitude");
                        if (latitude != null && longitude != null) {
                            Utils.openMap(v.getContext(), Double.parseDouble(latitude), Double.parseDouble(longitude), mData.getSnippet());
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * bindData only ever turns sections on, so without this reset a recycled card would keep the
     * rows, image or web layout of a previous item. The null check is there because btnBuy may be
     * absent from the layout.
     */
    private void clean() {
        phoneLayout.setVisibility(View.GONE);
        locLayout.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        if (btnBuy != null) {
            btnBuy.setVisibility(View.GONE);
        }
        imgView.setImageBitmap(null);
        tvTitle.setText("");
        mWebLayout.setVisibility(View.GONE);
    }

    public void bindData(MsgItem mData, int position) {
        this.mData = mData;
        mPosition = position;

        clean();

        if (favoriteView != null) {
            favoriteView.loadStatus(mData);
        }

        // The web layout is used when there is no image URL, when the URL contains ebay or
        // twitter, or when the trimmed, lower-cased source contains youtube, game or news. For
        // example, a source of " News " takes this branch, and then none of the native rows are
        // filled.
        if(Util.isEmpty(mData.getImageUrl()) || mData.getUrl().contains("www.ebay.com") || mData.getUrl().contains("twitter")
                || mData.getApiSource().trim().toLowerCase().contains("youtube") || mData.getApiSource().trim().toLowerCase().contains("game")
                || mData.getApiSource().trim().toLowerCase().contains("news")){
            mWebLayout.setVisibility(View.VISIBLE);
            mWebLayout.loadUrl(mData.getUrl());
        } else {
            ImageUtils.display(imgView, mData.getImageUrl());
            tvTitle.setText(mData.getName());
            MsgItemWrapper msgItemWrapper = new MsgItemWrapper(mData);
            // The rating row appears only for a positive rating; a null review count from the
            // optional map leaves the count text empty.
            if (msgItemWrapper.getShowRating() > 0) {
                ratingLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(msgItemWrapper.getShowRating());
                String reviewCount = mData.getOptional().get("reviewCount");
                tvReviewCount.setText(reviewCount);
            }

            CharSequence price = msgItemWrapper.getPrice();
            if (price != null) {
                priceLayout.setVisibility(View.VISIBLE);
                tvPrice.setText(price);
            }

            // This check is case-sensitive and untrimmed, unlike the ones above. For yelp items,
            // the snippet is shown as the address and the display URL is shown in the phone row.
            if (mData.getApiSource().contains("yelp")) {
                locLayout.setVisibility(View.VISIBLE);
                tvAddress.setText(this.mData.getSnippet());

                phoneLayout.setVisibility(View.VISIBLE);
                tvPhone.setText(this.mData.getDisplayUrl());
            }
            // Requires an exact "shopstyle" after trimming and lower-casing. A search type of
            // "store" gives the label "Buy from Store".
            if (btnBuy != null && "shopstyle".equals(this.mData.getApiSource().trim().toLowerCase())) {
                String searchType = this.mData.getSearchType();

                btnBuy.setVisibility(View.VISIBLE);
                btnBuy.setText("Buy from " + toUpperCaseFirstOne(searchType));
                btnBuy.setTextColor(Color.WHITE);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToBrowser(v, CootekDetialCardItem.this.mData);
                    }
                });
            }
        }

    }

    /**
     * Capitalises only the first character: "shop" becomes "Shop", "Shop" is returned unchanged,
     * and input that Utils.isEmpty accepts gives "".
     */
    private String toUpperCaseFirstOne(String str){
        if(Utils.isEmpty(str))
            return "";
        if(Character.isUpperCase(str.charAt(0)))
            return str;
        else
            return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * For sources starting with spotify, the content field is tried as a view URI first, falling
     * back to the web URL when MCHelper.startActivity reports no start. The detail event is
     * tracked whether or not a launch succeeded; mData equals item at both call sites.
     */
    private void goToBrowser(View v, MsgItem item) {
        if (item.getApiSource().startsWith("spotify")) {
            Intent spotifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContent()));
            boolean started = MCHelper.startActivity(v.getContext(), spotifyIntent);
            if(!started){
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                MCHelper.startActivity(v.getContext(), webIntent);
            }
        } else {
            String url = item.getUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MCHelper.startActivity(v.getContext(), intent);
        }

        TrackEvent trackEvent = TrackEvent.createDetailEvent(mData);
        BackgroundService.track(v.getContext(), trackEvent);

    }

    /**
     * A non-empty images entry opens ImagesActivity with the main image first: main "x" and images
     * "y,z" give "x,y,z". Otherwise, or if anything throws, the tap goes to goToBrowser.
     */
    @Override
    public void onClick(View v) {
        try {
            String images = mData.getOptional().get("images");
            if (images != null && !images.equals("")) {
                Intent intent = new Intent(v.getContext(), ImagesActivity.class);
                intent.putExtra("images", mData.getImageUrl() + "," + images);
                MCHelper.startActivity(v.getContext(), intent);
            } else {
                goToBrowser(v, this.mData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            goToBrowser(v, this.mData);
        }
    }
}
