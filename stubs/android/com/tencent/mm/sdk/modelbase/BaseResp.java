/*
 * Stand-in for the WeChat SDK's BaseResp, written from this app's calls; not the real library.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode 0 is success. */
public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
