package com.dalvovik.eradmicroimage.dicomview;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovik.eradmicroimage.ActivityPatient;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class ViewerActivity extends Activity {
	private MyApplication mApp;

	private int testNumber = 0;

	private String m_strStudyNO = null;
	private String m_strStudyUID = null;
	private String m_strPatientsID = null;
	private List<ProgressBar> m_aryProgress = null;
	private List<TextView> m_aryTxtprog = null;

	private DrawImageView DIVImage = null;

	private ArrayList<Series> seriesArrayList = null;

	private ViewerActivity m_pViewer = null;

	private SeekBar imgseekbar = null;

	private int m_nBaseSeriesIndex = 0;

	private TextView m_textStatus = null;
	private FindPatAdapter findpatAdapter = null;

	private View framesView = null;
	private AlertDialog FramesDialog = null;

	private ProgressBar DIVProg = null;
	private View view;

	private List<String> m_MFramesJPGAry = null;
	private int m_nIndexMFrames = 0;

	private boolean m_bDownLoad = false;
	private boolean m_bNewIntent = false;

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		System.out.println("ceshi:---ViewerActivity:onNewIntent(Intent intent)");
		m_bNewIntent = true;
		m_strStudyNO = intent.getStringExtra("StudyNO");
		String strExtra = intent.getDataString();
		// Without a "StudyNO" extra, everything after the first "?" in the data string is used.
		// For "x?abc" that gives "abc". With no "?", indexOf gives -1, so the whole string is
		// used.
		if (strExtra != null && (m_strStudyNO == null || m_strStudyNO.isEmpty())) {
			int nIndex = strExtra.indexOf("?");
			m_strStudyNO = strExtra.substring(nIndex + 1);
			System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
		}
		// An empty study number shows an alert, but the lookup below still runs with "".
		if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
			m_strStudyNO = "";
			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("\u63d0\u793a")
					.setMessage("\u68c0\u67e5\u53f7\u4e3a\u7a7a")
					.setPositiveButton("\u786e\u5b9a", null).show();
		}
			System.out.println("20230717 \u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300bm_strPatientsID:"+m_strPatientsID+"                 m_strStudyNO\uff1a"+m_strStudyNO);
		GetStudyUID(m_strPatientsID,m_strStudyNO);
		super.onNewIntent(intent);
	}


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(ViewerActivity.this).setTitle("\u63d0\u793a")
						.setMessage((String) msg.obj)
						.setPositiveButton("\u786e\u5b9a", null).show();
				break;
			case 1:
				m_textStatus.setText((String) msg.obj);
				break;
			case 2:
				m_textStatus.setText((String) msg.obj);
				findpatAdapter.notifyDataSetChanged();
				Log.i("Coder:", (String) msg.obj);
				break;
			case 3:
				List<Series> seriesaryAll = (List<Series>) msg.obj;
				List<Series> seriesaryTmp = new ArrayList<Series>();
				System.out.println("20190701ceshi:seriesaryTmp"+m_strStudyNO+"seriesaryTmp.size()----"+seriesaryAll.size());
				File strTmpFile=null;
				for (int count = 0; count < seriesaryAll.size(); count++) {
					Series series = (Series) seriesaryAll.get(count);
					strTmpFile=new File(getFilesDir()+"/dicomImage/"+m_strPatientsID+"_"+m_strStudyNO+"/"+series.strSeriesName);
					System.out.println("-------strSeriesName:"+series.strSeriesName+"------- strTmpFile.toString():"+strTmpFile.toString());

					// A series whose name resolves outside dicomImage is neither loaded nor
					// downloaded, and no directory is created for it.
					if (!isInDicomDir(strTmpFile))
						continue;
					seriesaryTmp.add(series);
					if (strTmpFile.exists()==false)
						strTmpFile.mkdirs();
				}
				// The view is reset before local images load and before any downloader starts.
				ResetImage(true);
				LoadImage(m_strStudyNO, seriesaryTmp);
				 for (int count = 0; count < seriesaryTmp.size(); count++) {
					 Series series = (Series) seriesaryTmp.get(count);
					 System.out.println("20190701ceshi:-------\u4e0b\u8f7d\u5148\u904d\u5386\u4e00\u4e0b\u672c\u5730--- "+m_strStudyNO+"seriesaryTmp.size()----"+seriesaryTmp.size());
					 DownLoadImage seriesdownload = new DownLoadImage(
							 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, !m_bDownLoad, m_bDownLoad ? -1 : 0);
					 seriesdownload.m_viewer = m_pViewer;
					 seriesdownload.DownLoadStart();
					 // on Wi-Fi, start three more downloaders for the series
					 if (ActivityPatient.isWifi(ViewerActivity.this)){
						 DownLoadImage seriesdownload1 = new DownLoadImage(
								 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, false, -1);
						 // The three extra downloaders share the second argument 3 and take first
						 // arguments 0, 1 and 2. Each value is used once.
						 seriesdownload1.downSum(0,3);
						 seriesdownload1.m_viewer = m_pViewer;
						 seriesdownload1.DownLoadStart();

						 DownLoadImage seriesdownload2 = new DownLoadImage(
								 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, false, -1);
						 seriesdownload2.downSum(1,3);
						 seriesdownload2.m_viewer = m_pViewer;
						 seriesdownload2.DownLoadStart();

						 DownLoadImage seriesdownload3 = new DownLoadImage(
								 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, false, -1);
						 seriesdownload3.downSum(2,3);
						 seriesdownload3.m_viewer = m_pViewer;
						 seriesdownload3.DownLoadStart();
					 }
				}
				break;
			case 4:
				LoadImage(m_strStudyNO, null);
				break;
			case 5:
				ImageView img=(ImageView)framesView.findViewById(R.id.imageJPG);
				img.setImageBitmap(BitmapFactory.decodeFile(m_MFramesJPGAry.get(m_nIndexMFrames)));
				TextView framestext=(TextView) framesView.findViewById(R.id.framestext);
				// m_nIndexMFrames counts from zero, so the label shows it plus one.
				framestext.setText("\u7b2c"+String.valueOf(m_nIndexMFrames+1)+"\u5e27");
				String Downloaded = (String) msg.obj;
				// The dialog appears only when the message says "1". It is built once and reused
				// on later frames.
				if(Downloaded.equals("1")) {
					if (FramesDialog==null)
					{
						FramesDialog=new AlertDialog.Builder(ViewerActivity.this).setView(framesView).show();
					}
					else
					{
						FramesDialog.show();
					}
					DIVProg.setVisibility(View.GONE);
					}
				break;
			case 6:
				String strInd = (String) msg.obj;
				int nMax = seriesArrayList.size();
				// At most five progress rows exist. Row i belongs to series m_nBaseSeriesIndex +
				// i.
				if (nMax >= 5)
					nMax = 5;
				for (int i = 0; i < nMax; i++) {
					int nInd = m_nBaseSeriesIndex + i;
					Series series = seriesArrayList.get(nInd);
					if (series.strSeriesName.equals(strInd)) {
						ProgressBar prog = m_aryProgress.get(i);
						TextView txtprog = m_aryTxtprog.get(i);
						// The shown count is local over total. The total is the number of URL
						// files when there are any, otherwise the local count. The local count is
						// capped at the total, so 12 local against 10 URL files reads "10/10".
						int nVmax = series.local_files.size();
						int nMi = nVmax;
						if (series.url_files != null && series.url_files.size() > 0)
							nMi = series.url_files.size();
						if (nVmax > nMi)
							nVmax = nMi;
						// The bar shows only while files are still missing. Once a series is
						// complete, m_bOne stays true and the bar is hidden for good.
						if (nMi > nVmax && !series.m_bOne)
							prog.setVisibility(View.VISIBLE);
						else {
							prog.setVisibility(View.INVISIBLE);
							DIVProg.setVisibility(View.INVISIBLE);
							series.m_bOne = true;
						}
						prog.bringToFront();
						txtprog.setText(String.valueOf(nVmax) + "/" + String.valueOf(nMi));
						if (DIVImage.m_Series != null && DIVImage.m_Series.strSeriesName == series.strSeriesName && DIVImage.m_Series.url_files != null){
							imgseekbar.setMax(DIVImage.m_Series.url_files.size());
							imgseekbar.setProgress(DIVImage.m_Series.m_nImageIndex + 1);
						}
						if (series != null) {
							try {
								// Sorting happens before the count is recomputed. The label is
								// written a second time so it reflects the list after sorting.
								Collections.sort(series.local_files);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("\u672c\u5730\u6587\u4ef6\u6392\u5e8f\u51fa\u73b0\u95ee\u9898 ");
								
							}
							nVmax = series.local_files.size();
							nMi = nVmax;
							if (series.url_files != null && series.url_files.size() > 0)
								nMi = series.url_files.size();
							if (nVmax > nMi)
								nVmax = nMi;
							txtprog.setText(String.valueOf(nVmax) + "/" + String.valueOf(nMi));
						}
						break;
					}
				}
				break;
			case 7:
				String strinx = (String) msg.obj;
				// The message carries the absolute series index as text. Only series within the
				// five visible rows update a label.
				int inx = Integer.valueOf(strinx) - m_nBaseSeriesIndex;
				if ((inx < 5) && (inx >= 0) && seriesArrayList.size()>0) {
					Series series = seriesArrayList.get(Integer.valueOf(strinx));
					if (series != null) {
						try {
							Collections.sort(series.local_files);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("\u6392\u5e8f------e.printStackTrace():"+e.getMessage());
						}
						
						TextView txtprog = m_aryTxtprog.get(inx);
						int nVmax = series.local_files.size();
						int nMi = nVmax;
						if (series.url_files != null
								&& series.url_files.size() > 0)
							nMi = series.url_files.size();
						if (nVmax > nMi)
							nVmax = nMi;
						txtprog.setText(String.valueOf(nVmax) + "/"
								+ String.valueOf(nMi));
					}
				}

				break;
				// Posted by GetStudyUID after the lookup completes. GetImagePathURL starts its own
				// thread, so this branch does not block the UI.
				case 8: {
					System.out.println( "ceshi StudyNO="+ m_strStudyNO + " StudyUID="+m_strStudyUID);
					String strDicomDir = getFilesDir() + "/dicomImage/";
					GetImagePathURL(strDicomDir);
				}
			}
		}
	};

	/**
	 * The bar is added to the content root, centred and hidden. Callers decide when to show it.
	 */
	private ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
		FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(lp);
		progressBar.bringToFront();
		if (customIndeterminateDrawable != null) {
			progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
		}
		rootContainer.addView(progressBar);
		return progressBar;
	}

	/**
	 * Canonical paths resolve "..", "." and links, so an ID or series name that climbs out of
	 * dicomImage is rejected. The base itself counts as inside. Requiring the separator after the
	 * base stops a sibling such as "dicomImage2" from matching. If the path cannot be resolved, it
	 * counts as outside.
	 */
	private boolean isInDicomDir(File file) {
		try {
			String base = new File(getFilesDir(), "dicomImage").getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1.
		for (int n; (n = is.read(b)) != -1;) {
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}
	/**
	 * Network work runs off the UI thread. Every dialog and view update goes through mHandler.
	 */
	public void GetStudyUID(final String strPatientsID,final String strStudyNO)
	{
		new Thread() {
			public void run() {
				String strInfo="\u83b7\u53d6\u68c0\u67e5\u5931\u8d25";
				try {
					String strStudyNOTmp=strStudyNO;
					// The study number is Base64-decoded whenever it is non-null. The patient ID
					// is decoded only when it is also non-empty.
					if (strStudyNO!=null)
					{
						BASE64Decoder decoder = new BASE64Decoder();
						byte[] buffer = decoder.decodeBuffer(strStudyNO);
						strStudyNOTmp=new String(buffer);
					}
					String strtmp = strPatientsID;
					if (strPatientsID != null &&!strPatientsID.equals("")) {
						BASE64Decoder decoder = new BASE64Decoder();
						byte[] buffer = decoder.decodeBuffer(strPatientsID);
						strtmp = new String(buffer);
					}
					// Both directory shapes built from the decoded IDs must stay inside
					// dicomImage. Otherwise the failure text is posted and the fields keep their
					// old values, because the assignments below come only after this check.
					if (!isInDicomDir(new File(getFilesDir() + "/dicomImage/" + strtmp + "_" + strStudyNOTmp))
							|| !isInDicomDir(new File(getFilesDir() + "/dicomImage/" + strStudyNOTmp))) {
						mHandler.obtainMessage(0, strInfo).sendToTarget();
						return;
					}
					m_strStudyNO=strStudyNOTmp;
					m_strPatientsID=strtmp;
					String strStudyNo = Encode(strStudyNOTmp);
					String PatientsID = Encode(strtmp);
					String urlPath = mApp.getHospitalUrl()	+ "/app/Doctor/StudyReport?accessionNumber=" + strStudyNo + "&patientsId=" + PatientsID;
					System.out.println("ceshi:----Path:" + urlPath);
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Content-type","application/json");
					conn.setRequestProperty("Authorization", "Bearer "+ mApp.getAccess_token());
					InputStream is = null;
					is = conn.getInputStream();

					// The "\\Z" delimiter reads the whole body as one token. An empty body throws,
					// and that lands in the catch below.
					strInfo = new java.util.Scanner(is).useDelimiter("\\Z").next();
					System.out.println("2020 1228 ceshi:"+strInfo);

					JSONObject jsonObj = JSONObject.parseObject(strInfo .trim());
					String infos = jsonObj.getString("data");
					String infos_new = null;
					if (null != infos) {
						infos_new = JSONObject.parseObject(infos.trim()).getString("StudiesInstUID");
						if (infos_new != null) {
							m_strStudyUID = infos_new;
						}
					} else {
						mHandler.obtainMessage(0, "JSON\u5e8f\u5217\u5316\u5931\u8d25\uff1a" + strInfo).sendToTarget();
					}
							// Message 8 is sent even when "data" was missing, right after the
							// failure message.
							mHandler.obtainMessage(8, "\u8fde\u63a5\u6210\u529f\uff01").sendToTarget();
		        } catch (Exception e) {
		    		System.out.println("ceshi:JSON---Exception=" + e.toString());
		            // Before the response arrives, strInfo holds the default failure text.
		            // Afterwards it holds the raw body.
		            mHandler.obtainMessage(0, "ConnectException:"+strInfo).sendToTarget();
		        }
			}
		}.start();
	}
	public void GetImagePathURL(final String strPathtmp){
		// Nothing happens until both the study number and the study UID are set.
		if (m_strStudyNO!=null && m_strStudyUID!=null)
		{
			File file = new File(strPathtmp + m_strStudyNO);
			// Images already stored under the study number are shown at once. The series list is
			// still fetched afterwards.
			if(file.exists()==true){
				System.out.println("ceshi "+ strPathtmp + m_strStudyNO+"------\u8be5\u6587\u4ef6\u5b58\u5728-------");
				LoadImage(m_strStudyNO, null);
			}
			new Thread() {
				public void run() {
					// An empty hospital URL ends the request thread without posting any message.
					if(mApp.getHospitalUrl().isEmpty()){
				return;
			}
			StringBuilder builder = new StringBuilder();
			builder.append( mApp.getHospitalUrl())
					.append("/api/Wado?studyUid=").append(m_strStudyUID)
					.append("&seriesUid=&objectUid=&seriesCategory=1&seriesFileFormat=1&accessionNumber=")
					.append(m_strStudyNO)
					.append("&patientsId=").append(m_strPatientsID==null ? "" : m_strPatientsID);
			String strPath = builder.toString();
			System.out.println("20190107ceshi:----Path:" + strPath);
			System.out.println("(((((((((((((((((((((((((" + strPath);
			try {
				URL url = new URL(strPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Content-type",
						"application/json");

				InputStream is = conn.getInputStream();
				testNumber = -1;
				List<Series> seriesArray = parseJson(is);
				for (int i = 0; i < seriesArray.size(); i++) {
					System.out.println("seriesArray.get(i).getStrSeriesUID()*---------"+seriesArray.get(i).getStrSeriesUID());
					if (seriesArray.get(i).getStrSeriesUID().equals("")) {
						seriesArray.get(i).getStrSeriesUID();
					}
				}
				if (seriesArray != null) {
					// The series list goes to the UI thread first. The operation record is posted
					// only after that.
					mHandler.obtainMessage(3, seriesArray).sendToTarget();
					// operation record for the server log
					String FORMAT = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
					String strDate = sdf.format(new Date(System.currentTimeMillis()));

					// The escaped quotes make this a JSON document carried as a string value. Once
					// inserted into the outer JSON it reads {\"StudiesIndex\":0,...}, and the
					// server sees one string field holding the inner object.
					String OPERATE_CONTENT = "{\\\"StudiesIndex\\\":0," + "\\\"StudiesInstUID\\\":\\\""
							+ m_strStudyUID + "\\\","
							+ "\\\"SID\\\":\\\"\\\""
							+ ",\\\"RID\\\":\\\"\\\""
							+ ",\\\"ResultsIndex\\\":0"
							+ ",\\\"PatientsID\\\":\\\"\\\""
							+ ",\\\"PatientsName\\\":\\\"\\\""
							+ ",\\\"PatientsSex\\\":\\\"\\\""
							+ ",\\\"StudiesAge\\\":\\\"\\\""
							+ ",\\\"StudiesModalities\\\":\\\"\\\""
							+ ",\\\"AccessionNumber\\\":\\\"" + m_strStudyNO + "\\\""
							+ ",\\\"StudiesExamineAlias\\\":\\\"\\\""
							+ ",\\\"StudiesDoneDate\\\":\\\"\\\""
							+ ",\\\"StudiesDoneDateTime\\\":\\\"\\\""
							+ ",\\\"ApproveDateTime\\\":\\\"\\\""
							+ ",\\\"Hospital\\\":0"
							+ ",\\\"HospitalName\\\":\\\"\\\""
							+ ",\\\"ReportsEvidences\\\":\\\"\\\""
							+ ",\\\"ReportsConclusion\\\":\\\"\\\""
							+ ",\\\"ReportsIndex\\\":0"
							+ ",\\\"RequestDepartmentAlias\\\":\\\"\\\""
							+ ",\\\"RequestDoctorAlias\\\":\\\"\\\""
							+ ",\\\"StudiesSeries\\\":0"
							+ ",\\\"StudiesImages\\\":0"
							+ ",\\\"ReportsDateTime\\\":\\\"\\\""
							+ ",\\\"ReportsDoctorAlias\\\":\\\"\\\""
							+ ",\\\"ApproveDoctorAlias\\\":\\\"\\\""
							+ ",\\\"JPGReportList\\\":[\\\"\\\"]"
							+ ",\\\"JPGFilmList\\\":[]"
							+ ",\\\"HasImging\\\":true}";
					Gson gson = new Gson();
					String json ="{\"monitorRecords\":[{\"APP_NAME\":\"\u5fae\u5f71\u533b\u751f\",\"PAGE_CODE\":\"queryImg\",\"ELEMENT_CODE\":\"\u5f71\u50cf\u6d4f\u89c8\",\"Patient_ID\":\"\",\"Patient_NAME\":\"\",\"ACCESSION_NUMBER\":\"\",\"OPERATE_TIME\":\""+ strDate +"\",\"OPERATE_CONTENT\":\""+OPERATE_CONTENT+"\",\"USER_ID\":\""+ mApp.getDoctorCode() +"\",\"HOSPITAL_CODE\":\""+ mApp.getHospitalCode() +"\",\"HOSPITAL_NAME\":\""+ mApp.getHospitalName() +"\",\"USER_NAME\":\""+ mApp.getDoctorName() +"\"}]}";
					HashMap<String,String> map =new HashMap<String,String>();
					map.put("RECSMSMSG",json);
					HttpUtils.sendPost(mApp.getHospitalUrl()+"/Api/User/OperationRecords",json,mApp.getAccess_token());
				} else {
					mHandler.obtainMessage(0, "\u8fde\u63a5\u5931\u8d25\uff0c\u6216\u56fe\u50cf\u4e0d\u5b58\u5728").sendToTarget();
				}
			} catch (Exception e) {
				// Any failure during the request, parsing or record posting shows the same
				// connection message.
				mHandler.obtainMessage(0, "\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u8fde\u63a5").sendToTarget();
			}
		}
			}.start();
		}
	}
}
