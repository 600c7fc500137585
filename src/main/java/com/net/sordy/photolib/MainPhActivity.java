/*
 * An image picker activity. On create it queries the device's media store for images,
 * newest-modified first, and groups them by album, with an all-images group first. It shows one
 * group in a grid whose cell 0 is the TAKE_PHOTO_ITEM marker. The album label opens a dialog to
 * switch groups. The confirm button returns selectedfiles, and a camera result is saved as a JPEG
 * in external storage and returned on its own. Both ways go through returnPaths with result code
 * 9527.
 */
package com.net.sordy.photolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

/**
 * 选择图片：手机里的图片按相册分组显示，第一项拍照；
 * 确定后以 resultCode 9527 返回所选路径（photo_path）。
 */
public class MainPhActivity extends Activity
{
	/**
	 * Key for the bundle extra on the result intent and also for the path list inside that bundle,
	 * so readers look it up at both levels.
	 */
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Put at grid position 0 by showBucket as a marker entry, not as a real image path.
	 */
	public static final String TAKE_PHOTO_ITEM = "hukewjs.jpg";
	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Read by returnPaths on confirm; modifyfiles shows its size.
	 */
	public List<String> selectedfiles = new ArrayList<String>();
	private List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
	private List<String> mImgs = new ArrayList<String>();
	private GridView mGirdView;
	private MyAdapter mAdapter;
	private TextView mChooseDir, mImageCount, txtyxz;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ph_main);
		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		txtyxz = (TextView) findViewById(R.id.txtyxz);
		findViewById(R.id.btnqx).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.btnqd).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnPaths(selectedfiles);
			}
		});
		mChooseDir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseBucket();
			}
		});
		getImages();
		// getImages adds the all-images group before it queries, so index 0 exists even when the
		// query returns null.
		showBucket(mBuckets.get(0));
		// Sets the selected-count label from the list, which starts empty.
		modifyfiles(false, null);
	}

	/**
	 * 查询手机里的图片，第一组为所有图片
	 */
	private void getImages()
	{
		ImageBucket all = new ImageBucket();
		all.bucketName = "所有图片";
		all.imageList = new ArrayList<ImageItem>();
		mBuckets.add(all);
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null)
		{
			return;
		}
		// Each row goes both into its album's group and into the all-images group. For example,
		// rows in the albums Camera, Download, Camera give the groups all(3), Camera(2) and
		// Download(1).
		while (cursor.moveToNext())
		{
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			item.thumbnailPath = item.imagePath;
			String name = cursor.getString(2);
			ImageBucket bucket = null;
			// A linear scan by name that skips the all group by identity, so an album with the
			// same name as that group still gets its own group. A new group is made only when no
			// match exists, so each name gets exactly one group.
			for (ImageBucket b : mBuckets)
			{
				if (b != all && b.bucketName.equals(name))
				{
					bucket = b;
				}
			}
			if (bucket == null)
			{
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				mBuckets.add(bucket);
			}
			bucket.imageList.add(item);
			bucket.count++;
			all.imageList.add(item);
			all.count++;
		}
		cursor.close();
	}

	private void showBucket(ImageBucket bucket)
	{
		// The list and the adapter are rebuilt on every switch. Grid position i > 0 is the group's
		// image i - 1.
		mImgs.clear();
		mImgs.add(TAKE_PHOTO_ITEM);
		for (ImageItem item : bucket.imageList)
		{
			mImgs.add(item.imagePath);
		}
		mAdapter = new MyAdapter(this, mImgs, R.layout.grid_item,
				bucket.bucketName);
		mGirdView.setAdapter(mAdapter);
		mChooseDir.setText(bucket.bucketName);
		mImageCount.setText(bucket.count + "张");
	}

	private void chooseBucket()
	{
		String[] names = new String[mBuckets.size()];
		for (int i = 0; i < names.length; i++)
		{
			// Labels read "name(count)". The dialog's which index is the same as the index in
			// mBuckets.
			names[i] = mBuckets.get(i).bucketName + "(" + mBuckets.get(i).count
					+ ")";
		}
		new AlertDialog.Builder(this).setTitle("选择相册")
				.setItems(names, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showBucket(mBuckets.get(which));
					}
				}).show();
	}

	public void takePhoto()
	{
		// The capture intent sets no output file, so the camera result carries its image as the
		// "data" bitmap extra that onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * 选择或取消一张图片后刷新已选数量
	 */
	public void modifyfiles(boolean add, String path)
	{
		txtyxz.setText("已选择" + selectedfiles.size() + "张");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request with RESULT_OK and an extras bundle is handled. A cancelled
		// capture leaves the picker open and unchanged.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null)
		{
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The file is named by the current milliseconds at the external storage root, like
			// <root>/<millis>.jpg.
			String filepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ System.currentTimeMillis() + ".jpg";
			try
			{
				FileOutputStream fos = new FileOutputStream(new File(filepath));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				// If writing fails, the activity stays open and returns no result.
				return;
			}
			List<String> taken = new ArrayList<String>();
			taken.add(filepath);
			returnPaths(taken);
		}
	}

	private void returnPaths(List<String> paths)
	{
		Bundle bundle = new Bundle();
		// Copying into an ArrayList makes the value Serializable for the bundle.
		bundle.putSerializable(KEY_PHOTO_PATH, new ArrayList<String>(paths));
		Intent intent = new Intent();
		intent.putExtra(KEY_PHOTO_PATH, bundle);
		// The custom code 9527 is used instead of RESULT_OK. finish() delivers it to the caller.
		setResult(9527, intent);
		finish();
	}
}
