package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.City;
import com.sellenex.bymylove.adapter.CityAdapter;

import java.util.HashMap;
import java.util.List;

//选择城市: 与选择省份同一页, 换了请求、适配器和下一页
public class ManualSelectActivity extends SelectvillageActivity {

	// 选好小区后VillageSelectActivity用它关掉本页 (extra "id" 是省份id)
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("选择城市");
	}

	@Override
	protected void keep(boolean live) {
		if (live || activity == this) {
			activity = live ? this : null;
		}
	}

	@Override
	protected void putRequest(HashMap<String, String> map) {
		map.put("action", "city");
		map.put("pid", getIntent().getStringExtra("id"));
	}

	@Override
	protected BaseAdapter adapter(List<City> datas) {
		return new CityAdapter(datas, context);
	}

	@Override
	protected Class<?> next() {
		return VillageSelectActivity.class;
	}
}
