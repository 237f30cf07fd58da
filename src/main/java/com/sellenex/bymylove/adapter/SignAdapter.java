/*
 * Renders sign-in ranking rows: a medal image, the phone text and the run of consecutive days with
 * "天" appended. getDengji supplies a drawable resource id, where 0 means no medal.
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
import com.sellenex.buymylove.bean.SignBean;

import java.util.List;

/**
 * 签到排行: 奖牌(前十名), 账号, 连续签到天数
 */
public class SignAdapter extends BaseAdapter {

	Context context;
	private List<SignBean> signlist;

	public SignAdapter(List<SignBean> signlist, Context context) {
		this.signlist = signlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return signlist == null ? 0 : signlist.size();
	}

	@Override
	public Object getItem(int position) {
		return signlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.signitem, null);
			holder = new ViewHolder();
			holder.img_dengji = (ImageView) convertView
					.findViewById(R.id.img_dengji);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_cishu = (TextView) convertView.findViewById(R.id.tv_cishu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignBean bean = signlist.get(position);
		// With no medal the image is made INVISIBLE, not GONE, so it still takes its space in the
		// row. Visibility is set in both branches, so a recycled row that showed a medal is hidden
		// correctly.
		if (bean.getDengji() != 0) {
			holder.img_dengji.setImageResource(bean.getDengji());
			holder.img_dengji.setVisibility(View.VISIBLE);
		} else {
			holder.img_dengji.setVisibility(View.INVISIBLE);
		}
		holder.tv_phone.setText(bean.getPhone());
		// For example, cishu 7 shows as "7天".
		holder.tv_cishu.setText(bean.getCishu() + "天");
		return convertView;
	}

	public class ViewHolder {
		ImageView img_dengji;
		TextView tv_phone;
		TextView tv_cishu;
	}
}
