/*
 * Stand-in for Tencent LBS search's Location, written from this app's calls; not the real library.
 */
package com.tencent.lbssearch.object;

/** A point: latitude and longitude in degrees. */
public class Location {

	public float lat;
	public float lng;

	public Location(float lat, float lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
