/*
 * Runs the shop home screen: an ad carousel, a notice line, a product list, shortcut tiles and a
 * village-switch dialog, all filled from one home request. onResume calls intdata, which sends the
 * stored "id" as comm_id; the reply reaches handler as message -16. handler parses products, ads,
 * notice and version, then calls setView. setView rebuilds the carousel pages and starts a timer
 * thread that pages through them via handler2. img_urls, imgs, currentItem and prePosition are
 * shared by the parser, the carousel listener and the timer thread, and flag stops that thread in
 * onDestroy.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.ProductAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.LoadNetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and as the pull-to-refresh listener for sc_hasnet; the
 * inflated layout is cached in view and reused.
 */
public class FirstPagerFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView> {
	View view;
	private ListView lv_productlist;
	private LinearLayout lly_speciloffer,lly_vagetable,lly_fruit,lly_drinks;
	private TextView tv_village,tv_public,tv_againAdd;
	private Dialog Adialogexit,dialog;
	private String notice_url,bendivisition;
	private RelativeLayout imgv_back,rrl_search;
	private SqlHelper helper;
	private Context context;
	private SQLiteDatabase db;
	private HashMap<String,String> map;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private PullToRefreshScrollView sc_hasnet;
	private LinearLayout lly_nonet;
	private LinearLayout lly_publicnotice;
	private ArrayList<String> img_urls;
	private PagerAdapter pagerAdapter;
	private ArrayList<RadioButton> radioBtns;

	private int position =0;
	private int prePosition =0;
	private int currentItem = 0;
	/**
	 * Carousel pages in order: a copy of the last image, every image once, then a copy of the
	 * first; with 3 urls this holds 5 views.
	 */
	private ArrayList<LoadNetImageView> imgs =new ArrayList<LoadNetImageView>();
	private ArrayList<Map<String, String>> xinwen_datas;
	/**
	 * Passed to each new ProductAdapter; it stays null when the no-argument constructor is used.
	 */
	Handler mainhandler;
	public FirstPagerFragment() {
	}
	public FirstPagerFragment(Handler handler) {
		mainhandler=handler;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, initView and setlistener run only the first time, so the fields keep pointing
		// at the same views across view recreations.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.firstpager, null);
			initView();
			setlistener();
		}

		// The cached view can still be attached to the previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}




	/**
	 * Requests only when a non-empty "id" is stored; the dialog is created once and reused, and
	 * handler dismisses it when the reply has state "1".
	 */
	private void intdata() {
		if(Futil.getValue(getActivity(), "id", 2)!=null&&!Futil.getValue(getActivity(), "id", 2).equals("")){
			map = new HashMap<>();
			map.put("comm_id", Futil.getValue(getActivity(), "id", 2));
			Futil.xutils("https://api.shop.example/api/home.php", map, handler, -16);
			if(Adialogexit==null){
				Adialogexit = new Dialog(context,R.style.dialog);
			}
			ViewUtil.initDialogshare(context, Adialogexit);
		}
	}

	/**
	 * Refreshes the village label and reloads home data on every resume, so returning from another
	 * screen shows current content.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(Futil.getValue(getActivity(), "village", 2)!=null){
			tv_village.setText(Futil.getValue(getActivity(), "village", 2));
		}
		intdata();


	}

	/**
	 * Must run after the fragment is attached, since it captures getActivity() as context;
	 * bendivisition is later compared with the server's version string.
	 */
	private void initView() {
		context = getActivity();
		bendivisition = Futil.getVersion(context);
		imgv_back = (RelativeLayout)view.findViewById(R.id.imgv_back);
		rrl_search = (RelativeLayout)view.findViewById(R.id.rrl_search);
		lv_productlist = (ListView) view.findViewById(R.id.lv_productlist);
		lly_speciloffer = (LinearLayout) view.findViewById(R.id.lly_speciloffer);
		lly_vagetable = (LinearLayout)  view.findViewById(R.id.lly_vagetable);
		lly_fruit = (LinearLayout)  view.findViewById(R.id.lly_fruit);
		lly_drinks = (LinearLayout)  view.findViewById(R.id.lly_drinks);
		tv_village = (TextView)  view.findViewById(R.id.tv_village);
		tv_public = (TextView)  view.findViewById(R.id.tv_public);
		sc_hasnet = (PullToRefreshScrollView)  view.findViewById(R.id.sc_hasnet);
		lly_nonet = (LinearLayout)  view.findViewById(R.id.lly_nonet);
		tv_againAdd = (TextView)  view.findViewById(R.id.tv_againAdd);
		lly_publicnotice = (LinearLayout)  view.findViewById(R.id.lly_publicnotice);
		if(Futil.getValue(getActivity(), "village", 2)!=null){
			tv_village.setText(Futil.getValue(getActivity(), "village", 2));
		}

		/**
		 * 初始化广告页面
		 */
		poster = (ViewPager) view.findViewById(R.id.poster);
		radiobtnContainer = (RadioGroup) view.findViewById(R.id.radio_container);
		// getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the ViewPager drop
		// and re-create every page; setView depends on this because it replaces all image views.
		pagerAdapter  = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {


				// Pages 0 to 3 get a listener that opens SpecialOfferActivity, replacing the empty
				// one set in setView; pages from 4 on keep the empty listener.
				switch (position) {
					case 0:
						imgs.get(0).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(context, SpecialOfferActivity.class));
							}
						});
						break;
					case 1:
						imgs.get(1).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(context, SpecialOfferActivity.class));
							}
						});
						break;
					case 2:
						imgs.get(2).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(context, SpecialOfferActivity.class));
							}
						});
						break;
					case 3:
						imgs.get(3).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(context, SpecialOfferActivity.class));
							}
						});
						break;

					default:
						break;
				}

				// The page view itself is the key object, which matches the identity check in
				// isViewFromObject.
				container.addView(imgs.get(position));
				return imgs.get(position);
			}
		};
		poster.setAdapter(pagerAdapter);


	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		lly_speciloffer.setOnClickListener(this);
		lly_vagetable.setOnClickListener(this);
		lly_fruit.setOnClickListener(this);
		lly_drinks.setOnClickListener(this);
		rrl_search.setOnClickListener(this);
		tv_againAdd.setOnClickListener(this);
		sc_hasnet.setOnRefreshListener(this);
		lly_publicnotice.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Needs img_urls to be set first, which handler does just before calling it; an empty list
	 * clears the pages and dots and returns before the timer thread is started.
	 */
	public void setView() {
		imgs.clear();
		radiobtnContainer.removeAllViews();
		prePosition = 0;
		if (img_urls.isEmpty()) {
			pagerAdapter.notifyDataSetChanged();
			return;
		}
		// Leading padding page showing the last image, so swiping left from the first real image
		// has a page to land on.
		LoadNetImageView img1 = new LoadNetImageView(context);
		img1.setImageUrl(context, img_urls.get(img_urls.size() - 1));
		imgs.add(img1);
		for (int i = 0; i < img_urls.size(); i++) {
			int index = i % img_urls.size();
			LoadNetImageView img = new LoadNetImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageUrl(context, img_urls.get(i % img_urls.size()));
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			View view  = new View(getActivity());
			// Dots are 20x20 px; setMargins overwrites the left and right margins of 5 set above,
			// leaving 20 on every side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			layoutParams.setMargins(20, 20, 20, 20);
			view.setBackgroundResource(R.drawable.circle);
			view.setLayoutParams(layoutParams);
			// One dot per url, and the first starts red to match page 1, where the pager opens.
			if (i == 0) {
				view.setBackgroundResource(R.drawable.circle_red);
			}
			radiobtnContainer.addView(view);
			imgs.add(img);
		}
		// Trailing padding page showing the first image, the mirror of img1.
		LoadNetImageView img = new LoadNetImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageUrl(context, img_urls.get(0));
		imgs.add(img);
		pagerAdapter.notifyDataSetChanged();
		// Opens on page 1, the first real image, because page 0 is padding.
		poster.setCurrentItem(1);
		poster.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Wrap-around: with 3 urls (pages 0 to 4), landing on 0 jumps to page 3 and
				// landing on 4 jumps to page 1, both without animation; with one url no jump
				// happens.
				if (img_urls.size() > 1) {
					if (position < 1) {
						position = img_urls.size();
						poster.setCurrentItem(img_urls.size(), false);

					} else if (position > img_urls.size()) {
						poster.setCurrentItem(1, false);
						position = 1;
					}
				}

				// Page p lights dot (p - 1) % size, e.g. page 3 of 3 urls lights dot 2;
				// prePosition holds the red dot so only that one is reset.
				radiobtnContainer.getChildAt(prePosition).setBackgroundResource(R.drawable.circle);
				radiobtnContainer.getChildAt((position - 1) % img_urls.size()).setBackgroundResource(R.drawable.circle_red);
				prePosition = (position - 1) % img_urls.size();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		thread();
	}
	/**
	 * The thread field is kept, so only one loop ever starts, and later setView calls reuse it;
	 * the loop reads img_urls again on each tick.
	 */
	public void thread() {
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (flag) {
						try {
							// Every 3000 ms it posts message 1 and then advances currentItem
							// through 0..size-1; Math.max keeps the divisor at 1 when img_urls is
							// empty. With 3 urls the values run 0, 1, 2, 0, and page 0 is then
							// redirected to page 3 by onPageSelected.
							Thread.sleep(3000);
							handler2.sendEmptyMessage(1);
							currentItem = (currentItem + 1) % Math.max(img_urls.size(), 1);
						} catch (InterruptedException e) {
							// An interrupt is only printed, and the loop continues while flag
							// stays true.
							e.printStackTrace();
						}
					}
				}
			});

			thread.start();
		}
	}
	/**
	 * The timer thread must not touch the ViewPager, so it posts here, and setCurrentItem runs on
	 * the thread this Handler is bound to.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					poster.setCurrentItem(currentItem);
					break;

				default:
					break;
			}
			poster.setCurrentItem(currentItem);

		};
	};
	private ViewPager poster;
	private RadioGroup radiobtnContainer;
	private Thread thread;
	/**
	 * Read by the timer loop on each pass and cleared in onDestroy.
	 */
	private boolean flag = true;

	/**
	 * imgv_back opens the village-switch dialog. The vegetable, fruit and drinks tiles need a
	 * login; otherwise LoginActivity starts for result with request code 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgv_back:
				Adialogexit = new Dialog(context,R.style.selectdialog);
				initselectvillage(context, Adialogexit);
				break;
			case R.id.rrl_search://跳转到搜索页面
				Intent searchintent = new Intent(getActivity(),SearchActivty.class);
				startActivity(searchintent);
				break;
			case R.id.lly_publicnotice:
				Intent intent_publich  = new Intent(getActivity(),PublicContentActvivity.class);
				intent_publich.putExtra("notice_url", notice_url);
				startActivity(intent_publich);
				break;
			case R.id.lly_speciloffer://跳转到特惠
				Intent intent = new Intent(getActivity(),SpecialOfferActivity.class);
				startActivity(intent);
				break;
			case R.id.lly_vagetable:
				if(Futil.isLogin(context)){
					startActivity(new Intent(getActivity(), SignActivity.class));
				}else{
					Intent	intent1 = new Intent(context,LoginActivity.class);
					startActivityForResult(intent1,1);
				}

				break;
			case R.id.lly_fruit:
				if(Futil.isLogin(context)){
					Intent intent_coupon = new Intent(context,CouponActivity.class);
					// The coupon screen is opened with flag "see", and its result also uses
					// request code 1.
					intent_coupon.putExtra("flag", "see");
					startActivityForResult(intent_coupon,1);
				}else{
					Futil.showMessage(context, "请先登录！");
					Intent	intent1 = new Intent(context,LoginActivity.class);
					startActivityForResult(intent1,1);
				}

				break;
			case R.id.lly_drinks:
				if(Futil.isLogin(context)){
					startActivity(new Intent(getActivity(), DrinksActivity.class));
				}else{
					Futil.showMessage(context, "请先登录！");
					Intent	intent1 = new Intent(context,LoginActivity.class);
					startActivityForResult(intent1,1);
				}

				break;
			// Shown in the no-network layout; it repeats the home request without the dialog.
			case R.id.tv_againAdd://没有网络点击重新加
				xutils();
				break;


		}

	}
	/**
	 * The context must be an Activity because it is cast to one for the window manager. The dialog
	 * closes on outside touch or back, and its size is set to wrap content before it is shown.
	 */
	public void initselectvillage(Context context,final Dialog Adialogexit){
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		View view=LayoutInflater.from(context).inflate(R.layout.clearshopcartdialog,null);
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		TextView tv_exit=(TextView) view.findViewById(R.id.tv_exit);
		tv_exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
			}});
		TextView tv_injoinvillage=(TextView) view.findViewById(R.id.tv_njoinvillage);
		tv_injoinvillage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Deletes every row of sql_shoppingcar before opening SelectvillageActivity, as
				// the warning text in the dialog says; the database is closed right after.
				helper = new SqlHelper();
				db = helper.getReadableDatabase();
				db.delete("sql_shoppingcar", null, null);
				db.close();
				startActivity(new Intent(getActivity(),SelectvillageActivity.class));
				Adialogexit.dismiss();
			}});
		TextView tv_villagename =(TextView) view.findViewById(R.id.tv_villagename);
		tv_villagename.setText("小心，切换便利店会清空当前购物车!");
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width =WindowManager.LayoutParams.WRAP_CONTENT;
		params.height =WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}


















	/**
	 * Acts only on what == -16, the code passed with both home requests. It stops the refresh
	 * spinner first, so the spinner ends even when parsing fails.
	 */
	private Handler handler =new Handler(){
		private ArrayList<Product> datas;
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==-16){
				sc_hasnet.onRefreshComplete();
				JSONObject obj=(JSONObject) msg.obj;
				datas  = new ArrayList<Product>();
				try {
					// Any other state skips parsing, and the adapter below is then built from an
					// empty list.
					if(obj.getString("state").equals("1")){
						Adialogexit.dismiss();
						//产品数据
						JSONObject returnda = obj.getJSONObject("return_data");
						Log.d("TAG", returnda.toString());
						JSONArray array = returnda.getJSONArray("products");
						// Each product needs all seven keys, or a JSONException ends parsing;
						// products already added are kept and still shown. Purchase quantity
						// starts at "0".
						for (int i = 0; i < array.length(); i++) {
							Product item = new Product();
							String name  = array.getJSONObject(i).getString("name");
							String img = array.getJSONObject(i).getString("img");
							String id = array.getJSONObject(i).getString("id");
							String price = array.getJSONObject(i).getString("price");
							String standard = array.getJSONObject(i).getString("standard");
							String expiration_date = array.getJSONObject(i).getString("expiration_date");
							String repertory = array.getJSONObject(i).getString("repertory");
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
						//保存数据
						JSONArray arrayads = returnda.getJSONArray("ads");
						// Fresh lists replace the old ones, so setView sees only this reply's ads;
						// img_urls keeps the ads' order.
						xinwen_datas = new ArrayList<Map<String,String>>();
						img_urls = new ArrayList<String>();
						radioBtns = new ArrayList<RadioButton>();
						for (int i = 0; i < arrayads.length(); i++) {
							HashMap<String,String> map = new HashMap<String, String>();
							String title = arrayads.getJSONObject(i).getString("name");
							String img = arrayads.getJSONObject(i).getString("img");
							String id = arrayads.getJSONObject(i).getString("id");
							map.put("title",title );
							map.put("img",img );
							map.put("id",id );
							xinwen_datas.add(map);
							img_urls.add(img);
						}
						setView();
						//处理通知
						notice_url = returnda.getString("notice_url");
						Log.v("TAG","notice_url:"+notice_url);
						tv_public.setText(returnda.getString("notice"));

						//判断版本号
						JSONObject visions = returnda.getJSONObject("version");
						String android  = visions.getString("android");
						String android_url = visions.getString("android_url");
						// Shows the update dialog when the server's android version string differs
						// from the local one and the stored is_update is not "0". The check is
						// exact text, so "1.2" and "1.2.0" count as different.
						if(!android.equals(bendivisition)&&!Futil.getValue(context, "is_update", 2).equals("0")){
							dialog = Futil.initDialogUpdate(context, android_url);
							dialog.show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A new adapter is built on every reply, including failed ones; the list height is
				// then recomputed from its children.
				ProductAdapter adapter = new ProductAdapter(datas, getActivity(),mainhandler);
				lv_productlist.setAdapter(adapter);
				ViewUtil.setListViewHeightBasedOnChildren(lv_productlist);
			}

		}
	};
	/**
	 * Pull-down repeats the home request, and handler ends the refresh.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		xutils();
	}

	/**
	 * Same request as intdata but without the dialog, used by pull-down and the retry text.
	 */
	private void xutils() {
		if(Futil.getValue(getActivity(), "id", 2)!=null&&!Futil.getValue(getActivity(), "id", 2).equals("")){
			map = new HashMap<>();
			map.put("comm_id",Futil.getValue(getActivity(), "id",2));
			Futil.xutils("https://api.shop.example/api/home.php", map, handler, -16);
		}
	}

	/**
	 * Pull-up does nothing, and the refresh it starts is not completed here.
	 */
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {

	}
	/**
	 * Clearing flag ends the timer loop after its current sleep, at most about 3 seconds later.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
	}




}
