/*
 * Two-level location picker, with counties in the left list and communities in the right. onCreate
 * reads the "id" extra into cid and posts a county request. Its reply, message -18, fills both
 * lists, with the first county preselected. Tapping a county clears the right list and requests
 * that county's communities as message -9, which replaces datasxian and the right adapter. Tapping
 * a community finishes ManualSelectActivity and SelectvillageActivity if they are still open,
 * saves the community's name and id, opens MainActivity with a "village" extra and closes this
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.ui.MainActivity;
import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.City;
import com.sellenex.bymylove.adapter.CityAdapter;
import com.sellenex.bymylove.adapter.ProviceAdapter;
import com.sellenex.control.Futil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VillageSelectActivity extends Activity implements View.OnClickListener{
	private Context context;
	private RelativeLayout imgv_back;
	private ListView classify_city,classify_xian;
	private ProviceAdapter adaptercity;
	private CityAdapter adapterxian;
	String cid;
	private List<City> datas,datasxian;
	private HashMap<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.villageselect);
		Intent intent = getIntent();
	    // The starting intent must carry extras. If it has none, getExtras() returns null and this
	    // line throws before any view is set up.
	    cid = intent.getExtras().getString("id");
		initview();
		initdata();
		setlistener();
	}
	private void initdata() {
		// Asks for the counties under cid with default "1". The reply arrives on handler as
		// message -18.
		HashMap<String, String> map=new HashMap<String, String>();
	    map.put("action","county");
		map.put("cid", cid);
		map.put("default", "1");
		Futil.xutils("http://api.shop.example/api/position.php", map, handler, -18);
	}
	private void initview() {
		context=this;
		classify_city=(ListView) findViewById(R.id.classify_city);
		classify_xian=(ListView) findViewById(R.id.classify_xian);
		imgv_back=(RelativeLayout) findViewById(R.id.imgv_back);
	}
	private void setlistener() {
		imgv_back.setOnClickListener(this);
		classify_xian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Both earlier picker screens are reached through their static getActivity(). Each
				// one is finished only if it exists and is not already finishing.
				ManualSelectActivity act=(ManualSelectActivity) ManualSelectActivity.getActivity();
				if (act!=null&&!act.isFinishing()) {
					act.finish();
				}
				SelectvillageActivity actv=(SelectvillageActivity) SelectvillageActivity.getActivity();
				if (actv!=null&&!actv.isFinishing()) {
					actv.finish();
				}
				Intent intent=new Intent(context, MainActivity.class);
				// position indexes the current datasxian. Each -9 reply replaces the list and the
				// adapter together, so the tapped row and its data stay in step.
				intent.putExtra("village", datasxian.get(position).getName());
				Futil.saveValue(context, "village", datasxian.get(position).getName(), 2);
				// This overwrites the "id" value (mode 2) that VagetableActivity later sends as
				// comm_id.
				Futil.saveValue(context, "id", datasxian.get(position).getId(), 2);
				context.startActivity(intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgv_back:
			finish();
			break;
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -18) {				
				JSONObject obj = (JSONObject) msg.obj;			
				datas = new ArrayList<City>();
				try {
					if (obj.getString("state").equals("1")) {
						JSONObject returnda=obj.getJSONObject("return_data");
						Log.v("TAG", returnda.toString());
						JSONArray array = returnda.getJSONArray("countys");						
						for (int i = 0; i < array.length(); i++) {
							City item = new City();
							String name = array.getJSONObject(i).getString("name");
							String id = array.getJSONObject(i).getString("id");
							item.setName(name);
							item.setId(id);
							// Only the first county is marked selected. This matches the
							// "communitys" array in the same reply, which is shown in the right
							// list below.
							if (i==0) {
								item.setSelect(true);
							}
							datas.add(item);
						}
						adaptercity = new ProviceAdapter(datas, context);
						classify_city.setAdapter(adaptercity);
						classify_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								// The loop marks only the tapped row as selected. For example,
								// tapping row 2 of 4 sets row 2 true and rows 0, 1 and 3 false.
								// The right list is cleared first so stale communities vanish
								// until the -9 reply arrives.
								for (int i = 0; i < datas.size(); i++) {
									if (i == position) {
										classify_xian.setAdapter(null);
										datas.get(i).setSelect(true);										
										HashMap<String, String> map=new HashMap<String, String>();
									    map.put("action","community");
										map.put("id", datas.get(i).getId());
										Futil.xutils("http://api.shop.example/api/position.php", map, handler, -9);
									} else {
										datas.get(i).setSelect(false);
									}
								}
								adaptercity.notifyDataSetChanged();
							}
						});
						// The county reply also carries the default county's communities, so the
						// right list is filled without a second request.
						JSONArray arrayxian = returnda.getJSONArray("communitys");
						datasxian = new ArrayList<City>();
						for (int i = 0; i < arrayxian.length(); i++) {
							City item = new City();
							String name = arrayxian.getJSONObject(i).getString("name");
							String id = arrayxian.getJSONObject(i).getString("id");							
							item.setName(name);
							item.setId(id);
							datasxian.add(item);
						}
						adapterxian = new CityAdapter(datasxian, context);
						classify_xian.setAdapter(adapterxian);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	} else if (msg.what == -9) {				
				JSONObject obj = (JSONObject) msg.obj;			
				// datasxian is emptied before the state check. If state is not "1", the right list
				// stays cleared from the tap and no adapter is set.
				datasxian=new ArrayList<City>();
				try {
					System.out.println("state"+obj.get("state"));
					if (obj.getString("state").equals("1")) {											
						JSONObject returnda=obj.getJSONObject("return_data");
					    JSONArray arrayxian = returnda.getJSONArray("communitys");
					    datasxian = new ArrayList<City>();
					    for (int i = 0; i < arrayxian.length(); i++) {
								City item = new City();
								String name = arrayxian.getJSONObject(i).getString("name");
								String id = arrayxian.getJSONObject(i).getString("id");							
								item.setName(name);
								item.setId(id);
								datasxian.add(item);
							}
					    adapterxian = new CityAdapter(datasxian, context);
						classify_xian.setAdapter(adapterxian);		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	} 
	    }
	};	
}
