/* Stand-in for the Baidu location SDK's BDLocationListener: LocationClient calls it with each location it finds. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
