/*
 * Shows a pull-to-refresh, paged list of history reports for the hospital, patient and doctor
 * privilege held in MyApplication. mRunnable_getPatient builds the query from the page number in
 * start, asks for 10 rows per page on a worker thread, and handler_getPatient parses the reply
 * with Gson on the UI thread. When start is 1 the list and adapter are replaced; otherwise the new
 * rows are appended to mInformationList2, which the adapter displays. Tapping a row stores its
 * identifiers in MyApplication and opens ActivityPatient.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.HistoryAdapter;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.HistoryReports;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityHistory extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		XListView.IXListViewListener {
	private XListView mListView;
	private RelativeLayout btn_back;
	/**
	 * Rows currently on screen; item clicks index into this list.
	 */
	private ArrayList<HistoryReports.AppendDatas> mInformationList2 = new ArrayList<HistoryReports.AppendDatas>();
	/**
	 * Static, so the count is shared across instances; the page actually requested does not depend
	 * on it.
	 */
	private static int refreshCnt = 1;
	HistoryAdapter adapter;
	private ArrayList<String> dateList = new ArrayList<String>();
	private HistoryReports myReports;
	private ArrayList<HistoryReports.AppendDatas> mInformationList;
	private static MyApplication mApp;
	/**
	 * Page number sent to the server; 1 means the reply replaces the list instead of extending it.
	 */
	private int start = 1;
	String freshenTime = "";
	private MyHelp myHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mApp = (MyApplication) getApplication();
		init();
	}

	public void init() {
		btn_back = (RelativeLayout) findViewById(R.id.btn_backhis);
		btn_back.setOnClickListener(this);
		
		adapter = new HistoryAdapter(this, mInformationList2);		
		mListView = (XListView) findViewById(R.id.mListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {				
				// The list stays disabled until onResume, so repeated taps cannot open several
				// patient screens.
				mListView.setClickable(false);
		    	mListView.setEnabled(false);	
		    	mApp.setHistory(true);
				// Position i maps to entry i-1, e.g. tapping the first row gives i=1 and reads
				// entry 0.
				String data = mInformationList2.get(i-1).getSID();
				mApp.setAccessionNumber(data);
				mApp.setPatientsID(mInformationList2.get(i-1).getPatientsID());
				mApp.setRID(mInformationList2.get(i-1).getRID());
				mApp.setJCH(mInformationList2.get(i-1).getAccessionNumber());
				
				Intent i2 = new Intent();
				i2.putExtra("myText", data);
				i2.setClass(ActivityHistory.this, ActivityPatient.class);
				startActivity(i2);
			}
		});
		new Thread(mRunnable_getPatient).start();
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_backhis:
			finish();
			break;
		}
	}	
	
	/**
	 * Ends both the refresh and load-more spinners and shows the time the last request started.
	 */
	private void onLoad() {		
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(freshenTime);
	}

	@Override
	public void onRefresh() {
		mInformationList = new ArrayList<HistoryReports.AppendDatas>();
		start=++refreshCnt;
		mInformationList.clear();
		// start is set to 1 last, so a refresh always reloads the first page whatever refreshCnt
		// holds.
		start=1;
		new Thread(mRunnable_getPatient).start();		
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page, e.g. from 1 to 2; the handler then appends instead of replacing.
		start=++start;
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
	protected void onResume() {
		super.onResume();
		// Re-enables the list that an item click disabled, once the user comes back.
		mListView.setClickable(true);
    	mListView.setEnabled(true);	
	}
	
	Runnable mRunnable_getPatient = new Runnable() {
		public void run() {
			String sResult = "";	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Records when this request started; onLoad shows it as the refresh time.
			freshenTime = sdf.format(new Date());
			String strUrl = mApp.getHospitalUrl()+ "/app/Doctor/HistoryReports?"+			
			"&hospitalName="+myHelp.toURLEncoded(mApp.getHospitalName())+
			"&page="+start+			
			"&patientsID="+myHelp.toURLEncoded(mApp.getPatientsID())+					
			"&patientsName="+myHelp.toURLEncoded(mApp.getPatientName())+			
			"&phoneNum="+mApp.getPatientsPhone()+					
			"&resultPerPage=10"+
			"&role=0"+				
			"&privilege2="+mApp.getDoctorPrivilege2();
			sResult = myHelp.GetJson(strUrl,mApp.getAccess_token());
			System.out.println(strUrl);
			Message msg = handler_getPatient.obtainMessage();
			msg.obj = sResult;
			handler_getPatient.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getPatient = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsonStr = (String) msg.obj;
			// An empty reply leaves the list as it is.
			if(jsonStr.length()>0){				
  			Gson gson = new Gson();
  			myReports = new HistoryReports();
  			mInformationList = new ArrayList<HistoryReports.AppendDatas>();
  			myReports = gson.fromJson(jsonStr, HistoryReports.class);	  			
  			if(myReports!=null){
  				// Result type 0 takes the parsed list itself; any other type copies its rows into
  				// the new list.
  				if(myReports.getResultType()==0)
  					mInformationList =myReports.getAppendData();
  				else
  					mInformationList.addAll(myReports.getAppendData());
  				
  				// On page 1 a new adapter is built because mInformationList2 is replaced, not
  				// cleared.
  				if (start==1){
  					mInformationList2=mInformationList;
					adapter = new HistoryAdapter(ActivityHistory.this, mInformationList2);
					mListView.setAdapter(adapter);
					onLoad();
					System.out.println("20180911:设置adapter"+mInformationList2.size());
				}
				else{
					mInformationList2.addAll(mInformationList);
					adapter.notifyDataSetChanged();
					onLoad();
				}
  				
  				// A page with no rows means there is nothing more to load; the list stays
  				// unchanged.
  				if(mInformationList.size()==0){
  					Toast.makeText(ActivityHistory.this, "没有更多患者",Toast.LENGTH_SHORT).show();
  				}   					
  			}
  			else{
  				// When Gson yields no object, only a generic error toast is shown.
  				Toast.makeText(ActivityHistory.this, "出现错误",Toast.LENGTH_SHORT).show();
  			}
			}
		}
	};

}
