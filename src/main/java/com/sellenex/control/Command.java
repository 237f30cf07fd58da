package com.sellenex.control;

import android.os.Environment;

/**
 * 公用的常量
 */
public class Command {
	/** 头像图片的目录 */
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/lilin_avatar";
	/** 签到规则保存的文件 */
	public static final String sign_rule = Environment.getExternalStorageDirectory().getPath() + "/lilin/sign_rule.html";
}
