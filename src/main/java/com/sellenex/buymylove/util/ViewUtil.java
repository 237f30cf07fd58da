package com.sellenex.buymylove.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellenex.buymylove.sql.SqlHelper;

public class ViewUtil {

	/**
	 * 显示加载中的对话框，由调用者关闭
	 */
	public static void initDialogshare(Context context, Dialog dialog) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * 按子项的高度设置ListView的高度（ListView放在ScrollView里时用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 购物车里商品的总件数
	 */
	public static int getproductcount(Context context) {
		SQLiteDatabase db = new SqlHelper().getReadableDatabase();
		Cursor cursor = db.rawQuery("select sum(number) from sql_shoppingcar", null);
		int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
		cursor.close();
		db.close();
		return count;
	}
}
