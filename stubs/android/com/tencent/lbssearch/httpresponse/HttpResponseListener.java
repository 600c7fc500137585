/*
 * Stand-in for Tencent LBS search's HttpResponseListener, written from this app's calls; not the
 * real library.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

	void onSuccess(int statusCode, Header[] headers, BaseObject object);

	void onFailure(int statusCode, Header[] headers, String message, Throwable error);
}
