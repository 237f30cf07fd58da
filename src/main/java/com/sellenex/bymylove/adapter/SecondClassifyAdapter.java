/*
 * Category and search product list that reuses DrinksAdapter unchanged. It passes the list,
 * context and handler through and adds MainActivity.home_car, read once at construction, as the
 * fourth argument.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.os.Handler;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.bean.Product;

import java.util.List;

/**
 * 分类和搜索的商品: 与 DrinksAdapter 相同, 小球飞向底部购物车的数量
 */
public class SecondClassifyAdapter extends DrinksAdapter {

	public SecondClassifyAdapter(List<Product> productlist, Context context,
			Handler handler) {
		super(productlist, context, handler, MainActivity.home_car);
	}
}
