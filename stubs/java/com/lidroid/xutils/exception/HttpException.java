// A small stand-in for xUtils 2's HttpException, written for this project.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		// Keeps no status code; xUtils 2's HttpException also offers getExceptionCode.
		super(cause.getMessage(), cause);
	}
}
