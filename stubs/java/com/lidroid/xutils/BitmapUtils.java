// A small stand-in for xUtils 2's BitmapUtils, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private final String diskCachePath;
	private int readTimeout = 15000;
	private boolean diskCacheEnabled = true;
	private long cacheExpiry = 1000L * 60 * 60 * 24 * 30;
	private MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
	// 每个 ImageView 最后要显示的地址 (列表复用时不显示旧图)
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Context, memoryCacheSize and diskCacheSize are ignored: this stub keeps no memory cache and
	 * never trims the disk cache, while xUtils' BitmapUtils caches decoded bitmaps in memory and
	 * bounds the disk cache by the given size.
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.diskCachePath = diskCachePath;
	}

	public BitmapUtils configDefaultReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public BitmapUtils configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
		fileNameGenerator = generator;
		return this;
	}

	/**
	 * No loading or failure image from the config is ever set here, while xUtils shows the
	 * config's loading drawable at once and its failed drawable when loading fails.
	 */
	public void display(final ImageView container, final String url, final BitmapDisplayConfig config) {
		pending.put(container, url);
		if (url == null || url.length() == 0) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pending.get(container))) {
							container.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, BitmapDisplayConfig config) {
		try {
			byte[] data;
			File file = new File(diskCachePath, fileNameGenerator.generate(url));
			if (diskCacheEnabled && file.exists()
					&& file.lastModified() + cacheExpiry > System.currentTimeMillis()) {
				data = readAll(new FileInputStream(file));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(readTimeout);
				try {
					if (conn.getResponseCode() >= 300) {
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (diskCacheEnabled) {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = config.getBitmapConfig();
			BitmapSize max = config.getBitmapMaxSize();
			if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inJustDecodeBounds = false;
				if (opts.outWidth > max.getWidth() || opts.outHeight > max.getHeight()) {
					opts.inSampleSize = Math.max(Math.round(opts.outWidth / (float) max.getWidth()),
							Math.round(opts.outHeight / (float) max.getHeight()));
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
