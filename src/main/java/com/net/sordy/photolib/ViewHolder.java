/*
 * Caches the child views of one inflated list row. When no recycled view is passed, get inflates a
 * new row and tags it with a new holder; otherwise it returns the holder stored on the recycled
 * view's tag. getView finds a child id once and then serves it from a SparseArray, and the setters
 * chain on getView.
 */
package com.net.sordy.photolib;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 列表项的控件缓存，随 convertView 复用。
 */
public class ViewHolder
{
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position)
	{
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how get finds this holder again when the row is recycled.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position)
	{
		if (convertView == null)
		{
			return new ViewHolder(context, parent, layoutId, position);
		}
		// Assumes the recycled view was made here with the same layout, since layoutId is not
		// checked on reuse.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView()
	{
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// This cast is unchecked, so asking for the wrong view type throws ClassCastException at
		// the caller.
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地路径的图片（MyAdapter 配置的 BitmapUtils）
	 */
	public ViewHolder setImageByUrl(int viewId, String url)
	{
		ImageView view = getView(viewId);
		MyAdapter.bitmapUtils.display(view, url);
		return this;
	}
}
