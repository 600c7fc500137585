/*
 * Shows a goods item's images in a swipeable pager of zoomable pages with a position counter.
 * onCreate reads the GoodsInfo extra, splits its image string on '|' into imgPaths and shows the
 * total. It configures the shared bitmapUtils before attaching SamplePagerAdapter, which creates
 * one PhotoView per path and loads it through that instance. Page changes update the 1-based
 * current-index label.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.HackyViewPager;

import net.ralvevel.jdtshop.R;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {
    private ViewPager mViewPager;
    private GoodsInfo mGoodsInfo;
    public String[] imgPaths;
    private TextView mTvCount;
    public BitmapUtils bitmapUtils;
    private TextView mtv_all;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        TextView btn_back = (TextView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Images are cached under sordygouwu on external storage, and load_logo is shown both
        // while loading and on failure; RGB_565 uses 2 bytes per pixel instead of 4.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        mGoodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo_to_detail");
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mtv_all = (TextView) this.findViewById(R.id.tv_all);
        try {
            // The pipe is escaped because split takes a regex; for example, two paths joined by
            // '|' give length 2 and the label "/2". A missing extra or image string is only
            // logged, which leaves imgPaths unset.
            imgPaths = mGoodsInfo.getGoodsImg().split("\\|");
            mtv_all.setText("/" + imgPaths.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Converts the 0-based page index for display, so page 0 shows 1.
                mTvCount.setText("" + (i + 1));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count comes straight from the imgPaths array set in onCreate.
            return imgPaths.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Each stored path is appended to a fixed host prefix to form the URL, and bitmapUtils
            // loads it into the view asynchronously.
            bitmapUtils.display(photoView, "http://www.store.example" + imgPaths[position]);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the PhotoViews themselves, so removal here and the identity check in
            // isViewFromObject both use the object returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
