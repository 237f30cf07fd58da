// A small stand-in for xUtils 2's ResponseInfo, written for this project.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body is kept; xUtils 2's ResponseInfo also reports the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
