/*
 * Lazily creates and hands out one shared HTTP client, one image loader and one image display
 * config for the app. Each getter is synchronized, so concurrent first calls build a single
 * instance and every later call returns that same configured object.
 */
package com.alnera.httptools;

import android.graphics.Bitmap;

import com.easemob.chatuidemo.DemoApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

/**
 * 各种单例的工具类
 */
public class SingleInstanceUtils {
	
	private static HttpUtils httpUtils = null;
	
	private static BitmapUtils bitmapUtils = null;
	private static BitmapDisplayConfig bitmapDisplayConfig = null;
	
	private SingleInstanceUtils(){
		
	}
	
	public static synchronized HttpUtils getHttpUtilsInstance(){
		if( httpUtils == null ){
			httpUtils = new HttpUtils();
			httpUtils.configRequestThreadPoolSize(10);// 网络线程池大小
			httpUtils.configResponseTextCharset("utf-8");// 服务器返回信息的字符编码
		}
		return httpUtils;
	}
	
	public static synchronized BitmapUtils getBitmapUtilsInstance(){
		if( bitmapUtils == null ){
			// Disk cache limit is 1024*1024*80 = 83,886,080 bytes, stored under the shared image
			// directory.
			bitmapUtils = new BitmapUtils(DemoApplication.getInstance(), SDCardUtils.IMAGE_DIR, 0,1024*1024*80);
			bitmapUtils.configDefaultReadTimeout( 4000 );//默认4秒超时
			bitmapUtils.configDiskCacheEnabled( true );// 开启硬盘缓存
			// 360 days × 86,400,000 ms per day = 31,104,000,000 ms.
			bitmapUtils.configDefaultCacheExpiry(31104000000L);//缓存360天有效
			bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
		}
		return bitmapUtils;
	}
	
	public static synchronized BitmapDisplayConfig getBitmapDisplayConfigInstance(){
		if( bitmapDisplayConfig == null ){
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
			bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);// 设置图片采样效果
			// Caps decoded bitmaps at the screen's dimensions.
			bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(DemoApplication.getInstance()));
		}
		return bitmapDisplayConfig;
	}
	
}
