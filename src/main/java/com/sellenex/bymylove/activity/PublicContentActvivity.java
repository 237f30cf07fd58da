/*
 * Opens a WebView with JavaScript and file access on, loads the URL passed in the launching Intent
 * and keeps link navigation inside that WebView. The back key walks the page history before it
 * closes the screen.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.alnera.httptools.AppcationHome;

/**
 * 显示公告网页内容的页面
 */
public class PublicContentActvivity extends Activity implements
		View.OnClickListener {

	private Context context;
	private Intent intent;
	private String notice_url;
	private LinearLayout errorView;
	private RelativeLayout imgv_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// The launching Intent must carry a "notice_url" extra; if it has no extras at all,
		// getExtras() returns null and this line throws.
		notice_url = intent.getExtras().getString("notice_url");
		setContentView(R.layout.publicnotice);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		errorView = (LinearLayout) findViewById(R.id.errorView);
		/* 加载网页数据 */
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(true); // 显示放大缩小
												// 触摸缩放的按钮
		setting.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new webViewClient());
		webView.loadUrl(notice_url);
	}

	/**
	 * 设置点击事件监听器
	 */
	private void setlistener() {
		imgv_back.setOnClickListener(this);
	}

	/**
	 * 响应返回键点击
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 点手机返回键时回退
			// With no history left the screen finishes and false is returned. Otherwise the
			// WebView goes back one page and true consumes the key, so the Activity stays open.
			if (!webView.canGoBack()) {
				// 无法回退时关闭页面
				this.finish();
				return false;
			} else {
				webView.goBack();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			this.finish();
			break;
		}
	}

	// Web视图
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every clicked link inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
