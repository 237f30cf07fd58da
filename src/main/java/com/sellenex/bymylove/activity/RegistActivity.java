/*
 * Registers an account by phone number in two requests: tapping the code label sends an SMS
 * request whose reply arrives as message -1, and the register button submits the phone, the code
 * and both passwords, with the reply as -2. A successful code request starts a 60-second
 * countdown, in which a worker thread lowers the handler's time field once a second and sends -3;
 * that message redraws the label and re-enables it at zero. A successful registration opens
 * LoginActivity and closes this screen, and a failed one shows the server's return_data text.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {

	private Context context;

	private RelativeLayout imgv_back;
	private TextView tv_serviceproducel, tv_logincode;
	private EditText edit_phoneNumber, edit_password1, edit_password2,
			edt_logincode;
	private Button btn_regist;
	private HashMap<String, String> map;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
	}

	private void init() {
		context = RegistActivity.this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		tv_serviceproducel = (TextView) findViewById(R.id.tv_serviceproducel);
		tv_logincode = (TextView) findViewById(R.id.tv_logincode1);
		edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
		edit_password1 = (EditText) findViewById(R.id.edit_password1);
		edit_password2 = (EditText) findViewById(R.id.edit_password2);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		edt_logincode = (EditText) findViewById(R.id.edt_logincode);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		tv_serviceproducel.setOnClickListener(this);
		tv_logincode.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.tv_serviceproducel:
			Intent intent = new Intent(context, ServiceProcedulActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_logincode1:// 获取验证码
			System.out.println("我到注册页面获取验证码的了======");			
			Log.v("TAG1", "我到注册页面获取验证码的了======");
			String phoneNumber = edit_phoneNumber.getText().toString();
			// A code is requested only for a number that passes StringUtil.checkPhoneNum while a
			// network is connected; otherwise a message names the check that failed.
			if (StringUtil.checkPhoneNum(phoneNumber)) {
				if (Futil.isNetworkConnected(context)) {
					map = new HashMap<String, String>();
					map.put("type", "0");
					map.put("did", "2");
					map.put("phone", edit_phoneNumber.getText()
							.toString().trim());
					Futil.xutils("http://api.shop.example/api/sms.php", map, handler, -1);

				} else {
					Futil.showMessage(context, "请连接网络！");
				}
			} else {
				Futil.showMessage(context, "请输入正确的手机号！");
			}
			break;

		case R.id.btn_regist:
			// The checks run in order: network, then a non-empty code, then a non-empty first
			// password equal to the second. The first check that fails shows its message and
			// nothing is sent.
			if (Futil.isNetworkConnected(context)) {
				String loginCode = edt_logincode.getText().toString();
				if (StringUtil.isNotEmpty(loginCode)) {
					String password1 = edit_password1.getText().toString();
					String password2 = edit_password2.getText().toString();
					if (StringUtil.isNotEmpty(password1) && password2.equals(password1)) {
						// The progress indicator shown after sending is dismissed in the handler's
						// -2 branch, also when the reply reports a failure.
						SubmitRegist();
						Futil.showProgress(context, "正在验证，请稍后！");

					} else {
						Futil.showMessage(context, "两次填写的密码不一致两");
					}
					break;
				} else {
					Futil.showMessage(context, "请填写验证码");
				}
			} else {
				Futil.showMessage(context, "请连接网络！");
			}
			break;

		}

	}

	Handler handler = new Handler() {
		// time is shared between the countdown thread, which writes it, and the -3 branch, which
		// reads it to redraw the label.
		private int time;

		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				JSONObject object = (JSONObject) msg.obj;
				System.out.println("我执行到这了====" + object);
				try {
					if (object.getString("state").equals("1")) {
						String return_data = object.getString("return_data");
						time = 60;
						// The label stays unclickable during the countdown, so no second code
						// request can start until time reaches 0.
						tv_logincode.setClickable(false);
						new Thread(new Runnable() {
							public void run() {
								// Each pass sleeps one second, lowers time and sends -3. For
								// example, 60 becomes 59 and the label reads "(59)秒后重新发送"; the
								// loop ends after the send for 0.
								while (time > 0) {
									try {
										Thread.sleep(1000);
										time--;
										handler.sendEmptyMessage(-3);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							};
						}).start();
					} else {
						// When state is not "1", return_data is read as plain text and shown to
						// the user.
						Futil.showMessage(context,
								object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -3) {
				tv_logincode.setText("(" + time + ")秒后重新发送");
				// At 0 the countdown text is replaced by the original prompt, and taps are
				// accepted again.
				if (time == 0) {
					tv_logincode.setClickable(true);
					tv_logincode.setText("获取验证码");
				}
			} else if (msg.what == -2) {
				JSONObject object = (JSONObject) msg.obj;

				try {
					Futil.dismissProgress();
					if (object.getString("state").equals("1")) {
						JSONObject object2 = object
								.getJSONObject("return_data");
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Futil.showMessage(context,
								object.getString("return_data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Futil.showMessage(context, "数据解析失败");
				}
			}
		};
	};

	/**
	 * 提交注册
	 */
	private void SubmitRegist() {
		map = new HashMap<String, String>();
		// The common fields from Futil.AddHashMap are added before the form values. Every form
		// value is trimmed, and the reply is handled as message -2.
		Futil.AddHashMap(map, context);
		map.put("account", edit_phoneNumber.getText().toString()
				.trim());
		map.put("captcha", edt_logincode.getText().toString().trim());
		map.put("pwd", edit_password1.getText().toString().trim());
		map.put("cpwd", edit_password2.getText().toString().trim());
		Futil.xutils("https://api.shop.example/api/register.php", map, handler, -2);
	}

}
