package com.sellenex.buymylove.util;

import android.content.Context;

import com.alnera.httptools.SDCardUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存的大小和清除：应用的缓存目录和图片缓存目录
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(new File(SDCardUtils.IMAGE_DIR));
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(new File(SDCardUtils.IMAGE_DIR));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
				f.delete();
			}
		}
	}

	/** 格式化大小：0Kb、12.5KB、1.2MB */
	private static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			return "0Kb";
		}
		DecimalFormat format = new DecimalFormat("0.#");
		if (kb < 1024) {
			return format.format(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return format.format(mb) + "MB";
		}
		return format.format(mb / 1024) + "GB";
	}
}
