/*
 * Stand-in for xUtils 2 HttpRequest, written from this app's calls; not the real library.
 * Only the method enum is used by the app.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
