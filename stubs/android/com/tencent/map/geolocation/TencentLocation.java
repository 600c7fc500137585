/*
 * Stand-in for the Tencent location SDK's TencentLocation, written from this app's calls; not the
 * real library.
 */
package com.tencent.map.geolocation;

/** One position fix. */
public interface TencentLocation {

	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();

	String getCity();

	String getAddress();
}
