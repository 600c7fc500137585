/*
 * Fills item_category_list rows from a list of GoodsInfo with name, deposit, daily rent, category
 * and place, and a picture. The constructor sets up one BitmapUtils loader with a disk cache in a
 * folder on external storage and a placeholder shown while loading and on failure. getView reuses
 * recycled rows through a ViewHolder kept in each row's tag, then asks the loader for the image at
 * the item's goodsImg path prefixed with a fixed host.
 */
package com.net.sordy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.BitmapHelp;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

/**
 * 我的商品列表适配器：图片、名称、日租金、押金、地点与分类
 */
public class GoodsListAdapter extends BaseAdapter {
	private ArrayList<GoodsInfo> goodsList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Public, so code outside the adapter can reach the same configured loader.
	 */
	public BitmapUtils bitmapUtils;

	class ViewHolder {
		ImageView imgIcon;
		TextView tvTitle, tvPrice, tvPercent, tvNum;
	}

	public GoodsListAdapter(Context pContext, ArrayList<GoodsInfo> goodsList) {
		this.goodsList = goodsList;
		mLayoutInflater = LayoutInflater.from(pContext);
		bitmapUtils = BitmapHelp.getBitmapUtils(pContext.getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory of each
		// decoded picture but drops alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_category_list, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsInfo goodsInfo = goodsList.get(position);
		holder.tvTitle.setText(goodsInfo.getGoodsName());
		// Deposit and day rent are printed exactly as set, e.g. deposit "200" shows 押：￥200 and day
		// rent "15" shows ￥15/天.
		holder.tvPrice.setText("押：￥" + goodsInfo.getGoodsdeposit());
		holder.tvNum.setText("￥" + goodsInfo.getGoodsdayprice() + "/天");
		// With no category name only the place is shown. Otherwise the two are joined by two
		// spaces, e.g. "Tools" and "Beijing" give "Tools  Beijing". A null place prints as the
		// text null.
		holder.tvPercent.setText(goodsInfo.getCatename() == null ? goodsInfo.getGoodsplace()
				: goodsInfo.getCatename() + "  " + goodsInfo.getGoodsplace());
		bitmapUtils.display(holder.imgIcon, "http://www.shop.example" + goodsInfo.getGoodsImg());
		return convertView;
	}
}
