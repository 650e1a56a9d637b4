package com.dalvovik.eradmicroimage.dicomview;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerActivity extends Activity {
    private static DicomFile dicomFile;

    private Point m_ptLDown;    // 鼠标按下时的坐标
    private Point m_ptLMove;
    private Point m_ptLUp;      // 鼠标弹起时的坐标
    private String m_strStudyNO = null;        // 检查号
    public static String m_strThreeDViewerUrl;
    private String m_strStudyUID = null;
    private String m_strPatientsID = null;
    /**
     * Five progress bars and five labels are added in the same order, so index i in m_aryProgress
     * matches index i in m_aryTxtprog.
     */
    private List<ProgressBar> m_aryProgress = null;
    private List<TextView> m_aryTxtprog = null;
    private ViewerActivity m_pViewer = null;

    private List<WLSetting> groups;

    private MyApplication mApp;

    private RelativeLayout rbtn_showMessage;

    //MFrames
    private View framesView = null;
    private AlertDialog FramesDialog = null;
    private ProgressBar DIVProg = null;
    private  Timer timer = null;
    private TimerTask task;
    private  int m_nIndexMFrames = 0;
    private boolean m_bMFramesPlay = false;

    private SeekBar seekbar = null;
    private TextView framesSecodtext = null;

    private boolean m_bDownLoad = false;
    private boolean m_bNewIntent = false;

    private View.OnClickListener button_return_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("---fan  hui-----");
            // m_bNewIntent is cleared in onCreate. When it is set, the task is moved to the
            // background rather than popping this activity.
            if (m_bNewIntent) {
                moveTaskToBack(true);
            } else {
                onBackPressed();
            }
        }
    };

    private View.OnClickListener button_wlhide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout wlLayout = (LinearLayout) findViewById(R.id.btnwllayout);
            wlLayout.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener button_toolshide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.btntoolslayout);
            toolsLayout.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on every creation, so a fresh activity returns with onBackPressed.
        m_bNewIntent =false;
        SharedPreferences settings =  getSharedPreferences("SETTING_INFOS",0);
        final SharedPreferences.Editor editor = settings.edit();
        boolean bAutoDelAllImages = settings.getBoolean("bAutoDelAllImages",false);
        // This deletes everything in the internal dicomImage folder before any download starts.
        // That is the same folder passed to SetOutputDirMove below.
        if (bAutoDelAllImages )
        {
            String dicomImagePath = getFilesDir()+ "/dicomImage/";
            File dicomImageDir = new File(dicomImagePath);
            File [] listFiles = dicomImageDir.listFiles();
            for (int LCNT = 0; LCNT < listFiles.length; LCNT++)
            {
                DeleteFile(listFiles[LCNT]);
            }
        }
        //---------------------------------------------------

        //获取应用程序根目录，在根目录下创建dicomImage文件夹
        String strDir = getExternalFilesDir("/dicomImage/").getAbsolutePath();
        StatFs statf = new StatFs(strDir);
        statf.restat(strDir);

        statf.getFreeBlocks();
        int availableBlocks = statf.getAvailableBlocks();//可用块数，格数
        int blockSize = statf.getBlockSize(); //每格大小

        // This gives free space in megabytes, because both factors are divided by 1024 before
        // multiplying. For example, 2,000,000 available blocks of 4096 bytes give 1953 * 4 = 7812.
        float availSize = (float) (availableBlocks/1024*(blockSize/1024));

        DecimalFormat df = new DecimalFormat(".00");

        String StrDicomImagePath = getFilesDir()+ "/dicomImage/";
        File dicomImageDir = new File(StrDicomImagePath);
        float DicomFilesTotelSize = 0;
        try {
            // Converts bytes to megabytes. If the size cannot be read, it stays 0 and nothing is
            // subtracted.
            DicomFilesTotelSize = (float) getFileSize(dicomImageDir) /1024 /1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Free space on the volume of the external dicomImage directory is reduced by the size of
        // the internal dicomImage folder. Below 50 MB, a warning dialog is shown.
        availSize = availSize - DicomFilesTotelSize;

        df.format(availSize);

        if (availSize <50){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("存储空间不满50M，建议清除历史影像或应用！");
            builder.setPositiveButton("确定", null);
            builder.show();
        }


        super.onCreate(savedInstanceState);
        mApp = (MyApplication) getApplication();
        System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)");
        String strHospitalUrl = mApp.getHospitalUrl();
        System.out.println("ceshi: ---ViewerActivity.java  医院地址" + strHospitalUrl);

        // An empty hospital address means the viewer was opened from another app. The study number
        // is stored on the application object and login is started instead. The return skips the
        // rest of the setup because this activity finishes.
        if (strHospitalUrl.isEmpty()) {
            // 从第三方跳转过来
            mApp.m_bThirdApp = true; // 用来区分本地和网页
            Intent intent = getIntent();
            mApp.m_strStudyNO = intent.getStringExtra("StudyNO");
            mApp.m_strPatientsID = intent.getStringExtra("PatientsID");
            String strUrl;
            strUrl = intent.getDataString();
            if (strUrl != null) {
                if ((mApp.m_strStudyNO == null) || (mApp.m_strStudyNO.isEmpty())) {
                    mApp.m_strStudyNO = strUrl.substring(strUrl.indexOf("?") + 1);
                    System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + mApp.m_strStudyNO);
                }
            }
            // Null is replaced by "" so that later code reading mApp.m_strStudyNO gets an empty
            // string rather than null.
            if ((mApp.m_strStudyNO == null) || (mApp.m_strStudyNO.isEmpty())) {
                mApp.m_strStudyNO = "";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("检查号为空");
                builder.setPositiveButton("确定", null);
                builder.show();
            }
            System.out.println("ceshi:第三方进入 " + mApp.m_strStudyNO);
            Intent startintent = new Intent(ViewerActivity.this, ActivityLogin.class);
            ViewerActivity.this.startActivity(startintent);
            finish();
            return;
        }

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewer);

        m_pViewer = this;

        m_ptLDown = new Point(0, 0);
        m_ptLUp = new Point(0, 0);
        m_ptLMove = new Point(0, 0);

        dicomFile = new DicomFile();
        dicomFile.RegisterCodecs();
        // Downloaded images go to the internal dicomImage folder. The auto-delete and the size
        // check above both work on this folder.
        dicomFile.SetOutputDirMove(StrDicomImagePath);

        setProgressBarVisibility(true);
        m_aryProgress = new ArrayList<ProgressBar>();
        ProgressBar progress1 = (ProgressBar) findViewById(R.id.progressBar1);
        m_aryProgress.add(progress1);
        ProgressBar progress2 = (ProgressBar) findViewById(R.id.progressBar2);
        m_aryProgress.add(progress2);
        ProgressBar progress3 = (ProgressBar) findViewById(R.id.progressBar3);
        m_aryProgress.add(progress3);
        ProgressBar progress4 = (ProgressBar) findViewById(R.id.progressBar4);
        m_aryProgress.add(progress4);
        ProgressBar progress5 = (ProgressBar) findViewById(R.id.progressBar5);
        m_aryProgress.add(progress5);

        m_aryTxtprog = new ArrayList<TextView>();
        TextView txtprog1 = (TextView)findViewById(R.id.txtprog1);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        TextView txtprog2 = (TextView)findViewById(R.id.txtprog2);
        txtprog2.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog2);
        TextView txtprog3 = (TextView)findViewById(R.id.txtprog3);
        txtprog3.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog3);
        TextView txtprog4 = (TextView)findViewById(R.id.txtprog4);
        txtprog4.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog4);
        TextView txtprog5 = (TextView)findViewById(R.id.txtprog5);
        txtprog5.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog5);

        //btnreturn
        ImageButton buttonreturn = (ImageButton) findViewById(R.id.btnreturn);
        buttonreturn.setOnClickListener(button_return_listener);
        // Buttons are brought to the front so they stay above the image area they share in the
        // layout.
        buttonreturn.bringToFront();

        //btnwl
        ImageButton Buttonwl = (ImageButton) findViewById(R.id.btnwl);
        Buttonwl.setOnClickListener(button_wl_listener);
        Buttonwl.setBackgroundColor(Color.GRAY);
        Buttonwl.bringToFront();


        ImageButton Buttonnext = (ImageButton) findViewById(R.id.btnnext);
        Buttonnext.setOnClickListener(button_next_listener);
        Buttonnext.bringToFront();

        ImageButton Buttonrotate90 = (ImageButton)findViewById(R.id.btnrotate90);
        Buttonrotate90.setOnClickListener(button_rotate90_listener);
        Buttonrotate90.bringToFront();
		
        ImageButton Buttonreset = (ImageButton)findViewById(R.id.btnreset);
        Buttonreset.setOnClickListener(button_resetimage_listener);
        Buttonreset.bringToFront();


        ImageButton Buttontools = (ImageButton)findViewById(R.id.btntools);
        Buttontools.setOnClickListener(button_tools_listener);
        Buttontools.bringToFront();

        ImageButton Buttonmore = (ImageButton)findViewById(R.id.btnmore);
        Buttonmore.setOnClickListener(button_more_listener);
        Buttonmore.bringToFront();

        ImageButton Buttonslice = (ImageButton)findViewById(R.id.btnslice);
        Buttonslice.setOnClickListener(button_slice_listener);
        Buttonslice.bringToFront();

        ImageButton Buttondelimage = (ImageButton)findViewById(R.id.btndelimage);
        Buttondelimage.setOnClickListener(button_del_listener);
        Buttondelimage.bringToFront();

        ImageButton Buttonlocalimage = (ImageButton)findViewById(R.id.btnlocalimage);
        Buttonlocalimage.setOnClickListener(button_localimage_listener);
        Buttonlocalimage.bringToFront();

        ImageButton Buttonlay22 = (ImageButton)findViewById(R.id.btnlay22);
        Buttonlay22.setOnClickListener(button_lay22_listener);
        Buttonlay22.bringToFront();

        ImageButton Buttonreslice = (ImageButton)findViewById(R.id.btnreslice);
        Buttonreslice.setOnClickListener(button_reslice_listener);
        Buttonreslice.bringToFront();

        ImageButton Buttonthree = (ImageButton)findViewById(R.id.btnthree);
        Buttonthree.setOnClickListener(button_three_listener);
        Buttonthree.bringToFront();

        // Index 0 is always the reset entry, so stored preset n sits at index n. The window
        // buttons below therefore read get(1) to get(5) and check size n+1 first.
        groups = new ArrayList<>();
        WLSetting first = new WLSetting();
        first.m_strName = "复位";
        groups.add(first);
        int count = settings.getInt("WLCount", 0);
        // WLCount 0 means no presets have been stored yet, so the five defaults are written once
        // as level/width pairs keyed by 1 to 5.
        if (count ==0) {              //第一次进入页面是预置值
            editor.putInt("WLCount", 5);
            editor.putString("WLName1", "肺窗");
            editor.putInt("Level1", -650);
            editor.putInt("Width1", 1000);
            editor.putString("WLName2", "纵隔窗");
            editor.putInt("Level2", 40);
            editor.putInt("Width2", 350);
            editor.putString("WLName3", "骨窗");
            editor.putInt("Level3", 500);
            editor.putInt("Width3", 1400);
            editor.putString("WLName4", "脑窗");
            editor.putInt("Level4", 35);
            editor.putInt("Width4", 100);
            editor.putString("WLName5", "血窗");
            editor.putInt("Level5", 35);
            editor.putInt("Width5", 350);
        }
        editor.apply();
        // apply writes to disk later, but it updates the in-memory preferences at once. So this
        // re-read already sees 5 on first run.
        count = settings.getInt("WLCount", 0);
        for(int nCount = 1;nCount <= count;nCount++) {
            WLSetting setting = new WLSetting();
            setting.m_strName = settings.getString("WLName"+String.valueOf(nCount),"");
            // A missing entry gives level -1 and width 0.
            setting.m_nLevel = settings.getInt("Level"+String.valueOf(nCount),-1);
            setting.m_nWidth = settings.getInt("Width"+String.valueOf(nCount),0);
            groups.add(setting);
        }

        //是否下载到本地
        m_bDownLoad = settings.getBoolean("bDownLoad", false);

        ImageButton Buttonfwl = (ImageButton)findViewById(R.id.btnfwl);
        Buttonfwl.setOnClickListener(button_fwl_listener);
        Buttonfwl.bringToFront();
        TextView txtfwl = (TextView) findViewById(R.id.txtfwl);
        // Fewer stored presets leave the label text from the layout unchanged.
        if (groups.size() >= 2)
        {
            txtfwl.setText(groups.get(1).m_strName);
        }
        txtfwl.setGravity(Gravity.CENTER);
        txtfwl.bringToFront();

        ImageButton Buttonzgwl = (ImageButton)findViewById(R.id.btnzgwl);
        Buttonzgwl.setOnClickListener(button_zgwl_listener);
        Buttonzgwl.bringToFront();
        TextView txtzgwl = (TextView) findViewById(R.id.txtzgwl);
        if(groups.size() >= 3)
        {
            txtzgwl.setText(groups.get(2).m_strName);
        }
        txtzgwl.setGravity(Gravity.CENTER);
        txtzgwl.bringToFront();

        ImageButton Buttongwl = (ImageButton)findViewById(R.id.btngwl);
        Buttongwl.setOnClickListener(button_gwl_listener);
        Buttongwl.bringToFront();
        TextView txtgwl = (TextView) findViewById(R.id.txtgwl);
        if(groups.size() >= 4)
        {
            txtgwl.setText(groups.get(3).m_strName);
        }
        txtgwl.setGravity(Gravity.CENTER);
        txtgwl.bringToFront();

        ImageButton Buttonnwl = (ImageButton)findViewById(R.id.btnnwl);
        Buttonnwl.setOnClickListener(button_nwl_listener);
        Buttonnwl.bringToFront();
        TextView txtnwl = (TextView) findViewById(R.id.txtnwl);
        if(groups.size() >= 5)
        {
            txtnwl.setText(groups.get(4).m_strName);
        }
        txtnwl.setGravity(Gravity.CENTER);
        txtnwl.bringToFront();

        ImageButton Buttonxwl = (ImageButton)findViewById(R.id.btnxwl);
        Buttonxwl.setOnClickListener(button_xwl_listener);
        Buttonxwl.bringToFront();
        TextView txtxwl = (TextView) findViewById(R.id.txtxwl);
        if(groups.size() >= 6)
        {
            txtxwl.setText(groups.get(5).m_strName);
        }
        txtxwl.setGravity(Gravity.CENTER);
        txtxwl.bringToFront();

        ImageButton Buttonwlset = (ImageButton)findViewById(R.id.btnwlset);
        Buttonwlset.setOnClickListener(button_wlsetting_listener);
        Buttonwlset.bringToFront();

        ImageButton Buttonwlhide = (ImageButton)findViewById(R.id.btnwlhide);
        Buttonwlhide.setOnClickListener(button_wlhide_listener);
        Buttonwlhide.bringToFront();

        ImageButton Buttonline = (ImageButton)findViewById(R.id.btnline);
        Buttonline.setOnClickListener(button_btnline_listener);
        Buttonline.bringToFront();

        ImageButton Buttonangle = (ImageButton)findViewById(R.id.btnangle);
        Buttonangle.setOnClickListener(button_btnangle_listener);
        Buttonangle.bringToFront();

        ImageButton Buttonrectangle = (ImageButton)findViewById(R.id.btnrectangle);
        Buttonrectangle.setOnClickListener(button_btnrectangle_listener);
        Buttonrectangle.bringToFront();

        ImageButton Buttonprobe = (ImageButton)findViewById(R.id.btnprobe);
        Buttonprobe.setOnClickListener(button_btnprobe_listener);
        Buttonprobe.bringToFront();

        ImageButton Buttonbestwl = (ImageButton)findViewById(R.id.btnbestwl);
        Buttonbestwl.setOnClickListener(button_bestwl_listener);
        Buttonbestwl.bringToFront();

        ImageButton Buttontoolsremove = (ImageButton)findViewById(R.id.btntoolshide);
        Buttontoolsremove.setOnClickListener(button_toolshide_listener);
        Buttontoolsremove.bringToFront();

        ImageButton Buttonhidebtn = (ImageButton)findViewById(R.id.hidebtn);
        Buttonhidebtn.setOnClickListener(button_hidebtn_listener);
        Buttonhidebtn.bringToFront();

        ImageButton Buttonhideseries = (ImageButton)findViewById(R.id.hideseries);
        Buttonhideseries.setOnClickListener(button_hideseries_listener);
        Buttonhideseries.bringToFront();

        ImageButton Buttonprechangeser = (ImageButton)findViewById(R.id.btnprechangeser);
        Buttonprechangeser.setOnClickListener(button_prechangeser_listener);
        Buttonprechangeser.bringToFront();

        ImageButton Buttonnextchangeser = (ImageButton)findViewById(R.id.btnnextchangeser);
        Buttonnextchangeser.setOnClickListener(button_nextchangeser_listener);
        Buttonnextchangeser.bringToFront();

        ImageButton Buttonlastchangeser = (ImageButton)findViewById(R.id.btnlastchangeser);
        Buttonlastchangeser.setOnClickListener(button_lastchangeser_listener);
        Buttonlastchangeser.bringToFront();

        ImageButton Buttonplayframes = (ImageButton)findViewById(R.id.imageButton1);
        Buttonplayframes.setOnClickListener(button_playframes_listener);

        ImageButton sliderleft = (ImageButton)findViewById(R.id.sliderleft);
        sliderleft.setOnClickListener(button_sliderleft_listener);
        sliderleft.bringToFront();

        ImageButton sliderright = (ImageButton)findViewById(R.id.sliderright);
        sliderright.setOnClickListener(button_sliderright_listener);
        sliderright.bringToFront();

        //-------------MFramse窗口 start------------
        framesView = View.inflate(this, R.layout.framesdisplay_view, null);
        // The multi-frame dialog is built once and reused. Its buttons and seek bar are looked up
        // on framesView, not on the activity layout.
        FramesDialog = new AlertDialog.Builder(this).create();


        FramesDialog.setView(framesView);
        //---------MFrames
        Button btn_mframespre = (Button)framesView.findViewById(R.id.btnmframespre);
        btn_mframespre.setOnClickListener(button_mframespre_listener);
        Button btn_mframesplay = (Button)framesView.findViewById(R.id.btnmframesplay);
        btn_mframesplay.setOnClickListener(button_mframesplay_listener);
        Button btn_mframesnext = (Button)framesView.findViewById(R.id.btnmframesnext);
        btn_mframesnext.setOnClickListener(button_mframesnext_listener);
        Button btn_mframesclose = (Button)framesView.findViewById(R.id.btnmframesclose);
        btn_mframesclose.setOnClickListener(button_mframesclose_listener);
        seekbar = (SeekBar)framesView.findViewById(R.id.framesseekBar);
        framesSecodtext = (TextView)framesView.findViewById(R.id.framestext2);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("20190428ceshi-----------onStartTrackingTouch刷新界面");
                framesSecodtext.setText(""+progress+"帧/s");
                seekBar.setSecondaryProgress(progress);
                if (m_bMFramesPlay) {
                    // When the speed changes during playback, the old timer is cancelled before a
                    // new one is made. This keeps a single task advancing m_nIndexMFrames.
                    // Timer(true) runs on a daemon thread, so it does not keep the process alive.
                    timer.cancel();
                    timer = new Timer(true);
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // dicomFile is static and the timer can still fire after it is
                            // cleared, so a null file skips the tick.
                            if (dicomFile == null)
                                return;

                            // The frame index wraps after the last frame. With 10 frames it runs 0
                            // to 9 and then returns to 0.
                            if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames) {
                                m_nIndexMFrames++;
                            }
                            else
                            {
                                m_nIndexMFrames = 0;
                            }

                            // The TimerTask runs on the timer thread, not the UI thread, so the
                            // frame is shown through mHandler with message code 5 instead of
                            // touching views here.
                            Message msg = mHandler.obtainMessage(
                                    5,"多帧文件显示"
                            );
                            msg.sendToTarget();
                        }
                    };

                    // Playback speed is in frames per second and the timer period is in
                    // milliseconds. For example, 25 gives 40 ms and 3 gives 333 ms because of
                    // integer division. A value of 0 is treated as 1, which gives 1000 ms and
                    // avoids dividing by zero.
                    int nT = 1000 / (progress==0 ? 1: progress);
                    timer.schedule(task, 0, nT);//(TimerTask task, long delay, long period)
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStopTrackingTouch");
            }
        });

        //-------------MFramse窗口 end------------
        DIVProg = createProgressBar(this,null);
        //-------
        InitUI();
        //-------
        ResetImage(true);

        Intent intent = getIntent();
        // This reads the intent again into this activity's own fields. Only the third-party path
        // above writes the study number to mApp.
        m_strStudyNO = intent.getStringExtra("StudyNO");
        m_strStudyUID = intent.getStringExtra("StudyUID");
        m_strPatientsID = intent.getStringExtra("PatientsID");
        m_strThreeDViewerUrl = intent.getStringExtra("ThreeDViewerUrl");
        String strUrl;
        strUrl = intent.getDataString();
        if (strUrl != null)
        {
            if ((m_strStudyNO == null) || (m_strStudyNO.isEmpty()))
            {
                // Same rule as the third-party path: the text after the first "?" in the data URI.
                m_strStudyNO = strUrl.substring(strUrl.indexOf("?") + 1);
                System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
            }
        }
        // The empty-number warning appears only when neither a study number nor a StudyUID was
        // supplied.
        if (((m_strStudyNO == null) || (m_strStudyNO.isEmpty())) && ((m_strStudyUID == null) || (m_strStudyUID.isEmpty())))
        {
            m_strStudyNO = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检查号为空");
            builder.setPositiveButton("确定", null);
            builder.show();
        }
        // By this point m_strStudyNO is non-null whenever isEmpty is reached. When it is null,
        // either the StudyUID test short-circuits or the block above set it to "". With a
        // StudyUID, or with no study number, images are fetched directly. Otherwise the UID is
        // first looked up from the patient ID and study number.
        if ((m_strStudyUID != null && !m_strStudyUID.isEmpty()) || m_strStudyNO.isEmpty())
        {
            System.out.println("ceshi StudyNO="+m_strStudyNO+" StudyUID="+m_strStudyUID);
            GetImagePathURL(StrDicomImagePath);
        }
        else
        {
            GetStudyUID(m_strPatientsID,m_strStudyNO);
        }


        rbtn_showMessage = (RelativeLayout)findViewById(R.id.rbtn_R);
        rbtn_showMessage.bringToFront();
        rbtn_showMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出窗体
                RelativeLayout parent = (RelativeLayout) findViewById(R.id.frameLayout);
                // The message popup is 19/20 of the screen width and a third of its height. For
                // example, a width of 1080 gives 54 * 19 = 1026 with integer division.
                int w = m_pViewer.mApp.getScreenWidth()/20*19;
                int h = m_pViewer.mApp.getScreenHeight()/3;
                showPopupWindow_Message(parent,w,h);
            }
        });
    }

}
