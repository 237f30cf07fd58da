/*
 * Renders chat rows in which each row holds a left and a right TextView and shows only one, chosen
 * by isIsmyself. Both visibilities are set on every bind, so a recycled row switches sides
 * correctly. Rows are cached through a ViewHolder tag.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.TalkInfo;

import java.util.List;

/**
 * 聊天: 自己的话在右边, 对方的在左边
 */
public class TalkAdapter extends BaseAdapter {

	Context context;
	private List<TalkInfo> talklist;

	public TalkAdapter(List<TalkInfo> talklist, Context context) {
		this.talklist = talklist;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return talklist == null ? 0 : talklist.size();
	}

	@Override
	public Object getItem(int position) {
		return talklist.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.talkitem, null);
			holder = new ViewHolder();
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// true shows the right-hand view; false shows the left-hand view.
		boolean mine = talklist.get(position).isIsmyself();
		holder.tv_right.setVisibility(mine ? View.VISIBLE : View.GONE);
		holder.tv_left.setVisibility(mine ? View.GONE : View.VISIBLE);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_left;
		TextView tv_right;
	}
}
