/*
 * Keeps one lazily created BitmapUtils for the whole process. Synchronization stops concurrent
 * first calls from creating two, and diskCachePath is ignored after the first call.
 */
package com.net.sordy.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * 第一次调用时用给出的缓存路径创建，之后返回同一个
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context appContext, String diskCachePath) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, diskCachePath);
		}
		return bitmapUtils;
	}
}
