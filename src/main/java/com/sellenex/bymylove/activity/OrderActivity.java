/*
 * Fetches the user's orders one page at a time, turns each entry into an Order with its Product
 * images, and appends them to orderlist, which OrderAdapter displays. The adapter gets the same
 * handler. Messages with what 28, 29 or 30 carry a row index in arg1 and start confirm, cancel or
 * delete requests. Their replies return as -25, -23 and -24 and update that row through the shared
 * field position. Pull down restarts from page 1 with a fresh list, pull up asks for the next
 * page, and both go through xutils.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellenex.buymylove.bean.Order;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.bymylove.adapter.OrderAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the paged order list and runs cancel, delete and confirm requests for rows, with all
 * replies handled by handler.
 */
public class OrderActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	
	private Context context;
	private RelativeLayout imgv_back; //后退
	private LinearLayout lly_noOrder; //无订单提示
	private PullToRefreshListView lv_order; //订单列表
	private OrderAdapter adapter;
	private List<Order> orderlist;
	/**
	 * Total pages reported by the last list reply. It stays 0 until the first reply arrives, which
	 * lets page 1 through the check in handleMessage.
	 */
	private int page_total1=0;
	private int page_no1;
	/**
	 * Page number sent with the next list request. It starts at 1 and is changed only by the two
	 * refresh callbacks.
	 */
	private int dpage1=1;
	private List<Order> list;
	private HashMap<String,String> map;
	private int first=0;
	/**
	 * Row index of the pending row action. A single field holds it, so a second action sent before
	 * the first reply overwrites it, and the earlier reply then updates the newer row.
	 */
	int position=0;
	/**
	 * Holds only the state of the last order parsed.
	 */
	String order_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		AppcationHome.getInstance().addActivity(this);
		first=1;
		initViews();
		setlistener();
		xutils();
	}
	private void initViews() {
		context=this;
		imgv_back=(RelativeLayout)findViewById(R.id.imgv_back);
		orderlist=new ArrayList<>();
		lly_noOrder=(LinearLayout)findViewById(R.id.lly_noOrder);
		lv_order=(PullToRefreshListView)findViewById(R.id.lv_order);
		// BOTH enables pull down and pull up, which route to onPullDownToRefresh and
		// onPullUpToRefresh.
		lv_order.setMode(PullToRefreshBase.Mode.BOTH);
		lv_order.setOnRefreshListener(this);
		lv_order.setOnItemClickListener(this);
	}

	/**
	 * 监听器
	 */
	private void setlistener() {
		imgv_back.setOnClickListener(this);
	}
	//获取订单信息
	private void xutils(){
		HashMap<String, String> map=new HashMap<>();
		Futil.AddHashMap(map, context);
		map.put("action", "list");
		// The page goes as text, so dpage1 = 3 is sent as "3".
		map.put("page", dpage1+"");
		// The reply arrives on handler with what = -20.
		Futil.xutils("https://api.shop.example/api/order.php", map, handler, -20);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgv_back:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onCreate sets first to 1 and already loads, so the first onResume only clears the flag.
		// Later resumes reload from page 1, as a pull down does.
		if(first==0){
			if (orderlist!=null) {
				onPullDownToRefresh(null);
			}
		}else if (first==1) {
			first=0;
		}
	}

	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==-20){
				// The refresh indicator is stopped before parsing, so it stops even when the reply
				// fails or is ignored.
				lv_order.onRefreshComplete();
				JSONObject obj=(JSONObject) msg.obj;
				try {
					if (obj.getString("state").equals("1")) {
						// Example: with page_total1 = 3, a pull up that raises dpage1 to 4 fails
						// this check, so the reply adds no rows.
						if(page_total1==0||dpage1<=page_total1){
						JSONObject object=obj.getJSONObject("return_data");
						JSONObject page=object.getJSONObject("page");
						// These are parsed from strings. A non-numeric value throws
						// NumberFormatException, which the JSONException catch below does not
						// handle.
						page_total1=Integer.parseInt(page.getString("page_total"));
						page_no1=Integer.parseInt(page.getString("per_num"));
						Integer.parseInt(page.getString("record_total"));
						Log.d("TAG", "page_total1="+page_total1+"\npage_no1="+page_no1);
						JSONArray array=object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							Order order=new Order();
							String order_id=array.getJSONObject(i).getString("id");
							String order_no=array.getJSONObject(i).getString("order_no");
							order_state=array.getJSONObject(i).getString("state");
							String amount=array.getJSONObject(i).getString("amount");
							String is_pay=array.getJSONObject(i).getString("is_pay");
							String order_time=array.getJSONObject(i).getString("order_time");
							order.setId(order_id);
							order.setOrder_time(order_time);
							order.setOrder_no(order_no);
							order.setAmount(amount);
							order.setState(order_state);
							order.setIs_pay(is_pay);
							JSONArray img_array=array.getJSONObject(i).getJSONArray("products");
							// This local list shadows the field of the same name.
							List<Product> list=new ArrayList<Product>();
							for(int j=0;j<img_array.length();j++){
								Product pro=new Product();
								String product_id=img_array.getJSONObject(j).getString("id");
								String product_img=img_array.getJSONObject(j).getString("img");
								pro.setId(product_id);
								pro.setImageUrl(product_img);
								list.add(pro);
							}
							order.setList(list);
							orderlist.add(order);
						}
						// Page 1 gets a new adapter because pull-down replaces orderlist with a
						// new list. Later pages reuse the adapter over the same list.
						if (dpage1==1) {
							adapter = new OrderAdapter(orderlist,context, handler);
							lv_order.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} 
						else {
							adapter.notifyDataSetChanged();
						}
					}
					} else {
						// The empty-order view replaces the list only when page 1 fails. A failed
						// later page leaves the rows already shown.
						if (dpage1==1) {
							lv_order.setVisibility(View.GONE);
							lly_noOrder.setVisibility(View.VISIBLE);
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==29) {
				position=msg.arg1;
				HashMap<String, String> map=new HashMap<>();
				Futil.AddHashMap(map, context);
				map.put("action", "cancel");
				// The index comes from arg1 and is looked up in orderlist, so it only finds the
				// right row while the adapter shows that same list.
				map.put("id", orderlist.get(position).getId());
				Futil.xutils("https://api.shop.example/api/order.php", map, handler, -23);
			}else if (msg.what==30) {
				position=msg.arg1;
				HashMap<String, String> map=new HashMap<>();
				Futil.AddHashMap(map, context);
				map.put("action", "del");
				map.put("id", orderlist.get(position).getId());
				Futil.xutils("https://api.shop.example/api/order.php", map, handler, -24);
			}else if (msg.what==28) {
				position=msg.arg1;
				HashMap<String, String> map=new HashMap<>();
				Futil.AddHashMap(map, context);
				map.put("action", "confirm");
				map.put("id", orderlist.get(position).getId());
				Futil.xutils("https://api.shop.example/api/order.php", map, handler, -25);
			}else if (msg.what==-23) {
				JSONObject obj=(JSONObject) msg.obj;
				try {
					if (obj.get("state").equals("1")) {
						// The row's state is changed locally to the cancelled text rather than by
						// reloading the list.
						orderlist.get(position).setState("已取消");
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-24) {
				JSONObject obj=(JSONObject) msg.obj;
				try {
					if (obj.get("state").equals("1")) {
						// Removing the row shifts every later row down by one index.
						orderlist.remove(position);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==-25) {
				JSONObject obj=(JSONObject) msg.obj;
				try {
					if (obj.get("state").equals("1")) {
						// On a confirm success, the row is marked with the completed text in
						// place.
						orderlist.get(position).setState("交易完成");
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==24) {
				JSONObject obj=(JSONObject) msg.obj;
				try {
					obj.get("state").equals("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		dpage1=1;
		// The adapter keeps the old list until the page 1 reply builds a new adapter over this
		// one.
		orderlist=new ArrayList<>();
		xutils();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request. For example, dpage1 goes from 1 to 2, and the
		// reply appends to orderlist.
		dpage1+=1;
		xutils();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

}
