/*
 * Stand-in for the Tencent location SDK's TencentLocationListener, written from this app's calls;
 * not the real library.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
