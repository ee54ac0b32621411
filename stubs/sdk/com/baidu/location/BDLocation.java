/* Stand-in for the Baidu location SDK's BDLocation: the address parts LocationClient found for a fix. */
package com.baidu.location;

/**
 * Keeps no coordinates, unlike Baidu's BDLocation.
 */
public class BDLocation {
	private final String city;
	private final String district;
	private final String street;

	BDLocation(String city, String district, String street) {
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
