/*
 * Resets a password through three server calls. A tap on the get-code button sends SendCode for
 * the typed account. A tap on OK, once every field is filled and the password passes MyHelp's
 * complexity check, first asks AccountExist, and only on success posts the RSA-encrypted new
 * password to ChangePassword. Each call runs on its own Thread and passes its raw reply to a
 * matching Handler built on the UI thread, which updates the views; every handler counts a reply
 * as success when it contains the text "true". A Timer, which onDestroy also cancels, drives a
 * once-a-second countdown that keeps the get-code button disabled.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityFindPwd extends BaseActivity {
	private RelativeLayout btn_back,btn_ok;
	private EditText edt_code,edt_username,edt_password;
	private Button btn_getcode;
	private Timer mTimer;
	/**
	 * Seconds left in the countdown; reset to 120 on each successful code request and decremented
	 * by doActionHandler.
	 */
	private int itime = 120;
	MyHelp myHelp;
	MyApplication mApp;
	/**
	 * Public key text, with \r between its segments, that getJson trims and loads to encrypt the
	 * new password.
	 */
	private String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r"
			+ "NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r"
			+ "tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r"
			+ "dHKLy9DhH38GF/HWlQIDAQAB";
	/**
	 * Keeps the last encryption result; if a later encryption throws, the earlier value stays and
	 * is what gets sent.
	 */
	String encryptedPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);

		myHelp = new MyHelp();
		mApp = (MyApplication) getApplication();
		initView();

	}

	public void initView() {
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_newpwd);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back1);
		btn_ok = (RelativeLayout) findViewById(R.id.btn_ok);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the account field is needed to request a code; the code and password fields
				// are checked later, on OK.
				if (edt_username.getText().length() == 0) {
					Toast.makeText(ActivityFindPwd.this, "请输入工号", Toast.LENGTH_SHORT)
							.show();
				} else {
					new Thread(mRunnable_SendCode).start();
				}
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (edt_code.getText().length() > 0 && edt_username.getText().length() > 0
						&& edt_password.getText().length() > 0) {
					
					// The trimmed password is checked, which is the same text getJson encrypts.
					if (myHelp.VerifyPasswordComplexity(edt_password.getText().toString()
							.trim())) {
						// The account check runs first; its handler starts the password change
						// only when the account exists.
						new Thread(mRunnable_AccountExist).start();
					} else {
						Toast.makeText(ActivityFindPwd.this, "密码不少于8位，由字母、数字和符号组成", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityFindPwd.this, "请补充完整信息", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
		});
	}
	
	Runnable mRunnable_AccountExist = new Runnable() {
		public void run() {
			String sResult = "";
			String strUrl = ""; 
			// Uri.encode escapes the typed account so characters such as & or spaces cannot break
			// the query string.
			strUrl=mApp.getHospitalUrl()
					+ "/app/Doctor/AccountExist?doctorCode="
					+ Uri.encode(edt_username.getText().toString());
			sResult = myHelp.GetJson(strUrl,
					mApp.getAccess_token());
			// obtainMessage takes a Message bound to this handler; the raw reply rides in obj so
			// the UI thread can read it.
			Message msg = handler_AccountExist.obtainMessage();
			msg.obj = sResult;
			handler_AccountExist.sendMessage(msg);

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_AccountExist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			System.out.println(json);
			if (json != null) {
				// Any reply containing "true", e.g. {"success":true}, counts as an existing
				// account; this is a substring search, not a JSON parse.
				if (json.indexOf("true") != -1) {
					new Thread(mRunnable_ChangePassword).start();
				} else {
					Map<String, Object> map = getMapForJson(json);
					// An empty reply (a failed request) or one that is not a JSON object has no
					// message to show.
					if (map != null) {
						Toast.makeText(ActivityFindPwd.this,
								map.get("message").toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};

	
	
	
	Runnable mRunnable_ChangePassword = new Runnable() {
		public void run() {
			String sResult = "";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("RECSMSMSG", getJson());
			// The POST body is built by its own getJson call, so the password is encrypted from
			// whatever the field holds at this moment.
			sResult = HttpUtils.sendPost(mApp.getHospitalUrl()
					+ "/app/Doctor/ChangePassword", getJson(),
					mApp.getAccess_token());
			System.out.println(">>strResult>" + sResult);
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
			System.out.println(json);
			// An empty reply shows nothing and leaves the screen open.
			if(json.length()>0){
				if (json.indexOf("true") != -1) {
					Toast.makeText(ActivityFindPwd.this, "修改成功，请登录！",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Map<String, Object> map = getMapForJson(json);
					// The size check also skips a reply that parsed to an empty JSON object.
					if (map != null && map.size() > 0) {

						Toast.makeText(ActivityFindPwd.this,
								map.get("message").toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	};

	Runnable mRunnable_SendCode = new Runnable() {
		public void run() {
			String sResult = "";
			String strUrl = ""; 
			strUrl=mApp.getHospitalUrl() + "/app/Doctor/SendCode?account="+ Uri.encode(edt_username.getText().toString());
			sResult = myHelp.GetJson(strUrl,
					mApp.getAccess_token());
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
			System.out.println(json);
			if (json != null) {
				if (json.indexOf("true") != -1) {
					// The button stays disabled and greyed until the countdown drops below zero.
					btn_getcode.setEnabled(false);
					btn_getcode.setBackgroundColor(Color.parseColor("#FFF0F5"));
					btn_getcode.setTextColor(Color.parseColor("#CCCCCC"));
					System.out.println("提交成功");
					Toast.makeText(ActivityFindPwd.this, "请求成功，请注意查收",
							Toast.LENGTH_SHORT).show();
					// A second tap's reply stops the countdown of the first.
					if (mTimer != null) {
						mTimer.cancel();
					}
					// A new Timer is required because a cancelled java.util.Timer cannot schedule
					// further tasks.
					mTimer = new Timer();
					itime = 120;
					setTimerTask();
				} else {
					System.out.println("提交失败");
					// On failure the whole raw reply is shown after the prefix.
					Toast.makeText(ActivityFindPwd.this, "提交失败：" + json,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Posts message 1 to doActionHandler every second after a one-second delay; the TimerTask runs
	 * on the Timer's own thread, so all view changes are left to the handler.
	 */
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	private Handler doActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// Example: the first tick after a reset to 120 shows 119; the tick that makes
				// itime -1 restores the button, so it stays disabled for about 121 seconds.
				itime--;
				btn_getcode.setText(" 剩余" + itime + "秒 ");
				System.out.println(">>>>>>>>>>>>>>>>>>>" + itime);

				if (itime < 0) {

					btn_getcode.setText("获取验证码");
					btn_getcode.setBackgroundColor(Color.parseColor("#E0FFFF"));
					btn_getcode.setTextColor(Color.parseColor("#000000"));
					btn_getcode.setEnabled(true);

					// Cancelling stops further ticks, which would otherwise keep counting into
					// negative numbers.
					mTimer.cancel();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread so it no longer posts to a finished screen.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Copies the top-level keys of a JSON object into a HashMap, keeping values as org.json holds
	 * them (nested objects stay JSONObject); returns null when the text does not parse as a JSON
	 * object, including an empty string.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr) {

		JSONObject jsonObj;
		try {

			jsonObj = new JSONObject(jsonStr);
			Iterator<String> keyIter = jsonObj.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObj.get(key);
				valueMap.put(key, value);
			}
			return valueMap;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Builds the ChangePassword body from doctorCode, the encrypted trimmed password and
	 * verificationCode, serialized by Gson; the account and code fields are sent untrimmed.
	 */
	public String getJson() {
		RsaEncryptSign rs = new RsaEncryptSign();
		RSAPublicKey pk;
		try {
			String tpwd = edt_password.getText().toString().trim();
			pk = (RSAPublicKey) rs.loadPublicKeyV(publickey.trim());
			encryptedPwd = rs.encrypt(pk, tpwd.trim());
			System.out.println("获取密码加密后字符串"+encryptedPwd.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorCode", edt_username.getText().toString());
		params.put("password", encryptedPwd.trim());
		params.put("verificationCode", edt_code.getText().toString());

		String jsonStr = new Gson().toJson(params);

		return jsonStr;
	}

}
