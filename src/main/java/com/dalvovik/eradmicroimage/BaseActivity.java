/*
 * Each page extending this class is added to ActivityCollector in onCreate and removed in
 * onDestroy. Two receivers are registered and unregistered over the same span. The force-offline
 * receiver hears only this app's broadcast, which ActivityLogin.isDeadline sends, and it closes
 * every collected page before opening the login page. The connectivity receiver maps the active
 * network to a number and passes it to onNetChange.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 普通页面的基类：登记到 ActivityCollector，接收强制下线广播（回到登录页），
 * 并把网络变化报给 onNetChange（1 WIFI，0 移动数据，-1 无网络）。
 */
public class BaseActivity extends Activity {

	private ForceOfflineReceiver offlineReceiver;
	private NetBroadcastReceiver netReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.add(this);
		// 在 onCreate 注册：程序在后台（没有页面在前台）时也要收到强制下线广播
		offlineReceiver = new ForceOfflineReceiver();
		registerReceiver(offlineReceiver, new IntentFilter("com.dalvovik.eradmicroimage.FORCE_OFFLINE"), Context.RECEIVER_NOT_EXPORTED);
		netReceiver = new NetBroadcastReceiver();
		// Registered as exported because connectivity changes come from the system, not from this
		// app.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered here once, pairing with its registration in onCreate.
		unregisterReceiver(offlineReceiver);
		unregisterReceiver(netReceiver);
		ActivityCollector.remove(this);
	}

	// 网络连接状态变更回调，子类按需重写
	public void onNetChange(int netMobile) {
	}

	class ForceOfflineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 每个页面都会收到：第一个收到的关闭全部页面，其余已在关闭中
			if (isFinishing()) {
				return;
			}
			Toast.makeText(BaseActivity.this, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
			// finishAll runs before the login page starts, so the new login page is not among the
			// pages closed.
			ActivityCollector.finishAll();
			Intent i = new Intent(BaseActivity.this, ActivityLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onNetChange(getNetWorkState(context));
		}
	}

	private static int getNetWorkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			// A connected network of another type, such as Ethernet, falls through and also
			// returns -1.
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 0;
			}
		}
		return -1;
	}
}
