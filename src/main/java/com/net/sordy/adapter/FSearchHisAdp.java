/*
 * Shows a list of locally stored InCart records as search history, one inflated list_search_item
 * row per record with its goodsName in tv_title. The adapter keeps the caller's list by reference,
 * so after that list changes the caller must call notifyDataSetChanged for the rows to follow.
 */
package com.net.sordy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.sordy.bean.InCart;

import java.util.List;

import net.ralvevel.jdtshop.R;

/**
 * Rows of the search history on the search tab: one keyword per row.
 */
public class FSearchHisAdp extends BaseAdapter {
	private List<InCart> mData;
	private LayoutInflater mLayoutInflater;

	public FSearchHisAdp(Context pContext, List<InCart> pData) {
		mData = pData;
		mLayoutInflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever earlier entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers no recycled view. No holder is kept, so
		// tv_title is looked up again on every call, for new and reused rows alike.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_search_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		title.setText(mData.get(position).getGoodsName());
		return convertView;
	}
}
