package com.sellenex.buymylove.bean;

import java.util.List;

/**
 * 订单: list 是订单中的商品(只有 id 和图片)
 */
public class Order {
	private String id;
	private String order_no;
	private String state;
	private String amount;
	private String is_pay;
	private String order_time;
	private List<Product> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public List<Product> getList() {
		return list;
	}

	public void setList(List<Product> list) {
		this.list = list;
	}
}
