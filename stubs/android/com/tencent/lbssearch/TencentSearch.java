/*
 * Stand-in for Tencent LBS search's TencentSearch, written from this app's calls; not the real
 * library. Reverse geocoding answers from a small built-in table: the nearest of four city
 * centres gives the city, a street, a street number and one nearby place.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import org.apache.http.Header;

public class TencentSearch {

	/** latitude, longitude, city, street, street number, nearby place */
	private static final Object[][] CITIES = {
			{ 39.9087, 116.3975, "北京市", "东长安街", "1号", "天安门广场" },
			{ 31.2304, 121.4737, "上海市", "人民大道", "200号", "人民广场" },
			{ 23.1291, 113.2644, "广州市", "府前路", "1号", "广州市人民政府" },
			{ 22.5431, 114.0579, "深圳市", "福中三路", "2012号", "深圳市民中心" } };

	public TencentSearch(Context context) {
	}

	/** Answers on the main looper with status 200 and a Geo2AddressResultObject. */
	public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
		Location location = param.getLocation();
		Object[] nearest = CITIES[0];
		double best = Double.MAX_VALUE;
		for (Object[] city : CITIES) {
			double dLat = location.lat - (Double) city[0];
			double dLng = location.lng - (Double) city[1];
			double distance = dLat * dLat + dLng * dLng;
			if (distance < best) {
				best = distance;
				nearest = city;
			}
		}
		final Geo2AddressResultObject answer = new Geo2AddressResultObject();
		answer.result.address_component.city = (String) nearest[2];
		answer.result.address_component.street = (String) nearest[3];
		answer.result.address_component.street_number = (String) nearest[4];
		if (param.isGetPoi()) {
			Geo2AddressResultObject.ReverseAddressResult.Poi poi =
					new Geo2AddressResultObject.ReverseAddressResult.Poi();
			poi.title = (String) nearest[5];
			answer.result.pois.add(poi);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(200, new Header[0], answer);
			}
		});
	}
}
