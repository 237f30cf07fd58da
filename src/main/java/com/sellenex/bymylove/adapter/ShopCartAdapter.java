/*
 * Renders shopping cart rows from a product list and writes each user change straight into the
 * sql_shoppingcar table, keyed by the product id. Toggling selection writes isselect and sends 88.
 * The minus and plus controls write number and send 99, and minus at quantity 1 deletes the row
 * instead. The in-memory products are never changed here, so the display only changes when new
 * data is bound.
 */
package com.sellenex.bymylove.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnera.httptools.LoadNetImageView;
import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;

import java.util.List;

/**
 * 购物车: 选中标记写 isselect 后发 88, 加减写 number (减到 0 删除该行) 后发 99; 页面收到后重新读表
 */
public class ShopCartAdapter extends BaseAdapter {

	Context context;
	private List<Product> productlist;
	private Handler handler;

	public ShopCartAdapter(List<Product> productlist, Context context,
			Handler handler) {
		this.productlist = productlist;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return productlist == null ? 0 : productlist.size();
	}

	@Override
	public Object getItem(int position) {
		return productlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopcartitem, null);
			holder = new ViewHolder();
			holder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			holder.img_product = (LoadNetImageView) convertView
					.findViewById(R.id.img_product);
			holder.tv_productname = (TextView) convertView
					.findViewById(R.id.tv_productName);
			holder.tv_standard = (TextView) convertView
					.findViewById(R.id.tv_standard);
			holder.tv_productprice = (TextView) convertView
					.findViewById(R.id.tv_productprice);
			holder.tv_reduce = (TextView) convertView
					.findViewById(R.id.tv_reduce);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Product product = productlist.get(position);
		// The checkbox image is chosen from the selection flag as it was when the list was loaded.
		holder.img_select.setImageResource(product.isSelect() ? R.drawable.gwa_2x62
				: R.drawable.gwa_2x63);
		holder.img_product.setImageUrl(context, product.getImageUrl());
		holder.tv_productname.setText(product.getProductName());
		holder.tv_standard.setText(product.getStandard());
		holder.tv_productprice.setText("￥" + product.getProductPrice());
		// The quantity string is shown as is and parsed once per bind; a non-numeric value throws
		// NumberFormatException during getView.
		holder.tv_count.setText(product.getPurchaseQuantity());
		// n is fixed at bind time and the listeners compute from it, so two taps before a rebind
		// write the same value. For example, with n = 3 two taps on plus both write 4.
		final int n = Integer.parseInt(product.getPurchaseQuantity());

		holder.img_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues cv = new ContentValues();
				// Stored as the text "true" or "false" of the negated current flag.
				cv.put("isselect", String.valueOf(!product.isSelect()));
				write(product.getId(), cv, 88);
			}
		});
		holder.tv_reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues cv = null;// 减到 0 时删除
				// At n = 1 (or less), cv stays null and write deletes the row instead of storing
				// 0.
				if (n > 1) {
					cv = new ContentValues();
					cv.put("number", n - 1);
				}
				write(product.getId(), cv, 99);
			}
		});
		holder.tv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps at 99 do nothing and send no message, so the quantity never exceeds 99.
				if (n < 99) {
					ContentValues cv = new ContentValues();
					cv.put("number", n + 1);
					write(product.getId(), cv, 99);
				}
			}
		});
		return convertView;
	}

	// 更新购物车表中的一行, cv 为 null 时删除该行, 然后通知页面
	private void write(String id, ContentValues cv, int what) {
		// A database is opened for each write and closed before the message is sent, so the
		// handler's owner reads the table after the change.
		SQLiteDatabase db = new SqlHelper().getWritableDatabase();
		if (cv == null) {
			db.delete("sql_shoppingcar", "id=?", new String[] { id });
		} else {
			db.update("sql_shoppingcar", cv, "id=?", new String[] { id });
		}
		db.close();
		// The message is queued, and the handler runs it later on its own looper.
		handler.sendEmptyMessage(what);
	}

	public class ViewHolder {
		ImageView img_select;
		LoadNetImageView img_product;
		TextView tv_productname;
		TextView tv_standard;
		TextView tv_productprice;
		TextView tv_reduce;
		TextView tv_count;
		TextView tv_add;
	}
}
