/*
 * Fills a ListView with lend orders for a host fragment, one GoodsInfo per row, with order id,
 * quantity, price, image and an order status. getView inflates item_category_lend_list only when
 * no recycled row is offered and caches child views in a ViewHolder tag. The status code drives
 * two things: the text on btn_login and where a tap on it goes. A tap goes to gotopay for code "1"
 * and to showOrderDetails for anything else. The confirm button and delete icon cast the host to
 * MyLendListFragment and pass it the row's GoodsInfo. The list is held by reference, so the host
 * calls notifyDataSetChanged after changing it.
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
import com.net.sordy.fragment.MyLendListFragment;
import com.net.sordy.utils.BitmapHelp;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

public class LendGoodsListAdapter extends BaseAdapter {
	private Fragment mFragment;
	public BitmapUtils bitmapUtils;
	private ArrayList<GoodsInfo> goodsList;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Holds the row's child views, including the state text and the action button, so recycled
	 * rows avoid new lookups.
	 */
	class ViewHolder {
		ImageView imgIcon,imgVip,imgdel;
		TextView tvTitle,tvPrice,tvPercent,tvNum,txtorder,tv_state;
		Button btnlx,btnqr,btn_login;
	}
	
	public LendGoodsListAdapter(Fragment pFragment, ArrayList<GoodsInfo> goodsList) {
		mFragment = pFragment;
		this.goodsList = goodsList;
		mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
		
		// Image loader on the application context with a cache folder under external storage,
		// configured once per adapter.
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
		// Always null, so every row is bound from goodsList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only a null convertView is inflated; a recycled row reuses the holder from its tag.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.item_category_lend_list, null);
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
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
			holder.imgdel = (ImageView) convertView.findViewById(R.id.imageView6);
			holder.btn_login=(Button) convertView.findViewById(R.id.btn_login);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// Final so each listener below acts on this position's item; listeners are set again on
		// each call because rows are reused.
		final GoodsInfo  goodsInfo = goodsList.get(position);
		
		holder.btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any exception, including a failed cast of the host, is caught and dropped, so
				// the tap does nothing.
				try{
					// Code "1" pays through gotopay and any other code calls showOrderDetails. This
					// matches the "立即支付" label set below for code "1".
					if(!goodsInfo.getStatus_code().equals("1"))
					{
						((MyLendListFragment)mFragment).showOrderDetails(goodsInfo);
					}
					else{
						((MyLendListFragment)mFragment).gotopay(goodsInfo);
					}
				
				}
				catch(Exception s)	{
					
				}
			}
		});
		
		// This button and the delete icon call the host MyLendListFragment.
		holder.btnqr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Errors from the cast or callback are swallowed here as well.
				try{
					
					((MyLendListFragment) mFragment).confirmReceipt(goodsInfo);
				}
				catch(Exception s)	{
					
				}
			}
		});
		
		holder.imgdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					
					((MyLendListFragment) mFragment).delte(goodsInfo);
				}
				catch(Exception s)	{
					
				}
				
			}
		});
		// Codes "1" to "4" each set the state text from the order status; for any other code
		// neither text is written, so a reused row keeps what it showed before.
		if(goodsInfo.getStatus_code().equals("1")){
			holder.tv_state.setText(goodsInfo.getOrder_status());
			// Code "1" gets the pay label and codes "2" to "4" get the details label, matching the
			// routing in the tap handler above.
			holder.btn_login.setText("立即支付");
		}
		if(goodsInfo.getStatus_code().equals("2")){
			holder.tv_state.setText(goodsInfo.getOrder_status());
			holder.btn_login.setText("查看详情");
		}
		if(goodsInfo.getStatus_code().equals("3")){
			holder.tv_state.setText(goodsInfo.getOrder_status());
			holder.btn_login.setText("查看详情");
		}
		if(goodsInfo.getStatus_code().equals("4")){
			holder.tv_state.setText(goodsInfo.getOrder_status());
			holder.btn_login.setText("查看详情");
		}
		
		holder.tvTitle.setText(goodsInfo.getGoodsName());
		// A quantity of 2 shows as "x2".
		holder.tvNum.setText("x" + goodsInfo.getGoods_number());
		// Uses the order id field, not the order number that the borrow and lend-out adapters
		// show.
		holder.txtorder.setText("订单编号:"+goodsInfo.getOrder_id());
		// A price of 99 shows as "￥99".
		holder.tvPercent.setText("￥" + goodsInfo.getPrice());
		// The image path goes to the loader unchanged, without the host prefix the other adapters
		// add.
		bitmapUtils.display(holder.imgIcon, goodsInfo.getGoodsImg());
		
		return convertView;
	}

}
