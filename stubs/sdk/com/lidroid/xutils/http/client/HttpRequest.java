/* Stand-in for xUtils' HttpRequest: the request methods that the app sends. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
