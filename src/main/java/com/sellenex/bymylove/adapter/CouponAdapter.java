/*
 * Renders coupon rows showing the amount, the minimum spend and a status text. Rows are recycled,
 * with their three TextViews cached in a ViewHolder tag.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Coupon;

import java.util.List;

/**
 * 优惠券: 金额, 满多少可用, 状态
 */
public class CouponAdapter extends BaseAdapter {

	Context context;
	private List<Coupon> couponlist;

	public CouponAdapter(List<Coupon> couponlist, Context context) {
		this.couponlist = couponlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return couponlist == null ? 0 : couponlist.size();
	}

	@Override
	public Object getItem(int position) {
		return couponlist.get(position);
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
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.couponitem, null);
			holder = new ViewHolder();
			holder.tv_red_sum = (TextView) convertView
					.findViewById(R.id.tv_red_sum);
			holder.tv_limit_sum = (TextView) convertView
					.findViewById(R.id.tv_limit_sum);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = couponlist.get(position);
		// For example, red_sum "10" and limit_sum "100" show as "￥10" and "满100可用".
		holder.tv_red_sum.setText("￥" + coupon.getRed_sum());
		holder.tv_limit_sum.setText("满" + coupon.getLimit_sum() + "可用");
		// The status text is shown as the bean returns it, without mapping.
		holder.tv_status.setText(coupon.getStatus());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_red_sum;
		TextView tv_limit_sum;
		TextView tv_status;
	}
}
