/*
 * Shows one order's number and amount and sends a pay request for it. onCreate reads the "orderid"
 * extra, finds the views, then posts action "detail" with what code -40. The pay button posts
 * action "pay" with what code -41. Both requests go through xutils, which adds the stored login
 * values and the order id, and Futil.xutils hands the parsed JSON to the handler, which branches
 * on the what code. A state of "1" means success; any other state puts a message in return_data,
 * which is shown as a toast.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//支付订单
public class PayActivity extends Activity implements View.OnClickListener {

	private static final String URL = "https://api.shop.example/api/order.php";
	private Context context;
	private RelativeLayout imgv_back;
	private TextView tv_orderno, tv_amount, tv_paystate;
	private Button btn_pay;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		AppcationHome.getInstance().addActivity(this);
		// May be null when the extra is absent; the same value is sent as "id" in both the detail
		// and the pay request.
		orderid = getIntent().getStringExtra("orderid");
		initview();
		setlistener();
		// Must follow initview, because xutils passes context to AddHashMap and context is only
		// assigned there.
		xutils("detail", -40);
	}

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_paystate = (TextView) findViewById(R.id.tv_paystate);
		btn_pay = (Button) findViewById(R.id.btn_pay);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	private void xutils(String action, int what) {
		HashMap<String, String> map = new HashMap<String, String>();
		// AddHashMap reads mid and session_key from store 2; when the user is not logged in both
		// are sent as empty strings.
		Futil.AddHashMap(map, context);
		map.put("action", action);
		map.put("id", orderid);
		Futil.xutils(URL, map, handler, what);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_pay:
			xutils("pay", -41);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is the JSONObject built in Futil.xutils. A missing key throws JSONException,
			// which is only logged below, so the views keep their previous text.
			JSONObject object = (JSONObject) msg.obj;
			try {
				if (msg.what == -40) {// 订单详情
					if (object.getString("state").equals("1")) {
						JSONObject order = object.getJSONObject("return_data")
								.getJSONObject("order");
						tv_orderno.setText("订单号：" + order.getString("order_no"));
						tv_amount.setText("￥" + order.getString("amount"));
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} else if (msg.what == -41) {// 支付结果
					if (object.getString("state").equals("1")) {
						tv_paystate.setText("支付成功");
						Futil.showMessage(context, "支付成功");
						// On success the label and toast are updated, then the screen closes at
						// once.
						finish();
					} else {
						String text = object.getString("return_data");
						tv_paystate.setText(text);
						Futil.showMessage(context, text);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
