package com.alnera.httptools;

import org.json.JSONObject;

import com.lidroid.xutils.exception.HttpException;

/**
 * 请求返回 JSON 的回调
 */
public interface GetJsonListener {

	void onSuccessed(JSONObject result);

	void onFailed(HttpException error, String msg);
}
