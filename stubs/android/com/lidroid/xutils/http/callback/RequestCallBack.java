/*
 * Stand-in for xUtils 2 RequestCallBack, written from this app's calls; not the real library.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * What HttpUtils.send reports to: onStart on the caller's thread, then onSuccess or onFailure
 * on the main thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
