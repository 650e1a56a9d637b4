/*
 * Adds the report currently held in MyApplication to the signed-in doctor's favourites on the
 * hospital server. The confirm button starts mRunnable_AddFavorite on a new thread. That runnable
 * posts the doctor index, report ID and accession number as JSON with the session token. The raw
 * reply goes to handler_AddFavorite on the main thread, which shows the outcome and closes the
 * page on success.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏页面：把当前打开的报告加入医生在医院服务器上的收藏，之后再打开该报告时Favorite不为0。
 */
public class ActivityAddSc extends BaseActivity {
	MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsc);
		mApp = (MyApplication) getApplication();
		((TextView) findViewById(R.id.txt_sc_report)).setText(mApp.getPatientName() + "  检查号：" + mApp.getAccessionNumber2());
		((RelativeLayout) findViewById(R.id.btn_back_sc)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.btn_ok_sc)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The POST runs on a separate thread because Android does not allow network calls
				// on the main thread; each tap starts another request.
				new Thread(mRunnable_AddFavorite).start();
			}
		});
	}

	Runnable mRunnable_AddFavorite = new Runnable() {
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("accountIndex", mApp.getDoctorIndex());
			params.put("resultsIndex", mApp.getRID());
			params.put("accessionNumber", mApp.getAccessionNumber2());
			// The stored access token goes with the request, so the session must already be set up
			// by a successful login.
			String sResult = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/AddFavorite",
					new Gson().toJson(params), mApp.getAccess_token());
			Message msg = handler_AddFavorite.obtainMessage();
			msg.obj = sResult;
			handler_AddFavorite.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_AddFavorite = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			// Any reply containing the text true counts as success; otherwise the reply is parsed
			// for its message field, and the raw text is shown when parsing gives null.
			if (json.indexOf("true") != -1) {
				Toast.makeText(ActivityAddSc.this, "收藏成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Map<String, Object> map = ActivityFindPwd.getMapForJson(json);
				Toast.makeText(ActivityAddSc.this, "收藏失败：" + (map != null ? map.get("message") : json),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
