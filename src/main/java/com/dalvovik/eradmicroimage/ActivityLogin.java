/*
 * Signs a doctor in to one hospital's server. onCreate starts a background fetch of the hospital
 * list. handler_getHospitals stores the list in MyApplication, fills the list adapter and
 * reselects the hospital saved at the last login. selectHospital copies the chosen hospital's API
 * address and settings into MyApplication; find-password and login both require that address. A
 * login attempt encrypts the password and posts it from mRunnable_login. handler_login then stores
 * the token, expiry and doctor fields, saves preferences, sends a login record in the background
 * and opens the next page. isDeadline compares the stored expiry with the clock.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.MyHospitalAdapter;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.GroupMemberBean;
import com.dalvovik.eradmicroimage.modle.Hospital;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsLogin;
import com.google.gson.Gson;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页：从配置服务器取医院列表，选择医院后用工号和 RSA 加密的密码登录该医院的服务器。
 * 登录成功后保存会话信息，提交登录日志，进入主界面（第三方调起时直接进入影像浏览）。
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {
	private TextView txt_hospital, txt_findpwd;
	private ListView lv_hospital;
	private View lay_form;
	private EditText edt_username, edt_password;
	private CheckBox cb_keep;
	private Button btn_login;
	private SharedPreferences preferences;
	MyApplication mApp;
	MyHelp myHelp;
	private List<GroupMemberBean> hospitalList = new ArrayList<GroupMemberBean>();
	private MyHospitalAdapter hospitalAdapter;
	// 与找回密码页相同的公钥（修改密码页也用它）
	static String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r"
			+ "NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r"
			+ "tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r"
			+ "dHKLy9DhH38GF/HWlQIDAQAB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mApp = (MyApplication) getApplication();
		myHelp = new MyHelp();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		mApp.setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
		mApp.setScreenHeight(getWindowManager().getDefaultDisplay().getHeight());

		txt_hospital = (TextView) findViewById(R.id.txt_hospital);
		txt_findpwd = (TextView) findViewById(R.id.txt_findpwd);
		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
		lay_form = findViewById(R.id.lay_form);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		cb_keep = (CheckBox) findViewById(R.id.cb_keep);
		btn_login = (Button) findViewById(R.id.btn_login);
		txt_hospital.setOnClickListener(this);
		txt_findpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		edt_username.setText(preferences.getString("username", ""));
		// The keep-login setting defaults to 1, so the box starts checked before the first login.
		cb_keep.setChecked(preferences.getInt("shifou", 1) == 1);

		hospitalAdapter = new MyHospitalAdapter(this, hospitalList);
		lv_hospital.setAdapter(hospitalAdapter);
		lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean ID is the hospital ID, so selection goes through selectHospital and
				// looks the hospital up in MyApplication's full list.
				selectHospital(hospitalList.get(position).getId());
				showHospitalList(false);
			}
		});
		new Thread(mRunnable_getHospitals).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_hospital:
			// Acts as a toggle: the list opens when hidden and closes when shown.
			showHospitalList(lv_hospital.getVisibility() != View.VISIBLE);
			break;
		case R.id.txt_findpwd:
			// An empty URL means no hospital has been chosen yet; every request goes to that
			// hospital's server, so both actions need it.
			if (mApp.getHospitalUrl().isEmpty()) {
				Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, ActivityFindPwd.class));
			}
			break;
		case R.id.btn_login:
			if (edt_username.getText().toString().trim().length() == 0
					|| edt_password.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入工号和密码", Toast.LENGTH_SHORT).show();
			} else if (mApp.getHospitalUrl().isEmpty()) {
				Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
			} else {
				// Disabled until handler_login runs, so a second tap cannot start a parallel
				// login.
				btn_login.setEnabled(false);
				new Thread(mRunnable_login).start();
			}
			break;
		}
	}

	// 医院列表展开时占据表单的位置
	private void showHospitalList(boolean show) {
		lv_hospital.setVisibility(show ? View.VISIBLE : View.GONE);
		lay_form.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * 记下所选医院：数据接口地址、名称、编码、ID 和医院的显示设置。
	 */
	private void selectHospital(int id) {
		// Every entry is compared, so if two share an ID the last one wins; an ID not in the list
		// leaves the current selection unchanged.
		for (Hospital.datas h : mApp.getmHospitalList()) {
			if (h.getId() == id) {
				mApp.setHospitalID(h.getId());
				mApp.setHospitalUrl(h.getDataApi());
				mApp.setHospitalName(h.getHospitalName());
				mApp.setHospitalCode(h.getHospitalCode());
				mApp.setMIDEnableDisplayHospital(h.isMIDEnableDisplayHospital());
				mApp.setMID_EnabledRegister(h.isMIDEnabledRegister());
				mApp.setMID_ShareUrl(h.getMIDShareUrl());
				txt_hospital.setText(h.getHospitalName());
			}
		}
	}

	Runnable mRunnable_getHospitals = new Runnable() {
		public void run() {
			String temp = myHelp.GetJson("https://images.example/api/Config/Hospitals", "");
			Message m = handler_getHospitals.obtainMessage();
			m.obj = temp;
			handler_getHospitals.sendMessage(m);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getHospitals = new Handler() {
		public void handleMessage(Message msg) {
			String temp = (String) msg.obj;
			// An empty reply gives null rather than a parse, so a failed fetch and an empty list
			// show the same message.
			Hospital hospital = temp.length() > 0 ? new Gson().fromJson(temp, Hospital.class) : null;
			if (hospital == null || hospital.getData() == null || hospital.getData().size() == 0) {
				Toast.makeText(ActivityLogin.this, "医院列表为空", Toast.LENGTH_SHORT).show();
				return;
			}
			mApp.setmHospitalList(hospital.getData());
			hospitalList.clear();
			for (Hospital.datas h : hospital.getData()) {
				GroupMemberBean bean = new GroupMemberBean();
				bean.setId(h.getId());
				bean.setName(h.getHospitalName());
				bean.setAddress(h.getHospitalAddress());
				bean.setLogoStr(h.getHospitalLogo());
				bean.setDataApi(h.getDataApi());
				// Index letter for the list: the first character of the trimmed name, upper-cased,
				// kept only if it is A to Z. For example "abc" gives A, while a name starting with
				// a Chinese character or a digit gives #.
				String letter = h.getHospitalName().trim().substring(0, 1).toUpperCase();
				bean.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				hospitalList.add(bean);
			}
			hospitalAdapter.updateListView(hospitalList);
			// 上次登录的医院直接选中，否则展开列表
			String name = preferences.getString("name", "");
			for (Hospital.datas h : hospital.getData()) {
				if (h.getHospitalName().equals(name)) {
					selectHospital(h.getId());
				}
			}
			// The list is shown only when nothing got selected, so a returning user sees the form
			// straight away.
			showHospitalList(mApp.getHospitalUrl().isEmpty());
		}
	};

	Runnable mRunnable_login = new Runnable() {
		public void run() {
			// If key loading or encryption throws, the password goes out as an empty string and
			// the server reply decides the outcome.
			String encryptedPwd = "";
			try {
				RsaEncryptSign rs = new RsaEncryptSign();
				RSAPublicKey pk = (RSAPublicKey) rs.loadPublicKeyV(publickey.trim());
				encryptedPwd = rs.encrypt(pk, edt_password.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("doctorCode", edt_username.getText().toString().trim());
			params.put("password", encryptedPwd.trim());
			// No token is sent, since none exists before login.
			String temp = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/Login", new Gson().toJson(params), "");
			Message m = handler_login.obtainMessage();
			m.obj = temp;
			handler_login.sendMessage(m);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_login = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled before any check, so every outcome, including failures, allows another
			// try.
			btn_login.setEnabled(true);
			String temp = (String) msg.obj;
			if (temp.length() == 0) {
				Toast.makeText(ActivityLogin.this, "登录请求失败，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			Doctor doctor = new Gson().fromJson(temp, Doctor.class);
			// The success field must be the string true and at least one doctor record must come
			// back; the first record is used for the session.
			if (!"true".equals(doctor.getSuccess()) || doctor.getData() == null || doctor.getData().size() == 0) {
				Toast.makeText(ActivityLogin.this, doctor.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			Doctor.datas d = doctor.getData().get(0);
			mApp.setAccess_token(doctor.getAccess_token());
			// Deadline in epoch milliseconds, with expires_in taken as seconds: a value of 7200
			// gives now plus 7,200,000 ms, about two hours.
			mApp.setDeadline(System.currentTimeMillis() + doctor.getExpires_in() * 1000);
			mApp.setDocotorList(doctor.getData());
			mApp.setDoctorCode(d.getDoctorCode());
			mApp.setDoctorName(d.getDoctorName());
			mApp.setDoctorIndex(d.getDoctorIndex());
			mApp.setDoctorPhone(d.getDoctorPhone());
			mApp.setDoctorHospital(d.getDoctorHospital());
			mApp.setDoctorPrivilege2(d.getDoctorPrivilege2());
			mApp.setbPrivilege(d.isDoctorAudit());

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("name", mApp.getHospitalName());
			editor.putString("username", d.getDoctorCode());
			// 1 保持登录，0 临时登录（程序在后台五分钟后下线）
			editor.putInt("shifou", cb_keep.isChecked() ? 1 : 0);
			editor.commit();

			// The doctor record is serialised here on the main thread and sent as the content of
			// the login record.
			final String content = new Gson().toJson(d);
			// The login record is posted on its own thread and its reply is ignored, so navigation
			// does not wait for it.
			new Thread(new Runnable() {
				public void run() {
					List<MonitorRecordsLogin> records = new ArrayList<MonitorRecordsLogin>();
					records.add(myHelp.SetMonitorRecordsLogin(mApp.getDoctorCode(), mApp.getDoctorName(), content,
							mApp.getHospitalCode(), mApp.getHospitalName()));
					Map<String, Object> body = new HashMap<String, Object>();
					body.put("monitorRecords", records);
					HttpUtils.sendPost(mApp.getHospitalUrl() + "/Api/User/OperationRecords", new Gson().toJson(body),
							mApp.getAccess_token());
				}
			}).start();

			Intent intent = new Intent();
			if (mApp.m_bThirdApp) {
				// 第三方调起影像浏览：登录后带着保存的检查号和病人ID回到影像浏览
				mApp.m_bThirdApp = false;
				// The flag was cleared just above, so only this one login returns to the viewer;
				// later logins open the main page.
				intent.setClass(ActivityLogin.this, ViewerActivity.class);
				intent.putExtra("StudyNO", mApp.m_strStudyNO);
				intent.putExtra("PatientsID", mApp.m_strPatientsID);
			} else {
				intent.setClass(ActivityLogin.this, ActivityMain.class);
			}
			startActivity(intent);
			// The login page finishes so that back does not return to it.
			finish();
		}
	};

	/**
	 * 每次请求前调用：登录期限已过则发送强制下线广播，让用户重新登录。
	 */
	public static boolean isDeadline() {
		MyApplication app = MyApplication.getInstance();
		// A deadline of 0 means none is set. Setting it back to 0 after firing means later checks
		// return false until a new login sets a deadline, so the broadcast goes out once per
		// expiry.
		if (app.getDeadline() > 0 && System.currentTimeMillis() > app.getDeadline()) {
			app.setDeadline(0);
			app.sendBroadcast(new Intent("com.dalvovik.eradmicroimage.FORCE_OFFLINE"));
			return true;
		}
		return false;
	}
}
