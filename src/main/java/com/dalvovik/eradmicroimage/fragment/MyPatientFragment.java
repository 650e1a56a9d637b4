/*
 * Shows a doctor's paged list of patient studies, filtered by date range, study type, report
 * status, hospital, ID, name and accession number, and opens a study from a tapped row or a
 * scanned QR code. Each network call runs on a new Thread and posts its raw reply string to a
 * main-thread Handler, which parses it with Gson and updates the views. mRunnable_getPatient and
 * handler_getPatient form the main loop; the query button, the day steps, pull-to-refresh and
 * load-more all drive it, and the page number lives in start. init, run from onActivityCreated,
 * must finish before any runnable starts, since it sets the static mApp and every view they read.
 */
package com.dalvovik.eradmicroimage.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.ActivityCollector;
import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.ActivityPatient;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.adapter.MyHospitalChildrenListAdapter;
import com.dalvovik.eradmicroimage.adapter.MyListViewAdapter;
import com.dalvovik.eradmicroimage.adapter.MyListViewStatusAdapter;
import com.dalvovik.eradmicroimage.adapter.MyPatientAdapter;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.Data;
import com.dalvovik.eradmicroimage.modle.HospitalChildren;
import com.dalvovik.eradmicroimage.modle.MonitorRecords;
import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.modle.ReportsStatus;
import com.dalvovik.eradmicroimage.modle.StudiesModalities;
import com.dalvovik.eradmicroimage.modle.Success;
import com.dalvovik.eradmicroimage.view.XListView;
import com.dalvovik.eradmicroimage.zxing.android.CaptureActivity;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyPatientFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener,XListView.IXListViewListener{

	/**
	 * Custom list whose pull-to-refresh and load-more gestures call onRefresh and onLoadMore on
	 * this fragment.
	 */
	private XListView mListView;
	/**
	 * Static, so its count survives across fragment instances; onRefresh increments it but sets
	 * start back to 1 right after, so it never chooses the page.
	 */
	private static int refreshCnt = 1;
	/**
	 * Rows from the most recent reply only; handler_getPatient replaces it on every response.
	 */
	private ArrayList<MyPatient.datas> mInformationList;
	/**
	 * Rows the list adapter shows: page 1 replaces it, each later page is appended, and item
	 * clicks index into it.
	 */
	private ArrayList<MyPatient.datas> mInformationList2 = new ArrayList<MyPatient.datas>();
	private MyPatientAdapter adapter;
	private static MyApplication mApp;
	/**
	 * Width and Height hold edt_type's measured size, refreshed on each layout pass, and size
	 * every popup as that width by 5 or 8 field heights; Width1 and Height1 track
	 * edt_reportstatus.
	 */
	private int Width,Height,Width1,Height1;
	private View contentView,contentView_hos,contentView_reportstatus;
	private ListView mListView2,mListView3;
	/**
	 * One-based page number sent as page; every new query resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int start = 1;
	private MyPatient myPatient;
	private StudiesModalities sModalities;
	private TextView edt_startdate,edt_enddate,edt_hospitalname;
	private ReportsStatus reportsStatus;
	private EditText edt_type,edt_id,edt_reportstatus,edt_name,edt_jch;
	private ImageView img_down,img_left,img_right;
	private RelativeLayout lay_query,ray_sys,btn_query,ray_xiala,daybefore,daynext;
	private LinearLayout lay_queryshow,layout_date,linearLayout;
	private String dateNow="",dateStart="";
	private TextView txt_dateShow,txt_before,txt_next;
	/**
	 * Comma-joined study type codes built by myType and sent as studiesModalities; the field shows
	 * names, so this is cleared separately when the field is empty.
	 */
	String type = "";
	private String reportStatus = "";
	private ArrayList<StudiesModalities.datas> sArrayList;
	private ArrayList<Data> rArrayList;
	MyListViewAdapter adapter2;
	MyListViewStatusAdapter adapter3;
	MyHospitalChildrenListAdapter hospitalChildrenListAdapter;
	private ListView mListView_hospital;
	/**
	 * Flag from the "user" preferences; handler_CloudRegister uses the value 1 to pick the
	 * other-device message over the temporary-login one.
	 */
	int shifou = 0;
	private MyHelp myHelp;
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * freshenTime is when the last patient request began, shown by onLoad; strstart and strend
	 * keep the last picked dates so init can restore them; AccessionNumber is the SID of the
	 * tapped row, handed to ActivityPatient.
	 */
	String freshenTime = "",strstart="",strend="",AccessionNumber="";
	Success success;
	Integer selectedIndex = null;
	private ArrayList<HospitalChildren.datas> hospitalList;
	/**
	 * Runs off the main thread: builds the MyPatients query from the filter fields, fetches it,
	 * queues an operation record and posts the raw reply to handler_getPatient.
	 */
	Runnable mRunnable_getPatient = new Runnable() {
		
		public void run() {
			// type and reportStatus hold codes rather than the shown names, so an emptied field
			// must clear its code as well, or the old filter would still be sent.
			if(edt_type.getText().toString().trim().length()==0){type="";}
			if(edt_reportstatus.getText().toString().trim().length()==0){reportStatus="";}
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Stamped before the request so onLoad can label the list with the time this refresh
			// started.
			freshenTime = sdf.format(new Date());
			// Blank text fields become empty parameters, a blank hospital field falls back to the
			// app's hospital name, and ten rows are requested per page, so start steps through the
			// results in blocks of ten. The two code filters are appended as built, without URL
			// encoding.
			String url = mApp.getHospitalUrl()+"/app/Doctor/MyPatients?accessionNumber="+myHelp.toURLEncoded(edt_jch.getText().toString().length()>0 ? edt_jch.getText().toString().trim():"")
					+"&account="+mApp.getDoctorCode()
					+"&endDate="+myHelp.toURLEncoded(edt_enddate.getText().toString().trim())
					+"&hospitalName="+myHelp.toURLEncoded( edt_hospitalname.getText().toString().trim().equals("")?mApp.getHospitalName():edt_hospitalname.getText().toString().trim())
					+"&page="+start
					+"&patientsID="+myHelp.toURLEncoded(edt_id.getText().toString().trim())
					+"&patientsName="+myHelp.toURLEncoded(edt_name.getText().toString().trim())
					+"&reportsStatus="+reportStatus
					+"&resultPerPage=10"
					+"&role=0"
					+"&startDate="+myHelp.toURLEncoded(edt_startdate.getText().toString().trim())
					+"&studiesModalities="+type
					+"&studiesStatus="
							+"&privilege2="+mApp.getDoctorPrivilege2();
			String json = myHelp.GetJson(url,mApp.getAccess_token());
			System.out.println(url);
			System.out.println(reportStatus+"-------------------");
			System.out.println("第几页"+start+"请求结果>>" + json);
		
			// Record this query as an operation and submit it
			monitorRecordsList = new ArrayList<MonitorRecords>();
		// The static list was replaced just before this, so each submit normally carries only this
		// query's record; handler_submit empties it again after a reply containing true.
		monitorRecordsList.add(myHelp.SetMonitorRecords("患者检查列表", mApp.getDoctorCode(), mApp.getDoctorName(), mApp.getDoctorCode(), edt_startdate.getText().toString().trim(), edt_enddate.getText().toString().trim(), start, 10, "", edt_reportstatus.getText().toString().trim(), edt_id.getText().toString().trim(), edt_name.getText().toString().trim(),edt_jch.getText().toString().trim().length()>0 ? myHelp.Encodestr2(edt_jch.getText().toString()):"", edt_type.getText().toString().trim(), mApp.getHospitalName(), mApp.getHospitalCode(), mApp.getHospitalName()));
		if(monitorRecordsList.size()>0){
			new Thread(mRunnable_submit).start();
		}

			// Views may only be touched on the main thread, so the reply travels in a Message to
			// handler_getPatient.
			Message m = handler_getPatient.obtainMessage();
			m.obj = json;
			handler_getPatient.sendMessage(m);
		}
	};
	/**
	 * Static and shared with mRunnable_submit, which serialises whatever the list holds at the
	 * moment it runs.
	 */
	private static ArrayList<MonitorRecords> monitorRecordsList = new ArrayList<MonitorRecords>();
	/**
	 * Static, so it reads the mApp set by the last init; it wraps the records as a monitorRecords
	 * JSON array and posts them with the access token.
	 */
	static Runnable mRunnable_submit = new Runnable() {
		
		public void run() {
			String json = new Gson().toJson(monitorRecordsList).trim();
			json ="{\"monitorRecords\": " + json + "}";
			String url = mApp.getHospitalUrl()+"/Api/User/OperationRecords";
			String temp = HttpUtils.sendPost(url, json, mApp.getAccess_token());
			System.out.println(">>请求结果>" + temp);

			Message m = handler_submit.obtainMessage();
			m.obj = temp;
			handler_submit.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private static Handler handler_submit = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			if (temp != null) {
				if (temp.indexOf("true") != -1) {

					System.out.println("handler_submit查询提交成功");
					monitorRecordsList = new ArrayList<MonitorRecords>();

				} else {

					System.out.println("handler_submit查询提交失败");
				}

			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_getPatient = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			// An empty reply is dropped without a message, and onLoad is not called in that case,
			// so the list's spinners keep running.
			if (temp.length() > 0) {

				final Gson gson = new Gson();

				myPatient = new MyPatient();
				mInformationList = new ArrayList<MyPatient.datas>();

				myPatient = gson.fromJson(temp, MyPatient.class);
				if (myPatient != null) {

					// When success is not the string true, the reply's data is appended to the
					// fresh empty list, so its rows are still used.
					if (myPatient.getSuccess().trim().equals("true")) {

						mInformationList = myPatient.getData();

					} else {
						mInformationList.addAll(myPatient.getData());

					}
					// 第一页：重新创建适配器
					if (start == 1) {
						// The shown list becomes the same object as this page. A new adapter is
						// bound because init's adapter wraps the old list. getActivity is checked
						// because the reply can arrive after the fragment has been detached.
						mInformationList2 = mInformationList;
						if (getActivity() != null) {
						adapter = new MyPatientAdapter(getActivity(), mInformationList2);
						mListView.setAdapter(adapter);  
						onLoad();

						}
					} else {
						// 后续页：追加到已显示的列表
						mInformationList2.addAll(mInformationList);

						// adapter holds mInformationList2 by reference, so appending and then
						// notifying is enough here.
						adapter.notifyDataSetChanged();
						onLoad();
					}

					// An empty page, including an empty first page, shows the "no more patients"
					// toast unless the user has left the fragment. onLoad has already stopped the
					// list spinners above.
					if (mInformationList.size() == 0 && getActivity() != null) {
						Toast.makeText(getActivity(), "没有更多患者", Toast.LENGTH_SHORT).show();

					}

				} else if (getActivity() != null) {

					// Reached only when Gson yields null for a non-empty reply.
					Toast.makeText(getActivity(), "出现错误", Toast.LENGTH_SHORT).show();

				}

			}

		}

	};
	/**
	 * Fetches the hospital list for the app's hospital ID and passes the reply to
	 * handler_getHospitals.
	 */
	Runnable mRunnable_getHospitals = new Runnable() {
		public void run() {
			// 请求
			String url = "https://images.example/api/Config/Hospitals/"+mApp.getHospitalID();
			System.out.println("20200803------"+url);
			String temp = myHelp.GetJson(url, mApp.getAccess_token());

			// UI弹窗
			Message m = handler_getHospitals.obtainMessage();
			m.obj = temp;
			handler_getHospitals.sendMessage(m);

		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_getHospitals = new Handler() {
		// Binds the hospital list and opens its popup, eight edt_type heights tall, only when at
		// least one hospital came back; the list stays cached in hospitalList for later taps.
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			if (temp.length() > 0) {
				System.out.println("20190816医院列表》》》》》》"+temp);
				final Gson gson = new Gson();
				hospitalList = new ArrayList<HospitalChildren.datas>();
				HospitalChildren hospitalChildren = gson.fromJson(temp, HospitalChildren.class);
				if (hospitalChildren != null) {

					if (hospitalChildren.getSuccess().trim().equals("true")) {

						hospitalList = hospitalChildren.getData();

					} else {
						hospitalList.addAll(hospitalChildren.getData());
					}

					if (hospitalList.size() > 0) {
						if (getActivity() != null) {
							hospitalChildrenListAdapter = new MyHospitalChildrenListAdapter(hospitalList, getActivity().getApplicationContext());
							mListView_hospital.setAdapter(hospitalChildrenListAdapter);
							showPopupWindowHospital(edt_hospitalname, edt_hospitalname,Width,Height*8);
						}
					}

				} else {
					// Shown only when Gson yields null; an empty list just opens nothing.
					Toast.makeText(getActivity(), "医院列表为空", Toast.LENGTH_SHORT).show();

				}

			}
		}

	};
	/**
	 * Builds the fixed report status list locally, with no request, and round-trips it through
	 * Gson JSON so handler_getReportStatus treats it like a server reply.
	 */
	Runnable mRunnable_getReportStatus = new Runnable() {
		public void run() {
			String temp = "";
			ReportsStatus reportsStatus = new ReportsStatus();
			reportsStatus.setSuccess("true");
			ArrayList<Data> data = new ArrayList<Data>();
			data.add(new Data("未报告", "0"));// 状态记录 (0-未报告，1-临时报告，10-报告，50-报告回退，100-审核，120-复审）
			data.add(new Data("临时报告", "1"));
			data.add(new Data("报告", "10"));
			data.add(new Data("报告回退", "50"));
			data.add(new Data("审核", "100"));
			data.add(new Data("复审", "120"));
			reportsStatus.setData(data);
			temp = new Gson().toJson(reportsStatus);
			// UI弹窗
			Message m = handler_getReportStatus.obtainMessage();
			m.obj = temp;
			handler_getReportStatus.sendMessage(m);
			System.out.println(temp + "-------------------------");
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_getReportStatus = new Handler() {
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			final Gson gson = new Gson();
			// rArrayList caches the list, so later taps on edt_reportstatus reopen the popup
			// without rebuilding it.
			reportsStatus = gson.fromJson(temp, ReportsStatus.class);
			rArrayList = reportsStatus.getData();
			System.out.println(rArrayList.size());
			// Needs more than one entry; the six locally built entries always pass.
			if (rArrayList != null && rArrayList.size() > 1) {
				if (getActivity() != null) {
					adapter3 = new MyListViewStatusAdapter(rArrayList,
							getActivity().getApplicationContext());
					mListView3.setAdapter(adapter3);
					// Sized from edt_type's Width and Height, five field heights tall.
					showPopupWindowRepoststatus(edt_reportstatus, edt_reportstatus,Width,Height*5);
					System.out.println("*********************");
				}
			} else {
				Toast.makeText(getActivity(), "报告状态列表为空", Toast.LENGTH_SHORT)
						.show();

			}

		}

	};

	/**
	 * Fetches the study types for the doctor's hospital; the reply goes to handler_getModalities.
	 */
	Runnable mRunnable_getModalities = new Runnable() {

		@Override
		public void run() {
			String url = mApp.getHospitalUrl() + "/app/Doctor/StudiesModalities?hospital="
					+ mApp.getDoctorHospital();

			String temp = myHelp.GetJson(url, mApp.getAccess_token());

			Message m = handler_getModalities.obtainMessage();
			m.obj = temp;
			handler_getModalities.sendMessage(m);
			System.out.println(mApp.getHospitalUrl() + "/app/Doctor/StudiesModalities?hospital="
					+ mApp.getDoctorHospital()
					+ "             20190816StudiesModalities:" + temp);

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getModalities = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			if (temp.length() > 0) {

				final Gson gson = new Gson();

				sModalities = new StudiesModalities();
				sArrayList = new ArrayList<StudiesModalities.datas>();

				sModalities = gson.fromJson(temp, StudiesModalities.class);

				if (sModalities != null) {

					// A reply whose success is not true still has its data appended, the same way
					// handler_getPatient does.
					if (sModalities.getSuccess().trim().equals("true")) {

						sArrayList = sModalities.getData();

					} else {
						sArrayList.addAll(sModalities.getData());

					}

					// At least two types are needed to open the popup; a single type or none shows
					// the empty-list toast.
					if (sArrayList != null && sArrayList.size() > 1) {
						if (getActivity() != null) {
							adapter2 = new MyListViewAdapter(sArrayList,
									getActivity().getApplicationContext());
							mListView2.setAdapter(adapter2);
							// sArrayList now caches the types, so onClick reopens the popup
							// directly next time.
							showPopupWindow(edt_type, edt_type,Width,Height*5);
						}
					} else {
						Toast.makeText(getActivity(), "检查类型列表为空",
								Toast.LENGTH_SHORT).show();

					}

				}

			} else {

				// An empty reply string means no response was received.
				Toast.makeText(getActivity(), "检查类型接口请求无响应",
						Toast.LENGTH_SHORT).show();

			}

		}

	};
	
	// Builds yyyyMMdd, then adds 100 to turn the zero-based month into a calendar month
	DatePickerDialog.OnDateSetListener settingS = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {  
		    String tempstate = String.valueOf(year);  
		    if (month < 10)  
		    tempstate = tempstate + "0";  
		    tempstate = tempstate + String.valueOf(month);  
		    if (day < 10)  
		    tempstate = tempstate + "0";  
		    tempstate = tempstate + String.valueOf(day);  
		    // Example: year 2024, month 0, day 5 gives "20240005"; adding 100 gives 20240105,
		    // shown as 2024/01/05. Month 9 is padded to "09" and becomes 10.
		    int i = Integer.parseInt(tempstate); 
		    strstart = (i+100)+"";
		    // The first cut puts a slash after the four-digit year; the second, at index 7 of the
		    // already slashed text, puts one after the month.
		    strstart = strstart.substring(0,4)+"/"+strstart.substring(4,strstart.length());
		    strstart = strstart.substring(0,7)+"/"+strstart.substring(7,strstart.length());  
		    edt_startdate.setText(strstart+"");     
		}  
	};
	/**
	 * Same conversion as settingS, writing strend and edt_enddate instead.
	 */
	DatePickerDialog.OnDateSetListener settingE = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker arg0, int year, int month, int day) {  
		    String tempstate = String.valueOf(year);  
		    if (month < 10)  
		    tempstate = tempstate + "0";  
		    tempstate = tempstate + String.valueOf(month);  
		    if (day < 10)  
		    tempstate = tempstate + "0";  
		    tempstate = tempstate + String.valueOf(day);  
		    int i = Integer.parseInt(tempstate); 
		    strend   =   (i+100)+"";
		    strend = strend.substring(0,4)+"/"+strend.substring(4,strend.length());
		    strend = strend.substring(0,7)+"/"+strend.substring(7,strend.length());  		
		    edt_enddate.setText(strend+"");     
		}  
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Inflates the layout of this Fragment.
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only inflates; views are looked up later in init, once the Activity exists, because some
		// of them are found through the Activity.
		View view = inflater.inflate(R.layout.fragment_wdhz, container, false);
		
	    return view;
	}

	/**
	 * 
	 * Called once the host Activity has been created; reads the saved
	 * 	preferences and sets up the views.
	 *  */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads the "user" preferences; editor is kept for handler_CloudRegister to store the
		// returned timestamp.
		preferences =getActivity().getSharedPreferences("user",Context.MODE_PRIVATE); 
		editor = preferences.edit();
		shifou = preferences.getInt("shifou", 0);
		String pre_hospitalname =preferences.getString("name","");
		// Initialize for getting an array of data for the ListView mListView
		init();
		// The hospital filter row shows only when the app enables it and the saved name equals the
		// current hospital name.
		if(mApp.getMIDEnableDisplayHospital() && pre_hospitalname.equals(mApp.getHospitalName())){
			linearLayout.setVisibility(View.VISIBLE);
		}else {
			linearLayout.setVisibility(View.GONE);
		}

	}
	
	 /**
	  * Initializing the array of data for the adapter of a ListView.
	  *  */
	public void init() {

		// Sets the static mApp used by every runnable, including the static submit task, so this
		// must run before any request starts.
		mApp = (MyApplication) getActivity().getApplication();
		// These two views live in the Activity layout, so they are found through getActivity
		// rather than getView.
		linearLayout = (LinearLayout) getActivity().findViewById(R.id.lay_hospital_cx);
		edt_hospitalname = (TextView) getActivity().findViewById(R.id.edt_hospital_cx);
		edt_hospitalname.setOnClickListener(this);
		myHelp = new MyHelp();

		// The three popup bodies are inflated once here and reused by every PopupWindow built
		// later.
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pup_contentview, null);
		contentView_hos = LayoutInflater.from(getActivity()).inflate(R.layout.pup_contentview_hos, null);
		contentView_reportstatus = LayoutInflater.from(getActivity()).inflate(R.layout.pup_reportstatus, null);
		ray_sys = (RelativeLayout) getView().findViewById(R.id.ray_sys);
		ray_sys.setOnClickListener(this);
		
		img_left = (ImageView) getView().findViewById(R.id.left);
		img_right = (ImageView) getView().findViewById(R.id.right);

		layout_date = (LinearLayout) getView().findViewById(R.id.layout_date);
		lay_query = (RelativeLayout) getView().findViewById(R.id.lay_query);
		lay_query.setOnClickListener(this);

		btn_query = (RelativeLayout) getView().findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);

		txt_dateShow = (TextView) getView().findViewById(R.id.txt_dateshow);
		txt_dateShow.setText(myHelp.getDate());

		edt_enddate = (TextView) getView().findViewById(R.id.edt_enddate);
		edt_enddate.setOnClickListener(this);

		edt_startdate = (TextView) getView().findViewById(R.id.edt_startdate);
		edt_startdate.setOnClickListener(this);

		edt_type = (EditText) getView().findViewById(R.id.edt_type);
		edt_type.setOnClickListener(this);

		edt_id = (EditText) getView().findViewById(R.id.edt_id);
		edt_name = (EditText) getView().findViewById(R.id.edt_name);

		edt_jch = (EditText) getView().findViewById(R.id.edt_jch);
		edt_reportstatus = (EditText) getView().findViewById(R.id.edt_reportstatus);
		edt_reportstatus.setOnClickListener(this);

		lay_queryshow = (LinearLayout) getView().findViewById(R.id.lay_queryshow);

		mListView = (XListView) getView().findViewById(R.id.mListView);
		// Turns on the footer load-more gesture; both gestures call back into this fragment.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		// Bound to mInformationList2, empty at first, until the first reply binds a new adapter.
		adapter = new MyPatientAdapter(getActivity(), mInformationList2);

		mListView2 = (ListView) contentView.findViewById(R.id.ListView);
		mListView3 = (ListView) contentView_reportstatus.findViewById(R.id.rListView);
		 mListView_hospital = (ListView) contentView_hos.findViewById(R.id.ListView_hos);

		ray_xiala = (RelativeLayout) getView().findViewById(R.id.ray_xiala);
		ray_xiala.setOnClickListener(this);

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			 // The list stays disabled until onResume, so repeated taps cannot start several
			 // registrations while ActivityPatient opens.
			 mListView.setClickable(false);
			 mListView.setEnabled(false);

				mApp.setHistory(false);

				// position 0 is the list header
				AccessionNumber = mInformationList2.get(position-1).getSID();
				mApp.setAccessionNumber(AccessionNumber);
				mApp.setPatientsID(mInformationList2.get(position-1).getPatientsID());
				mApp.setRID(mInformationList2.get(position-1).getRID());
				mApp.setJCH(mInformationList2.get(position-1).getAccessionNumber());
				// A null hospital value is stored as 0.
				mApp.setHospital(mInformationList2.get(position-1).getHospital()!=null ? mInformationList2.get(position-1).getHospital():0);
				// ActivityPatient opens only from handler_CloudRegister, after the registration
				// reply arrives.
				new Thread(mRunnable_CloudRegister).start();
			}
		});

		dateNow = myHelp.getDate();
		// Both range fields default to today unless a date was picked earlier; strstart and strend
		// remember it when the view is rebuilt.
		if(strstart.length()==0){edt_startdate.setText(dateNow);}else{edt_startdate.setText(strstart);}
		if(strend.length()==0){edt_enddate.setText(dateNow);}else{edt_enddate.setText(strend);}
		
		daybefore = (RelativeLayout) getView().findViewById(R.id.daybefore);
		daybefore.setOnClickListener(this);

		daynext = (RelativeLayout) getView().findViewById(R.id.datnext);
		daynext.setOnClickListener(this);

		txt_before = (TextView) getView().findViewById(R.id.txt_before);
		txt_next = (TextView) getView().findViewById(R.id.txt_next);
		
		// The sizes are zero before the first measure, so these listeners refresh Width and Height
		// after every layout pass.
		edt_type.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						Height = edt_type.getMeasuredHeight();
						Width = edt_type.getMeasuredWidth();
					}
				});
		edt_reportstatus.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						Height1 = edt_reportstatus.getMeasuredHeight();
						Width1 = edt_reportstatus.getMeasuredWidth();
					}
				});
		img_down = (ImageView) getView().findViewById(R.id.img_down);
		img_down.setOnClickListener(this);

		// The first page loads as soon as the views are ready, using the default range of today.
		new Thread(mRunnable_getPatient).start();

	}
	/**
	 * Stops both spinners and labels the list with the time the last request began.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(freshenTime);
	}
	
	/**
	 * Reloads from page 1. Clearing mInformationList leaves the rows on screen, since the adapter
	 * wraps mInformationList2; they are replaced when handler_getPatient binds a new adapter for
	 * page 1.
	 */
	@Override
	public void onRefresh() {
		
		mInformationList = new ArrayList<MyPatient.datas>();
	
		start = ++refreshCnt;
		mInformationList.clear();
		adapter.notifyDataSetChanged();
		start = 1;
		// 每次reset为1，刷新会重新加载数据。
		new Thread(mRunnable_getPatient).start();
		
	}

	/**
	 * Asks for the next block of ten; handler_getPatient appends it because start is above 1.
	 */
	@Override
	public void onLoadMore() {
		
		start ++;
		new Thread(mRunnable_getPatient).start();
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ray_xiala:ShowQuery();break;
		case R.id.ray_sys:canningMethod(ray_sys);break;
		case R.id.lay_query:ShowQuery();break;
		case R.id.btn_query:
			// Only a result of -1 from compare_date runs the query; any other value shows the
			// start-after-end toast.
			if(myHelp.compare_date(edt_startdate.getText().toString(), edt_enddate.getText().toString())==-1){
				start = 1;
				// The day strip appears only for a single-day range, labelled with that day.
				if(edt_enddate.getText().toString().trim().equals(edt_startdate.getText().toString().trim())){
					layout_date.setVisibility(View.VISIBLE);
					txt_dateShow.setText(edt_enddate.getText().toString());
				}else{layout_date.setVisibility(View.INVISIBLE);}
				new Thread(mRunnable_getPatient).start();
		}else{Toast.makeText(getActivity(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();}
			break;
			
		case R.id.daybefore:
			// Stepping back is refused when the shown date equals getDateStr of today with 14.
			// Otherwise getDateStr with 1 moves the shown date, and both range fields are set to
			// it, so the query covers that one day from page 1.
			if(myHelp.getDateStr(myHelp.getDate().trim(), 14).equals(txt_dateShow.getText().toString().trim())){
				Toast.makeText(getActivity(), "抱歉只能查询最近两周内信息", Toast.LENGTH_SHORT).show();
				txt_before.setTextColor(Color.parseColor("#ffffff"));
				txt_next.setTextColor(Color.parseColor("#ffffff"));
				img_left.setImageResource(R.drawable.zuograyico);
				img_right.setImageResource(R.drawable.youblueico);
			}else{
				txt_before.setTextColor(Color.parseColor("#ffffff"));
				txt_dateShow.setText(myHelp.getDateStr(txt_dateShow.getText().toString(), 1));
				edt_startdate.setText(txt_dateShow.getText().toString().trim());
				edt_enddate.setText(txt_dateShow.getText().toString().trim());
				txt_next.setTextColor(Color.parseColor("#ffffff"));
				start = 1;
				new Thread(mRunnable_getPatient).start();
				img_left.setImageResource(R.drawable.zuoblueico);
				img_right.setImageResource(R.drawable.youblueico);
			}
			
			break;
		case R.id.datnext:
			// Stepping forward stops once the shown date is today; otherwise getDateStr with -1
			// moves it and the range becomes that single day.
			if(myHelp.getDate().trim().equals(txt_dateShow.getText().toString().trim())){
				txt_next.setTextColor(Color.parseColor("#FFFFFF"));
				Toast.makeText(getActivity(), "抱歉已经没有更多的信息", Toast.LENGTH_SHORT).show();
				img_left.setImageResource(R.drawable.zuoblueico);
				img_right.setImageResource(R.drawable.yougrayico);
			}else{
				txt_next.setTextColor(Color.parseColor("#ffffff"));
				txt_before.setTextColor(Color.parseColor("#ffffff"));
				txt_dateShow.setText(myHelp.getDateStr(txt_dateShow.getText().toString(), -1));
				edt_enddate.setText(txt_dateShow.getText().toString().trim());
				edt_startdate.setText(txt_dateShow.getText().toString().trim());
				start = 1;
				new Thread(mRunnable_getPatient).start();
				img_left.setImageResource(R.drawable.zuoblueico);
				img_right.setImageResource(R.drawable.youblueico);
			}
			break;
		  case R.id.edt_type:
			  // The type list is fetched once and cached in sArrayList; after the fetch, the
			  // handler opens the popup.
			  if (sArrayList == null || sArrayList.size() < 1){
	              new Thread(mRunnable_getModalities).start();
	          }
			  else{
			        showPopupWindow(edt_type,edt_type,Width,Height*5);
		       
			  }
			  break;
		  case R.id.edt_hospital_cx:
			  // Same caching for hospitals, with a popup eight field heights tall.
			  if (hospitalList == null || hospitalList.size() < 1){
	              new Thread(mRunnable_getHospitals).start();
	          }
			  else{
			        showPopupWindowHospital(edt_hospitalname,edt_hospitalname,Width,Height*8);
		       
			  }
			  break;
		  case R.id.edt_reportstatus:
			      // sArrayList is dropped on both paths, so the next tap on edt_type fetches the
			      // study types again.
			      if (rArrayList == null || rArrayList.size() < 1){
	              new Thread(mRunnable_getReportStatus).start();
	              sArrayList=null;
	          }else{
	        	  sArrayList=null;
			        showPopupWindowRepoststatus(edt_reportstatus,edt_reportstatus,Width,Height*5);
			        System.out.println("报告状态："+"**********"+reportStatus+" ***************");
	          }
			  break;
		  case R.id.edt_startdate:
			  // The picker opens on today's date each time, not on the date already in the field.
			  Calendar ca1 = Calendar.getInstance(Locale.CHINA);  
			  final int m_year1 = ca1.get(Calendar.YEAR);  
			  final int m_month1 = ca1.get(Calendar.MONTH);  
			  final int m_date1 = ca1.get(Calendar.DAY_OF_MONTH); 
			  DatePickerDialog _dp1;
			  _dp1 = new DatePickerDialog(getActivity(), settingS, m_year1, m_month1,
		                m_date1);
			  _dp1.show();
			  
			break;
		  case R.id.edt_enddate:
			  Calendar ca = Calendar.getInstance(Locale.CHINA);  
			  final int m_year = ca.get(Calendar.YEAR);  
			  final int m_month = ca.get(Calendar.MONTH);  
			  final int m_date = ca.get(Calendar.DAY_OF_MONTH); 
			  DatePickerDialog _dp;
			  _dp = new DatePickerDialog(getActivity(), settingE, m_year, m_month,
		                m_date);
		     _dp.show();
		  break;
	
		default:
			break;
		}
	}
  
  /**
    * Shows or hides the query panel.
    * */
  public void ShowQuery(){
	  System.out.println("mApp.getMIDEnableDisplayHospital()-------:"+mApp.getMIDEnableDisplayHospital());
	  // Toggles the query panel and flips the arrow icon to match.
	  if(lay_queryshow.getVisibility() == View.GONE){
			lay_queryshow.setVisibility(View.VISIBLE);
			img_down.setImageResource(R.drawable.upico);
		}else{
			lay_queryshow.setVisibility(View.GONE);
			img_down.setImageResource(R.drawable.downico);
		}
}

	 /**
		 * Shows the study type selection list below the given view.
		 * */
	private void showPopupWindow(View parent,final TextView text,int width,int height) {
        // Focusable popup sized by the caller. The content view and its list are shared, so the
        // listener set below replaces the one from any earlier popup.
        final PopupWindow window = new PopupWindow(contentView,width, height, true); 
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {
              // Toggling the row checkbox and writing its state into the adapter's static map
              // keyed by position is what myType reads back.
              MyListViewAdapter.ViewHolder holder = (MyListViewAdapter.ViewHolder) view.getTag();
              
              holder.cb.toggle();
              MyListViewAdapter.getIsSelected().put(position, holder.cb.isChecked());    
              
                myType(text);
              
          }
      });
        
        window.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pupback));
        // showAsDropDown anchors it just below the given view.
        window.showAsDropDown(parent);
    }
	/**
	 * Shows the report status selection list below the given view.
	 * */
private void showPopupWindowRepoststatus(View parent,final TextView text,int width,int height) {
  // Same pattern as showPopupWindow, over the report status list.
  final PopupWindow window = new PopupWindow(contentView_reportstatus,width, height, true); 
  mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MyListViewAdapter.ViewHolder holder = (MyListViewAdapter.ViewHolder) view.getTag();
        
        holder.cb.toggle();
        // Only the status adapter's map is updated, which is the map myStatus reads.
        MyListViewStatusAdapter.getIsSelected().put(position, holder.cb.isChecked());
          myStatus(text);
    }
});
  
  window.setTouchable(true);
  window.setTouchInterceptor(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {
          return false;

      }
  });
  window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pupback));
  window.showAsDropDown(parent);
}
/**
 * Same pattern over the hospital list; the choice ends up only in the text field, which the
 * patient query sends as hospitalName.
 */
private void showPopupWindowHospital(View parent,final TextView text,int width,int height) {
	final PopupWindow window = new PopupWindow(contentView_hos,width, height, true);
	mListView_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			MyListViewAdapter.ViewHolder holder = (MyListViewAdapter.ViewHolder) view.getTag();

			holder.cb.toggle();
			MyHospitalChildrenListAdapter.getIsSelected().put(position, holder.cb.isChecked());
			myHospital(text);
		}
	});

	window.setTouchable(true);
	window.setTouchInterceptor(new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return false;

		}
	});
	window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pupback));
	window.showAsDropDown(parent);
}
	  /**
		 * Collects the selected study types into the text and the type filter.
		 * */ 
public void myType(TextView text) {  
    // Walks keys 0 to size-1, so it relies on the map holding an entry for each position of
    // sArrayList. Each checked position adds its name to the text and its code to type.
    HashMap<Integer, Boolean> isSelected = MyListViewAdapter.getIsSelected();  
    
    String str = "";
    type = "";

    for(int i = 0 ; i < isSelected.size() ; i++){  
        if(isSelected.get(i)){  
            str += sArrayList.get(i).getText() + ",";
            type += sArrayList.get(i).getValue() + ",";
        }  
    }

    // Drops the trailing comma; for example, checked rows with values A and B give type "A,B".
    if(str.length() > 0){  
        str = str.substring(0 , str.length() - 1); 
        type = type.substring(0 , type.length() - 1); 
    }  
   	isSelected.get("");  
    text.setText(str);
} 
/**
 * Builds reportStatus from the status map the same way myType builds type.
 */
public void myStatus(TextView text) {  
  HashMap<Integer, Boolean> isSelected = MyListViewStatusAdapter.getIsSelected();  
  
  String str = "";
  reportStatus = "";

  // Same key-to-position assumption as myType, here against rArrayList; reportStatus ends up as
  // comma-joined codes such as "0,10".
  for(int i = 0 ; i < isSelected.size() ; i++){  
      if(isSelected.get(i)){  
          str += rArrayList.get(i).getText() + ","; 
          reportStatus += rArrayList.get(i).getValue() + ","; 
      }  
  }  
  if(str.length() > 0){
      str = str.substring(0 , str.length() - 1);
      reportStatus= reportStatus.substring(0 , reportStatus.length() - 1); 
  }  
 	isSelected.get("");  
  text.setText(str);
}
	/**
	 * Sets only the text; no code variable is built, because the patient query sends the field's
	 * names directly. Several checked hospitals become one comma-joined hospitalName.
	 */
	public void myHospital(TextView text) {  
		HashMap<Integer, Boolean> isSelected = MyHospitalChildrenListAdapter.getIsSelected();

		String str = "";

		for(int i = 0 ; i < isSelected.size() ; i++){
			if(isSelected.get(i)){
				str += hospitalList.get(i).getHospitalName() + ","; 
			}  
		}  
		if(str.length() > 0){
			str = str.substring(0 , str.length() - 1); 
		}  
		isSelected.get("");  
		text.setText(str);
	} 

   @Override
   public void onDestroyView() {
	   super.onDestroyView();
   }
   
   /**
  	* application entering background
  	*  */
   @Override
		public void onPause() {
		if(monitorRecordsList!=null){
			super.onPause();
			isApplicationBroughtToBackground(getActivity());
		}
							
		}

			/**
             * Indicate whether the application has entered the background
             * */
		   public static boolean isApplicationBroughtToBackground(final Context context) {
		    // Looks only at the most recent task: true when its top activity belongs to another
		    // package, false when it is this app's or the list is empty.
		    ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		    if (!tasks.isEmpty()) {
		      ComponentName topActivity =tasks.get(0).topActivity;
		       if (!topActivity.getPackageName().equals(context.getPackageName())) {
		          return true;
		      }
		    }
		    return false;
		  }
		  @Override
	  	   public void onResume() {
	  	
	  		   super.onResume();
	  	   // Re-enables the list that the item click disabled before leaving for ActivityPatient.
	  	   mListView.setClickable(true);
	  	   mListView.setEnabled(true);
	     
	     }

	public static void main(String[] args) {

	}

	/**
	 * Builds the registration body from the stored imei, the given activation code and timestamp,
	 * and the doctor's phone and name, as one flat JSON object.
	 */
	public String GetCloudRegisterJson(String activationCode,long timestamp) {
		Map<String, Object> RECMSGMAP = new HashMap<String, Object>();

		preferences.getString("username","");
		RECMSGMAP.put("imei", preferences.getString("imei",""));
		RECMSGMAP.put("activationCode", activationCode);
		RECMSGMAP.put("phoneNumber", mApp.getDoctorPhone());
		RECMSGMAP.put("userName", mApp.getDoctorName());
		RECMSGMAP.put("timestamp",timestamp);

		String map2Json = (new Gson()).toJson(RECMSGMAP);
		System.out.println("CloudRegistermString built");

		return map2Json;
	}
	/**
	 * 将json格式的字符串解析成Map对象 <li>
	 * json格式：{"name":"admin","retries":"3fff","testname"
	 * :"ddddd","testretries":"fffffffd"}
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapForJson(String jsonStr){
	  // Copies top-level keys only; nested values stay JSONObject or JSONArray. Any parse error is
	  // printed and null is returned.
	  JSONObject jsonObj;
	  try {
	   jsonObj = new JSONObject(jsonStr);

	  Iterator<String> keyIter= jsonObj.keys();
	  String key;
	  Object value;
	  Map <String, Object> valueMap = new HashMap<String, Object>();
	  while( keyIter.hasNext()){
	  key = (String) keyIter.next();
	  value = jsonObj.get(key);
	  valueMap.put(key, value);
	  }
	  return valueMap;
	 } catch (Exception e) {
	  e.printStackTrace();
	 }
	 return null;
	 }

	@SuppressLint("HandlerLeak")
	private Handler handler_CloudRegister = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			String temp = (String) msg.obj;
			// A reply containing the text true anywhere counts as a successful registration.
			if (temp.length() > 0) {
				Map<String, Object>  map = getMapForJson(temp);

				if (temp.indexOf("true")!=-1) {

					System.out.println("/app/LicenseService/CloudRegister成功");
					// toPlainString expands an exponent form such as 1.5E12 to 1500000000000 so
					// Long.parseLong accepts it; the stored value is sent back as timestamp on the
					// next registration.
					String timestampstr = (new BigDecimal(map.get("timestamp").toString())).toPlainString() ;
					editor.putLong("timestamp", Long.parseLong(String.valueOf(timestampstr)));
					editor.commit();

					Intent intent = new Intent();
					// ActivityPatient receives the tapped row's SID under the myText key.
					intent.putExtra("myText",AccessionNumber);
					intent.setClass(getActivity(), ActivityPatient.class);
					startActivity(intent);

				} else {
					System.out.println("/app/LicenseService/CloudRegister失败");
					preferences =getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
					editor = preferences.edit();
					// shifou is read again from preferences here; 1 selects the other-device
					// message, and any other value the temporary-login one.
					shifou = preferences.getInt("shifou", 0);
					if(shifou == 1){
						AlertDialog defineAlertDialog =new AlertDialog.Builder(getActivity()).setTitle("微影提示").setMessage("您的账号已在其他设备登录，请重新登陆。").create();
						defineAlertDialog.setCancelable(false);
						defineAlertDialog.setButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Neither dialog can be cancelled; confirming finishes every
								// collected activity and starts ActivityLogin in a new task.
								ActivityCollector.finishAll();
								Intent i = new Intent(getActivity(),ActivityLogin.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivity().startActivity(i);
							}
						});
						defineAlertDialog.show();
					}
					else{
						AlertDialog defineAlertDialog =new AlertDialog.Builder(getActivity()).setTitle("微影提示").setMessage("临时登录账号已退出，请重新登陆验证。").create();
						defineAlertDialog.setCancelable(false);
						defineAlertDialog.setButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCollector.finishAll();
								Intent i = new Intent(getActivity(),ActivityLogin.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivity().startActivity(i);
							}
						});
						defineAlertDialog.show();

						Toast.makeText(getActivity(), "临时登录账号已退出。", Toast.LENGTH_SHORT).show();
					}
				}


			} else {

				Toast.makeText(getActivity(), "注册激活码请求错误！", Toast.LENGTH_SHORT).show();

			}

		}

	};

	/**
	 * Posts the stored activation code and timestamp to CloudRegister, using a fixed default
	 * timestamp when none is stored, and hands the reply to handler_CloudRegister.
	 */
	Runnable mRunnable_CloudRegister = new Runnable() {

		@Override
		public void run() {

			long timestampstr = preferences.getLong("timestamp", 1234567);
			String activationCode = preferences.getString("data", "");
			String   UString = GetCloudRegisterJson(activationCode,timestampstr);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RECSMSMSG", UString);

			String temp = HttpUtils.sendPost(mApp.getHospitalUrl()+"/app/LicenseService/CloudRegister", UString,mApp.getAccess_token());
			System.out.println("CloudRegister"+">>请求结果>" + temp);
			Message m = handler_CloudRegister.obtainMessage();
			m.obj = temp;
			handler_CloudRegister.sendMessage(m);

		}
	};
	/**
	 * Opens the scanner; its result returns to onActivityResult under SCANNING_CODE.
	 */
	public void canningMethod(View view) {  
		Intent intent = new Intent(getActivity(),CaptureActivity.class);
		startActivityForResult(intent,SCANNING_CODE);
	}
	/**
	 * Extra keys under which the scanner returns the decoded text and image.
	 */
	private final static   String   DECODED_CONTENT_KEY = "codedContent";
	private final static   String   DECODED_BITMAP_KEY = "codedBitmap";
	/**
	 * Request code matched in onActivityResult to recognise the scanner's result.
	 */
	private final static  int   SCANNING_CODE = 1;
	@Override
	public void  onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Other requests, cancelled scans and null data are ignored.
		if(requestCode == SCANNING_CODE && resultCode == getActivity().RESULT_OK  && data != null) {
			String decodedcontent=data.getStringExtra(DECODED_CONTENT_KEY);
			Bitmap bitmap=data.getParcelableExtra(DECODED_BITMAP_KEY);
			System.out.println("扫描结果>>>>>>>>"+decodedcontent);

			// Only a report link is accepted; its rid and hospitalCode query values are read with
			// getValueByName.
			if(decodedcontent.contains("/#/cfilm/report?")){
				String rid = getValueByName(decodedcontent,"rid");
				String hospitalCode = getValueByName(decodedcontent,"hospitalCode");
				mApp.setRID(rid);
				// mApp then holds the scanned rid with an empty accession number.
				mApp.setAccessionNumber("");
		          // 是自己的微影二维码
				if(mApp.getHospitalCode().equals(hospitalCode)){
					Intent intent =new Intent(getActivity(),ActivityPatient.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "未找到该二维码检查信息", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "无效的二维码", Toast.LENGTH_SHORT).show();
			}
			
		}

	}
	
	/** 
     * 根据url，获取url参数中指定name的值 
     */  
    public static String getValueByName(String url, String name){  
        // Takes the text after the first ?, splits it on &, and returns the first parameter that
        // contains name anywhere, with name= removed; returns "" when none matches. Example: a
        // link ending report?rid=7&hospitalCode=H1 with name rid gives 7.
        String result = "";  
        String params = url.substring(url.indexOf("?") + 1);  
        String[] param = params.split("&");  
        for (String p : param) {  
            if (p.contains(name)) {  
                result = p.replace(name + "=", "");  
                break;  
            } 
        }  
        return result;  
    } 
}
