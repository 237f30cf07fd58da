/*
 * Lists City names one per row, reusing rows through a ViewHolder stored as the view's tag.
 * ProviceAdapter builds on getView and reads that tag to restyle the row.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.City;

import java.util.List;

/**
 * 市(小区)列表: 名称
 */
public class CityAdapter extends BaseAdapter {

	/**
	 * Package-private so that ProviceAdapter, in the same package, can use it to look up colors.
	 */
	Context context;
	private List<City> citylist;

	public CityAdapter(List<City> citylist, Context context) {
		this.citylist = citylist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return citylist == null ? 0 : citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return citylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false keeps the row's layout parameters
			// without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cityitem, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			// The holder tag is what subclasses rely on to reach tv_name after calling
			// super.getView.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(citylist.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name;
	}
}
