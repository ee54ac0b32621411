/*
 * Stand-in for xUtils' HttpUtils (no registry serves xUtils here): send() runs the request
 * off the main thread with OkHttp 2 and calls the callback back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUtils {
	private final static OkHttpClient CLIENT = new OkHttpClient();

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				RequestBody body = method == HttpRequest.HttpMethod.POST ? RequestBody.create(null, new byte[0]) : null;
				Request request = new Request.Builder().url(url).method(method.name(), body).build();
				HttpException error;
				try {
					Response response = CLIENT.newCall(request).execute();
					final String result = response.body().string();
					if (response.isSuccessful()) {
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(result));
							}
						});
						return;
					}
					error = new HttpException(response.code(), response.message());
				} catch (IOException e) {
					error = new HttpException(e);
				}
				final HttpException failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		}.start();
	}
}
