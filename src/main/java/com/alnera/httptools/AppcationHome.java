package com.alnera.httptools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的Activity
 */
public class AppcationHome {

	private static AppcationHome instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private AppcationHome() {
	}

	public static synchronized AppcationHome getInstance() {
		if (instance == null) {
			instance = new AppcationHome();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
