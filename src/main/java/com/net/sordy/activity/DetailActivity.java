/*
 * Fills a detail screen once, in onCreate, from the GoodsInfo extra: the price line depends on
 * whether a day price exists, and the image view shows the first stored image through a
 * disk-cached BitmapUtils. Tapping that image forwards the same GoodsInfo under the same key to
 * ViewPagerActivity, so both screens read one extra.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.NumberUtils;

import net.ralvevel.jdtshop.R;

/**
 * 商品详情：显示传入的商品（goodsinfo_to_detail），点击图片进入大图浏览
 */
public class DetailActivity extends Activity {

	private GoodsInfo mGoodsInfo;
	public BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Configured before any display call; the cache folder sits under external storage, and
		// RGB_565 stores two bytes per pixel instead of four.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		// Callers must supply this extra, because its fields are read below without a null check.
		mGoodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo_to_detail");
		((TextView) findViewById(R.id.tv_goods_name)).setText(mGoodsInfo.getGoodsName());
		if (mGoodsInfo.getGoodsdayprice() == null) {
			// 订单中的商城商品没有日租价和押金，显示其售价
			((TextView) findViewById(R.id.tv_goods_price)).setText(NumberUtils.formatPrice(mGoodsInfo.getGoodsPrice()));
			findViewById(R.id.tv_yj).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_goods_price)).setText("￥" + mGoodsInfo.getGoodsdayprice() + "/天");
			((TextView) findViewById(R.id.tv_yj)).setText("押：￥" + mGoodsInfo.getGoodsdeposit());
		}
		// A null place becomes empty, and a distance, when present, goes in front with four
		// spaces. For example, distance "1.2km" and place "North" give "1.2km    North".
		String place = mGoodsInfo.getGoodsplace() == null ? "" : mGoodsInfo.getGoodsplace();
		if (mGoodsInfo.getDistance() != null) {
			place = mGoodsInfo.getDistance() + "    " + place;
		}
		((TextView) findViewById(R.id.tv_place)).setText(place);
		((TextView) findViewById(R.id.tv_detail)).setText(mGoodsInfo.getGoodsdes() == null ? "" : mGoodsInfo.getGoodsdes());
		ImageView imgGoods = (ImageView) findViewById(R.id.img_goods);
		if (mGoodsInfo.getGoodsImg() != null) {
			// The image field holds paths joined by "|", which is escaped because split takes a
			// regex. Only the first path is appended to the host, so "/a.jpg|/b.jpg" loads
			// "/a.jpg". A value with no "|" is used whole.
			bitmapUtils.display(imgGoods, "http://www.store.example" + mGoodsInfo.getGoodsImg().split("\\|")[0]);
		}
		imgGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 大图浏览全部图片
				Intent intent = new Intent(DetailActivity.this, ViewPagerActivity.class);
				intent.putExtra("goodsinfo_to_detail", mGoodsInfo);
				startActivity(intent);
			}
		});
	}
}
