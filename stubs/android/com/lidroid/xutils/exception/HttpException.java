/*
 * Stand-in for xUtils 2 HttpException, written from this app's calls; not the real library.
 */
package com.lidroid.xutils.exception;

/**
 * The failure handed to RequestCallBack.onFailure: a network error or a non-2xx status.
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = 0;
	}

	/** The HTTP status, or 0 when no answer came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
