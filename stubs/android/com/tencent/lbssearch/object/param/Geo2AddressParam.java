/*
 * Stand-in for Tencent LBS search's Geo2AddressParam, written from this app's calls; not the real
 * library.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

/** A reverse geocoding request: the point, and whether nearby places are wanted. */
public class Geo2AddressParam {

	private Location location;
	private boolean getPoi;

	public Geo2AddressParam location(Location location) {
		this.location = location;
		return this;
	}

	public Geo2AddressParam get_poi(boolean getPoi) {
		this.getPoi = getPoi;
		return this;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isGetPoi() {
		return getPoi;
	}
}
