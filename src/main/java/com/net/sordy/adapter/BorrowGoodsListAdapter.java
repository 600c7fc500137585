/*
 * Fills a ListView with borrowed-goods rows for a host fragment, one GoodsInfo per row, taken from
 * the list passed to the constructor. getView inflates item_category_borrow_list only when no
 * recycled row is offered and caches its child views in a ViewHolder tag. It then writes the
 * title, deposit, order number, day price and remote image for the item at that position. The
 * contact, confirm and delete controls cast the host to MyBorrowedListFragment and hand it that
 * row's GoodsInfo. The list is kept by reference, so the host changes it and then calls
 * notifyDataSetChanged to redraw.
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
import com.net.sordy.fragment.MyBorrowedListFragment;
import com.net.sordy.utils.BitmapHelp;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

public class BorrowGoodsListAdapter extends BaseAdapter {
	private Fragment mFragment;
	public BitmapUtils bitmapUtils;
	private ArrayList<GoodsInfo> goodsList;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Child views looked up once per inflated row and stored with setTag, so a recycled row skips
	 * the findViewById calls.
	 */
	class ViewHolder {
		ImageView imgIcon,imgVip,imgdel;
		TextView tvTitle,tvPrice,tvPercent,tvNum,txtorder;
		Button btnlx,btnqr;
	}
	
	public BorrowGoodsListAdapter(Fragment pFragment, ArrayList<GoodsInfo> goodsList) {
		mFragment = pFragment;
		this.goodsList = goodsList;
		mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
		
		// The image loader is built from the application context with a cache folder under
		// external storage, and its placeholder, bitmap format and disk cache are set before any
		// row is drawn.
		bitmapUtils = BitmapHelp.getBitmapUtils(pFragment.getActivity().getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);//加载中显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);//加载失败显示的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//图片的质量(bytes/pix)
		bitmapUtils.configDiskCacheEnabled(true);//启用磁盘缓存
		
	}
 	 

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is read from goodsList directly and never
		// through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// ListView passes back an old row when it can, and only a null convertView gets a new
		// inflate.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.item_category_borrow_list, null);
			mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
			holder = new ViewHolder();

			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.imgVip=(ImageView) convertView.findViewById(R.id.img_icon_vip);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.txtorder = (TextView) convertView.findViewById(R.id.textView17);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.btnlx = (Button) convertView.findViewById(R.id.button);
			holder.btnqr = (Button) convertView.findViewById(R.id.button2);
			holder.imgdel = (ImageView) convertView.findViewById(R.id.imageView6);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// Captured as final so each click listener below works on this position's item even after
		// the row is recycled.
		final GoodsInfo  goodsInfo = goodsList.get(position);
		
		// Listeners are set again on every call, which replaces the ones from the row's previous
		// item; any exception from the cast or the callback is caught and dropped, so such a click
		// does nothing.
		holder.btnlx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
				((MyBorrowedListFragment)mFragment).lxmaijia(goodsInfo);
				}
				catch(Exception s)	{
					
				}
			}
		});
		
		holder.btnqr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					
					((MyBorrowedListFragment) mFragment).confirmReceipt(goodsInfo);
				}
				catch(Exception s)	{
					
				}
			}
		});
		
		holder.imgdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					
					((MyBorrowedListFragment) mFragment).delte(goodsInfo);
				}
				catch(Exception s)	{
					
				}
				
			}
		});
		
		
		
		holder.tvTitle.setText(goodsInfo.getGoodsName());
		// A deposit of 200 shows as "押：￥200"; the order line puts the fixed text "000000" in front
		// of the order number.
		holder.tvPrice.setText("押：￥"+goodsInfo.getGoodsdeposit());
		holder.txtorder.setText("订单号:000000"+goodsInfo.getOrderno());
		holder.tvNum.setText("￥"+goodsInfo.getGoodsdayprice());
		bitmapUtils.display(holder.imgIcon, "http://www.shop.example"+goodsInfo.getGoodsImg());
		
		// INVISIBLE rather than GONE keeps the badge's space, so rows with and without it keep the
		// same layout.
		if(goodsInfo.getIsPhone()==1){
			holder.imgVip.setVisibility(View.VISIBLE);
		}
		else{
			holder.imgVip.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
