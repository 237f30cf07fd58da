package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellenex.buymylove.bean.ClassifyFirstItem;

import java.util.List;

/**
 * 一级分类的名称
 */
public class ClassifyFirstAdapter extends BaseAdapter {

	Context context;
	private List<ClassifyFirstItem> classlist;

	public ClassifyFirstAdapter(List<ClassifyFirstItem> classlist,
			Context context) {
		this.classlist = classlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return classlist == null ? 0 : classlist.size();
	}

	@Override
	public Object getItem(int position) {
		return classlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(classlist.get(position).getName());
		return convertView;
	}
}
