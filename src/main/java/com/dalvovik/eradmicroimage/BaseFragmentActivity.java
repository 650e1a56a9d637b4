/*
 * Gives fragment-hosting pages the same lifetime handling as BaseActivity. Each page stays in
 * ActivityCollector while alive and listens for the app's force-offline broadcast. The first page
 * to receive it closes all pages and opens login. Unlike BaseActivity, it has no connectivity
 * receiver.
 */
package com.dalvovik.eradmicroimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 带 Fragment 页面的基类：登记到 ActivityCollector，接收强制下线广播后回到登录页。
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ForceOfflineReceiver offlineReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.add(this);
		// 在 onCreate 注册：程序在后台（没有页面在前台）时也要收到强制下线广播
		offlineReceiver = new ForceOfflineReceiver();
		registerReceiver(offlineReceiver, new IntentFilter("com.dalvovik.eradmicroimage.FORCE_OFFLINE"), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate.
		unregisterReceiver(offlineReceiver);
		ActivityCollector.remove(this);
	}

	class ForceOfflineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 每个页面都会收到：第一个收到的关闭全部页面，其余已在关闭中
			if (isFinishing()) {
				return;
			}
			Toast.makeText(BaseFragmentActivity.this, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
			// finishAll runs before the login page starts, so the new page is not closed with the
			// rest.
			ActivityCollector.finishAll();
			Intent i = new Intent(BaseFragmentActivity.this, ActivityLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
}
