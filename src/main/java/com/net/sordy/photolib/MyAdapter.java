/*
 * Binds image path strings to grid cells that show a picture and a selection marker, keeping the
 * selection in the hosting MainPhActivity's selectedfiles list. convert resets each cell, loads
 * the image or a placeholder, and then reapplies the selection state. Clicks toggle the path in
 * that list and report the change through modifyfiles.
 */
package com.net.sordy.photolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.utils.BitmapHelp;

import java.util.LinkedList;
import java.util.List;

import net.ralvevel.jdtshop.R;

public class MyAdapter extends CommonAdapter<String>
{
	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
					 String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		// The field is static, so each new adapter replaces the cache instance shared by all
		// adapters; the cache directory is the "lj" folder on external storage.
		bitmapUtils = BitmapHelp.getBitmapUtils(context
				.getApplicationContext(), Environment
				.getExternalStorageDirectory()
				+ "/lj/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// 设置默认不选择
		helper.setImageResource(R.id.id_item_image,
				R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// The entry "hukewjs.jpg" stands for the camera action, not a file, so it gets the upload
		// icon and no select marker.
		if (item.equals("hukewjs.jpg")) {
			((ImageView) helper.getView(R.id.id_item_image))
					.setImageResource(R.drawable.ic_edit_upload);
		}
		else{
			helper.setImageByUrl(R.id.id_item_image, item);
		}
		// 设置图片
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		if(item.equals("hukewjs.jpg")){
			mSelect.setVisibility(View.GONE);
		}
		else{
			mSelect.setVisibility(View.VISIBLE);
		}
		// Cells are recycled, so a cell reused from a selected path would stay dimmed without this
		// reset.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mSelect.setImageResource(R.drawable.picture_unselected);
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			// 选择，则将图片变暗，反之则反之
			public void onClick(View v)
			{
				// This cast requires the adapter's context to be a MainPhActivity; any other
				// context throws ClassCastException on click.
				if (item.equals("hukewjs.jpg")) {
					((MainPhActivity) mContext).takePhoto();
				} else {
					// 已经选择过该图片
					if (((MainPhActivity) mContext).selectedfiles.contains(item)) {
						((MainPhActivity) mContext).selectedfiles.remove(item);
						mSelect.setImageResource(R.drawable.picture_unselected);
						mImageView.setColorFilter(null);
						((MainPhActivity) mContext).modifyfiles(false, item);
					} else
					// 未选择该图片
					{
						((MainPhActivity) mContext).selectedfiles.add(item);
						mSelect.setImageResource(R.drawable.pictures_selected);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
						((MainPhActivity) mContext).modifyfiles(true, item);
					}
				}
			}
		});
		// 设置选中状态
		if (((MainPhActivity) mContext).selectedfiles.contains(item))
		{
			// This runs after the resets, so an already selected path gets its checked marker and
			// dark overlay back when its cell is rebound.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

	public static BitmapUtils bitmapUtils;
	public static List<String> mSelectedImage = new LinkedList<String>();
}
