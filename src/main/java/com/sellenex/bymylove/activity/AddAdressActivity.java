package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//新增收货地址
public class AddAdressActivity extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout imgv_back, rrl_save;
	private EditText edt_name, edt_phone, edt_province, edt_city, edt_county, edt_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addadress);
		AppcationHome.getInstance().addActivity(this);
		initview();
		setlistener();
	}

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		rrl_save = (RelativeLayout) findViewById(R.id.rrl_save);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_province = (EditText) findViewById(R.id.edt_province);
		edt_city = (EditText) findViewById(R.id.edt_city);
		edt_county = (EditText) findViewById(R.id.edt_county);
		edt_addr = (EditText) findViewById(R.id.edt_addr);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		rrl_save.setOnClickListener(this);
	}

	private String text(EditText edt) {
		return edt.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.rrl_save:
			if (!StringUtil.isNotEmpty(text(edt_name)) || !StringUtil.isNotEmpty(text(edt_province))
					|| !StringUtil.isNotEmpty(text(edt_city)) || !StringUtil.isNotEmpty(text(edt_county))
					|| !StringUtil.isNotEmpty(text(edt_addr))) {
				Futil.showMessage(context, "请填写完整的收货信息");
				break;
			}
			if (!StringUtil.checkPhoneNum(text(edt_phone))) {
				Futil.showMessage(context, "请输入正确的手机号！");
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			Futil.AddHashMap(map, context);
			map.put("action", "add");
			map.put("name", text(edt_name));
			map.put("phone", text(edt_phone));
			map.put("province", text(edt_province));
			map.put("city", text(edt_city));
			map.put("county", text(edt_county));
			map.put("addr", text(edt_addr));
			Futil.xutils("http://api.shop-app.example/api/address.php", map, handler, -10);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -10) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						Futil.showMessage(context, "添加成功");
						// 地址管理页在onResume里重新加载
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
