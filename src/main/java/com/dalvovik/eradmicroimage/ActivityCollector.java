/*
 * Keeps a static list of live pages so that one call can close them all.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：BaseActivity / BaseFragmentActivity 在创建时加入、销毁时移除，
 * 强制下线或重新登录时由 finishAll 关闭全部页面。
 */
public class ActivityCollector {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Looping over a copy keeps the loop unaffected if pages are added to or removed from the
		// list meanwhile; pages already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
