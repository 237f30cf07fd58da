package com.sellenex.buymylove.util;

public class StringUtil {

	/** 11位、1开头的手机号 */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
