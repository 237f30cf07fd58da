package com.sellenex.buymylove.util;

import android.content.Context;

public class SharedPreUtils {

	public static void putString(String key, String value, Context context) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
