/*
 * Lists provinces from the position API and opens the next selection page for the tapped item,
 * passing that item's id as "id". The protected hooks putRequest, adapter and next choose the
 * request action, the row rendering and the following page, while the fetch (what code -16) and
 * the response parsing are shared. A subclass can override these hooks to reuse the flow for
 * another level. A static reference to the live instance is set in onCreate and cleared in
 * onDestroy, so another page can close this one after a choice.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.City;
import com.sellenex.bymylove.adapter.ProviceAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择省份
public class SelectvillageActivity extends Activity implements View.OnClickListener {

	// 选好小区后VillageSelectActivity用它关掉本页
	private static Activity activity;
	/**
	 * Protected so that overrides of adapter() can build adapters with it; it is assigned in
	 * initview, before the request is sent.
	 */
	protected Context context;
	private RelativeLayout imgv_back;
	private ListView lv_province;
	private List<City> datas;

	public static Activity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectvillage);
		AppcationHome.getInstance().addActivity(this);
		// keep(true) always records this instance, replacing any earlier one.
		keep(true);
		initview();
		setlistener();
		HashMap<String, String> map = new HashMap<String, String>();
		// putRequest fills only the action; the response arrives on handler with what code -16.
		putRequest(map);
		Futil.xutils("http://api.shop.example/api/position.php", map, handler, -16);
	}

	@Override
	protected void onDestroy() {
		keep(false);
		super.onDestroy();
	}

	/** 记下或清掉本页 (ManualSelectActivity 记在它自己的 getActivity() 里) */
	protected void keep(boolean live) {
		// Clears the reference only when it still points at this instance. For example, if A is
		// created, then B (activity = B), then A is destroyed, activity stays B.
		if (live || activity == this) {
			activity = live ? this : null;
		}
	}

	/** 列表的请求: 省份 */
	protected void putRequest(HashMap<String, String> map) {
		map.put("action", "province");
	}

	protected BaseAdapter adapter(List<City> datas) {
		return new ProviceAdapter(datas, context);
	}

	/** 点一项打开的下一页 */
	protected Class<?> next() {
		return ManualSelectActivity.class;
	}

	private void initview() {
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		lv_province = (ListView) findViewById(R.id.lv_province);
	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, next());
				// The position indexes datas directly because the adapter was built from the same
				// list. Until a response arrives the list has no adapter and no rows, so datas is
				// never read while null.
				intent.putExtra("id", datas.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -16) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						JSONArray array = obj.getJSONObject("return_data").getJSONArray("list");
						// Each successful response replaces the whole list with a new one built
						// from return_data.list.
						datas = new ArrayList<City>();
						for (int i = 0; i < array.length(); i++) {
							City item = new City();
							item.setId(array.getJSONObject(i).getString("id"));
							item.setName(array.getJSONObject(i).getString("name"));
							datas.add(item);
						}
						// Goes through the adapter hook, so the row rendering follows whichever
						// override is in effect.
						lv_province.setAdapter(adapter(datas));
					} else {
						Futil.showMessage(context, obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
