package com.alnera.httptools;

import android.os.Environment;

/**
 * SD卡上的目录
 */
public class SDCardUtils {
	/** 网络图片的缓存目录 */
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/lilin/cache/images";
}
