// A small stand-in for xUtils 2's RequestParams, written for this project.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private List<String[]> bodyParams = new ArrayList<String[]>();

	/**
	 * Only text fields; xUtils 2 also takes files here, plus query-string and header parameters.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** 表单编码 (UTF-8), HttpUtils 发送时用 */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
