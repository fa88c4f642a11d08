/*
 * A LinearLayout that inflates a layout holding a ViewPager and pages through images loaded from a
 * list of URLs, reporting a tap with the URL of the tapped page. The view and its adapter share
 * one list object, so setUrls refills that list in place and then notifies the adapter, which
 * rebuilds every shown page. Each page is inflated fresh, its image is loaded by
 * ImageUtils.display, and its click goes to whichever listener is set when the tap happens.
 */
package mobi.syvito.sdk.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.util.ImageUtils;

public class ImagesView extends LinearLayout {
    private Context mContext;
    private ViewPager mViewPager;
    private ImagesAdapter mAdapter;
    /**
     * The same list object the adapter holds, so it must be changed in place and never replaced.
     */
    private List<String> mUrls;
    private ImagesItemClickListener mImagesItemClickListener;

    public interface ImagesItemClickListener {
        void onClick(String url);
    }

    public ImagesView(Context context) {
        super(context);
        init(context);
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mUrls = new ArrayList<String>();
        // Inflating with this view as root attaches the layout's children here, which is why the
        // pager is found inside the returned view.
        View view = View.inflate(mContext, R.layout.mc_lay_images, this);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAdapter = new ImagesAdapter(mUrls);
        mViewPager.setAdapter(mAdapter);
        // Every callback is empty, so page changes have no effect.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnImagesItemClickListener(ImagesItemClickListener imagesItemClickListener) {
        this.mImagesItemClickListener = imagesItemClickListener;
    }

    public void setUrls(List<String> urls) {
        // A null or empty list is ignored, so the images already shown stay; this method cannot
        // clear the pager.
        if (null != urls && urls.size() > 0) {
            mUrls.clear();
            mUrls.addAll(urls);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ImagesAdapter extends PagerAdapter {

        /**
         * Refers to the outer view's list, so setUrls changes show up in getCount without copying.
         */
        private List<String> mUrls;

        public ImagesAdapter(List<String> urls) {
            this.mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Removes the view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages shown are rebuilt on notifyDataSetChanged, so new URLs replace their images
            // and click URLs.
            return POSITION_NONE;
        }

        /**
         * 将view添加到viewpager
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container only after its click handler
            // and image are set.
            View view = View.inflate(mContext, R.layout.mc_images_item, null);
            // Captured per page, so each tap reports the URL of that page even after the list
            // changes.
            final String url = mUrls.get(position);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after the pages exist;
                    // with none set, taps are ignored.
                    if(null != mImagesItemClickListener){
                        mImagesItemClickListener.onClick(url);
                    }
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            ImageUtils.display(imageView, url);
            container.addView(view);
            return view;
        }
    }
}
