/*
 * Shows the coupon usage rules by loading a fixed URL into a WebView, and the back control closes
 * the screen. The page is fetched again each time the screen is created.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.alnera.httptools.AppcationHome;

//优惠券使用规则
public class UserRuleActivity extends Activity implements View.OnClickListener {

	private static final String URL = "http://docs.shop.example/api/doc.php?file=coupon_rule";
	private RelativeLayout imgv_back;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userrule);
		AppcationHome.getInstance().addActivity(this);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		web = (WebView) findViewById(R.id.webView1);
		web.loadUrl(URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		}
	}
}
