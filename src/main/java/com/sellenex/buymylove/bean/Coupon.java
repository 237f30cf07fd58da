package com.sellenex.buymylove.bean;

/**
 * 优惠券: 满 limit_sum 减 red_sum
 */
public class Coupon {
	private String coupon_id;
	private String red_sum;
	private String limit_sum;
	private String status;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getRed_sum() {
		return red_sum;
	}

	public void setRed_sum(String red_sum) {
		this.red_sum = red_sum;
	}

	public String getLimit_sum() {
		return limit_sum;
	}

	public void setLimit_sum(String limit_sum) {
		this.limit_sum = limit_sum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
