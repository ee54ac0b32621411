/* Stand-in for the Baidu location SDK's LocationClient: start() and requestLocation(), until stop(), take the device's last known fix from any location provider, look up its address with Geocoder and hand it to the registered listeners as a BDLocation; without a fix nothing is handed on. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	// 选项只调节厂商自己的定位服务，这里没有可调的
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/**
	 * Answers at once on the caller's thread from a last known location, unlike the Baidu SDK,
	 * which locates by itself and calls listeners later.
	 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location fix = null;
		for (String provider : locationManager.getAllProviders()) {
			fix = locationManager.getLastKnownLocation(provider);
			if (fix != null) {
				break;
			}
		}
		if (fix == null) {
			return;
		}
		Address address = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BDLocation location = address == null ? new BDLocation(null, null, null)
				: new BDLocation(address.getLocality(), address.getSubLocality(), address.getThoroughfare());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
