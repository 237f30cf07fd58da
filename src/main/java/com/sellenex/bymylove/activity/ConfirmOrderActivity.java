/*
 * Builds the order-confirmation screen from the local shopping cart and submits the order. On
 * creation it reads every row of the sql_shoppingcar table, totals the rows marked selected, and
 * adds one product row per selected item to lly_order. It then requests the default delivery
 * address, and the user can replace it, choose a coupon (both through activities for result) or
 * pick a delivery time in a wheel dialog. These steps fill the shared fields id, coupon_id and the
 * delivery-time label, which the submit click reads. One Handler routes both network replies by
 * their what code; a successful submit clears the selected cart rows and opens PayActivity.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.control.Futil;
import com.sellenex.view.WheelView;
import com.alnera.httptools.AppcationHome;
import com.alnera.httptools.LoadNetImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields id (address id, "0" until an address arrives), coupon_id (empty until a usable coupon
 * is picked) and all_price (set by sql()) are written by callbacks and read when the order is
 * submitted.
 */
public class ConfirmOrderActivity extends Activity implements
		View.OnClickListener {

	private Context context;
	private RelativeLayout rrl_orderspinner, rrl_coupon, rrl_Deliverytime,
			lly_selectrecievead, rrl_back;
	private TextView tv_tijiao, tv_dilieverdata, tv_name, tv_phonenumber,
			tv_adress, tv_selectAd, tv_coupon, tv_actualHandingover,tv_conpun;
	private LinearLayout lly_order;
	private boolean isYincang = false;
	private WheelView wva;
	/**
	 * The wheel dialog offers these entries, and a chosen one becomes the time value sent with the
	 * order.
	 */
	private static final String[] DELIVERY_TIMES = { "立即送达", "14:30-14:45",
			"14:45-15:00", "15:00-15:30", "15:30-15:45", "15:45-5:00",
			"5:00-5:15", "5:15-5:30" };
	/**
	 * Holds the last wheel selection and starts as the first wheel entry, so confirming the dialog
	 * without scrolling keeps that entry.
	 */
	String data = "立即送达";
	private Double acturely_price;
	/**
	 * Request code for the address picker; the coupon picker uses the literal 1 as both request
	 * and result code.
	 */
	private int REQUEST_ADRESS = 0X0A;
	private String id = "0";
	private SQLiteDatabase db;
	private SqlHelper helper;
	private List<Product> productlist;
	private float all_price;
	private int totalproduct;
	private EditText edt_beizhu;

	private List<Product> submitlist;
	private String products = "";
	private String nums = "";
	private HashMap<String, String> map;
	private String coupon_id = "";
	private String limit_sum;
	private TextView tv_totalprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmorder);
		AppcationHome.getInstance().addActivity(this);
		// init() must run first because initdata() and sql() write to lly_order,
		// tv_actualHandingover and tv_totalprice, which init() looks up.
		init();
		initdata();
		setlistener();
		// The default address arrives later on the handler under what code -27.
		xutilsgetdefault();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initdata() {
		// 订单初始化
		View view = LayoutInflater.from(context).inflate(R.layout.orderproduct,
				null);

		// Fills productlist and all_price from the database before the selection filter below
		// runs.
		sql();
		// submitlist keeps only the rows flagged selected, in cart order, and it is exactly what
		// the submit click sends.
		submitlist = new ArrayList<Product>();
		for (int i = 0; i < productlist.size(); i++) {
			if (productlist.get(i).isSelect()) {
				submitlist.add(productlist.get(i));
				View view1 = LayoutInflater.from(context).inflate(
						R.layout.orderproduct, null);
				TextView tv_Name = (TextView) view1.findViewById(R.id.tv_Name);

				LoadNetImageView img_product = (LoadNetImageView) view1
						.findViewById(R.id.img_product);
				img_product.setImageUrl(context, productlist.get(i)
						.getImageUrl());

				TextView tv_percheshcount = (TextView) view1
						.findViewById(R.id.tv_percheshcount);
				tv_percheshcount.setText(
						"x" + productlist.get(i).getPurchaseQuantity());

				TextView tv_productprice = (TextView) view1
						.findViewById(R.id.tv_productprice);
				tv_productprice.setText(
						"￥" + productlist.get(i).getProductPrice());

				tv_Name.setText(productlist.get(i).getProductName());
				lly_order.addView(view1);
			}
		}

	}

	private void init() {
		context = this;
		rrl_orderspinner = (RelativeLayout) this
				.findViewById(R.id.rrl_orderspinner);
		tv_tijiao = (TextView) this.findViewById(R.id.tv_tijiao);
		tv_tijiao.setOnClickListener(this);

		rrl_back = (RelativeLayout) this.findViewById(R.id.imgv_back);
		lly_order = (LinearLayout) this.findViewById(R.id.lly_order);
		rrl_coupon = (RelativeLayout) this.findViewById(R.id.rrl_coupon);
		rrl_Deliverytime = (RelativeLayout) this
				.findViewById(R.id.rrl_Deliverytime);
		tv_dilieverdata = (TextView) this.findViewById(R.id.tv_dilieverdata);
		lly_selectrecievead = (RelativeLayout) this
				.findViewById(R.id.lly_selectrecievead);

		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_phonenumber = (TextView) this.findViewById(R.id.tv_phonenumber);
		tv_adress = (TextView) this.findViewById(R.id.tv_adress);
		tv_selectAd = (TextView) this.findViewById(R.id.tv_selectAd);

		edt_beizhu = (EditText) this.findViewById(R.id.edt_beizhu);
		tv_coupon = (TextView) this.findViewById(R.id.tv_coupon);
		tv_actualHandingover = (TextView) this
				.findViewById(R.id.tv_actualHandingover);
		tv_totalprice = (TextView) this
				.findViewById(R.id.tv_totalprice);
		tv_conpun=(TextView) this
		.findViewById(R.id.tv_conpun);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Address picker result: the returned id replaces the default address id obtained from the
		// -27 reply.
		if (requestCode == REQUEST_ADRESS && resultCode == RESULT_OK) {
			Bundle bundle = data.getBundleExtra("adress");
			id = bundle.getString("id");

			String name = bundle.getString("name");
			String phone = bundle.getString("phone");
			String privince = bundle.getString("privince");
			String city = bundle.getString("city");
			String country = bundle.getString("country");
			String addr = bundle.getString("addr");
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(name);
			tv_phonenumber.setVisibility(View.VISIBLE);
			tv_phonenumber.setText(phone);
			tv_adress.setVisibility(View.VISIBLE);
			// The address parts are joined without separators, the same way the -27 reply is
			// shown.
			tv_adress.setText(privince + city + country + addr);
			tv_selectAd.setVisibility(View.INVISIBLE);

		} else if (requestCode == 1 && resultCode == 1) {

			// Coupon picker result, sent by CouponActivity through setResult(1, ...) with the
			// extras mount, id and limit_sum.
			String mount = data.getStringExtra("mount");
			limit_sum = data.getStringExtra("limit_sum");
			// The coupon applies only when limit_sum <= all_price. For example, with limit 60 and
			// total 72.5, a mount of 10 leaves 62.50. With limit 60 and total 52.5, the message
			// shows "7.50" still needed.
			if (Double.parseDouble(limit_sum) < all_price
					|| Double.parseDouble(limit_sum) == all_price) {
				coupon_id = data.getStringExtra("id");// 不够用的券不提交
				acturely_price = all_price - Double.parseDouble(mount);
				tv_actualHandingover.setText("总价:￥" + new DecimalFormat("0.00").format(acturely_price));
				tv_coupon.setText(mount);
				tv_conpun.setText("-￥"+mount);
			} else {
				// A coupon whose limit is too high changes nothing: the previous coupon_id and the
				// displayed total remain.
				DecimalFormat dcf = new DecimalFormat("0.00");
				Futil.showMessage(context, "亲，还差"+dcf.format((Double.parseDouble(limit_sum)-all_price))+"就可以使用了哦");
			}
		}
	}

	private void setlistener() {
		rrl_back.setOnClickListener(this);
		rrl_orderspinner.setOnClickListener(this);
		rrl_coupon.setOnClickListener(this);
		rrl_Deliverytime.setOnClickListener(this);
		lly_selectrecievead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.lly_selectrecievead:
			Intent intent_adressmanger = new Intent(context,
					AdressmangerActivity.class);
			intent_adressmanger.putExtra("where", "select");
			startActivityForResult(intent_adressmanger, REQUEST_ADRESS);
			break;
		case R.id.rrl_Deliverytime:
			initDialog(context);
			break;
		case R.id.rrl_coupon:
			Intent intent_coupon = new Intent(context, CouponActivity.class);
			intent_coupon.putExtra("flag", "select");
			startActivityForResult(intent_coupon, 1);
			break;
		case R.id.rrl_orderspinner:
			if (isYincang) {
				lly_order.setVisibility(View.VISIBLE);
				isYincang = false;
			} else {// 隐藏
				lly_order.setVisibility(View.GONE);
				isYincang = true;
			}
			break;
		case R.id.tv_tijiao:
			// An order with no selected products is refused before any request is built.
			if (submitlist.size() == 0) {
				Futil.showMessage(context, "请选择购买的商品后提交 ");
				break;
			}
			map = new HashMap<String, String>();
			Futil.AddHashMap(map, context);
			map.put("action", "submit");
			// 每次提交重新拼接商品与数量
			products = "";
			nums = "";
			for (int i = 0; i < submitlist.size(); i++) {
				if (submitlist.size() == 0) {
					Futil.showMessage(context, "请选择购买的商品后提交 ");
				} else if (submitlist.size() == 1) {

					products = submitlist.get(0).getId();
					nums = submitlist.get(0).getPurchaseQuantity();

				} else if (i == submitlist.size() - 1) {
					products = products + submitlist.get(i).getId();
					nums = nums + submitlist.get(i).getPurchaseQuantity();
				} else {
					products = products + submitlist.get(i).getId() + ",";
					nums = nums + submitlist.get(i).getPurchaseQuantity() + ",";
				}
			}
			map.put("products", products);
			Log.v("TAG", "products" + products);
			Log.v("TAG", "nums" + nums);
			map.put("nums", nums);
			// This is still "0" if no default address came back and none was picked.
			map.put("addr_id", id);// 收货地址的id
			if (!coupon_id.equals("")) {
				map.put("ticket_id", coupon_id);
			}
			// The placeholder text means no time is set (the dialog's exit button restores it), so
			// the request is not sent and the map built above is dropped.
			if (tv_dilieverdata.getText().toString().equals("请选择送达时间")) {
				Futil.showMessage(context, "请选择送达时间");
			} else {
				map.put("time", tv_dilieverdata.getText().toString());
				// Without a chosen coupon the server gets ticket_id "0"; a chosen one was already
				// put above.
				if (coupon_id.equals("")) {
					map.put("ticket_id", "0");
				}
				map.put("remark", edt_beizhu.getText().toString());
				// The reply comes back on handler under what code -19.
				Futil.xutils("https://api.shop.example/api/order.php", map,
						handler, -19);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Receives the replies of both requests; each what code matches the one passed to
	 * Futil.xutils.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -19) {// 提交订单的返回

				JSONObject object = (JSONObject) msg.obj;

				try {
					if (object.getString("state").equals("1")) {
						// Only the selected cart rows, the ones this order holds, leave the cart
						// once the server accepts it.
						helper = new SqlHelper();
						db = helper.getReadableDatabase();
						db.delete("sql_shoppingcar", "isselect=?", new String[] { "true" });
						db.close();
						try {
							// On success return_data holds the new order id, which PayActivity
							// gets as orderid; finish() keeps the user from coming back to this
							// screen.
							String return_data = object.getString("return_data");
							Intent intent = new Intent(context,
									PayActivity.class);
							intent.putExtra("orderid", return_data);
							startActivity(intent);
							finish();
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						}

					} else {
						// On failure return_data is shown to the user as the error message.
						Futil.showMessage(context,
								object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -27) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A default address exists only when state is "1"; its fields sit under
					// return_data.address.
					if (obj.get("state").equals("1")) {
						JSONObject defaultadress = obj
								.getJSONObject("return_data")
								.getJSONObject("address");
						id = defaultadress.getString("id");
						String phone = defaultadress.getString("phone");
						String name = defaultadress.getString("name");
						String province = defaultadress.getString("province");
						String city = defaultadress.getString("city");
						String county = defaultadress.getString("county");
						String addr = defaultadress.getString("addr");

						tv_name.setVisibility(View.VISIBLE);
						tv_name.setText(name);
						tv_phonenumber.setVisibility(View.VISIBLE);
						tv_phonenumber.setText(phone);
						tv_adress.setVisibility(View.VISIBLE);
						tv_adress.setText(province + city + county + addr);
						tv_selectAd.setVisibility(View.INVISIBLE);
					} else {
						tv_name.setVisibility(View.INVISIBLE);

						tv_phonenumber.setVisibility(View.INVISIBLE);

						tv_adress.setVisibility(View.INVISIBLE);
						tv_selectAd.setVisibility(View.VISIBLE);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	/**
	 * Builds and shows the delivery-time wheel in a cancelable dialog.
	 */
	public void initDialog(Context context) {
		final Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_view,
				null);

		wva = (WheelView) view.findViewById(R.id.wheel_view_wv);
		wva.setOffset(2);
		wva.setItems(Arrays.asList(DELIVERY_TIMES));
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				tv_dilieverdata.setText(item);
				data = item;
			}
		});
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
				// Cancelling sets the placeholder again, and that blocks submission until a time
				// is confirmed.
				tv_dilieverdata.setText("请选择送达时间");
			}
		});
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_dilieverdata.setText(data);
				Adialogexit.dismiss();
			}
		});

		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// The dialog takes 80% of the screen width, so a 1080-pixel-wide display gives 864.
		params.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	/**
	 * 读取购物车数据库内的数据
	 * */
	private void sql() {
		// Fills productlist with every cart row, selected or not; isSelect comes from the stored
		// text through Boolean.valueOf, so only "true" in any letter case counts as selected.
		productlist = new ArrayList<Product>();
		helper = new SqlHelper();
		db = helper.getReadableDatabase();
		Cursor query = db.query("sql_shoppingcar", null, null, null, null, null,
				null);
		// The first row is read here and the remaining rows in the loop below, so totals are
		// computed only when the table has at least one row.
		if (query.moveToNext()) {

			Product item = new Product();
			String id = query.getString(query.getColumnIndex("id"));

			String name = query.getString(query.getColumnIndex("name"));
			String img = query.getString(query.getColumnIndex("img"));
			String price = query.getString(query.getColumnIndex("price"));
			String standard = query.getString(query.getColumnIndex("standard"));
			String unit = query.getString(query.getColumnIndex("unit"));
			String number = query.getString(query.getColumnIndex("number"));
			String isselect = query.getString(query.getColumnIndex("isselect"));
			item.setId(id);
			item.setImageUrl(img);
			item.setProductName(name);
			item.setProductPrice(price);
			item.setStandard(standard);
			item.setKucun(unit);
			item.setSelect(Boolean.valueOf(isselect));
			item.setPurchaseQuantity(number);
			productlist.add(item);
			while (query.moveToNext()) {

				Product item1 = new Product();
				id = query.getString(query.getColumnIndex("id"));
				name = query.getString(query.getColumnIndex("name"));
				img = query.getString(query.getColumnIndex("img"));
				price = query.getString(query.getColumnIndex("price"));
				standard = query.getString(query.getColumnIndex("standard"));
				unit = query.getString(query.getColumnIndex("unit"));
				number = query.getString(query.getColumnIndex("number"));
				isselect = query.getString(query.getColumnIndex("isselect"));

				Log.d("TAG", "number" + number);
				item1.setId(id);
				item1.setImageUrl(img);
				item1.setProductName(name);
				item1.setProductPrice(price);
				item1.setStandard(standard);
				item1.setKucun(unit);
				item1.setPurchaseQuantity(number);
				item1.setSelect(Boolean.valueOf(isselect));
				productlist.add(item1);
			}
			// Sums price times quantity over the selected rows as floats; rows priced 12.5 × 2 and
			// 30 × 1 give 55.00. totalproduct counts selected rows, not units.
			all_price = 0;
			totalproduct = 0;
			for (int i = 0; i < productlist.size(); i++) {
				if (productlist.get(i).isSelect()) {
					++totalproduct;
					all_price = all_price
							+ (Float.parseFloat(productlist.get(i)
									.getProductPrice()) * Float
									.parseFloat(productlist.get(i)
											.getPurchaseQuantity()));

				}
			}
			DecimalFormat  dcf = new DecimalFormat("0.00");
			
			tv_actualHandingover.setText("总价:￥" + dcf.format(all_price) );
			
			tv_totalprice.setText("￥" + dcf.format(all_price) );

		} else {
			// With an empty cart all_price keeps its value, which is 0 when the screen is first
			// created.
			tv_actualHandingover.setText("总价 :0.00");

		}
		db.close();
		query.close();
	}

	/**
	 * 获取默认地址的网络请求
	 * */
	private void xutilsgetdefault() {
		// The request only carries the common parameters from Futil.AddHashMap and action "get".
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "get");

		Futil.xutils("https://api.shop.example/api/address.php", map, handler,
				-27);
	}
}
