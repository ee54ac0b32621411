/* Stand-in for the Ping++ SDK's PingppLog: DEBUG switches on the payment screen's log. */
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG = false;
}
