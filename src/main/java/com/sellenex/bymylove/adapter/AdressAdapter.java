/*
 * Renders shipping addresses with recycled rows that keep their views in a ViewHolder. Each row
 * shows the name, the phone and the joined address parts. The default address shows its label;
 * every other address shows a control that sends what code 2, with the address id in arg1, to the
 * handler the page passed in. The adapter keeps the caller's list reference rather than a copy of
 * its own.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Address;

import java.util.List;

/**
 * 收货地址: 设为默认发 what 2, arg1 为地址 id (删除在页面的长按里)
 */
public class AdressAdapter extends BaseAdapter {

	Context context;
	private List<Address> adresslist;
	private Handler handler;

	public AdressAdapter(List<Address> adresslist, Context context,
			Handler handler) {
		this.adresslist = adresslist;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return adresslist == null ? 0 : adresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return adresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout_ attributes from the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adressitem, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_adress = (TextView) convertView
					.findViewById(R.id.tv_adress);
			holder.tv_default = (TextView) convertView
					.findViewById(R.id.tv_default);
			holder.tv_setdefault = (TextView) convertView
					.findViewById(R.id.tv_setdefault);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener captures this row's address. The listener is replaced
		// on every bind, so a recycled row never sends a previous address's id.
		final Address adress = adresslist.get(position);
		holder.tv_name.setText(adress.getName());
		holder.tv_phone.setText(adress.getPhoneNum());
		// The parts are joined with no separators: province, then city, then county, then street
		// address.
		holder.tv_adress.setText(adress.getProvince() + adress.getCity()
				+ adress.getCounty() + adress.getAdress());
		// 默认地址显示 "默认", 其它显示 "设为默认"
		boolean isdefault = "1".equals(adress.getDefault());
		holder.tv_default.setVisibility(isdefault ? View.VISIBLE : View.GONE);
		holder.tv_setdefault.setVisibility(isdefault ? View.GONE : View.VISIBLE);
		holder.tv_setdefault.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				m.what = 2;
				// The id must be a decimal integer: "57" becomes 57, while "12a" throws
				// NumberFormatException inside the click.
				m.arg1 = Integer.parseInt(adress.getId());
				handler.sendMessage(m);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_adress;
		TextView tv_default;
		TextView tv_setdefault;
	}
}
