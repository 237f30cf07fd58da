// A small stand-in for Umeng social SDK's Log, written for this project: hands on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
