/*
 * Changes the signed-in doctor's password in two server steps. The get-code button asks SendCode
 * for a verification code for the doctor's code. On success the button is locked and a Timer
 * drives a 120-second countdown through doActionHandler. The OK button checks that all three
 * fields are filled and that the new password passes MyHelp's complexity rule. getJson then builds
 * the RSA-encrypted body and mRunnable_ChangePassword posts it. Replies from both requests reach
 * main-thread handlers as raw strings.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.google.gson.Gson;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码页面：旧密码、新密码和发到当前工号的验证码，新密码经RSA加密后提交到ChangePassword。
 */
public class ActivityChangPwd extends BaseActivity {
	private RelativeLayout btn_back, btn_ok;
	private EditText edt_oldpwd, edt_newpwd, edt_code;
	private Button btn_getcode;
	/**
	 * Countdown timer, created for each successful code request and cancelled when the count runs
	 * out or the page is destroyed.
	 */
	private Timer mTimer;
	/**
	 * Seconds left in the countdown; reset to 120 each time a code is sent.
	 */
	private int itime = 120;
	MyHelp myHelp;
	MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changpwd);
		myHelp = new MyHelp();
		mApp = (MyApplication) getApplication();
		edt_oldpwd = (EditText) findViewById(R.id.edt_oldpwd);
		edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
		edt_code = (EditText) findViewById(R.id.edt_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_ok = (RelativeLayout) findViewById(R.id.btn_ok);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back1);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(mRunnable_SendCode).start();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields are rejected before the complexity check, and the new password is
				// trimmed before it is checked.
				if (edt_oldpwd.getText().length() > 0 && edt_newpwd.getText().length() > 0
						&& edt_code.getText().length() > 0) {
					if (myHelp.VerifyPasswordComplexity(edt_newpwd.getText().toString().trim())) {
						new Thread(mRunnable_ChangePassword).start();
					} else {
						Toast.makeText(ActivityChangPwd.this, "密码不少于8位，由字母、数字和符号组成", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityChangPwd.this, "请补充完整信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	Runnable mRunnable_SendCode = new Runnable() {
		public void run() {
			// The doctor code is encoded with Uri.encode so characters such as spaces or & cannot
			// break the query string.
			String sResult = MyHelp.GetJson(mApp.getHospitalUrl() + "/app/Doctor/SendCode?account="
					+ Uri.encode(mApp.getDoctorCode()), mApp.getAccess_token());
			Message msg = handler_SendCode.obtainMessage();
			msg.obj = sResult;
			handler_SendCode.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_SendCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			// Any reply containing the text true counts as success; only then is the button locked
			// and the countdown started.
			if (json.indexOf("true") != -1) {
				btn_getcode.setEnabled(false);
				btn_getcode.setBackgroundColor(Color.parseColor("#FFF0F5"));
				btn_getcode.setTextColor(Color.parseColor("#CCCCCC"));
				Toast.makeText(ActivityChangPwd.this, "请求成功，请注意查收", Toast.LENGTH_SHORT).show();
				mTimer = new Timer();
				itime = 120;
				// The TimerTask runs on the timer's own thread, so it only sends a message and
				// leaves view changes to doActionHandler on the main thread; the first tick comes
				// after 1 second, then one every second.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						doActionHandler.sendEmptyMessage(1);
					}
				}, 1000, 1000);
			} else {
				Toast.makeText(ActivityChangPwd.this, "提交失败：" + json, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: starting from 120, the first tick shows 119 and the 120th tick shows 0. The
			// 121st tick takes itime to -1, which restores the button and cancels the timer, so
			// the button unlocks about 121 seconds after the code was sent.
			itime--;
			btn_getcode.setText(" 剩余" + itime + "秒 ");
			if (itime < 0) {
				btn_getcode.setText("获取验证码");
				btn_getcode.setBackgroundColor(Color.parseColor("#E0FFFF"));
				btn_getcode.setTextColor(Color.parseColor("#000000"));
				btn_getcode.setEnabled(true);
				mTimer.cancel();
			}
		}
	};

	Runnable mRunnable_ChangePassword = new Runnable() {
		public void run() {
			String sResult = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/ChangePassword",
					getJson(), mApp.getAccess_token());
			Message msg = handler_ChangePassword.obtainMessage();
			msg.obj = sResult;
			handler_ChangePassword.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_ChangePassword = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			// On failure the message field of the parsed reply is shown, or the raw reply when it
			// cannot be parsed into a map.
			if (json.indexOf("true") != -1) {
				Toast.makeText(ActivityChangPwd.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Map<String, Object> map = ActivityFindPwd.getMapForJson(json);
				Toast.makeText(ActivityChangPwd.this, "" + (map != null ? map.get("message") : json),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the timer thread from posting more ticks once the page is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * ActivityFindPwd's ChangePassword body (doctorCode, password, verificationCode) for the
	 * signed-in doctor, with the old password encrypted the same way.
	 */
	public String getJson() {
		RsaEncryptSign rs = new RsaEncryptSign();
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// Both passwords use the same public key as login. If loading the key or encrypting
			// throws, the exception is only printed and the body goes out without one or both
			// password fields.
			RSAPublicKey pk = (RSAPublicKey) rs.loadPublicKeyV(ActivityLogin.publickey.trim());
			params.put("oldPassword", rs.encrypt(pk, edt_oldpwd.getText().toString().trim()));
			params.put("password", rs.encrypt(pk, edt_newpwd.getText().toString().trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("doctorCode", mApp.getDoctorCode());
		// The verification code is sent untrimmed, unlike the two passwords.
		params.put("verificationCode", edt_code.getText().toString());
		return new Gson().toJson(params);
	}
}
