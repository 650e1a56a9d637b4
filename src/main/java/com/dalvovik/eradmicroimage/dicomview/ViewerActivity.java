package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.WebActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerActivity extends Activity {
    static final int SERIESNUM = 5;
    static final int LAYOUTSERIESNUM = 4;
    static final int ONE = 1;
    static final int TWO = 2;
    static final int ZERO = 0;
    public static int BTNHEIGHT = 45;
    private static int STATUS;
    public static String m_strThreeDViewerUrl;
    private static Object lockObject = new Object();
    private static DicomFile dicomFile;
    private int testNumber = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private String m_strStudyNO = null;
    private String m_strStudyUID = null;
    private String m_strPatientsID = null;
    private String m_strSeriesUID = null;
    private ArrayList<DrawImageView> DIVSeriesArray = null;
    private List<ProgressBar> m_aryProgress = null;
    private List<TextView> m_aryTxtprog = null;
    private DrawImageView DIVImage = null;
    private DrawImageView DIVSliceImage = null;
    private ArrayList<Series> seriesArrayList = null;

    private ViewerActivity m_pViewer = null;
    private SeekBar imgseekbar = null;

    private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
    private DrawImageView DIVImage_Contrast = null;
    private ArrayList<Series> seriesArrayList_Contrast = null;

    private int m_nBaseSeriesIndex_Contrast = 0;
    private int m_nBaseSeriesIndex = 0;
    private int m_nSeriesIndex = 0;
    private boolean mIsFirst = true;

    private boolean m_bRotateS = false;
    private boolean m_bWL = true;
    private PopupWindow popupWindow_message;
    private PopupWindow popLocalImage = null;

    private ListView lv_localImage;
    private List<String> m_localAry = null;
    private LocalImageAdapter localAdapter = null;
    private View viewLocalImage;

    private View view;
    private DisplayMetrics display;
    PopupWindow popupDel = null;
    private boolean m_bContrast = false;

    private PopupWindow popView = null;
    private ListView lv_group;
    private GroupAdapter groupAdapter;
    private List<WLSetting> groups;
    private int m_nSelectedPos = -1;
    private EditText edit_name = null;
    private EditText edit_w = null;
    private EditText edit_l = null;

    private PopupWindow popViewNet = null;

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
    private ListView lv_findpat = null;
    private List<FindPatInfo> findPatInfoArray = null;
    private FindPatAdapter findpatAdapter = null;
    private String m_strStatusMsg = null;

    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;
    private int ImagesTouchCount = 0;
    private View framesView = null;
    private AlertDialog FramesDialog = null;
    private ProgressBar DIVProg = null;
    private List<String> m_MFramesJPGAry = null;
    private Timer timer = null;
    private int m_nIndexMFrames = 0;
    private boolean m_bMFramesPlay = false;
    private SeekBar seekbar = null;
    private TextView framesSecodtext = null;

    public ArrayList<ECGChannel> m_aryECGChannel = null;
    private RectanglesPix m_pRectPix = null;

    private boolean m_bHideBtn = false;
    private boolean m_bHideSeries = false;
    private long mHits[] = new long[2];
    private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;
    private boolean m_bLayout = false;
    private long m_nStartTime = 0;
    private boolean m_bDownLoad = false;
    private boolean m_bReSlice = false;

    private float m_scoutPosx = 0;
    private float m_scoutPosy = 0;
    private float m_scoutPosz = 0;
    private float mOriginalLength = 0;
    private float mCurrentLength = 0;
    private TimerTask task;
    private MyApplication mApp;
    private boolean m_bNewIntent = false;

    private Point m_ptLDown, m_ptLMove, m_ptLUp;

    private enum ImagesToolsType {
        ToolsNone,
        ToolsLine,
        ToolsAngle,
        ToolsArrow,
        ToolsRectangle,
        ToolsEllipse,
        ToolsWLRect,
        ToolsText,
        ToolsProbe,
    }

    private RelativeLayout rbtn_showMessage;

    private View.OnClickListener button_return_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("---fan  hui-----");
            if (m_bNewIntent) {
                moveTaskToBack(true);
            } else {
                onBackPressed();
            }
        }
    };

    private View.OnClickListener button_next_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            m_bWL = false;
            m_bReSlice = false;

            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(0xFF888888);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(0);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(0xFF000000);

            LinearLayout btnwllayout = findViewById(R.id.btnwllayout);
            btnwllayout.setVisibility(View.INVISIBLE);
        }
    };

    @SuppressLint("NewApi")
    private View.OnClickListener button_wl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            m_bWL = true;
            m_bReSlice = false;

            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(0);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(0xFF888888);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(0xFF000000);

            LinearLayout layout = findViewById(R.id.btnwllayout);
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();

            LinearLayout mlayout = findViewById(R.id.btntoolslayout);
            mlayout.setVisibility(View.GONE);
            mlayout.bringToFront();
        }
    };

    @SuppressLint("NewApi")
    private View.OnClickListener button_more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout layout = findViewById(R.id.btnmorelayout);
            ImageButton btnmore = findViewById(R.id.btnmore);
            if (layout.isActivated()) {
                btnmore.setBackgroundColor(0);
                layout.setActivated(false);
                layout.setVisibility(View.GONE);
            } else {
                btnmore.setBackgroundColor(0xFF888888);
                layout.setActivated(true);
                layout.setVisibility(View.VISIBLE);
                layout.bringToFront();

            }
        }
    };

    private View.OnClickListener button_del_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.dicom_del_view, null);

            if (popupDel == null) {
                Button btn; //找到Button资源文件
                btn = popupView.findViewById(R.id.btndelall);
                btn.setOnClickListener(button_delallimages_listener);
                btn = popupView.findViewById(R.id.btndelcur);
                btn.setOnClickListener(button_delcurimages_listener);
                btn = popupView.findViewById(R.id.btn30);
                btn.setOnClickListener(button_del30images_listener);
                btn = popupView.findViewById(R.id.btn7);
                btn.setOnClickListener(button_del7images_listener);
                btn = popupView.findViewById(R.id.btn1);
                btn.setOnClickListener(button_del1images_listener);

                Switch switchview = popupView.findViewById(R.id.autoswitch);
                switchview.setOnCheckedChangeListener(switch_autodelallimages);
                SharedPreferences preferences = getSharedPreferences("SETTING_INFOS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                boolean m_bAutoDelAllImages = preferences.getBoolean("bAutoDelAllImages", false);
                switchview.setChecked(m_bAutoDelAllImages);

                if (mScreenWidth < mScreenHeight) {
                    popupDel = new PopupWindow(popupView, mScreenWidth, mScreenWidth / 2);
                } else {
                    popupDel = new PopupWindow(popupView, mScreenHeight / 2, mScreenWidth / 3);
                }
            }

            Context context = ViewerActivity.this;
            String StoragePath = getExternalFilesDir("/dicomImage/").getAbsolutePath();
            System.out.println("ceshi:-------" + StoragePath);

            StatFs statfs = new StatFs(StoragePath);
            // 获取卡的剩余空间，并以MB为单位显示，1048576 = 1024×1024，MB和字节间的换算关系
            statfs.restat(StoragePath);

            int free = statfs.getFreeBlocks();
            int Available = statfs.getAvailableBlocks();
            int blocksize = statfs.getBlockSize();
            float lSDSpace = (Available / 1024 * (blocksize / 1024));//剩余存储空间，单位是MB
            System.out.println("ceshi:lSDSpace=" + String.valueOf(lSDSpace));

            DecimalFormat format = new DecimalFormat(".00");
            String str = context.getFilesDir() + "/dicomImage/";
            File dicomfile = new File(str);
            float lAppFileSize = 0.0f;
            try {
                lAppFileSize = getFileSize(dicomfile) / 1024.0f / 1024.0f;
            } catch (Exception e) {
                e.printStackTrace();
            }
            lSDSpace = lSDSpace - lAppFileSize;
            String dd = format.format(lSDSpace);
            ((TextView) popupView.findViewById(R.id.freespace)).setText("  剩余空间：" + dd + "  MB");
            TextView alltext = popupView.findViewById(R.id.appspace);
            if (lAppFileSize <= 1024) {
                String lAllFileSize_s = format.format(lAppFileSize) + "  MB";
                alltext.setText("  占用空间：" + String.valueOf(lAllFileSize_s));
            } else {
                alltext.setText("  占用空间：" + String.valueOf(lAppFileSize / 1024.0f) + "  G");
            }
            popupDel.setFocusable(true);
            popupDel.setOutsideTouchable(true);
            popupDel.setBackgroundDrawable(new BitmapDrawable());
            popupDel.showAsDropDown(v, 0, 0);
        }
    };

    private View.OnClickListener button_lay22_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_strThreeDViewerUrl != null && !m_strThreeDViewerUrl.equals("")) {
                Intent intent = new Intent();
                intent.setClass(ViewerActivity.this, WebActivity.class);
                startActivity(intent);
            } else {
                if (m_bContrast)
                    return;
            }
            RelativeLayout layout = findViewById(R.id.frameLayout);
            m_nBaseSeriesIndex = 0;
            if (m_bLayout) {
                m_bLayout = !m_bLayout;
                if (DIVSeriesArrayLayout != null) {
                    for (int i = 0; i < LAYOUTSERIESNUM; i++) {
                        layout.removeView(DIVSeriesArrayLayout.get(i));
                    }
                    layout.invalidate();
                    DIVSeriesArrayLayout.clear();
                }

                InitUI();
                UpdateDrawImageView();

                LinearLayout mlayout = findViewById(R.id.btnmorelayout);
                mlayout.bringToFront();

                m_bReSlice = false;
                m_bWL = true;
                ImageButton btnnext = findViewById(R.id.btnnext);
                btnnext.setBackgroundColor(0);
                ImageButton btnwl = findViewById(R.id.btnwl);
                btnwl.setBackgroundColor(0xFF888888);

                ImageButton btnreslice = findViewById(R.id.btnreslice);
                btnreslice.setBackgroundColor(0xFF000000);
                return;
            } else {
                m_bLayout = !m_bLayout;
                InitLayout();

                LinearLayout mlayout = findViewById(R.id.btnmorelayout);
                mlayout.bringToFront();
            }
            m_bWL = false;
            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(0xFF888888);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(0);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(0xFF000000);
        }
    };

    private View.OnClickListener button_three_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String url = mApp.getHospitalUrl() + "/api/Wado?"
                    + "studyUid=" + m_strStudyUID
                    + "&seriesUid=" + m_strSeriesUID
                    + "&patientsId=" + m_strPatientsID
                    + "&Authorization=Bearer " + mApp.getAccess_token();

            byte[] strArr = url.getBytes();
            String myEncoding = Base64.encodeToString(strArr, Base64.DEFAULT);
            m_strThreeDViewerUrl = "http://203.0.113.10:8056/#" + myEncoding;

            if (myEncoding != null && !myEncoding.equals("")) {
                Intent intent = new Intent();
                intent.setClass(ViewerActivity.this, WebActivity.class);
                startActivity(intent);
            } else {
                if (m_bContrast)
                    return;
            }
        }
    };

    private View.OnClickListener button_reslice_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!m_bLayout) {
                if (m_bContrast)
                    return;
                m_nBaseSeriesIndex = 0;
                m_bLayout = !m_bLayout;
                InitLayout();
            }
            m_bReSlice = true;
            m_bWL = false;
            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(0);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(0);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(0xFF888888);
        }
    };

    private View.OnClickListener button_fwl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (groups.size() <= 1) {
                return;
            }

            WLSetting group = groups.get(1);
            Series series = DIVImage.m_Series;
            if (series == null)
                return;
            series.nWidth = group.m_nWidth;
            series.nLevel = group.m_nLevel;

            UpdateDrawImageView();

            if (DIVImage_Contrast != null) {
                Series contrastSeries = DIVImage_Contrast.m_Series;
                contrastSeries.nWidth = series.nWidth;
                contrastSeries.nLevel = series.nLevel;
                UpdateDrawImageView_Contrast();
            }
        }
    };

    private View.OnClickListener button_zgwl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (groups.size() <= 2) {
                return;
            }

            WLSetting group = groups.get(2);
            Series series = DIVImage.m_Series;
            if (series == null)
                return;
            series.nWidth = group.m_nWidth;
            series.nLevel = group.m_nLevel;

            UpdateDrawImageView();

            if (DIVImage_Contrast != null) {
                Series contrastSeries = DIVImage_Contrast.m_Series;
                contrastSeries.nWidth = series.nWidth;
                contrastSeries.nLevel = series.nLevel;
                UpdateDrawImageView_Contrast();
            }
        }
    };

    private View.OnClickListener button_gwl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (groups.size() <= 3) {
                return;
            }

            WLSetting group = groups.get(3);
            Series series = DIVImage.m_Series;
            if (series == null)
                return;
            series.nWidth = group.m_nWidth;
            series.nLevel = group.m_nLevel;

            UpdateDrawImageView();

            if (DIVImage_Contrast != null) {
                Series contrastSeries = DIVImage_Contrast.m_Series;
                contrastSeries.nWidth = series.nWidth;
                contrastSeries.nLevel = series.nLevel;
                UpdateDrawImageView_Contrast();
            }
        }
    };

    private View.OnClickListener button_nwl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (groups.size() <= 4) {
                return;
            }

            WLSetting group = groups.get(4);
            Series series = DIVImage.m_Series;
            if (series == null)
                return;
            series.nWidth = group.m_nWidth;
            series.nLevel = group.m_nLevel;

            UpdateDrawImageView();

            if (DIVImage_Contrast != null) {
                Series contrastSeries = DIVImage_Contrast.m_Series;
                contrastSeries.nWidth = series.nWidth;
                contrastSeries.nLevel = series.nLevel;
                UpdateDrawImageView_Contrast();
            }
        }
    };

}
