/*
 * Binds a list of products to rows that show image, name, spec, price and the count held in the
 * local sql_shoppingcar table, and lets the user change that count. Each row's count comes from
 * number(), which reads the table by product id. Every +/- press in a row, or in the detail dialog
 * that initAdialog opens, writes the new count back through sql(), which replaces the product's
 * cart row or removes it at 0. Each press that writes also leads to message 99 on the
 * constructor's handler: reduce presses send it at once, add presses when their animation ends. An
 * add press flies a small image from the press point to the car_count view on a layer over the
 * window.
 */
package com.sellenex.bymylove.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.control.Futil;
import com.alnera.httptools.LoadNetImageView;

import java.util.List;

/***
 * 饮料列表适配器
 */
public class DrinksAdapter extends BaseAdapter {

	/**
	 * Backing list, read and changed in place by row position in getView, the dialog and sql(); a
	 * null list makes getCount report 0.
	 */
	private List<Product> productlist;

	/**
	 * handler receives message 99 after count changes; car_count is the view the add animation
	 * flies toward.
	 */
	public DrinksAdapter(List<Product> productlist, Context context,
			Handler handler, TextView car_count) {
		this.productlist = productlist;
		this.context = context;
		this.handler = handler;
		this.car_count = car_count;
	}

	/**
	 * Must be an Activity, since both the dialog and the animation layer cast it.
	 */
	Context context;
	/**
	 * helper and db are replaced on each sql() call and db is closed at its end, so neither holds
	 * an open connection between calls.
	 */
	private SqlHelper helper;
	private SQLiteDatabase db;
	private Handler handler;
	private TextView car_count;

	@Override
	public int getCount() {
		return productlist == null ? 0 : productlist.size();
	}

	@Override
	public Object getItem(int position) {
		return productlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
		// when a row view is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.productlistitem, null);
			holder = new ViewHolder();
			holder.tv_productname = (TextView) convertView
					.findViewById(R.id.tv_productName);
			holder.tv_standard = (TextView) convertView
					.findViewById(R.id.tv_standard);
			holder.tv_productprice = (TextView) convertView
					.findViewById(R.id.tv_productprice);
			holder.tv_percheshcount = (TextView) convertView
					.findViewById(R.id.tv_percheshcount);
			holder.img_reduce = (ImageView) convertView
					.findViewById(R.id.img_reduce);
			holder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
			holder.img_product = (LoadNetImageView) convertView
					.findViewById(R.id.img_product);
			holder.lly_parent = (LinearLayout) convertView
					.findViewById(R.id.lly_parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img_product.setImageUrl(context, productlist.get(position)
				.getImageUrl());
		holder.tv_productname.setText(productlist.get(position).getProductName());
		holder.tv_standard.setText(productlist.get(position).getStandard());
		holder.tv_productprice.setText("￥"
				+ productlist.get(position).getProductPrice().toString());
		// The count comes from the cart table, not from the product's purchase quantity, so a row
		// shows what sql() last stored and a product with no cart row shows 0.
		holder.tv_percheshcount.setText(number(position));

		final int index = position;
		// Tapping the row body opens the detail dialog, handing it this row's count view and
		// reduce button so the dialog can hide or show them.
		holder.lly_parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initAdialog(context, position, holder.tv_percheshcount,
						holder.img_reduce, holder.tv_percheshcount, index);
				// This rebinds at once while the dialog is still open; closing the dialog rebinds
				// again.
				notifyDataSetChanged();
			}
		});

		// Count 0 hides both the reduce button and the count, leaving only add; the test compares
		// against the text number() just set.
		if (holder.tv_percheshcount.getText().equals("0")) {
			holder.img_reduce.setVisibility(View.INVISIBLE);
			holder.tv_percheshcount.setVisibility(View.INVISIBLE);
		} else {
			holder.img_reduce.setVisibility(View.VISIBLE);
			holder.tv_percheshcount.setVisibility(View.VISIBLE);
		}
		holder.img_reduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read back from the row's text; at 0 it stays 0 but is still written
				// and messaged, e.g. 1 becomes 0, hides the controls and removes the cart row.
				int n = Integer.parseInt(holder.tv_percheshcount.getText()
						.toString());
				if (n > 0) {
					n -= 1;
				}
				if (n == 0) {
					holder.img_reduce.setVisibility(View.INVISIBLE);
					holder.tv_percheshcount.setVisibility(View.INVISIBLE);
				}
				holder.tv_percheshcount.setText(n + "");
				productlist.get(index).setPurchaseQuantity(n + "");
				sql(index, n + "");
				handler.sendEmptyMessage(99);
			}
		});
		holder.img_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = Integer.parseInt(holder.tv_percheshcount.getText()
						.toString());
				// The row's add caps at 99 and does not check stock; at 99 a press still writes 99
				// and plays the animation.
				if (n < 99) {
					n += 1;
				}
				if (n > 0) {
					holder.img_reduce.setVisibility(View.VISIBLE);
					holder.tv_percheshcount.setVisibility(View.VISIBLE);
				}
				holder.tv_percheshcount.setText(n + "");
				productlist.get(index).setPurchaseQuantity(n + "");
				sql(index, n + "");
				// The start point is the add button's position in the window, matched against
				// car_count's window position in setAnim.
				int start_location[] = new int[2];
				v.getLocationInWindow(start_location); // 获取点击位置
				// The ball field is overwritten on each press; each animation keeps its own view
				// through setAnim's parameter.
				ball = new ImageView(context);
				ball.setImageResource(R.drawable.sign);// 设置小球的图片
				setAnim(ball, start_location);// 开始执行动画
			}
		});

		return convertView;
	}

	/**
	 * Shows a detail dialog whose count starts from the row's count. Each +/- press writes to the
	 * database at once. The product's purchase quantity is updated only through img_exit; the rows
	 * show the cart's counts again however the dialog closes. context must be an Activity because
	 * of the casts below.
	 */
	public void initAdialog(final Context context, final int position,
			final TextView countView, final ImageView imgereduce,
			final TextView tvpercheshcountfinal, final int index) {
		final Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
		// Closing by an outside touch or back skips the img_exit handler, but not the dismiss listener,
		// which binds the rows again.
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		Adialogexit.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				notifyDataSetChanged();
			}
		});
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.productdetail, null);
		TextView tv_productname = (TextView) view
				.findViewById(R.id.tv_productname);
		tv_productname.setText(productlist.get(position).getProductName());

		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		// The price is shown here without the ￥ prefix the row adds.
		tv_price.setText(productlist.get(position).getProductPrice());

		TextView tv_productguige = (TextView) view.findViewById(R.id.tv_guige);
		tv_productguige.setText(productlist.get(position).getStandard());

		TextView tv_kucun = (TextView) view.findViewById(R.id.tv_kucun);
		// The stock text is parsed as an int by the dialog's add handler, so it must be a decimal
		// integer for add presses to work.
		tv_kucun.setText(productlist.get(position).getKucun());

		TextView tv_baozhiqi = (TextView) view.findViewById(R.id.tv_baozhiqi);
		tv_baozhiqi.setText(productlist.get(position).getBaozhiqi());

		final TextView tv_percheshcount = (TextView) view
				.findViewById(R.id.tv_percheshcount);
		tv_percheshcount.setText(countView.getText().toString());

		ImageView img_exit = (ImageView) view.findViewById(R.id.img_exit);
		img_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Adialogexit.dismiss();
				// The dialog count is copied back to the row and the product here; the rows are bound
				// again from the cart when the dialog closes.
				countView.setText(tv_percheshcount.getText().toString());
				productlist.get(position).setPurchaseQuantity(
						tv_percheshcount.getText().toString());

			}
		});
		LoadNetImageView imageview = (LoadNetImageView) view
				.findViewById(R.id.imageView1);
		imageview.setImageUrl(context, productlist.get(position).getImageUrl());
		Adialogexit.setContentView(view);
		LinearLayout img_reduce = (LinearLayout) view
				.findViewById(R.id.img_reduce);
		img_reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the row's reduce, this stops at 0; reaching 0 hides the row's reduce button
				// and count, though the row's text changes only through img_exit or a rebind.
				int n = Integer.parseInt(tv_percheshcount.getText().toString());
				if (n > 0) {
					n -= 1;
				}
				if (n == 0) {
					imgereduce.setVisibility(View.INVISIBLE);
					tvpercheshcountfinal.setVisibility(View.INVISIBLE);
				}
				tv_percheshcount.setText(n + "");
				sql(index, n + "");
				handler.sendEmptyMessage(99);
			}
		});
		LinearLayout img_add = (LinearLayout) view.findViewById(R.id.img_add);
		img_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds only below stock: with stock 5, count 4 becomes 5 and is written and
				// animated, while count 5 shows the 库存不足 (insufficient stock) message and writes
				// nothing. The 99 cap still applies, e.g. stock 200 and count 99 writes 99 again.
				int count = Integer
						.valueOf(tv_percheshcount.getText().toString());
				if (count < Integer.parseInt(productlist.get(position)
						.getKucun())) {
					if (count >= 0) {
						// An add shows the row's reduce button and count again even if a reduce to
						// 0 had hidden them.
						imgereduce.setVisibility(View.VISIBLE);
						tvpercheshcountfinal.setVisibility(View.VISIBLE);
						int n = Integer.parseInt(tv_percheshcount.getText()
								.toString());

						if (n < Integer.parseInt(productlist.get(position)
								.getKucun())) {
							if (n < 99) {
								n += 1;
							}
							tv_percheshcount.setText(n + "");
							sql(index, n + "");
							int start_location[] = new int[2];
							v.getLocationInWindow(start_location); // 获取点击位置
							ball = new ImageView(context);
							ball.setImageResource(R.drawable.sign);// 设置小球的图片
							setAnim(ball, start_location);// 开始执行动画

						} else {
							Futil.showMessage(context, "库存不足");
						}
					}
				} else {
					Futil.showMessage(context, "库存不足");
				}
			}
		});

		// The dialog window sizes to its content rather than to the theme's default size.
		WindowManager.LayoutParams params = Adialogexit.getWindow()
				.getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();

	}

	/**
	 * Only img_reduce and tv_percheshcount are shown or hidden by the count; img_add stays
	 * visible.
	 */
	public class ViewHolder {
		TextView tv_productname;
		TextView tv_standard;
		TextView tv_productprice;
		TextView tv_percheshcount;
		ImageView img_reduce;
		ImageView img_add;
		LoadNetImageView img_product;
		LinearLayout lly_parent;
	}

	/**
	 * Points only at the most recent layer; each setAnim call replaces it, while earlier layers
	 * stay until their own animations end.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView ball;// 小球

	// 向购物车添加选择的商品
	public void sql(int i, String change) {
		// A new helper and writable database are opened per call, and the product's cart row is
		// looked up by id first.
		helper = new SqlHelper();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from sql_shoppingcar where id=?",
				new String[] { productlist.get(i).getId() });
		// A non-empty change deletes any row for the id and inserts a fresh one with the product's
		// fields and the new count, so at most one row per id remains. Change "0" only deletes,
		// e.g. 3 to 0 leaves no row and number() then gives "0"; an empty change also only
		// deletes.
		if (!change.equals("")) {
			if (cursor.moveToNext()) {
				db.delete("sql_shoppingcar", "id=?", new String[] { productlist
						.get(i).getId() });
			}
			ContentValues values = new ContentValues();
			values.put("id", productlist.get(i).getId());
			values.put("name", productlist.get(i).getProductName());
			values.put("img", productlist.get(i).getImageUrl());
			values.put("price", productlist.get(i).getProductPrice());
			values.put("standard", productlist.get(i).getStandard());
			values.put("repertory", productlist.get(i).getKucun());
			// parseInt runs before the "0" check, so change must be a decimal integer string; the
			// callers here pass n + "" from 0 to 99.
			values.put("number", Integer.parseInt(change));
			Log.d("TAG", change);
			if (!change.equals("0")) {
				db.insert("sql_shoppingcar", null, values);
			}

		} else {

			if (cursor.moveToNext()) {
				db.delete("sql_shoppingcar", "id=?", new String[] { productlist
						.get(i).getId() });
			}
		}
		cursor.close();
		db.close();

	}

	// 购物车里该商品的数量, 不在购物车里为"0"
	private String number(int i) {
		// Opens a readable database per call, so each bound row costs one query; the stored
		// integer comes back as text, e.g. 3 gives "3", which getView compares against "0".
		SQLiteDatabase db = new SqlHelper().getReadableDatabase();
		Cursor cursor = db.rawQuery("select number from sql_shoppingcar where id=?",
				new String[] { productlist.get(i).getId() });
		String number = cursor.moveToNext() ? cursor.getString(0) : "0";
		cursor.close();
		db.close();
		return number;
	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// Each call adds a new full-size transparent layer to the decor view; it goes when its ball
		// lands.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		// The layer fills the window and is transparent, so margins on its child place the ball at
		// window coordinates.
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 将小球添加到动画层
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The ball's left and top margins are the press position, e.g. a press at (600, 900) puts
		// its top-left corner there inside the full-window layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	// 开始动画
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// The ball is added to the layer before its layout params are set; addViewToAnimLayout
		// then sets margins on the view already in place.
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		car_count.getLocationInWindow(end_location); // 获取购物车数量视图的位置

		// 计算位移
		int endX = 0 - start_location[0] + end_location[0];// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		// X moves at constant speed while Y accelerates, so together the ball follows a curve that
		// drops faster as it nears the cart.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false keeps each child's own interpolator; the set's 1000 ms duration applies to both
		// moves.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(1000);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the ball, removes its layer from the decor view, then sends 99, so the
				// handler runs only after the ball lands.
				v.setVisibility(View.GONE);
				View layer = (View) v.getParent();
				((ViewGroup) layer.getParent()).removeView(layer);
				handler.sendEmptyMessage(99);
			}
		});

	}

}
