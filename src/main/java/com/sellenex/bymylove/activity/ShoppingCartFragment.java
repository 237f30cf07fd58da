/*
 * Shows the shopping cart kept in the local SQLite table sql_shoppingcar. sql() rereads every row
 * into productlist, sums price times quantity over the selected rows, switches between the list
 * and the empty-cart views, and writes the total quantity to the MainActivity.home_car badge. The
 * ShopCartAdapter is given handler, and messages 99 and 88 both rerun sql(). sqlselect writes one
 * row's isselect flag and then posts 88, so every selection change rebuilds the list from the
 * database. The buttons lead to MainActivity.change(), to login, or to order confirmation,
 * depending on login state and totalproduct.
 */
package com.sellenex.bymylove.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.bymylove.adapter.ShopCartAdapter;
import com.sellenex.control.Futil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShoppingCartFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and kept, so the widget references found in initview stay valid when the
	 * fragment's view is created again.
	 */
	View view;
	/**
	 * Whether every cart row is selected. sql() sets it from the counts it computes.
	 */
	private boolean isallselect = false;
	private SqlHelper helper;
	private SQLiteDatabase db;
	private ListView lv_shopcart;
	private Button btn_againbuy, btn_mine_login, btn_jiesuan, btn_toWander;
	private LinearLayout lly_left, noproduct;
	private ImageView checkBoxall;
	private TextView tv_totalprice;
	private RelativeLayout rrl_clear, rrl_bottle;
	/**
	 * Number of selected rows, counted by the last sql() run. btn_jiesuan refuses checkout while
	 * it is zero.
	 */
	private int totalproduct;
	private Context context;
	private ShopCartAdapter adapter;
	private ArrayList<Product> productlist;
	/**
	 * Sum of all purchase quantities, whether selected or not. It is shown on the home_car badge.
	 */
	private int sumcount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: sql() and setlistener use the views that initview looks up.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.shopcart, null);
			initview();
			sql();
			setlistener();
		}
		// A reused view can still be attached to the previous container. Adding a child that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so cart changes made on other screens appear. On first display
		// sql() therefore runs twice, once here and once from onCreateView.
		sql();
	}

	private void initview() {
		context = getActivity();
		lv_shopcart = (ListView) view.findViewById(R.id.lv_shopcart);
		btn_againbuy = (Button) view.findViewById(R.id.btn_againbuy);
		btn_mine_login = (Button) view.findViewById(R.id.btn_mine_login);
		btn_jiesuan = (Button) view.findViewById(R.id.btn_jiesuan);
		lly_left = (LinearLayout) view.findViewById(R.id.lly_left);
		checkBoxall = (ImageView) view.findViewById(R.id.checkBoxall);
		tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
		rrl_clear = (RelativeLayout) view.findViewById(R.id.rrl_clear);
		noproduct = (LinearLayout) view.findViewById(R.id.noproduct);
		rrl_bottle = (RelativeLayout) view.findViewById(R.id.rrl_bottle);
		btn_toWander = (Button) view.findViewById(R.id.btn_toWander);
		// sql() runs right after this and sets the visibility of the list, bottom bar and empty
		// view again from the row count. Only the login button's visibility is decided purely
		// here.
		if (Futil.isLogin(context)) {

			btn_mine_login.setVisibility(View.GONE);
		} else {
			rrl_bottle.setVisibility(View.GONE);
			lv_shopcart.setVisibility(View.GONE);
			noproduct.setVisibility(View.VISIBLE);
			MainActivity.home_car.setVisibility(View.INVISIBLE);
			btn_mine_login.setVisibility(View.VISIBLE);
		}
	}

	private void setlistener() {
		btn_againbuy.setOnClickListener(this);
		btn_mine_login.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		rrl_clear.setOnClickListener(this);
		btn_toWander.setOnClickListener(this);
		// Select-all toggle. Each sqlselect call writes one row and posts message 88, so sql()
		// reruns once per row and recomputes isallselect and the icon from the stored flags.
		lly_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isallselect) {
					for (int i = 0; i < productlist.size(); i++) {
						productlist.get(i).setSelect(true);
						sqlselect(i, String.valueOf(true));
					}
					checkBoxall.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gwa_2x62));
					isallselect = false;
				} else {
					for (int i = 0; i < productlist.size(); i++) {
						productlist.get(i).setSelect(false);
						sqlselect(i, String.valueOf(false));
					}
					isallselect = true;
					checkBoxall.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.gwa_2x63));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Creates a new list and helper on each call. Every column is read as a string, and the "unit"
	 * column is stored through setKucun.
	 */
	private void sql() {
		productlist = new ArrayList<Product>();
		helper = new SqlHelper();
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("sql_shoppingcar", null, null, null,
				null, null, null);
		// The first row is read before the loop and the remaining rows inside it. isselect is
		// stored as text and parsed with Boolean.valueOf, so any value other than "true" (ignoring
		// case) reads as unselected.
		if (cursor.moveToNext()) {
			Product product = new Product();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String price = cursor.getString(cursor.getColumnIndex("price"));
			String standard = cursor
					.getString(cursor.getColumnIndex("standard"));
			String kucun = cursor.getString(cursor.getColumnIndex("unit"));
			String isselect = cursor.getString(cursor
					.getColumnIndex("isselect"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			product.setId(id);
			product.setImageUrl(img);
			product.setProductName(name);
			product.setProductPrice(price);
			product.setStandard(standard);
			product.setKucun(kucun);
			product.setSelect(Boolean.valueOf(isselect));
			product.setPurchaseQuantity(number);
			productlist.add(product);
			while (cursor.moveToNext()) {
				Product product2 = new Product();
				String id2 = cursor.getString(cursor.getColumnIndex("id"));
				String name2 = cursor.getString(cursor.getColumnIndex("name"));
				String img2 = cursor.getString(cursor.getColumnIndex("img"));
				String price2 = cursor.getString(cursor.getColumnIndex("price"));
				String standard2 = cursor.getString(cursor
						.getColumnIndex("standard"));
				String unit2 = cursor.getString(cursor.getColumnIndex("unit"));
				String number2 = cursor.getString(cursor
						.getColumnIndex("number"));
				String isselect2 = cursor.getString(cursor
						.getColumnIndex("isselect"));
				Log.d("TAG", "number" + number2);
				product2.setId(id2);
				product2.setImageUrl(img2);
				product2.setProductName(name2);
				product2.setProductPrice(price2);
				product2.setStandard(standard2);
				product2.setKucun(unit2);
				product2.setPurchaseQuantity(number2);
				product2.setSelect(Boolean.valueOf(isselect2));
				productlist.add(product2);
			}
			// Example: selected rows with price "12.5" × quantity "2" and price "3" × quantity "1"
			// give 28.0, displayed as "28.00". A price or quantity that is not numeric makes
			// parseFloat throw.
			float all_price = 0;// 总价格
			totalproduct = 0;// 多少件商品被选中
			for (int i = 0; i < productlist.size(); i++) {
				if (productlist.get(i).isSelect()) {
					totalproduct++;
					float productPrice = Float
							.parseFloat(productlist.get(i).getProductPrice());
					float quantity = Float.parseFloat(productlist.get(i)
							.getPurchaseQuantity());
					all_price += quantity * productPrice;
				}
			}
			// The gwa_2x62 icon marks "all selected" and gwa_2x63 marks "not all selected".
			if (totalproduct == productlist.size()) {
				checkBoxall.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gwa_2x62));
				isallselect = true;
			} else {
				checkBoxall.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gwa_2x63));
				isallselect = false;
			}
			DecimalFormat dcf = new DecimalFormat("0.00");
			tv_totalprice.setText("总价:￥" + dcf.format(all_price));
		} else {
			// Reached only when the table has no rows, so no selection or total is computed.
			tv_totalprice.setText("总价 :0.00");
		}
		// Here quantities are parsed with Integer.valueOf, so every stored number must be a
		// whole-number string. For example, "2" and "3" give a badge of 5.
		if (productlist.size() != 0) {
			MainActivity.home_car.setVisibility(View.VISIBLE);
			sumcount = 0;
			lv_shopcart.setVisibility(View.VISIBLE);
			rrl_bottle.setVisibility(View.VISIBLE);
			rrl_clear.setVisibility(View.VISIBLE);
			noproduct.setVisibility(View.GONE);
			// A new adapter is built on every reload, and it receives handler so it can request
			// the next reload.
			adapter = new ShopCartAdapter(productlist, getActivity(), handler);
			lv_shopcart.setAdapter(adapter);
			for (int i = 0; i < productlist.size(); i++) {
				sumcount = sumcount
						+ Integer.valueOf(productlist.get(i)
								.getPurchaseQuantity());
			}
			MainActivity.home_car.setText(sumcount + "");
		} else {
			rrl_bottle.setVisibility(View.GONE);
			lv_shopcart.setVisibility(View.GONE);
			noproduct.setVisibility(View.VISIBLE);
			MainActivity.home_car.setVisibility(View.INVISIBLE);
			rrl_clear.setVisibility(View.INVISIBLE);
		}
		// A new helper and database handle are opened on each call and closed here.
		db.close();
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the positive dialog button deletes all rows. The following sql() call then shows
		// the empty-cart state, and the badge is cleared and hidden.
		case R.id.rrl_clear:
			Futil.showDialog(context, "是否清空购物车", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								helper = new SqlHelper();
								db = helper.getReadableDatabase();
								db.delete("sql_shoppingcar", null,
										null);
								db.close();
								sql();
								MainActivity.home_car.setText("");
								MainActivity.home_car
										.setVisibility(View.INVISIBLE);
							}
						}
					});
			break;
		case R.id.btn_againbuy:
			((MainActivity) getActivity()).change();
			break;
		case R.id.btn_toWander:
			((MainActivity) getActivity()).change();
			break;
		// change() runs in both branches, including after LoginActivity has been started.
		case R.id.btn_mine_login:

			if (Futil.isLogin(context)) {
				Futil.showMessage(context, "您已登录,去逛逛吧");

			} else {
				Intent intentologin = new Intent(context, LoginActivity.class);
				startActivity(intentologin);
			}
			((MainActivity) getActivity()).change();
			break;
		// totalproduct comes from the last sql() run, so checkout needs at least one row marked
		// selected in the database.
		case R.id.btn_jiesuan:
			if (totalproduct == 0) {
				Futil.showMessage(context, "请选择您需要的商品 ");
				return;
			}
			if (Futil.isLogin(context)) {
				Intent intenttojiesuan = new Intent(context,
						ConfirmOrderActivity.class);
				startActivity(intenttojiesuan);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Both message codes lead to the same full reload from the database.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				sql();
			} else if (msg.what == 88) {

				sql();
			}
		};
	};

	/**
	 * Looks up the row by the id of productlist[position] and updates isselect to s ("true" or
	 * "false") only if that row exists. Message 88 is posted even when no row matched.
	 */
	public void sqlselect(int position, String s) {
		helper = new SqlHelper();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from sql_shoppingcar where id=?", new String[] { productlist.get(position).getId() });
		if (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("isselect", s);
			db.update("sql_shoppingcar", cv, "id=?", new String[] { productlist.get(position).getId() });
		}
		handler.sendEmptyMessage(88);
		cursor.close();
		db.close();
	}
}
