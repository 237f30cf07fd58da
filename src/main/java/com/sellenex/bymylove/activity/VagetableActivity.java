/*
 * Lists products fetched from the product endpoint and keeps a cart-count badge current. onCreate
 * binds the views and click handlers, then xutil posts a request whose JSON reply reaches handler
 * as message -9. That branch builds Product items and sets a DrinksAdapter, which is given the
 * same handler and badge view. The badge is re-read through sql() on every onResume and on message
 * 99.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.DrinksAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//蔬菜
public class VagetableActivity extends Activity implements View.OnClickListener {

	private RelativeLayout imgv_back;
	private Context context;
	private ListView productlistview;
	private ArrayList<Product> productlist;
	private RelativeLayout car_press;
	private SqlHelper helper;
	private SQLiteDatabase db;
	private TextView car_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vagetable);
		AppcationHome.getInstance().addActivity(this);
		init();
		setlistener();
		xutil();
	}
	@Override
	protected void onResume() {
		super.onResume();
		sql();
	}
	private void init() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		car_press = (RelativeLayout) findViewById(R.id.car_press);
		car_count = (TextView) findViewById(R.id.car_count);
		productlistview = (ListView) findViewById(R.id.lassifysecond_listview);
	}
	private void setlistener() {
		imgv_back.setOnClickListener(this);
		car_press.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.car_press:
			// Stores "flag" = "3" with the same mode argument 2 that xutil uses when reading "id",
			// then closes, so the screen resumed next can read it.
			Futil.saveValue(context, "flag", "3", 2);
			finish();
			break;
		}
	}
	/**
	 * 蔬菜http请求
	 * 
	 */
	private void xutil() {
		// The request asks for all products with id "1" for the community whose id was saved under
		// "id". The reply is routed back to handler with what -9.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getAll");
		map.put("comm_id", Futil.getValue(context, "id", 2));
		map.put("id", "1");			
		Futil.xutils("http://api.shop.example/api/product.php", map, handler, -9);
	}
	private void sql(){
		// A count of 0 hides the badge entirely. Any other count, for example 3, shows it with the
		// text "3".
		int count= ViewUtil.getproductcount(context);
		if (count==0) {
			car_count.setVisibility(View.GONE);
		}else {
			car_count.setVisibility(View.VISIBLE);
			car_count.setText(""+count);
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// No 99 is sent in this file. The handler is handed to DrinksAdapter in the -9 branch,
			// so any 99 it posts refreshes the badge.
			if (msg.what==99) {
				sql();
			}else if (msg.what == -9) {

				JSONObject obj = (JSONObject) msg.obj;
				// The list is replaced on every reply before the state check. If state is not "1",
				// the new list stays empty and no adapter is set, so the list view keeps what it
				// showed before.
				productlist = new ArrayList<Product>();
				try {
					System.out.println("state" + obj.get("state"));
					// state is compared as the string "1". A missing key or field makes getString
					// throw JSONException, which is only printed below and leaves the view
					// unchanged.
					if (obj.getString("state").equals("1")) {

						JSONObject returndata = obj.getJSONObject("return_data");
						JSONArray array = returndata.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							Product item = new Product();
							String name = array.getJSONObject(i).getString("name");
							String img = array.getJSONObject(i).getString("img");
							String id = array.getJSONObject(i).getString("id");
							String price = array.getJSONObject(i).getString("price");
							String standard = array.getJSONObject(i).getString("standard");
							String baozhiqi = array.getJSONObject(i).getString("expiration_date");
							String kucun = array.getJSONObject(i).getString("repertory");
							item.setImageUrl(img);
							item.setProductName(name);
							item.setId(id);
							item.setProductPrice(price);
							item.setStandard(standard);
							item.setBaozhiqi(baozhiqi);
							item.setKucun(kucun);
							// Every product starts with a purchase quantity of "0", whatever is in
							// the cart.
							item.setPurchaseQuantity("0");
							productlist.add(item);
						}
						// A fresh adapter is built for each successful reply. It also gets
						// car_count so it can update the badge directly.
						productlistview.setAdapter(new DrinksAdapter(productlist, context, handler, car_count));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
