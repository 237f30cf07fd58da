/*
 * Lists products returned by the getAll action of product.php for the community id that Futil
 * holds under "id". The list is shown through a DrinksAdapter, which receives handler and the
 * car_count badge. onResume and message 99 both refresh the badge from ViewUtil.getproductcount,
 * so cart changes made in the adapter or on other screens show up.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.DrinksAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferActivity extends Activity implements View.OnClickListener {
	private TextView car_count;
	private ListView productlistview;
	private ArrayList<Product> productlist;
	private Context context;
	private RelativeLayout imgv_back,car_press;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialoffer);
		// Registers this activity with AppcationHome.getInstance() through addActivity.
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

		car_count = (TextView) findViewById(R.id.car_count);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		productlistview = (ListView) findViewById(R.id.lassifysecond_listview);
		car_press=(RelativeLayout) findViewById(R.id.car_press);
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
			// Stores "flag" as "3" through Futil, with the same 2 argument used when reading "id",
			// before finishing.
			Futil.saveValue(context, "flag", "3",2);
			finish();
			break;
		}
	}

	// 数据
	private void xutil() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getAll");
		map.put("comm_id", Futil.getValue(context, "id", 2));
		// The request always sends "0" as id alongside the stored comm_id.
		map.put("id", "0");
		Futil.xutils("http://api.shop.example/api/product.php", map, handler, -9);
	}

	/**
	 * Message 99 refreshes only the badge. Message -9 carries the product list reply as a
	 * JSONObject.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				sql();
			} else if (msg.what == -9) {
				JSONObject obj = (JSONObject) msg.obj;
				productlist = new ArrayList<Product>();
				try {
					System.out.println("state" + obj.get("state"));
					// The list is parsed only when state is "1". A missing key throws
					// JSONException, which is printed, and then no adapter is set for that reply.
					if (obj.getString("state").equals("1")) {
						JSONArray jsonArray = obj.getJSONObject("return_data").getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							Product product = new Product();
							String name = jsonArray.getJSONObject(i).getString("name");
							String photo = jsonArray.getJSONObject(i).getString("img");
							String id = jsonArray.getJSONObject(i).getString("id");
							String price = jsonArray.getJSONObject(i).getString("price");
							String standard = jsonArray.getJSONObject(i).getString("standard");
							String expiration_date = jsonArray.getJSONObject(i).getString("expiration_date");
							String repertory = jsonArray.getJSONObject(i).getString("repertory");
							product.setImageUrl(photo);
							product.setProductName(name);
							product.setId(id);
							product.setProductPrice(price);
							product.setStandard(standard);
							product.setBaozhiqi(expiration_date);
							product.setKucun(repertory);
							// Each product starts with a purchase quantity of "0" on this screen.
							product.setPurchaseQuantity("0");
							productlist.add(product);
						}
						productlistview.setAdapter(new DrinksAdapter(productlist,context, handler, car_count));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Hides the badge when the cart count is zero; otherwise it shows the number, for example "3".
	 */
	private void sql() {
		int count = ViewUtil.getproductcount(context);
		if (count == 0) {
			car_count.setVisibility(View.GONE);
		} else {
			car_count.setVisibility(View.VISIBLE);
			car_count.setText(count + "");
		}
	}

}
