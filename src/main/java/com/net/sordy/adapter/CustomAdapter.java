/*
 * Lists goods grouped by order: adjacent items with the same order id form one group, and only the
 * first row of each group shows the header block with the order number and delivery state. Every
 * row shows its content text, price times count and image, loaded through the same BitmapUtils
 * setup as the other adapters. getView reads items through getItem, and needTitle compares each
 * item with the one before it. Items of one order form a single group only when they sit next to
 * each other in mData.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.BitmapHelp;

import java.util.List;

import net.ralvevel.jdtshop.R;

public class CustomAdapter extends BaseAdapter {
	private Context mContext;
	public  BitmapUtils bitmapUtils;
	private List<GoodsInfo> mData;
	private LayoutInflater mLayoutInflater;


	public CustomAdapter(Context pContext, List<GoodsInfo> pData) {
		mContext = pContext;
		mData = pData;
		mLayoutInflater = LayoutInflater.from(mContext);
		bitmapUtils = BitmapHelp.getBitmapUtils(pContext.getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);//加载中显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);//加载失败显示的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//图片的质量(bytes/pix)
		bitmapUtils.configDiskCacheEnabled(true);//启用磁盘缓存

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled row is offered; the ViewHolder tag then holds the
			// looked-up child views.
			convertView = mLayoutInflater.inflate(R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.txtstate = (TextView) convertView.findViewById(R.id.tstate);
			viewHolder.txtprice = (TextView) convertView.findViewById(R.id.txtprice);
			viewHolder.lid=(LinearLayout) convertView.findViewById(R.id.lid);
			viewHolder.contentIcon = (ImageView) convertView.findViewById(R.id.content_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		GoodsInfo itemEntity = (GoodsInfo) getItem(position);
		viewHolder.content.setText(itemEntity.getContent());
		// A price of 12.5 and a count of 2 show as "12.5X2".
		viewHolder.txtprice.setText(itemEntity.getPrice() + "X" + itemEntity.getCount());
		bitmapUtils.display(viewHolder.contentIcon, "http://www.shop.example"+itemEntity.getGoodsImg());

		// 通过needTitle方法判断是否需要将其对应的分类头显示出来，是则显示，否则隐藏。
		if (needTitle(position)) {
			// The header shows the order number, while needTitle groups by order id.
			viewHolder.title.setText(itemEntity.getOrderno());
			viewHolder.title.setVisibility(View.VISIBLE);
			
			viewHolder.lid.setVisibility(View.VISIBLE);
			
			// Delivery states 0, 1 and 2 each map to a label; other values write no text here.
			if(itemEntity.getDstate()==0)
				viewHolder.txtstate.setText("未发货");
			else if(itemEntity.getDstate()==1)
				viewHolder.txtstate.setText("配货中");
			
			if(itemEntity.getDstate()==2)
				viewHolder.txtstate.setText("已送到");
			
		} else {
			// Rows that continue a group hide the whole header block.
			viewHolder.lid.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing, which needTitle relies on.
		return mData != null && position < getCount() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	private class ViewHolder {

		TextView title, content,txtstate,txtprice;
		ImageView contentIcon;
		LinearLayout lid;

	}

	// 判断是否需要将其对应的分类头显示出来
	private boolean needTitle(int position) {  

		// The first row always starts a group, and there is no earlier item to compare with.
		if (position == 0) {
			return true;
		}

		// 给出的position无有效的对应的数据项
		if (position < 0) { 
			return false;
		}

		// 获取当前position所对应的对象
		GoodsInfo currentEntity = (GoodsInfo) getItem(position);  
		// 获取前一个position所对应的对象
		GoodsInfo previousEntity = (GoodsInfo) getItem(position - 1);
		
		// Either item missing means no valid pair to compare, so no header.
		if (null == currentEntity || previousEntity == null) {
			return false;
		}
		
		// With order ids 5, 5, 7, positions 0 and 2 get headers and position 1 does not.
		int currentTitle = currentEntity.getOrderid();
		int previousTitle = previousEntity.getOrderid();
		
		if (currentTitle==previousTitle) { // 当前项的订单id与前一项的相等，则无需显示分类头
			return false;                            
		}
		
		
		return true;
	}

}
