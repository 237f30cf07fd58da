/*
 * Binds orders to rows showing time, amount, state and one thumbnail per item, and turns the row's
 * two buttons into actions chosen by the order's state string. Going to pay and opening the order
 * detail start activities with the order id, while the other actions go to the constructor's
 * handler as messages whose arg1 is the row position, so the handler must index the same list. The
 * state also decides which buttons show and their labels.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Order;
import com.sellenex.bymylove.activity.OrderdetailActivity;
import com.sellenex.bymylove.activity.PayActivity;
import com.alnera.httptools.LoadNetImageView;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	Context context;
	private List<Order> ordertlist;
	/**
	 * Receives the messages built in the click handlers; what is chosen by the order state and
	 * arg1 carries the position.
	 */
	Handler handler;

	public OrderAdapter(List<Order> ordertlist, Context context, Handler handler) {
		this.ordertlist = ordertlist;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return ordertlist == null ? 0 : ordertlist.size();
	}

	@Override
	public Object getItem(int position) {
		return ordertlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; orders are addressed by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderitem, null);
			holder = new ViewHolder();
			holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_action = (TextView) convertView
					.findViewById(R.id.tv_action);
			holder.tv_exit_delOrder = (TextView) convertView
					.findViewById(R.id.tv_exit_delOrder);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// img_group is looked up on every bind rather than kept from the creation branch; on a
		// recycled row the lookup finds the same layout.
		holder.img_group = (LinearLayout) convertView
				.findViewById(R.id.img_group);
		holder.tv_times.setText(ordertlist.get(position).getOrder_time());
		holder.tv_pay.setText(ordertlist.get(position).getAmount());
		holder.tv_state.setText(ordertlist.get(position).getState());
		// The state is read at click time: 待付款 (awaiting payment) opens PayActivity with the
		// orderid extra, 待发货 (awaiting shipment) sends what 24 and 已发货 (shipped) sends what 28,
		// each with the position in arg1; 交易完成 and 已取消 do nothing.
		holder.tv_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ordertlist.get(position).getState().equals("待付款")) {
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("orderid", ordertlist.get(position).getId());
					context.startActivity(intent);
				} else if (ordertlist.get(position).getState().equals("待发货")) {
					Message m = new Message();
					m.what = 24;
					m.arg1 = position;
					handler.sendMessage(m);
				} else if (ordertlist.get(position).getState().equals("已发货")) {
					Message m = new Message();
					m.what = 28;
					m.arg1 = position;
					handler.sendMessage(m);
				} else if (ordertlist.get(position).getState().equals("交易完成")) {

				} else if (ordertlist.get(position).getState().equals("已取消")) {

				}
			}
		});
		// Sends what 29 for an order awaiting payment and what 30 for a completed or cancelled
		// one; awaiting-shipment and shipped orders send nothing, matching the invisible button
		// set below.
		holder.tv_exit_delOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ordertlist.get(position).getState().equals("待付款")) {
					Message m = new Message();
					m.what = 29;
					m.arg1 = position;
					handler.sendMessage(m);
				} else if (ordertlist.get(position).getState().equals("待发货") || ordertlist.get(position).getState().equals("已发货")) {

				} else if (ordertlist.get(position).getState().equals("交易完成")) {
					Message m = new Message();
					m.what = 30;
					m.arg1 = position;
					handler.sendMessage(m);
				} else if (ordertlist.get(position).getState().equals("已取消")) {
					Message m = new Message();
					m.what = 30;
					m.arg1 = position;
					handler.sendMessage(m);
				}
			}
		});
		// Tapping the thumbnail strip opens OrderdetailActivity with the order id as the id extra.
		holder.img_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderdetailActivity.class);
				intent.putExtra("id", ordertlist.get(position).getId());
				context.startActivity(intent);
			}
		});
		// By state: awaiting payment shows 取消订单 (cancel order) and 去付款 (go pay); awaiting shipment
		// hides both; shipped shows only 确认收货 (confirm receipt); completed and cancelled show only
		// 删除订单 (delete order). Any other state leaves both buttons as the recycled row last had
		// them.
		if (ordertlist.get(position).getState().equals("待付款")) {
			holder.tv_exit_delOrder.setVisibility(View.VISIBLE);
			holder.tv_exit_delOrder.setText("取消订单");
			holder.tv_action.setVisibility(View.VISIBLE);
			holder.tv_action.setText("去付款");
		} else if (ordertlist.get(position).getState().equals("待发货")) {
			// INVISIBLE keeps the secondary button's space in the layout, while GONE on the action
			// button frees its space.
			holder.tv_exit_delOrder.setVisibility(View.INVISIBLE);
			holder.tv_action.setVisibility(View.GONE);
		} else if (ordertlist.get(position).getState().equals("已发货")) {
			holder.tv_exit_delOrder.setVisibility(View.INVISIBLE);
			holder.tv_action.setVisibility(View.VISIBLE);
			holder.tv_action.setText("确认收货");
		} else if (ordertlist.get(position).getState().equals("交易完成")) {
			holder.tv_exit_delOrder.setVisibility(View.VISIBLE);
			holder.tv_exit_delOrder.setText("删除订单");
			holder.tv_action.setVisibility(View.GONE);
		} else if (ordertlist.get(position).getState().equals("已取消")) {
			holder.tv_exit_delOrder.setVisibility(View.VISIBLE);
			holder.tv_exit_delOrder.setText("删除订单");
			holder.tv_action.setVisibility(View.GONE);
		}
		// Cleared first because a recycled row still holds the previous order's thumbnails; e.g.
		// an order with 3 items then adds 3 images with ids 0, 1 and 2.
		holder.img_group.removeAllViews();
		for (int i = 0; i < ordertlist.get(position).getList().size(); i++) {
			LoadNetImageView image = new LoadNetImageView(context);
			image.setId(i);// 设置ID
			// Size and margins are raw pixels: 150 by 150, with 30 on the left and 10 on the other
			// sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					150, 150);
			params.setMargins(30, 10, 10, 10);// 设置一下边距
			image.setLayoutParams(params);
			image.setImageUrl(context,
					ordertlist.get(position).getList().get(i).getImageUrl());
			holder.img_group.addView(image);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_times;
		TextView tv_pay;
		TextView tv_state;
		TextView tv_action;
		LinearLayout img_group;
		TextView tv_exit_delOrder;
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ImageView imageView4;
		ImageView imageView5;
	}

}
