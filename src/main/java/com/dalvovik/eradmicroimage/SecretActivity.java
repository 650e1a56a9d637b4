/*
 * Shows the privacy policy with a back button that closes it; it extends Activity rather than
 * BaseActivity, so it is not in ActivityCollector and a forced logout does not close it.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 隐私政策页面，从启动页的同意弹窗和个人页打开，返回键关闭。
 */
public class SecretActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);
		RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back_secret);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
