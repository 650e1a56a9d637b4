package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewer screen. It covers local DICOM images, measuring tools, window/level presets and network
 * echo, find, move and store-listener actions. Network calls run on worker threads and report back
 * through mHandler.
 */
public class ViewerActivity extends Activity {

    private String m_strStudyNO = null;
    private DrawImageView DIVImage = null;
    private List<String> m_localAry = null;
    private LocalImageAdapter localAdapter = null;
    /**
     * -1 means no local image is selected.
     */
    private int m_nSelectedPos = -1;
    private PopupWindow popViewNet = null;
    private EditText edit_name = null;
    private EditText edit_w = null;
    private EditText edit_l = null;
    private List<WLSetting> groups;
	private TextView m_textStatus = null;
	private EditText m_editrPeer = null;
	private EditText m_editrTitle = null;
	private EditText m_editrPort = null;
	private EditText m_editourTitle = null;
	private EditText m_editourPort = null;
	private EditText m_editqueryPatID = null;
	private EditText m_editqueryPatName = null;
	private EditText m_editqueryStudyNO = null;
	private EditText m_editqueryDateS = null;
	private EditText m_editqueryDateE = null;
	private EditText m_editsReportsStatus = null;
	private List<FindPatInfo> findPatInfoArray = null;
	private String m_strStatusMsg = null;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static DicomFile dicomFile = null;
    // dicom images tools type
	private enum ImagesToolsType {ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe};
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;
	private int ImagesTouchCount = 0;
	private ProgressBar DIVProg = null;
	private int m_nIndexMFrames = 0;
	private boolean m_bReSlice = false;

    private OnClickListener button_addwlset_listener = new OnClickListener(){

        @Override
        public void onClick(View v) {

            // Without a loaded preset list, a new window/level setting is ignored.
            if (groups == null)
                return;

            WLSetting group = new WLSetting();
            group.m_strName = edit_name.getText().toString();

            String sTem = edit_l.getText().toString();
            // Any text that sorts at or after "L" makes this return without adding a setting. That
            // includes the hint "L" itself and text starting with a later letter. Digit strings
            // sort before "L" and go on to parseInt.
            if(sTem.compareTo("L") >= 0){
                return;
            }
            group.m_nLevel = Integer.parseInt(sTem);

            sTem = edit_w.getText().toString();
            // Same rule for the width: "W" or any text sorting at or after it stops here. This
            // runs before groups.add, so nothing partial is stored.
            if(sTem.compareTo("W") >= 0){
                return;
            }
            group.m_nWidth = Integer.parseInt(sTem);
            groups.add(group);

            // Called only after a setting has actually been added.
            WriteSettingInfo();
        }
    };

	private OnClickListener button_switchlistener_listener = new OnClickListener(){
        @Override
        public void onClick(View v) {
		Log.i("Coder:", "-------端口打开进入--------");
		if(dicomFile == null || m_editourTitle == null || m_editourPort == null)
			return;

		 // Closed on the click thread before the worker starts, so any running store service is
		 // shut before a new StoreSCPService call.
		 Log.i("Coder:", dicomFile.CloseStoreSCP());

		new Thread()
		{
			@Override
			public void run()
			{
				m_strStatusMsg = "监听打开";
				// Message code 1 carries a status string to mHandler. Code 2 means the find list
				// is ready, and code 5 means redisplay the current frame.
				mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();

				String strTmp = m_editourPort.getText().toString();
				try
				{
					// The service call runs off the UI thread because Android rejects network work
					// on the main thread. A bad port number lands in the catch and is only logged.
					Log.i("Coder:", dicomFile.StoreSCPService(m_editourTitle.getText().toString(),Integer.parseInt(strTmp)));
				}catch(Exception e)
				{
					Log.e("Error:", e.getMessage());
				}
			}
		}.start();



    }
    };

	private OnClickListener button_testlink_listener = new OnClickListener(){
        @Override
        public void onClick(View v) {
		Log.i("Coder:", "-------测试连接打开进入--------");
		if(dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
			return;

		new Thread()
		{
			@Override
			public void run()
			{
				String strTmp = m_editrPort.getText().toString();
				try
				{
					m_strStatusMsg = dicomFile.EchoNetwork(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(), Integer.parseInt(strTmp), m_editourTitle.getText().toString());
					Log.i("Coder:", m_strStatusMsg);
					mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
				}catch(Exception e)
				{
					Log.e("Error:", e.getMessage());
				}
			}
		}.start();
		
    }
    };
	
	private OnClickListener button_find_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
		Log.i("Coder:", "-------测试Find打开进入--------");
		if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null
				|| m_editourTitle == null)
			return;

		new Thread()
		{
			@Override
			public void run()
			{
				// The tmp folder is emptied before every query so the listing after the query
				// holds only this query's result files.
				String strFineTmpDir = getFilesDir().getPath() + "/tmp";
				File tmpAry = new File(strFineTmpDir);
				if (!tmpAry.exists()){
					tmpAry.mkdirs();
			}
			File[] filesAry = tmpAry.listFiles();
			for(int i = 0; i < filesAry.length; i ++)
			{
				if (filesAry[i].exists())
					filesAry[i].delete();
			}

			dicomFile.SetOutputDirFind(strFineTmpDir);

			String szPatID = null;
			if(m_editqueryPatID.getText().toString().length() > 0)
				szPatID = new String("0010,0020=" + m_editqueryPatID.getText().toString());
			String szPatName = null;
			if(m_editqueryPatName.getText().toString().length() > 0)
				szPatName = new String("0010,0010=" + m_editqueryPatName.getText().toString());
			// Unlike the other keys, the accession number tag is always sent, with no value when
			// the field is empty. The other keys stay null when their field is empty.
			String szStudyNO = "0008,0050";
			if(m_editqueryStudyNO.getText().toString().length() > 0)
				szStudyNO = new String("0008,0050=" + m_editqueryStudyNO.getText().toString());

				String szStudyDate = null;
				String s_date_s = m_editqueryDateS.getText().toString();
				String s_date_e = m_editqueryDateE.getText().toString();
			// Either bound alone is enough. An empty side leaves an open range, as "S-" or "-E"
			// around the dash.
			if(s_date_s.length() > 0|| s_date_e.length() > 0)
				{
					szStudyDate = new String("0008,0020=" + m_editqueryDateS.getText().toString() + "-" + m_editqueryDateE.getText().toString());
					System.out.println(szStudyDate);
				}
				String szReportStatus = null;
				if(m_editsReportsStatus.getText().toString().length() > 0)
					szReportStatus = new String("0008,103e=" + m_editsReportsStatus.getText().toString());

			boolean bFind = true;
			String szTmp = m_editrPort.getText().toString();
			try {
				bFind = dicomFile.FindSCUService(m_editrPeer.getText().toString(),
						m_editrTitle.getText().toString(),
						Integer.parseInt(szTmp),
						m_editourTitle.getText().toString(),
						szPatID, szPatName, szStudyNO,szStudyDate,szReportStatus);
			} catch (Exception e) {
				Log.e("Error:", e.getMessage());
				bFind = false;
			}
			// On failure, the previous findPatInfoArray is left as it was and only a status
			// message is posted.
			if (!bFind) {
				m_strStatusMsg = "检索失败";
				mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
				return;
			}

			// Read only after FindSCUService has returned true, so the listing reflects the
			// finished query.
			File[] tmpFilesAry = tmpAry.listFiles();

			if (findPatInfoArray == null)
				findPatInfoArray = new ArrayList<FindPatInfo>();
			else
				findPatInfoArray.clear();
			// Index 0 of the list is always this header row of column titles, so result rows start
			// at index 1.
			FindPatInfo fpiTmp = new FindPatInfo();
				fpiTmp.m_strStudyNO = "检查号";
				fpiTmp.m_strPatName = "病人姓名";
			    fpiTmp.m_strPatID = "病人ID";
				fpiTmp.m_strStudyDate = "检查时间";


			findPatInfoArray.add(fpiTmp);
			Log.i("Coder:", String.valueOf(tmpFilesAry.length));
			for (int i = 0; i < tmpFilesAry.length; i++) {
				String strTmpFile = tmpFilesAry[i].toString();
				Log.i("Coder:", strTmpFile);
				fpiTmp = new FindPatInfo();
				dicomFile.GetFindPatInfo(strTmpFile, fpiTmp);
				findPatInfoArray.add(fpiTmp);
				Log.i("Coder:", fpiTmp.m_strPatName + " " + fpiTmp.m_strPatID);
			}
			m_strStatusMsg = "开始加载病人信息";
			mHandler.obtainMessage(2, m_strStatusMsg).sendToTarget();
	}
		}.start();

    }
    };
	// move images from the remote peer
	private OnClickListener button_move_listener = new OnClickListener(){
        @Override
        public void onClick(View v) {
		Log.i("Coder:", "-------测试连接打开进入--------");
		if(dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
			return;

		// Set on the UI thread, since the worker thread below only posts messages.
		m_textStatus.setText("C-Move中.......");
		
		new Thread()
		{
			@Override
			public void run()
			{
				String strTmp = m_editrPort.getText().toString();
				String strMoveport = m_editourPort.getText().toString();
				String szPatID = null;
				if(m_editqueryPatID.getText().toString().length() > 0)
						szPatID = new String("0010,0020=" + m_editqueryPatID.getText().toString());
				String szPatName = null;
				if(m_editqueryPatName.getText().toString().length() > 0)
						szPatName = new String("0010,0010=" + m_editqueryPatName.getText().toString());
				String szStudyNO = null;
				// Unlike the find query, an empty study number is left null here, so the tag is
				// not sent at all.
				if(m_editqueryStudyNO.getText().toString().length() > 0)
						szStudyNO = new String("0008,0050=" + m_editqueryStudyNO.getText().toString());
				String szReportStatus = null;
				if(m_editsReportsStatus.getText().toString().length() > 0)
						szReportStatus = new String("0008,103e=" + m_editsReportsStatus.getText().toString());
				try
				{
					m_strStatusMsg = dicomFile.MoveSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(),Integer.parseInt(strTmp),m_editourTitle.getText().toString(),
                            Integer.parseInt(strMoveport),szPatID,szPatName,szStudyNO,szReportStatus);
					mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
				}catch(Exception e)
				{
					Log.e("Error:", e.getMessage());
				}
			}
		}.start();


				// Runs on the click thread right after the move thread starts and does not wait
				// for it. Only images already stored locally can load here.
				ResetImage(true);
				LoadImage(m_editqueryStudyNO.getText().toString(), null);
	}
    };
	// 关闭网络查询对话框
	private OnClickListener button_close_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
		if (popViewNet != null)
			popViewNet.dismiss();
        }
	};
	// clear query information
	private OnClickListener button_clear_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
		m_editqueryPatID.setText("");
		m_editqueryPatName.setText("");
		m_editqueryStudyNO.setText("");
		m_editsReportsStatus.setText("");
			// The date fields are reset to their format hint rather than emptied.
			m_editqueryDateS.setText("YYYYMMDD");
			m_editqueryDateE.setText("YYYYMMDD");
        }
	};
	// 删除本地影像文件
	private OnClickListener button_dellocal_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			// Requires m_nSelectedPos to be a valid index into m_localAry. The initial -1 makes
			// get throw.
			File fileName = new File(getFilesDir() + "/dicomImage/"
					+ m_localAry.get(m_nSelectedPos));
			if (fileName.exists()) {
				System.out.println("delete---------0");
				DeleteFile(fileName);
			}
			
			// The entry is dropped even when no file existed, so the list never keeps a name whose
			// file is gone.
			m_localAry.remove(m_nSelectedPos);
		localAdapter.notifyDataSetChanged();

        }
	};
	// select the line measuring tool
	@SuppressLint("NewApi")
	private OnClickListener button_btnline_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsLine;
			// Resetting the count makes the new tool start collecting its points from the first
			// touch.
			ImagesTouchCount = 0;
			// Every tool selection turns reslicing off.
			m_bReSlice = false;

		((ImageButton)findViewById(R.id.btnline)).setBackgroundColor(Color.GRAY);
			((ImageButton)findViewById(R.id.btnangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnrectangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);

			((ImageButton)findViewById(R.id.btnprobe)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnbestwl)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
	};
	// select the angle measuring tool
	@SuppressLint("NewApi")
	private OnClickListener button_btnangle_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsAngle;
			ImagesTouchCount = 0;
			m_bReSlice = false;
		((ImageButton)findViewById(R.id.btnline)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnangle)).setBackgroundColor(Color.GRAY);
			((ImageButton)findViewById(R.id.btnrectangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);

			((ImageButton)findViewById(R.id.btnprobe)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnbestwl)).setBackgroundColor(android.graphics.Color.TRANSPARENT);

        }
	};
	// select the rectangle measuring tool
	@SuppressLint("NewApi")
	private OnClickListener button_btnrectangle_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsRectangle;
			ImagesTouchCount = 0;
			m_bReSlice = false;
		((ImageButton)findViewById(R.id.btnline)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnrectangle)).setBackgroundColor(Color.GRAY);

			((ImageButton)findViewById(R.id.btnprobe)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnbestwl)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
	};
	// select the probe tool
	@SuppressLint("NewApi")
	private OnClickListener button_btnprobe_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			// Unlike the other tool buttons, the probe keeps the current touch count.
			m_typeImagesTools = ImagesToolsType.ToolsProbe;
			m_bReSlice = false;
		((ImageButton)findViewById(R.id.btnline)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnrectangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);

			((ImageButton)findViewById(R.id.btnprobe)).setBackgroundColor(Color.GRAY);
			((ImageButton)findViewById(R.id.btnbestwl)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
	};
	// select the window/level rectangle tool
	private OnClickListener button_bestwl_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsWLRect;
			ImagesTouchCount = 0;
			m_bReSlice = false;
		((ImageButton)findViewById(R.id.btnline)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnrectangle)).setBackgroundColor(android.graphics.Color.TRANSPARENT);

			((ImageButton)findViewById(R.id.btnprobe)).setBackgroundColor(android.graphics.Color.TRANSPARENT);
			((ImageButton)findViewById(R.id.btnbestwl)).setBackgroundColor(Color.GRAY);
        }
	};
	// play series images
	private OnClickListener button_playframes_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
		if (DIVImage == null)
			return;

		// The progress bar is shown before playback starts and is optional.
		if(DIVProg != null)
			DIVProg.setVisibility(View.VISIBLE);
		DisplayMFramesImage();

        }
	};
	// display mframe(multi-frames images) pre.
	private OnClickListener button_mframespre_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
		if (dicomFile == null)
			return;

		// Moves one frame back through a multi-frame file, then asks the handler to redraw.
		if (m_nIndexMFrames > 0) {
			m_nIndexMFrames --;
		} else {
			// Stepping back from frame 0 wraps to the last frame. With 3 frames, index 0 becomes
			// 2. A count of 0 would set the index to -1.
			m_nIndexMFrames = dicomFile.GetFramesCount() -1;
		}
		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();

        }
	};

}
