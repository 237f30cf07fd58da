package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;
import com.alnera.httptools.LoadNetImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单详情
public class OrderdetailActivity extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout imgv_back;
	private LinearLayout lly_order;
	private TextView tv_orderno, tv_state, tv_ordertime, tv_amount, tv_name, tv_address;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		AppcationHome.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		initview();
		imgv_back.setOnClickListener(this);
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "detail");
		map.put("id", id);
		Futil.xutils("https://api.shop.example/api/order.php", map, handler, -42);
	}

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		lly_order = (LinearLayout) findViewById(R.id.lly_order);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		}
	}

	private void show(JSONObject order) throws JSONException {
		tv_orderno.setText("订单号：" + order.getString("order_no"));
		tv_state.setText(order.getString("state"));
		tv_ordertime.setText("下单时间：" + order.getString("order_time"));
		tv_amount.setText("￥" + order.getString("amount"));
		JSONObject addr = order.optJSONObject("address");
		if (addr != null) {
			tv_name.setText(addr.optString("name") + "  " + addr.optString("phone"));
			tv_address.setText(addr.optString("province") + addr.optString("city")
					+ addr.optString("county") + addr.optString("addr"));
		}
		lly_order.removeAllViews();
		JSONArray products = order.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			View view = LayoutInflater.from(context).inflate(R.layout.orderproduct, null);
			((TextView) view.findViewById(R.id.tv_Name)).setText(p.getString("name"));
			LoadNetImageView img_product = (LoadNetImageView) view.findViewById(R.id.img_product);
			img_product.setImageUrl(context, p.getString("img"));
			((TextView) view.findViewById(R.id.tv_percheshcount)).setText("x" + p.getString("num"));
			((TextView) view.findViewById(R.id.tv_productprice)).setText("￥" + p.getString("price"));
			lly_order.addView(view);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -42) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						show(object.getJSONObject("return_data").getJSONObject("order"));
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
