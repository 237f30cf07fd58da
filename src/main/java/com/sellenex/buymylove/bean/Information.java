package com.sellenex.buymylove.bean;

/**
 * 资讯: 名称和内容
 */
public class Information {
	private String name;
	private String inforContent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInforContent() {
		return inforContent;
	}

	public void setInforContent(String inforContent) {
		this.inforContent = inforContent;
	}
}
