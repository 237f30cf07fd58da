/*
 * Password-reset screen: the user asks for an SMS code for a phone number, then submits that code
 * with a new password typed twice. Both requests go through Futil.xutils. Each passes the shared
 * handler and a code that handleMessage matches: -8 for the code request and -9 for the submit.
 * The handler reads each JSON reply on the main thread. A successful code request starts a
 * background thread that counts the shared field time down from 60, posting -5 each second so the
 * handler can relabel the code button. A successful submit opens LoginActivity and closes this
 * screen.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

//忘记密码
public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private Context context;
	// 顶部返回
	private RelativeLayout imgv_back;
	// 账号
	private EditText edt_phoneN;
	// 验证码
	private EditText edt_logincode;
	// 请输入密码
	private EditText edit_password1;
	// 请再次输入密码
	private EditText edit_password2;
	// 获取验证码
	private TextView tv_logincode;
	// 提交
	private Button btn_confirm;
	/**
	 * Request parameters; getCode and submitData each replace it with a fresh map, so no keys
	 * carry over between requests.
	 */
	private HashMap<String, String> map;
	/**
	 * Seconds left before the code button works again; the countdown thread writes it and the
	 * handler reads it on the main thread.
	 */
	private int time = 60;

	/*****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
	}
	/*****************************************/

	private void init() {
		context = this;
		// 顶部返回
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		// 账号
		edt_phoneN = (EditText) findViewById(R.id.edt_phoneN);
		// 验证码
		edt_logincode = (EditText) findViewById(R.id.edt_logincode);
		// 请输入密码
		edit_password1 = (EditText) findViewById(R.id.edit_password1);
		// 请再次输入密码
		edit_password2 = (EditText) findViewById(R.id.edit_password2);
		// 获取验证码
		tv_logincode = (TextView) findViewById(R.id.tv_logincode);
		// 提交
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}
	/*****************************************/

	private void setlistener() {
		tv_logincode.setOnClickListener(this);
		imgv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	/*****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.tv_logincode:
			String edit_phoneN = edt_phoneN.getText().toString();
			if (Futil.isNetworkConnected(context)) {
				// The network check comes first, so when offline the network message shows even if
				// the phone number is invalid.
				if (StringUtil.checkPhoneNum(edit_phoneN)) {
					getCode();
				} else {
					Futil.showMessage(context, "请输入手机号！");
				}
			} else {
				Futil.showMessage(context, "请检查网络连接！");
			}
			break;
		case R.id.btn_confirm:
			if (Futil.isNetworkConnected(context)) {
				String edit_password1 = this.edit_password1.getText()
						.toString();
				// Only the first password is checked for emptiness; the second must then equal it
				// exactly for the request to go out.
				if (StringUtil.isNotEmpty(edit_password1)) {
					String edit_password2 = this.edit_password2.getText()
							.toString();
					if (edit_password2.equals(edit_password1)) {
						submitData();
					} else {
						Futil.showMessage(context, "两次输入的密码不一致！");
					}
				} else {
					Futil.showMessage(context, "请输入密码！");
				}
			} else {
				Futil.showMessage(context, "请检查网络连接！");

			}
			break;
		default:
			break;
		}
	}

	/***************************************************/

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			/* 获取数据 */
			if (msg.what == -8) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					Futil.showMessage(context, jsonObject.getString("state"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A state of "1" means success; any other value shows only the return_data
					// text and leaves the button usable.
					if (jsonObject.getString("state").equals("1")) {
						time = 60;
						// The button is made unclickable while the countdown runs, so repeated
						// taps cannot start a second counting thread.
						tv_logincode.setClickable(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// With time at 60, the first tick sleeps one second, sets time to
								// 59 and posts -5, and the handler shows "(59)". After 60 ticks
								// time reaches 0 and the loop ends.
								while (time > 0) {
									try {
										Thread.sleep(1000);
										time--;
										handler.sendEmptyMessage(-5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();

						String msgs = jsonObject.optString("return_data");
						Futil.showMessage(context, msgs);
					} else {
						String msgs = jsonObject.optString("return_data");
						Futil.showMessage(context, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -5) {
				// The label uses time as it stands when the message is handled, not when it was
				// posted.
				tv_logincode.setText("(" + time + ")秒后重新发送");
				// At zero the label returns to its send text and the button becomes clickable
				// again.
				if (time == 0) {
					tv_logincode.setClickable(true);
					tv_logincode.setText("发送验证码");
				}
			} else if (msg.what == -9) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					Futil.dismissProgress();
					if (jsonObject.getString("state").equals("1")) {
						try {
							String msgs = jsonObject.getString("return_data");
							Futil.showMessage(context, msgs);
							Intent intent = new Intent(context,
									LoginActivity.class);
							// Finishing after starting LoginActivity keeps the back button from
							// returning to this screen.
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						String msgs = jsonObject.getString("return_data");
						Futil.showMessage(context, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** **************至后台****************** */

	/* 获取验证码 */
	private void getCode() {
		map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("did", "2");
		// 手机号
		map.put("phone", edt_phoneN.getText().toString().trim());
		// The phone number is trimmed here, although checkPhoneNum in onClick received the
		// untrimmed text.
		Futil.xutils("https://api.shop.example/api/sms.php", map, handler, -8);

	}

	/* 提交数据 */
	private void submitData() {
		map = new HashMap<String, String>();
		// 验证码
		map.put("captcha", edt_logincode.getText().toString().trim());
		// 手机号
		map.put("account", edt_phoneN.getText().toString().trim());
		map.put("did", "2");
		// 密码
		map.put("pwd", edit_password1.getText().toString().trim());
		// 确认密码
		map.put("cpwd", edit_password2.getText().toString().trim());
		Futil.xutils("https://api.shop.example/api/forget.php", map, handler, -9);
		// The progress dialog appears after the request is handed off, and only the -9 branch of
		// the handler dismisses it.
		Futil.showProgress(context, "正在验证请稍后！");
	}
}
