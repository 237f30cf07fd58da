package com.sellenex.buymylove.bean;

/**
 * 聊天的一行: ismyself 为 true 时是自己发的
 */
public class TalkInfo {
	private boolean ismyself;

	public boolean isIsmyself() {
		return ismyself;
	}

	public void setIsmyself(boolean ismyself) {
		this.ismyself = ismyself;
	}
}
