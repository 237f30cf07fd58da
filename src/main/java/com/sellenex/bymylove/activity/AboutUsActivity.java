/*
 * Shows the app's name, version, WeChat id, email and phone, all loaded from the about endpoint,
 * and lets the user write an email or place a call. Each onStart starts a thread that runs
 * getAbout, which sends an xUtils GET. On success the parsed JSON goes to mHandler with what 64;
 * mHandler fills the fields and TextViews and dismisses the progress shown in onCreate. The email
 * and call actions read the Phone and email fields, so they act on whatever the last response
 * supplied, and on null before any response arrives.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout imgv_back;
	private Context context;
	private TextView mName, mVer, mWeinxinhao, mPhone, youxiang;
	/**
	 * Only mHandler assigns these, from the about response; until that message is handled they
	 * stay null.
	 */
	private String Phone = null, email, weixinhao, app_ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		init();
		AppcationHome.getInstance().addActivity(this);
		setlistener();
		// mHandler dismisses this progress on success; the failure and parse-error paths in
		// getAbout also dismiss it.
		Futil.showProgress(context, "正在加载中，请稍后");
	}

	@Override
	protected void onStart() {
		// The request is sent on every onStart, so coming back to this screen fetches the data
		// again and refreshes the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAbout();
			}
		}).start();
		super.onStart();
	}

	private void init() {
		this.context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		mName = (TextView) findViewById(R.id.about_name);
		mVer = (TextView) findViewById(R.id.about_ver);
		mWeinxinhao = (TextView) findViewById(R.id.about_weixinhao);
		youxiang = (TextView) findViewById(R.id.about_emil);
		mPhone = (TextView) findViewById(R.id.about_phone);

	}

	private void setlistener() {

		imgv_back.setOnClickListener(this);
		findViewById(R.id.about_weixin).setOnClickListener(this);
		findViewById(R.id.about_contactkefu).setOnClickListener(this);
		findViewById(R.id.about_youxiang).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;

		case R.id.about_weixin:

			break;
		case R.id.about_youxiang:
			Intent data = new Intent(Intent.ACTION_SENDTO);
			// The address is the email field as it stands when tapped, so the mail target follows
			// the latest response.
			data.setData(Uri.parse("mailto:" + email));
			data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
			data.putExtra(Intent.EXTRA_TEXT, "这是内容");
			startActivity(data);

			break;
		case R.id.about_contactkefu:
			Dialog Adialogexit;
			// A new dialog is built on every tap, and initselectvillage shows it with the current
			// Phone value.
			Adialogexit = new Dialog(context, R.style.selectdialog);
			initselectvillage(context, Adialogexit, Phone);
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Only 64, the tag getAbout puts on a parsed response, is handled; any other what
			// value is ignored.
			if (msg.what == 64) {

				JSONObject object = (JSONObject) msg.obj;

				try {
					// The progress is dismissed before any key is read, so it closes even when a
					// missing key makes getString throw.
					Futil.dismissProgress();
					// getString throws JSONException on an absent key, which skips the remaining
					// assignments and leaves some views unfilled.
					Phone = object.getString("tel");
					email = object.getString("email");
					weixinhao = object.getString("wechat");
					app_ver = object.getString("app_ver");
					String app_name = object.getString("app_name");
					mName.setText(app_name);
					mVer.setText(app_ver);
					mWeinxinhao.setText(weixinhao);
					youxiang.setText(email);
					mPhone.setText(Phone);

				} catch (JSONException e) {

					e.printStackTrace();

				}
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private void getAbout() {

		try {
			HttpUtils http = new HttpUtils();
			// The socket read timeout and the connect timeout are both 5000 ms.
			http.configSoTimeout(5000);
			http.configTimeout(5000);
			String url = "http://api.shop-app.example/api/about.php";
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> result) {

							try {
								// The response body is parsed here and passed to mHandler, so the
								// views are changed only in handleMessage.
								JSONObject object = new JSONObject(result.result);
								Message message = new Message();
								message.obj = object;
								message.what = 64;
								mHandler.sendMessage(message);

							} catch (JSONException e) {

								e.printStackTrace();
								// When the body is not valid JSON, the progress is closed and a
								// parse-failure message is shown instead.
								Futil.dismissProgress();
								Futil.showMessage(context, "数据解析失败");
							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Futil.dismissProgress();
							// arg1 is the failure text from xUtils, appended to the shown message.
							Futil.showMessage(context, "网络请求失败：" + arg1);
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 联系客服dialog
	public void initselectvillage(Context context, final Dialog Adialogexit, final String phone) {
		// Builds the contact dialog inside the given Dialog: the cancel view dismisses it, the
		// confirm view places a call to phone, and the number is shown in tv_villagename.
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong, null);
		// ARGB colour with alpha 0x99, giving a partly transparent grey behind the dialog content.
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();

		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		TextView tv_queding = (TextView) view
				.findViewById(R.id.tv_njoinvillage);
		tv_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
			}
		});

		tv_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					
			   // ACTION_CALL dials the number directly instead of opening the dialer, which on
			   // Android needs the CALL_PHONE permission.
			   Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			   startActivity(intent);
			}
		});
		TextView tv_villagename = (TextView) view
				.findViewById(R.id.tv_villagename);
		tv_villagename.setText(phone);

		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		// Both dimensions wrap the content, so the dialog sizes itself to its layout.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();

	}

}
