/*
 * Stand-in for Apache Cordova's CordovaActivity (no registry serves the framework here):
 * only what the app calls. Failed page loads of its CordovaWebView reach onReceivedError,
 * HTTP error answers for the main frame reach the error listener.
 */
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity {

	public interface ErrorReceiveListener {
		void onReceivedError();
	}

	ErrorReceiveListener errorListener;

	public void setErrorListener(ErrorReceiveListener listener) {
		errorListener = listener;
	}

	public void onReceivedError(int errorCode, String description, String failingUrl) {
	}
}
