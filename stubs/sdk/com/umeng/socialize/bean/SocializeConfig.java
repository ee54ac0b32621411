/*
 * Stand-in for the Umeng social SDK's SocializeConfig: the SSO handlers by request code.
 * This stand-in shares through the system chooser and signs in to no platform, so no
 * SSO handler is ever registered and getSsoHandler finds none.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
