/*
 * Stand-in for Tencent LBS search's Geo2AddressResultObject, written from this app's calls; not
 * the real library. Only the fields the app reads.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class Geo2AddressResultObject extends BaseObject {

	public ReverseAddressResult result = new ReverseAddressResult();

	public static class ReverseAddressResult {

		public AddressComponent address_component = new AddressComponent();
		public List<Poi> pois = new ArrayList<Poi>();

		public static class AddressComponent {
			public String city;
			public String street;
			public String street_number;
		}

		public static class Poi {
			public String title;
		}
	}
}
