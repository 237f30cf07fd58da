/*
 * Binds a list of Information items to rows that show a name and a content text, reusing each
 * recycled row's views through a ViewHolder kept in its tag.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Information;

import java.util.List;

public class InformationAdapter extends BaseAdapter {

	private List<Information> informationlist;

	public InformationAdapter(List<Information> informationlist, Context context) {
		this.informationlist = informationlist;
		this.context = context;
	}

	Context context;

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView index the list directly.
		return informationlist == null ? 0 : informationlist.size();
	}

	@Override
	public Object getItem(int position) {
		return informationlist.get(position);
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
			// Inflated only for new rows; recycled rows take their holder from the tag, so the
			// lookups run once per row view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.informationitem, null);
			holder = new ViewHolder();
			holder.tv_Inforname = (TextView) convertView
					.findViewById(R.id.tv_Inforname);
			holder.tv_inforContent = (TextView) convertView
					.findViewById(R.id.tv_inforContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_Inforname.setText(informationlist.get(position).getName());
		holder.tv_inforContent.setText(informationlist.get(position).getInforContent());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_Inforname;
		TextView tv_inforContent;
		ImageView headImg;
	}
}
