/*
 * Extends CityAdapter's rows by highlighting the selected city. super.getView creates or recycles
 * the row and sets the name, then the text color and row background are chosen from isSelect. Both
 * colors are set on every bind, so a recycled row that was previously selected is repainted
 * correctly.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.City;

import java.util.List;

/**
 * 省(县)列表: 与 CityAdapter 相同, 选中的一项红字白底
 */
public class ProviceAdapter extends CityAdapter {

	public ProviceAdapter(List<City> citylist, Context context) {
		super(citylist, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		boolean select = ((City) getItem(position)).isSelect();
		((ViewHolder) view.getTag()).tv_name.setTextColor(context.getResources().getColor(
				select ? R.color.goumylove : R.color.black_shall));
		view.setBackgroundColor(context.getResources().getColor(select ? R.color.white : R.color.page_bg));
		return view;
	}
}
