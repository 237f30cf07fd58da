// A small stand-in for xUtils 2's HttpUtils, written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private ExecutorService executor;
	private String charset = "UTF-8";
	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configRequestThreadPoolSize(int size) {
		executor = Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "HttpUtils");
				t.setDaemon(true);
				return t;
			}
		});
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, so a started request cannot be cancelled, whereas xUtils 2's send returns
	 * an HttpHandler for that.
	 */
	public synchronized void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		if (executor == null) {
			configRequestThreadPoolSize(3);
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = request(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(text));
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							HttpException error = new HttpException(e);
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		});
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException {
		String body = params == null ? "" : params.toFormString();
		if (method == HttpRequest.HttpMethod.GET && body.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + body;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// A status of 300 or more fails with an IOException whose text holds the code, so
			// onFailure gets no status code of its own, unlike xUtils 2's getExceptionCode.
			if (code >= 300) {
				throw new IOException(code + " " + conn.getResponseMessage());
			}
			return new String(BitmapUtils.readAll(conn.getInputStream()), charset);
		} finally {
			conn.disconnect();
		}
	}
}
