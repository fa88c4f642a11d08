/*
 * Shows the message items passed in the launching intent as a paged card gallery, with a favorite
 * control, an optional live score label and a bottom ad slot. onCreate reads the extras, builds
 * the pager and its adapter, wires the close, share and swipe gestures, then starts an ad chain in
 * which each loader's failure callback starts the next one. Sharing goes through shareItem, which
 * may first ask for storage permission and park the item and view in fields until
 * onRequestPermissionsResult resumes with shareMessage. shareMessage opens a dialog of share
 * targets whose click sends an explicit ACTION_SEND intent, attaching a cached image when the card
 * shows one, and then closes the activity.
 */
package mobi.syvito.sdk.ui.details;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.image.gif.GifDrawable;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.ad.AdLoadListener;
import mobi.syvito.sdk.ui.ad.AdMobBannerLoader;
import mobi.syvito.sdk.ui.ad.AdMobNativeBannerLoader;
import mobi.syvito.sdk.ui.ad.FBNativeBannerLoader;
import mobi.syvito.sdk.ui.ad.MopubNativeBannerLoader;
import mobi.syvito.sdk.ui.cootek.CootekDetialCardItem;
import mobi.syvito.sdk.ui.more.bean.ShareInfo;
import mobi.syvito.sdk.ui.more.share.ShareDialog;
import mobi.syvito.sdk.ui.more.share.ViewPagerShareAdapter;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

/**
 * Registers itself as a shared preference listener only when the score is shown, so the score
 * label follows changes to the stored user score.
 */
public class MCDetailsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String ACTION = "mobi.syvito.ACTION_VIEW_DETAIL2";
    /**
     * Request code for the storage permission prompt raised in shareItem.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 0x0a;
    /**
     * Items shown by the pager, deserialized from the dataArray extra and possibly trimmed to one
     * item for news input; pager positions index straight into this list.
     */
    private List<MsgItem> mList;
    private GalleryViewPager viewPager;
    private DetailAdapter mDetailAdapter;
    /**
     * Holds the resume timestamp while the screen is visible, then onPause overwrites it with the
     * elapsed milliseconds.
     */
    private long spentTime;
    private String mInput;
    private FavoriteView favoriteView;
    private TextView scoreTv;
    private boolean showScore = false;
    /**
     * Item of the currently selected page; it also holds the item waiting for the storage
     * permission result.
     */
    private MsgItem mMsgItem = null;
    private View bottomAdContainer;
    /**
     * Page that was swiped up on, restored when the share dialog closes after a swipe.
     */
    private int mPosition;
    /**
     * Set by any swipe-up share and not cleared anywhere here, so every later dismissal of a share
     * dialog rebuilds the pager.
     */
    private boolean swipeUped = false;
    private ShareDialog mShareDialog;
    /**
     * Page view saved together with mMsgItem while the permission prompt is open.
     */
    private View mView;

    /**
     * Inflates one card per list item and tags each page root with its position, which lets
     * onBackPressed and the share paths find the current page through findViewWithTag.
     */
    class DetailAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MsgItem item = mList.get(position);
            View root = LayoutInflater.from(MCDetailsActivity.this).inflate(R.layout.mc_detail_cootek, container, false);
            // The Integer tag has to equal the pager's current item index, because
            // findViewWithTag(getCurrentItem()) compares the autoboxed value against this tag.
            root.setTag(position);
            new CootekDetialCardItem(root).bindData(item, position);

            container.addView(root);
            return root;

        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 85% of the pager width, so part of the neighbouring card stays
            // visible.
            return 0.85f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object returned by instantiateItem is the page view itself, which is why
            // removal casts it back and isViewFromObject compares by identity.
            container.removeView((View) object);
        }

    }

    /**
     * Picks a card layout from the item's API source, tested in order: a source containing
     * "priceline-flights" wins, then "bing" or an item with no image, then "twitter", then any
     * source containing "news"; everything else gets the general layout. For example " News-Top "
     * trims and lowercases to "news-top" and gets the news layout, unless its image URL is empty,
     * in which case the earlier bing branch takes it. The source must be non-null.
     */
    private int getLayoutId(MsgItem item) {
        int id = R.layout.mc_detail_item_general;

        if (item.getApiSource().trim().toLowerCase().contains("priceline-flights")) {
            id = R.layout.mc_details_flight;
        } else if ("bing".equals(item.getApiSource().trim().toLowerCase()) || Utils.isEmpty(item.getImageUrl())) {
            id = R.layout.mc_detail_item_bing;
        } else if ("twitter".equals(item.getApiSource().trim().toLowerCase())) {
            id = R.layout.mc_detail_item_twitter;
        } else if (item.getApiSource().trim().toLowerCase().contains("news")) {
            id = R.layout.mc_detail_item_news;
        }
        return id;
    }

    /**
     * Sources starting with "spotify" first open the item's content as a URI and fall back to the
     * item URL when MCHelper.startActivity returns false. Other sources load the URL into the
     * page's embedded web layout, unless showLocalWebView excludes the source, in which case an
     * external viewer is started.
     */
    private void goToBrowser(View view, MsgItem item) {
        if (item.getApiSource().startsWith("spotify")) {
            if (!MCHelper.startActivity(MCDetailsActivity.this,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContent())))) {
                MCHelper.startActivity(MCDetailsActivity.this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        } else {
            String url = item.getUrl();
            if (showLocalWebView(item)) {
                WebViewLayout webLayout = (WebViewLayout) view.findViewById(R.id.webLayout);
                webLayout.setVisibility(View.VISIBLE);
                webLayout.loadUrl(url);
                // Marks the item as currently showing web content inside its card.
                item.setWebShow(true);
            } else {
                MCHelper.startActivity(MCDetailsActivity.this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first unwinds the web history of the page on screen. The activity closes only when
        // goBack() returns false or there is no such page.
        View pageItem = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (pageItem != null) {
            WebViewLayout webLayout = (WebViewLayout) pageItem.findViewById(R.id.webLayout);
            if (webLayout.goBack()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The match is exact and case-sensitive: only the sources "youtube" and "spotify" are kept out
     * of the embedded web view, so "YouTube" would still load locally.
     */
    public boolean showLocalWebView(MsgItem item) {
        String apiSource = item.getApiSource();
        return !(apiSource.equals("youtube") || apiSource.equals("spotify"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.activity_mc_detail, null);
        setContentView(rootView);

        viewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
        scoreTv = (TextView) findViewById(R.id.scoreTv);
        // Read once here; this flag decides whether the label is shown and the listener
        // registered, and onDestroy checks the same flag to unregister.
        showScore = SyviTo.getConfiguration().showScore();

        Intent intent = getIntent();
        if (intent.hasExtra("input")) {
            mInput = intent.getStringExtra("input");
        }
        // A missing extra leaves mList null, which getCount and the later size checks treat as an
        // empty list.
        mList = (List<MsgItem>) intent.getSerializableExtra("dataArray");
        int position = intent.getIntExtra("index", 0);
        // News input shows only the selected item
        if (mInput != null && mInput.split(":")[0].equals("news")) {
            // For input "news:sports" the part before the first colon is "news", so the list
            // shrinks to the item at the passed index and the start position resets to 0.
            MsgItem item = mList.get(position);
            mList.clear();
            mList.add(item);
            position = 0;
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The adapter is set before setCurrentItem below, so the pager can move to a position the
        // adapter reports.
        mDetailAdapter = new DetailAdapter();
        viewPager.setAdapter(mDetailAdapter);
        favoriteView = (FavoriteView) findViewById(R.id.favoriteView);
        // Keeps mMsgItem and the favorite control in step with the selected page; the size check
        // skips positions past the end of the list.
        viewPager.addOnPageChangeListener(new GalleryViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mList != null && mList.size() > position) {
                    mMsgItem = mList.get(position);
                    favoriteView.loadStatus(mMsgItem);
                }
            }
        });

        viewPager.setNarrowFactor(0.9f);
        viewPager.setSwipeListener(new GalleryViewPager.SwipeListener() {
            @Override
            public void onSwipeUp(int position) {
                swipeUped = true;
                mPosition = position;
                shareItem(mList.get(position), viewPager.findViewWithTag(viewPager.getCurrentItem()));
                TrackEvent event = TrackEvent.createShareEvent(0, mList.get(position));
                BackgroundService.track(MCDetailsActivity.this, event);
            }

            @Override
            public void onSwipeDown(int position) {
                finish();
            }
        });

        // Position 0 is already current after setAdapter, so only other positions need to be set.
        if (position != 0) {
            viewPager.setCurrentItem(position);
        }

        // Initializes the current item and favorite state for the starting page; the page-change
        // listener handles later selections.
        if (mList != null && mList.size() > position) {
            mMsgItem = mList.get(position);
            favoriteView.loadStatus(mMsgItem);
        }
        if (showScore) {
            scoreTv.setVisibility(View.VISIBLE);
            scoreTv.setText("Score: " + SyviTo.getScore());
            // Registered only in this branch; onDestroy unregisters under the same showScore
            // condition.
            SyviTo.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        bottomAdContainer = findViewById(R.id.mc_adplaceholder);
        // Sizes the ad slot from the screen width, with 7.5% margins on each side and a height of
        // 5/16 of the width. On a 1080 px display that gives 81 px margins and a height of 5400 /
        // 16 = 337 px after integer division. The slot's layout params must be MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomAdContainer.getLayoutParams();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        params.leftMargin = (int) (width * 0.075f);

        params.height = width * 5 / 16;
        params.rightMargin = params.leftMargin;
        bottomAdContainer.setLayoutParams(params);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current page's item and its view, found through the position tag.
                shareItem(mMsgItem, viewPager.findViewWithTag(viewPager.getCurrentItem()));
                TrackEvent shareEvent = TrackEvent.createShareEvent(1, mMsgItem);
                BackgroundService.track(MCDetailsActivity.this, shareEvent);
            }
        });

        findViewById(R.id.btnAdClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the view's selected state: the first tap on an unselected button
                // hides the slot and selects the button, and the next tap shows the slot again and
                // clears the selection.
                bottomAdContainer.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
                view.setSelected(!view.isSelected());
            }
        });
        // Runs before the game check below, so for a game item the ad may still load, but its slot
        // is hidden and the toggle is preselected so the next tap shows it.
        loadAd();

        if (mMsgItem != null && mMsgItem.getApiSource().equals("game")) {
            bottomAdContainer.setVisibility(View.GONE);
            findViewById(R.id.btnAdClose).setSelected(true);
        }

        BackgroundService.track(this, TrackEvent.createShowCardEvent());
    }

    /**
     * Asks for both storage permissions first when the item has an image, the device runs API 23
     * (M) or newer and either permission is missing; otherwise it goes straight to shareMessage.
     * While the prompt is open, the item and view are kept in mMsgItem and mView for
     * onRequestPermissionsResult. Returns early when no current item is set.
     */
    private void shareItem(MsgItem item, View view) {
        if (mMsgItem == null) {
            return;
        }
        if (!Util.isEmpty(item.getImageUrl())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(MCDetailsActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            mMsgItem = item;
            mView = view;
        } else {
            shareMessage(item, view);
        }
    }

    /**
     * Sends a local broadcast to in-process receivers and then finishes in every case, even when
     * building or sending the broadcast throws. For "giphy" items the launching intent itself is
     * rebroadcast; for other items a new broadcast carries the item's forward message.
     */
    private void share(int position) {
        try {
            Intent broadcastIntent;
            if ("giphy".equals(mList.get(position).getApiSource())) {
                broadcastIntent = getIntent();
            } else {
                String fwdMsg = mList.get(position).getForwardMessage();
                broadcastIntent = new Intent("send-forward-message-to-compose-view");
                broadcastIntent.putExtra("forwardMessage", fwdMsg);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            // Records a forward event for the item once the broadcast has been sent.
            BackgroundService.track(MCDetailsActivity.this, TrackEvent.createForwardEvent(mList.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The ad chain starts with the Facebook native banner and falls back to AdMob, then MoPub.
     */
    private void loadAd() {
        loadFB();
    }

    /**
     * Last link of the ad chain: the close toggle appears once loading completes, whether it
     * succeeded or not.
     */
    private void loadMopubAd() {
        new MopubNativeBannerLoader(bottomAdContainer, "YOUR_MOPUB_AD_UNIT_ID", new AdLoadListener() {
            @Override
            public void onComplete(boolean success) {
                findViewById(R.id.btnAdClose).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
            }
        }).loadAd(false);
    }

    private void loadFB() {
        new FBNativeBannerLoader(bottomAdContainer,
                new AdLoadListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // The close toggle is shown only after a loader succeeds or the last one
                        // completes, so an empty slot has no toggle before that.
                        if (success) {
                            findViewById(R.id.btnAdClose).setVisibility(View.VISIBLE);
                        } else {
                            Log.e("ADLOADER", "load facebook banner failed");
                            loadAdMobBanner();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdClicked() {

                    }
                }).loadAd();
    }

    /**
     * Second link of the chain; on failure it falls through to the native banner loader, which
     * uses a different unit id.
     */
    private void loadAdMobBanner() {
        new AdMobBannerLoader(bottomAdContainer, SyviTo.AdMobIdCard, new AdLoadListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    findViewById(R.id.btnAdClose).setVisibility(View.VISIBLE);
                } else {
                    Log.e("ADLOADER", "load admob banner failed");
                    loadAdmobAd();
                }
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {

            }
        }).loadAd();
    }

    /**
     * Third link; a failure here hands over to the final loader.
     */
    private void loadAdmobAd() {
        new AdMobNativeBannerLoader(bottomAdContainer, SyviTo.AdmobIdMore, new AdLoadListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    findViewById(R.id.btnAdClose).setVisibility(View.VISIBLE);
                } else {
                    loadMopubAd();
                }
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }
        }).loadAd();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same showScore flag as the registration in onCreate, so unregistering only
        // happens when registration did.
        if (showScore) {
            SyviTo.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns the resume timestamp into the visible duration and reports it only above one
        // second. For example, resumed at 10,000 ms and paused at 12,500 ms gives 2,500 ms, which
        // is tracked; an 800 ms visit is not.
        spentTime = System.currentTimeMillis() - spentTime;
        if (spentTime > 1000) {
            BackgroundService.track(MCDetailsActivity.this, TrackEvent.createSpentEvent(MCDetailsActivity.class.getSimpleName(), spentTime));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause; each resume starts a new measurement.
        spentTime = System.currentTimeMillis();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (scoreTv != null) {
            // Only the score key refreshes the label; other preference changes are ignored.
            if ("MC_USER_SCORE".equals(key)) {
                scoreTv.setText("Score: " + SyviTo.getScore());
            }
        }
    }

    /**
     * Always returns false, so a long click is never reported as handled.
     */
    public boolean onItemLongClicked(Context mContext, MsgItem item) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Both results must be granted, in the order shareItem requested them (write, then read).
        // Any denial shows a toast and calls notifyDataSetChanged on the adapter instead of
        // sharing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            shareMessage(mMsgItem, mView);
        } else {
            Toast.makeText(this, R.string.obtain_loc_permission_failed, Toast.LENGTH_SHORT).show();
            mDetailAdapter.notifyDataSetChanged();
        }
    }

    private void shareMessage(final MsgItem msgItem, final View view) {
        // Returns without a dialog when the item or the page view is missing.
        if (msgItem == null || view == null)
            return;
        // Each target names a package and an activity class for an explicit ACTION_SEND; the final
        // boolean decides whether an image may be attached for that target.
        List<ShareInfo> shareInfoList = new ArrayList<>();
        shareInfoList.add(new ShareInfo("SyviTo", R.drawable.ic_mc_syvito, "mobi.syvito.zteusa.app", "com.syvito.messaging.ui.conversationlist.ShareIntentActivity", true));
        shareInfoList.add(new ShareInfo("WeChat", R.drawable.ic_mc_weichat, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", false));
        shareInfoList.add(new ShareInfo("Facebook", R.drawable.ic_mc_facebook, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", false));
        shareInfoList.add(new ShareInfo("Messenger", R.drawable.ic_mc_messenger, "com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler", false));
        shareInfoList.add(new ShareInfo("Snapchat", R.drawable.ic_mc_snapchat, "com.snapchat.android", "com.snapchat.android.LandingPageActivity", false));
        shareInfoList.add(new ShareInfo("LINE", R.drawable.ic_mc_line, "jp.naver.line.android", "com.linecorp.linekeep.ui.KeepSaveActivity", false));

        shareInfoList.add(new ShareInfo("Messaging", R.drawable.ic_mc_messaging, "com.android.mms", "com.android.mms.ui.ComposeMessageActivity", true));
        shareInfoList.add(new ShareInfo("Telegram", R.drawable.ic_mc_telegram, "org.telegram.messenger", "org.telegram.ui.LaunchActivity", true));
        shareInfoList.add(new ShareInfo("WhatsApp", R.drawable.ic_mc_whatsapp, "com.whatsapp", "com.whatsapp.ContactPicker", true));
        shareInfoList.add(new ShareInfo("Gmail", R.drawable.ic_mc_gmail, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", true));
        shareInfoList.add(new ShareInfo("Messages", R.drawable.ic_mc_messages, "com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity", true));
        shareInfoList.add(new ShareInfo("Message+", R.drawable.ic_mc_message_add, "com.verizon.messaging.vzmsgs", "com.verizon.mms.ui.LaunchConversationActivity", true));
        shareInfoList.add(new ShareInfo("Mood", R.drawable.ic_mc_mood, "com.calea.echo", "com.calea.echo.ForwardActivity", true));
        shareInfoList.add(new ShareInfo("Textra", R.drawable.ic_mc_textra, "com.textra", "com.mplus.lib.ui.integration.IntegrationActivity", true));
        shareInfoList.add(new ShareInfo("GO SMS Pro", R.drawable.ic_mc_go_sms, "com.jb.gosms", "com.jb.gosms.ui.ComposeMessageActivity", true));

        mShareDialog = new ShareDialog(this, shareInfoList, new ViewPagerShareAdapter.ViewPagerShareListener() {
            @Override
            public void itemClick(ShareInfo shareInfo) {
                try {
                    // Defaults to a text/plain share; the type changes to an image type only if an
                    // image URI is actually produced below.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(shareInfo.getPackageName(), shareInfo.getShareName());
                    intent.setType("text/plain");
                    boolean isImageShareType = false;
                    if (shareInfo.isShareImage() && !Util.isEmpty(msgItem.getImageUrl())) {
                        Uri imageUri = null;
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                        if (imageView.getDrawable() instanceof BitmapDrawable) {
                            isImageShareType = false;
                            File file = ImageUtils.getCachedImageFile(new MsgItemWrapper(msgItem).getShowImg());
                            // The name comes from the hash of the cached file path, so the same
                            // cached image always maps to the same name. The hash may be negative,
                            // for example "-1234.png". An image not in the disk cache (yet) is
                            // left out and the text is sent alone.
                            File mediaFile = file == null ? null : Utils.copyAndRename(file, (file.getAbsolutePath().hashCode()) + ".png");
                            if (mediaFile != null && mediaFile.exists()) {
                                // The authority is this application's package name plus
                                // ".mcprovider" and must match a declared FileProvider; the
                                // content URI lets the receiving app read the copied file.
                                imageUri = FileProvider.getUriForFile(MCDetailsActivity.this, getApplication().getPackageName() + ".mcprovider", mediaFile);
                            }
                        } else if (imageView.getDrawable() instanceof GifDrawable) {
                            isImageShareType = true;
                            File file = ImageUtils.getCachedImageFile(new MsgItemWrapper(msgItem).getShowImg());
                            // This branch also checks that the cached file exists before copying
                            // it under a hash-based ".gif" name.
                            if (file != null && file.exists()) {
                                File mediaFile = Utils.copyAndRename(file, (file.getAbsolutePath().hashCode()) + ".gif");
                                if (mediaFile != null && mediaFile.exists()) {
                                    imageUri = FileProvider.getUriForFile(MCDetailsActivity.this, getApplication().getPackageName() + ".mcprovider", mediaFile);
                                }
                            }
                        }

                        if (imageUri != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            intent.setType(isImageShareType ? "image/gif" : "image/*");
                        }
                    }
                    // The forward message is always sent as text, alongside any image.
                    intent.putExtra(Intent.EXTRA_TEXT, msgItem.getForwardMessage());
                    // Starts the target only when an activity resolves; if none does, nothing
                    // starts and the finally block still closes the dialog and the activity.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException exception) {
                    try {
                        Intent intentAction = new Intent(Intent.ACTION_VIEW);
                        intentAction.setData(Uri.parse("market://details?id=" + shareInfo.getPackageName()));
                        intentAction.setPackage("com.android.vending");
                        if (intentAction.resolveActivity(getPackageManager()) != null) {
                            startActivity(intentAction);
                        }
                    } catch (ActivityNotFoundException e1) {
                        // Second fallback that opens a web store link built from this app's own
                        // package name.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MCDetailsActivity.this.getPackageName()));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }

                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(MCDetailsActivity.this, R.string.install_tip, Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    // Any other failure, such as FileProvider rejecting a file path outside its
                    // configured roots, shows a share-failed toast.
                    Toast.makeText(MCDetailsActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after every attempt, whether it succeeded or not: a dialog that is
                    // still showing is dismissed and the activity finishes.
                    if (mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                        finish();
                    }
                }
            }

            @Override
            public void getPageCount(int pageCount) {
                // Passes the dialog's page count straight to its addPoints method.
                mShareDialog.addPoints(pageCount);
            }
        });

        mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a swipe-up share, installing a fresh adapter recreates every page, and the
                // pager then returns to the swiped position.
                if (swipeUped) {
                    mDetailAdapter = new DetailAdapter();
                    viewPager.setAdapter(mDetailAdapter);
                    viewPager.setCurrentItem(mPosition);
                }
            }
        });

        // Shows the dialog only if it is not already on screen.
        if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }

        // Attached after show(); the dialog's back action dismisses it, which also triggers the
        // dismiss listener above.
        mShareDialog.setShareDialogListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void back() {
                if (mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns an empty string for empty input and otherwise capitalizes only the first character,
     * so "twitter" becomes "Twitter" while "TWITTER" and "Bing" come back unchanged.
     */
    private String toUpperCaseFirstOne(String str) {
        if (Utils.isEmpty(str)) {
            return "";
        }
        if (Character.isUpperCase(str.charAt(0)))
            return str;
        else
            return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
