package com.sellenex.buymylove.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.DemoApplication;

/**
 * 购物车数据库
 */
public class SqlHelper extends SQLiteOpenHelper {

	public SqlHelper() {
		super(DemoApplication.getInstance(), "shoppingcar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sql_shoppingcar(id text, name text, img text, price text, standard text, repertory text, unit text, number integer, isselect text default 'true')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
