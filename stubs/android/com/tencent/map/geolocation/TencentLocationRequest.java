/*
 * Stand-in for the Tencent location SDK's TencentLocationRequest, written from this app's calls;
 * not the real library. Its settings are kept and do not change the fix delivered.
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

	private int requestLevel;
	private boolean allowCache;

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
		return this;
	}

	@Override
	public String toString() {
		return "TencentLocationRequest{requestLevel=" + requestLevel + ", allowCache=" + allowCache
				+ "}";
	}
}
