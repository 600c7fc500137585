/*
 * Stand-in for xUtils 2 BitmapUtils, written from this app's calls; not the real library.
 * It really loads images (http/https URL or local file path); it keeps no cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * display(view, uri) shows the loading image at once, decodes the image on a background thread
 * and sets it on the main thread; on any error the load-failed image is shown instead. When a
 * view is given a new uri before an older load ends, the older result is dropped.
 */
public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "BitmapUtils loader");
					t.setDaemon(true);
					return t;
				}
			});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int loadingImage;
	private int loadFailedImage;

	/** The cache path is accepted and not used: this stand-in keeps no cache. */
	public BitmapUtils(Context context, String diskCachePath) {
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	/** Accepted and not used: this stand-in keeps no cache. */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	public void display(final ImageView view, final String uri) {
		final int failedImage = loadFailedImage;
		final Bitmap.Config config = bitmapConfig;
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		synchronized (pending) {
			pending.put(view, uri);
		}
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (pending.get(view) != uri) {
								return;
							}
							pending.remove(view);
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (failedImage != 0) {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri, Bitmap.Config config) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				try {
					if (conn.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			if (!new File(uri).isFile()) {
				return null;
			}
			return BitmapFactory.decodeFile(uri, options);
		} catch (Exception e) {
			return null;
		}
	}
}
