/*
 * Product search screen. Every edit of the search box sends a search request for the whole current
 * text, scoped to an "id" value read through Futil.getValue. The handler turns the -17 reply's
 * list into Product objects and shows them in a grid through SecondClassifyAdapter. Back and
 * cancel both close the screen, and grid item clicks are received but do nothing.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.bymylove.adapter.SecondClassifyAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivty extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	// 返回
	private RelativeLayout imgv_back;
	// 取消
	private RelativeLayout rrl_exit;
	// 输入框
	private EditText edit_search;
	// 搜索内容
	private GridView search_result;
	SecondClassifyAdapter adapter;
	/**
	 * Rebuilt as a new list on each successful reply, so the latest reply replaces earlier results
	 * instead of adding to them.
	 */
	private List<Product> datas;

	private HashMap<String, String> map;

	/*****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		AppcationHome.getInstance().addActivity(this);
		initview();
		setlistener();
	}
	/*****************************************/

	private void initview() {
		context = this;
		// 返回
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		// 取消
		rrl_exit = (RelativeLayout) findViewById(R.id.rrl_exit);
		// 输入框
		edit_search = (EditText) findViewById(R.id.edit_search);
		// 搜索内容
		search_result = (GridView) findViewById(R.id.search_result);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		rrl_exit.setOnClickListener(this);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Runs on every text change, so typing three characters sends three requests, and
				// replies may arrive in any order.
				map = new HashMap<String, String>();
				map.put("action", "search");
				// With no stored "id" value, null or empty, the user is prompted and no request is
				// sent.
				if (Futil.getValue(context, "id", 2) != null
						&& !Futil.getValue(context, "id", 2).equals("")) {
					map.put("comm_id",
							Futil.getValue(context, "id", 2));
					// The full current text is sent, including an empty string after everything is
					// deleted.
					map.put("keyword", arg0.toString());
					Futil.xutils("http://api.shop.example/api/product.php", map, handler, -17);
				} else {
					Futil.showMessage(context, "请选择小区");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		search_result.setOnItemClickListener(this);
	}

	/*****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.rrl_exit:
			finish();
			break;
		}
	}

	/*****************************************/

	/**************************** 至后台 ****************************/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message's obj is cast to JSONObject before the switch, whatever its what code.
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				switch (msg.what) {
				case -17:// 搜索结果
					// A state other than "1" leaves the grid showing the previous results.
					String state = jsonObject.getString("state");
					if (state.equals("1")) {
						datas = new ArrayList<Product>();
						// Expects return_data to be an object holding a "list" array; if either is
						// missing, a JSONException is thrown, caught below, and the grid is left
						// unchanged.
						JSONArray jsonArray = jsonObject.getJSONObject(
								"return_data").getJSONArray("list");
						// Each entry must have all seven keys; one missing key throws and drops
						// the whole reply, not just that entry.
						for (int i = 0; i < jsonArray.length(); i++) {
							Product product = new Product();
							String name = jsonArray.getJSONObject(i).getString(
									"name");
							String img = jsonArray.getJSONObject(i).getString(
									"img");
							String id = jsonArray.getJSONObject(i).getString(
									"id");
							String price = jsonArray.getJSONObject(i)
									.getString("price");
							String standard = jsonArray.getJSONObject(i)
									.getString("standard");
							String expiration_date = jsonArray.getJSONObject(i)
									.getString("expiration_date");
							String repertory = jsonArray.getJSONObject(i)
									.getString("repertory");
							product.setImageUrl(img);
							product.setProductName(name);
							product.setId(id);
							product.setProductPrice(price);
							product.setStandard(standard);
							product.setBaozhiqi(expiration_date);
							product.setKucun(repertory);
							// Search results start with a purchase quantity of "0".
							product.setPurchaseQuantity("0");
							datas.add(product);
						}
						// The new adapter is given this handler; any message it posts with a code
						// other than -17 falls through the switch without effect.
						adapter = new SecondClassifyAdapter(datas, context,
								handler);
						search_result.setAdapter(adapter);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}// handlerMessage
	};

	/*****************************************/

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
