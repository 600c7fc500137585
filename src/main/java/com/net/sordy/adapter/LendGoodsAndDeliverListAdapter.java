/*
 * Fills a ListView with lent-out goods rows for a host fragment, one GoodsInfo per row. It uses
 * the same pattern as the borrow adapter, with a different layout and two extra fields for days
 * used and amount used. getView inflates item_category_lend_deliver_list only when no recycled row
 * is offered and caches child views in a ViewHolder tag. It then binds the item at that position.
 * The two buttons and the delete icon cast the host to MyLendOutListFragment and pass it that
 * row's GoodsInfo. The list is held by reference, so the host must call notifyDataSetChanged after
 * changing it.
 */
package com.net.sordy.adapter;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.fragment.MyLendOutListFragment;
import com.net.sordy.utils.BitmapHelp;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

public class LendGoodsAndDeliverListAdapter extends BaseAdapter {

	private Fragment mFragment;
	private ArrayList<GoodsInfo> goodsList;
	private LayoutInflater mLayoutInflater;

	/**
	 * Public, so other code can reach the same configured loader for its own image calls.
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * Caches the row's child views, including the days and amount fields, so recycled rows avoid
	 * new lookups.
	 */
	class ViewHolder {
		ImageView imgIcon, imgVip, imgdel;
		TextView tvTitle, tvPrice, tvPercent, tvNum, txtorder, txtusedays,
				txtuseamount;
		Button btnlx, btnqr;
	}

	public LendGoodsAndDeliverListAdapter(Fragment pFragment,
			ArrayList<GoodsInfo> goodsList) {

		mFragment = pFragment;

		this.goodsList = goodsList;

		mLayoutInflater = LayoutInflater.from(mFragment.getActivity());

		// Loader built from the application context with a cache folder under external storage;
		// the settings below apply to every display call made through it.
		bitmapUtils = BitmapHelp.getBitmapUtils(pFragment.getActivity()
				.getApplicationContext(), Environment
				.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);// 加载中显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);// 加载失败显示的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 图片的质量(bytes/pix)
		bitmapUtils.configDiskCacheEnabled(true);// 启用磁盘缓存

	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so row data comes from goodsList and not from getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a null convertView is inflated; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(
					R.layout.item_category_lend_deliver_list, null);
			mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
			holder = new ViewHolder();

			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.imgVip = (ImageView) convertView
					.findViewById(R.id.img_icon_vip);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.txtorder = (TextView) convertView
					.findViewById(R.id.textView17);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvPercent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.btnlx = (Button) convertView.findViewById(R.id.button);
			holder.btnqr = (Button) convertView.findViewById(R.id.button2);
			holder.imgdel = (ImageView) convertView
					.findViewById(R.id.imageView6);
			holder.txtusedays = (TextView) convertView
					.findViewById(R.id.textView19);
			holder.txtuseamount = (TextView) convertView
					.findViewById(R.id.textView21);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click handlers bind this position's item; listeners are replaced on each
		// call because rows are reused.
		final GoodsInfo goodsInfo = goodsList.get(position);

		// The buttons call back into the host MyLendOutListFragment.
		holder.btnlx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A failed cast of the host or any error in the callback is caught and dropped, so
				// the click has no effect.
				try {
					((MyLendOutListFragment) mFragment).confirmReceipt(goodsInfo);
				} catch (Exception s) {

				}
			}
		});

		holder.btnqr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					((MyLendOutListFragment) mFragment).confirmReceipt(goodsInfo);
				} catch (Exception s) {

				}
			}
		});

		holder.imgdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delete passes the same row item to the host, which decides what removal means.
				try {

					((MyLendOutListFragment) mFragment).delte(goodsInfo);
				} catch (Exception s) {

				}

			}
		});

		holder.tvTitle.setText(goodsInfo.getGoodsName());
		// A deposit of 200 shows as "押：￥200", and a day price of 15 shows as "￥15".
		holder.tvPrice.setText("押：￥" + goodsInfo.getGoodsdeposit());
		holder.txtorder.setText("订单号:000000" + goodsInfo.getOrderno());
		holder.tvNum.setText("￥" + goodsInfo.getGoodsdayprice());
		// A use amount of 45 shows as "￥45", and 3 days used shows as "3天".
		holder.txtuseamount.setText("￥" + goodsInfo.getUseamount());
		holder.txtusedays.setText(goodsInfo.getUsedays() + "天");
		bitmapUtils.display(holder.imgIcon,
				"http://www.shop.example" + goodsInfo.getGoodsImg());

		// INVISIBLE keeps the badge's space, so every row keeps the same layout whether or not it
		// is shown.
		if (goodsInfo.getIsPhone() == 1) {
			holder.imgVip.setVisibility(View.VISIBLE);
		} else {
			holder.imgVip.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
