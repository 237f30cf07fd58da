package com.easemob.chatuidemo;

import android.app.Application;

/**
 * 应用入口，保存全局的Context
 */
public class DemoApplication extends Application {

	private static DemoApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}
}
