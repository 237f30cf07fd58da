// A small stand-in for xUtils 2's HttpRequest, written for this project.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils 2's HttpMethod also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
