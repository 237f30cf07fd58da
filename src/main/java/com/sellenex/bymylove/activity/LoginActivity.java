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

//登录
public class LoginActivity extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout imgv_back;
	private EditText edt_account, edt_password;
	private Button btn_login;
	private TextView tv_regist, tv_forgetpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AppcationHome.getInstance().addActivity(this);
		initview();
		setlistener();
	}

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_login:
			String account = edt_account.getText().toString().trim();
			String pwd = edt_password.getText().toString().trim();
			if (!StringUtil.isNotEmpty(account) || !StringUtil.isNotEmpty(pwd)) {
				Futil.showMessage(context, "请输入账号和密码");
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("account", account);
			map.put("pwd", pwd);
			map.put("did", "2");
			Futil.xutils("https://api.shop.example/api/login.php", map, handler, -1);
			break;
		case R.id.tv_regist:
			startActivity(new Intent(context, RegistActivity.class));
			break;
		case R.id.tv_forgetpwd:
			startActivity(new Intent(context, ResetPasswordActivity.class));
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						JSONObject data = object.getJSONObject("return_data");
						for (String key : Futil.USER_KEYS) {
							Futil.saveValue(context, key, data.optString(key), 2);
						}
						Futil.showMessage(context, "登录成功");
						finish();
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
