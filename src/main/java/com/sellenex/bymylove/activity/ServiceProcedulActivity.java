/*
 * Shows the service agreement by loading a fixed URL into a WebView; the back area closes the
 * screen.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.alnera.httptools.AppcationHome;

//服务协议滴
public class ServiceProcedulActivity extends Activity implements
		View.OnClickListener {
	private static final String URL = "http://docs.shop.example/api/doc.php?file=protocol";
	// 返回
	private RelativeLayout imgv_back;
	//h5网页加载
	private	WebView	web;
	

	/*****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceprocedul);
		AppcationHome.getInstance().addActivity(this);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		web = (WebView) findViewById(R.id.webView1);
		// The page loads in onCreate, so it is fetched again each time this screen is created.
		web.loadUrl(URL);
		// The same marker is written to standard output and to the log under tag TAG1, showing
		// that onCreate reached this point.
		System.out.println("我已经到这了   ======");
		Log.d("TAG1", "我已经到这了   ======");
	}
	/*****************************************/


	/*****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		}
	}
}
