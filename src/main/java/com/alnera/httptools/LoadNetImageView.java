package com.alnera.httptools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载网络图片的 ImageView
 */
public class LoadNetImageView extends ImageView {

	public LoadNetImageView(Context context) {
		super(context);
	}

	public LoadNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(Context context, String url) {
		SingleInstanceUtils.getBitmapUtilsInstance().display(this, url,
				SingleInstanceUtils.getBitmapDisplayConfigInstance());
	}
}
