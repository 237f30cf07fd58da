/*
 * Shows a two-level product catalogue: a RadioGroup of first-level categories built from a server
 * reply, and a pull-to-refresh grid of products for the checked category. onCreateView inflates
 * the view once and calls xutils1, whose reply arrives on handler as message -8. That branch
 * builds one RadioButton per category and checks the first one, and the checked-change listener
 * then calls xutils for page 1, whose reply arrives as -9 and fills datas. Pulling down restarts
 * at page 1 and pulling up requests the next page, so handler, dpage1, page_total1 and datas are
 * state shared by all of these steps.
 */
package com.sellenex.bymylove.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.gouwoai.lilin.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellenex.buymylove.bean.ClassifyFirstItem;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.ClassifyFirstAdapter;
import com.sellenex.bymylove.adapter.SecondClassifyAdapter;
import com.sellenex.control.Futil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {
	private View view;
	private RadioGroup classify_listview;
	private PullToRefreshGridView classify_gridview;// 网格
	private List<Product> datas;// 商品数据
	private SecondClassifyAdapter adapter;
	private List<ClassifyFirstItem> class_datas;// 侧边菜单数据
	private String id;
	private ImageButton classify_search;// 搜索
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Intent intent;
	private LinearLayout lly_hasnet, lly_nonet;
	private HashMap<String, String> map;
	private TextView tv_againAdd;
	private Context context;
	/**
	 * page_total1 holds the page count from the latest -9 reply; 0 means no reply has arrived yet,
	 * which lets the first page through the guard in the handler.
	 */
	private int page_total1 = 0, page_no1;// 页总数，每页多少条数据
	private int dpage1 = 1;// 第几页
	private Dialog Adialogexit;
	private SQLiteDatabase db;
	private SqlHelper helper;
	private RelativeLayout imgv_search;
	/**
	 * Set to 1 right after inflating so the onResume that follows creation does not request the
	 * categories a second time; that onResume sets it back to 0.
	 */
	private int first = 0;
	private ClassifyFirstAdapter firstadapter;
	private Integer sumcount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the fragment's view is recreated,
		// so init, the listeners and the category request run only on the first call.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.product, null);
			first = 1;
			init();
			setlistener();
			xutils1();

		}
		// A reused view may still be attached to its old container; it is detached first because
		// Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (first == 0) {
			// Every later resume reloads the category list; datas is non-null once init has run.
			if (datas != null) {
				datas = new ArrayList<Product>();
				xutils1();
			}
		} else if (first == 1) {
			first = 0;
		}

	}

	/* 一级侧边栏 */
	private void xutils1() {
		map = new HashMap<String, String>();
		map.put("action", "cate");
		// comm_id comes from the value stored under "id", and the reply is handled as message -8.
		// The dialog is created once and reused on each reload, and the -8 branch dismisses it.
		map.put("comm_id", Futil.getValue(getActivity(), "id", 2)
				.toString());
		Futil.AddHashMap(map, context);
		Futil.xutils("http://api.shop.example/api/product.php", map, handler, -8);
		if (Adialogexit == null) {
			Adialogexit = new Dialog(context, R.style.dialog);
		}
		ViewUtil.initDialogshare(context, Adialogexit);
	}

	private void init() {
		datas = new ArrayList<Product>();
		class_datas = new ArrayList<ClassifyFirstItem>();
		context = getActivity();
		classify_listview = (RadioGroup) view
				.findViewById(R.id.classify_listview);// 一级菜单
		classify_gridview = (PullToRefreshGridView) view
				.findViewById(R.id.classify_gridview);
		imgv_search = (RelativeLayout) view.findViewById(R.id.imgv_search);
		lly_hasnet = (LinearLayout) view.findViewById(R.id.lly_hasnet);
		lly_nonet = (LinearLayout) view.findViewById(R.id.lly_nonet);
		tv_againAdd = (TextView) view.findViewById(R.id.tv_againAdd);
	}

	private void setlistener() {
		imgv_search.setOnClickListener(this);
		classify_gridview.setOnRefreshListener(this);
		// Mode.BOTH enables both gestures: pull-down reloads page 1 and pull-up loads the next
		// page, through the two OnRefreshListener2 callbacks below.
		classify_gridview.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_search:
			Intent intent = new Intent(context, SearchActivty.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	int position = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -8) {
				JSONObject obj = (JSONObject) msg.obj;
				Adialogexit.dismiss();
				try {
					if (obj.getString("state").equals("1")) {
						// 一级侧边栏
						classify_listview.removeAllViews();
						JSONObject returnda = obj.getJSONObject("return_data");
						JSONArray array = returnda.getJSONArray("category");
						class_datas = new ArrayList<ClassifyFirstItem>();
						for (int i = 0; i < array.length(); i++) {
							String id = array.getJSONObject(i).getString("id");
							String name = array.getJSONObject(i).getString(
									"name");
							ClassifyFirstItem item = new ClassifyFirstItem();
							item.setId(id);
							item.setName(name);
							RadioButton button = new RadioButton(context);
							button.setBackgroundResource(R.drawable.sel_classify_checkbox);
							button.setButtonDrawable(android.R.color.transparent);
							button.setTextColor(getResources().getColor(
									R.color.black_shall));
							button.setGravity(Gravity.CENTER);// 设置文本居中
							button.setText(name);
							// The view id of each button is its index i, so a checked id maps
							// straight back to the same index in class_datas.
							button.setId(i);
							classify_listview.addView(button);
							class_datas.add(item);
						}
					}
					// The selection listener is attached only when at least one category exists,
					// which class_datas.get(0) below relies on.
					if (class_datas.size() >= 1) {
						classify_listview
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											RadioGroup arg0, int checkedId) {
										for (int i = 0; i < class_datas.size(); i++) {
											View view = classify_listview
													.getChildAt(i);
											// Only the child whose id equals the checked id is
											// highlighted and starts a load. Its product list and
											// grid adapter are cleared, its category id is stored
											// and paging restarts at 1. Every other child is reset
											// to the unselected colours.
											if (view.getId() == checkedId) {
												datas = new ArrayList<Product>();
												classify_gridview
														.setAdapter(null);
												((RadioButton) classify_listview
														.getChildAt(i))
														.setTextColor(getResources()
																.getColor(
																		R.color.goumylove));
												classify_listview.getChildAt(i)
														.setBackgroundResource(R.drawable.bgrig);
												id = class_datas.get(i).getId();
												dpage1 = 1;
												xutils();
											} else {
												((RadioButton) classify_listview
														.getChildAt(i))
														.setTextColor(getResources()
																.getColor(
																		R.color.black_shall));
												classify_listview.getChildAt(i)
														.setBackgroundResource(R.drawable.bghui);
											}
										}
									}
								});
						// Checking the first button fires the listener above, which loads page 1
						// of the first category. The worker thread waits until class_datas.get(0)
						// is non-null and then posts that step to the handler's thread.
						new Thread(new Runnable() {
							public void run() {
								while (class_datas.get(0) == null) {

								}
								handler.post(new Runnable() {
									public void run() {
										RadioButton button = (RadioButton) classify_listview
												.getChildAt(0);
										button.setTextColor(getResources()
												.getColor(R.color.goumylove));
										button.setChecked(true);
									}
								});
							};
						}).start();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == -9) {
				// The refresh spinner is stopped for every -9 reply before any parsing, so it also
				// stops when state is not "1" or parsing fails.
				classify_gridview.onRefreshComplete();
				JSONObject obj = (JSONObject) msg.obj;
				try {
					System.out.println("state" + obj.toString());
					if (obj.getString("state").equals("1")) {
						// A page_total1 of 0 means no page count is known yet. Otherwise a reply
						// for a page past the last one is dropped: with page_total1 = 3, a pull-up
						// to dpage1 = 4 still sends a request but adds nothing.
						if (page_total1 == 0 || dpage1 <= page_total1) {
							JSONObject returnda = obj
									.getJSONObject("return_data");
							JSONArray array = returnda.getJSONArray("list");
							JSONObject page = returnda.getJSONObject("page");
							page_total1 = Integer.parseInt(page
									.getString("page_total"));
							Log.v("TAG", "page_total1" + page_total1);
							page_no1 = Integer.parseInt(page
									.getString("per_num"));
							Log.v("TAG", "page_no1" + page_no1);
							for (int i = 0; i < array.length(); i++) {
								Product item = new Product();
								String name = array.getJSONObject(i)
										.getString("name");
								String img = array.getJSONObject(i).getString(
										"img");
								String id = array.getJSONObject(i).getString(
										"id");
								String price = array.getJSONObject(i)
										.getString("price");
								String standard = array.getJSONObject(i)
										.getString("standard");
								String expiration_date = array.getJSONObject(i)
										.getString("expiration_date");
								String repertory = array.getJSONObject(i)
										.getString("repertory");
								item.setImageUrl(img);
								item.setProductName(name);
								item.setId(id);
								item.setProductPrice(price);
								item.setStandard(standard);
								item.setBaozhiqi(expiration_date);
								item.setKucun(repertory);
								item.setPurchaseQuantity("0");
								datas.add(item);
							}
							// Page 1 gets a new adapter over the current datas list, which the
							// pull-down and the category listener have just replaced. Later pages
							// have been appended to that list and only notify the existing
							// adapter.
							if (dpage1 == 1) {
								adapter = new SecondClassifyAdapter(datas,
										context, handler);
								classify_gridview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what==99) {
				sql();
			}
		};

	};

	/**
	 * 在商品购物栏右上角显示数量的角标
	 */
	private void sql() {
		// A count of 0 hides the badge on MainActivity.home_car; any other count is shown as its
		// text, so a count of 3 shows "3".
		int count = ViewUtil.getproductcount(context);
		// 判断number如果为0的话就隐藏TextView
		if (count == 0) {
			MainActivity.home_car.setVisibility(View.GONE);
		} else {
			MainActivity.home_car.setText(count + "");
			MainActivity.home_car.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按分类和页码请求商品列表
	 */
	private void xutils() {
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "paging");
		map.put("page", dpage1 + "");
		Log.v("TAG", "dpage1:" + dpage1);
		map.put("comm_id", Futil.getValue(context, "id", 2));
		// id is the category chosen in the -8 listener, and the reply comes back as message -9.
		map.put("id", id);
		Futil.xutils("http://api.shop.example/api/product.php", map, handler, -9);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting to page 1 with a fresh list makes the -9 branch build a new adapter instead of
		// appending.
		dpage1 = 1;
		datas = new ArrayList<Product>();
		xutils();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Moves to the next page, for example from 1 to 2, and the -9 branch appends that page's
		// items to datas.
		dpage1++;
		xutils();
	}

}
