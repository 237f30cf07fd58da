package com.sellenex.buymylove.bean;

/**
 * 商品: 列表、购物车和订单共用
 */
public class Product {
	private String id;
	private String productName;
	private String imageUrl;
	private String productPrice;
	private String standard;
	private String baozhiqi;// 保质期
	private String kucun;// 库存
	private String purchaseQuantity;// 购买数量
	private boolean select;// 购物车中是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getBaozhiqi() {
		return baozhiqi;
	}

	public void setBaozhiqi(String baozhiqi) {
		this.baozhiqi = baozhiqi;
	}

	public String getKucun() {
		return kucun;
	}

	public void setKucun(String kucun) {
		this.kucun = kucun;
	}

	public String getPurchaseQuantity() {
		return purchaseQuantity;
	}

	public void setPurchaseQuantity(String purchaseQuantity) {
		this.purchaseQuantity = purchaseQuantity;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
