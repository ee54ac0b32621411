/*
 * Stand-in for Apache Cordova's CordovaWebView: a WebView made from the layout whose client
 * reports failed loads to its CordovaActivity's onReceivedError, and HTTP error answers for the
 * main frame to the activity's error listener.
 */
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final CordovaActivity activity = (CordovaActivity) context;
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activity.onReceivedError(errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				if (request.isForMainFrame() && activity.errorListener != null) {
					activity.errorListener.onReceivedError();
				}
			}
		});
	}
}
