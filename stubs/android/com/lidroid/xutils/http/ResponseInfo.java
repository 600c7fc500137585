/*
 * Stand-in for xUtils 2 ResponseInfo, written from this app's calls; not the real library.
 */
package com.lidroid.xutils.http;

/**
 * A successful answer; the app reads only the body in {@link #result}.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
