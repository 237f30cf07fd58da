package com.sellenex.buymylove.bean;

/**
 * 签到排行的一行: dengji 是奖牌图片的 drawable id (前十名才有, 否则为 0)
 */
public class SignBean {
	private String cishu;// 连续签到天数
	private String phone;
	private int dengji;

	public String getCishu() {
		return cishu;
	}

	public void setCishu(String cishu) {
		this.cishu = cishu;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDengji() {
		return dengji;
	}

	public void setDengji(int dengji) {
		this.dengji = dengji;
	}
}
