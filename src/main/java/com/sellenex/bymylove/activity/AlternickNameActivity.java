package com.sellenex.bymylove.activity;

import com.gouwoai.lilin.R;

//修改昵称: 与修改联系人同一页, 换了改的项和页面
public class AlternickNameActivity extends AlterContactActivity {

	public AlternickNameActivity() {
		opt = "nickname";
		layout = R.layout.alter_nickname;
	}
}
