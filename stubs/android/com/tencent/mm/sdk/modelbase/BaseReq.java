/*
 * Stand-in for the WeChat SDK's BaseReq, written from this app's calls; not the real library.
 */
package com.tencent.mm.sdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {

	public abstract int getType();
}
