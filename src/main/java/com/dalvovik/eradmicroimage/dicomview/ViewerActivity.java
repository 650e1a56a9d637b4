/*
 * Shows DICOM studies. From the intent's study number, patient ID or study UID it asks the
 * hospital server for the study UID and then the series list, makes one folder per series under
 * the app's dicomImage directory, loads those folders with LoadImage and starts DownLoadImage
 * workers. The layout builders create DrawImageView objects, and the Update methods render a file
 * through dicomFile.Open into a JPG that a view then draws. Worker threads post mHandler message
 * codes 0 to 8, which are handled on the UI thread. onTouchEvent routes gestures by m_bLayout,
 * m_bReSlice, m_bContrast, m_bWL and the chosen tool.
 */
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
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.util.Log;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RadioGroup;
import java.sql.Date;
import java.text.SimpleDateFormat;
import android.os.Message;
import java.util.Calendar;
import Decoder.BASE64Decoder;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.alibaba.fastjson.JSONObject;
import com.dalvovik.eradmicroimage.ActivityPatient;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;
import android.os.Bundle;
import android.view.Window;
import com.dalvovik.eradmicroimage.ActivityLogin;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import com.google.gson.stream.JsonReader;
import java.io.InputStreamReader;
import android.view.ViewGroup.LayoutParams;
import android.os.SystemClock;

/**
 * Viewer screen for DICOM series: a main image, a strip of series views, an optional contrast view
 * and a 2*2 layout mode; m_bLayout switches several buttons to a different meaning.
 * Image viewer screen: a main DrawImageView and an optional contrast view whose window, flip and
 * rotation state is copied from the main one after every change.
 * Viewer screen. It covers local DICOM images, measuring tools, window/level presets and network
 * echo, find, move and store-listener actions. Network calls run on worker threads and report back
 * through mHandler.
 * Shows a main DICOM image with a strip of five series thumbnails. An optional contrast view has
 * its own strip. Touch gestures page images, scroll strips and place measurements.
 */
public class ViewerActivity extends Activity {
    /**
     * Number of thumbnail slots in the series strip. Loops over DIVSeriesArray, m_aryProgress and
     * m_aryTxtprog run from 0 to this value minus one, and onCreate adds exactly five spinners and
     * five counters, so a larger value needs matching views in the layout.
     */
    static final int SERIESNUM = 5;
    /**
     * Cells in the 2*2 grid that InitLayout builds. The grid exit paths remove exactly this many
     * views from DIVSeriesArrayLayout before clearing it.
     */
    static final int LAYOUTSERIESNUM = 4;
    static final int ONE = 1;
    static final int TWO = 2;
    static final int ZERO = 0;

	/**
	 * Button bar height in raw pixels, with no density scaling. Every layout here offsets its
	 * views by this value, so changing it moves all panes.
	 * Height of the small button bar. The main image's top margin and height shift by this amount
	 * when the bar is hidden or shown.
	 * Subtracted from the screen height when sizing the network popup, so the popup leaves this many
	 * pixels uncovered.
	 */
	public static int BTNHEIGHT = 45;
	/**
	 * Status bar height, refreshed by InitUIContrast and InitUIlandscape. InitLayout reads
	 * whatever value was stored last.
	 * Vertical offset subtracted from touch Y before points are stored in view coordinates.
	 */
	private static int STATUS = 0;
    /**
     * Read from the launch intent in onCreate. When it holds text, the grid button starts
     * WebActivity and still goes on to toggle the grid; when it is null or empty, the toggle is
     * refused while contrast mode is on.
     */
    public static String m_strThreeDViewerUrl;
    private static Object lockObject = new Object();
	/**
	 * Static, so it is shared by every instance of this activity. It must be assigned before
	 * LoadImage or InitLayout run, since both call it without a null check.
	 * Static, so every instance of the screen shares the same query object.
	 * Static, so it is shared by every instance of this activity.
	 * This field is static, so every instance of the activity shares the same file.
	 * Static, so this one DicomFile is shared by every instance of the activity.
	 */
	private static DicomFile dicomFile;
    /**
     * Memory for the series numbers parseJson derives from image counts. GetImagePathURL sets it
     * to -1 before each parse, so the first object without a series number never matches it and
     * gets the suffix 1.
     */
    private int testNumber = 0;
    /**
     * Screen size in pixels, refreshed from display metrics by InitUI, InitUIlandscape and
     * InitLayout. InitUIContrast overwrites mScreenHeight with half the usable height, so after
     * contrast mode it holds a pane height, and popup sizes and the portrait/landscape test in
     * MotionEventActionUp then use that value.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Study number. It names the study folder under dicomImage, either alone for a local study or
     * as <patient ID>_<study number>, and it is passed to every DownLoadImage.
     */
    private String m_strStudyNO = null;        // 检查号
    /**
     * Set from the intent or by GetStudyUID from the server reply. GetImagePathURL does nothing
     * while it is null.
     */
    private String m_strStudyUID = null;
	/**
	 * GetStudyUID replaces this with the Base64-decoded patient ID. LoadImage, message 3 and the
	 * delete handler use it as the folder prefix.
	 */
	private String m_strPatientsID = null; // dicom的病人ID
	/**
	 * Series UID for the 3-D viewer button. UpdateDrawImageView overwrites it for every thumbnail
	 * slot it fills, so it ends as the UID of the last filled slot, which need not be the series
	 * on the main view.
	 */
	private String   m_strSeriesUID = null;
	/**
	 * Rebuilt by each strip layout builder. Slot i shows seriesArrayList[m_nBaseSeriesIndex + i];
	 * in grid mode the list is cleared and left empty.
	 */
	private ArrayList<DrawImageView> DIVSeriesArray = null;// 图像显示视图对象集
    /**
     * One spinner per strip slot, parallel to DIVSeriesArray by index. Message 6 shows it while a
     * series has fewer local files than the server lists.
     */
    private List<ProgressBar> m_aryProgress = null;
    /**
     * Per-slot counter text, written as local/total by messages 6 and 7, for example 12/40.
     */
    private List<TextView> m_aryTxtprog = null;
	/**
	 * Replaced whenever a layout is rebuilt. In grid mode it points at the cell last touched, so
	 * every handler that reads it then works on that cell.
	 */
	private DrawImageView DIVImage = null; // 选中DrawImageView对象
    /**
     * The view whose scout tags the slice button recorded. Whenever the main image changes, the
     * new image's slice tags are read into its m_pMoveScout and it is redrawn; ResetImage clears
     * both scouts.
     */
    private DrawImageView DIVSliceImage = null;
	
	/**
	 * Filled by LoadImage from the study folder, one entry per subfolder in name order. The grid
	 * reorder buttons move entries within it in place.
	 */
	private ArrayList<Series> seriesArrayList = null;       //序列数组

    /**
     * Set to this activity in onCreate and handed to views and downloaders as their m_viewer.
     */
    private ViewerActivity m_pViewer = null;
	
	/**
	 * Slice slider, 1-based: progress p shows local file p - 1 of the main series, and moving it
	 * loads that image through its listener.
	 */
	private SeekBar  imgseekbar = null;
	
	
	
	//////////////////////////对比
	private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null; //序列显示对象列表
	/**
	 * Lower pane of contrast mode. Flips, rotation, window and pan on the main view are copied
	 * onto it; InitUI removes it and sets it to null.
	 */
	private DrawImageView DIVImage_Contrast = null;			    	//序列图像显示对象
	/**
	 * Series of the study loaded while the contrast pane is selected. LoadImage fills this list
	 * instead of seriesArrayList in that case.
	 */
	private ArrayList<Series> seriesArrayList_Contrast = null;       //序列数组

    /**
     * First series shown in the contrast strip. MotionEventActionUp_Contrast pages it by one.
     */
    private int m_nBaseSeriesIndex_Contrast = 0;
	/**
	 * Index in seriesArrayList of the series in the first strip slot or grid cell. The strip shows
	 * base to base+4 and pages by one; the grid shows base to base+3 and its two page buttons move
	 * by two.
	 */
	private int m_nBaseSeriesIndex = 0;
	/**
	 * Grid cell (0 to 3) last touched. It also picks the test<N>.jpg file UpdateDIVImage writes in
	 * grid mode, and with the base index it gives the series the reorder buttons move.
	 */
	private int m_nSeriesIndex = 0; // 选中的布局视图序号
	/**
	 * True until the second two-finger move of a pinch stores the starting finger distance; the up
	 * handlers set it back.
	 */
	private boolean mIsFirst = true;// 双指第一次按下

    /**
     * Set by a rotation and cleared by flips and resets. While it is false, rotate90 folds a
     * single flip into the angle instead of just adding 90.
     */
    private boolean m_bRotateS = false;
	/**
	 * Chooses what a one-finger drag on the image does: true changes window and level by the drag
	 * offset; false with no tool pages through images.
	 */
	private boolean m_bWL = true;// 鼠标操作方式是否是窗宽调整
    private PopupWindow popupWindow_message;
    /**
     * Built on the first open and reused, so folders added afterwards do not appear in its list.
     */
    private PopupWindow popLocalImage = null;

    private ListView lv_localImage;
    /**
     * Folder names under dicomImage shown by localAdapter; the delete handler removes entries by
     * m_nSelectedPos.
     */
    private List<String> m_localAry = null;
    private LocalImageAdapter localAdapter = null;
    private View viewLocalImage;
    private View view = null;
    private DisplayMetrics display;
    /**
     * Built on the first open of the storage popup and reused; only its space figures are
     * recomputed on each open.
     */
    PopupWindow popupDel = null;
	/**
	 * Set only by the contrast checkbox. It sends touch handling to the _Contrast methods.
	 */
	private boolean m_bContrast = false; // 是否进行对照

    private PopupWindow popView = null;
    private ListView lv_group = null;
    private GroupAdapter groupAdapter = null;
    /**
     * Window/level presets. Entry 0 is the fixed first entry added in onCreate and is never saved;
     * entries 1 to 5 back the five quick buttons by index, and every entry after 0 is saved by
     * WriteSettingInfo.
     */
    private List<WLSetting> groups = null;
    /**
     * Written by both the WL list and the query result list; the WL edit and delete handlers read
     * it as an index into groups.
     * -1 means no local image is selected.
     */
    private int m_nSelectedPos = -1;
    private EditText edit_name = null;
    private EditText edit_w = null;
    private EditText edit_l = null;

    /**
     * Network popup, built on its first open. Its edit fields stay null until then, which is why
     * the network handlers check them first.
     */
    private PopupWindow popViewNet = null;

    /**
     * Status line of the network popup, written by message codes 1 and 2.
     */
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
    /**
     * Query result rows. Element 0 is a header of column labels, so each result sits one position
     * after its file's order in tmp.
     */
    private List<FindPatInfo> findPatInfoArray = null;
    private FindPatAdapter findpatAdapter = null;
    /**
     * Written on worker threads just before it is posted; the handler reads the text from the
     * message, not from this field.
     */
    private String m_strStatusMsg = null;

	/**
	 * Active measuring tool. ToolsNone leaves one-finger drags to window dragging or paging.
	 */
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone; //初始化为无类型
	/**
	 * Counts points placed for the current shape: 0 none, 1 first point placed, 2 second angle
	 * point placed. Every tool button sets it back to 0.
	 */
	private int ImagesTouchCount = 0;// 储存图像点距离工具是否按下用于计数：1、按下 0、初始抬起状态

    //MFrames
    private View framesView = null;
    /**
     * Multi-frame dialog around framesView. It is created empty in onCreate and shown by message 5
     * when the message text is 1.
     */
    private AlertDialog FramesDialog = null;
    /**
     * Centered spinner from createProgressBar, shown while a single image downloads or while
     * frames are being prepared.
     */
    private ProgressBar DIVProg = null;
    /**
     * Frame JPG paths tmp/<i>.jpg for i from 0 to the frame count minus one, filled by
     * DisplayMFramesImage.
     */
    private List<String> m_MFramesJPGAry = null;
    /**
     * Playback timer. A cancelled Timer cannot schedule again, so play and speed changes each
     * create a new one.
     */
    private  Timer timer = null;
    /**
     * Frame shown by message 5. The timer and the frame buttons keep it between 0 and
     * GetFramesCount() - 1, wrapping at both ends.
     */
    private  int m_nIndexMFrames = 0;
    private boolean m_bMFramesPlay = false;
    /**
     * Playback speed in frames per second; the timer period is 1000 / progress ms, with 0 read as
     * 1.
     */
    private SeekBar seekbar = null;
    private TextView framesSecodtext = null;

    public ArrayList<ECGChannel> m_aryECGChannel = null;
    private RectanglesPix m_pRectPix = null;

    /**
     * True while the button bar is hidden and the main image has grown upward by BTNHEIGHT.
     */
    private boolean m_bHideBtn = false;
    /**
     * True while the series strip is hidden and the main image has grown downward by one thumbnail
     * height.
     */
    private boolean m_bHideSeries = false;

	/**
	 * mHits[1] is the newest down and mHits[0] the one before it. A down counts as a double tap
	 * when mHits[0] lies within 500 ms (grid) or 600 ms (thumbnail strip) of now.
	 */
	private long[] mHits = new long[2];// 来点击2次
	/**
	 * The four grid cells, row by row, at index 2*row + column.
	 */
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;// 图像显示视图对象集
    /**
     * Grid mode flag. While it is true the hide buttons page series instead of hiding, and the
     * strip code paths are skipped.
     */
    private boolean m_bLayout = false;
    /**
     * Time of the last page turn from a drag; the move handler waits a position-dependent delay
     * after it before turning again.
     */
    private long m_nStartTime = 0;
    /**
     * Persisted under bDownLoad. Message 3 passes !m_bDownLoad and an index of -1 or 0 to each
     * series' first downloader.
     */
    private boolean m_bDownLoad = false;
    /**
     * Reslice mode: downs in the grid record a scout on the touched cell instead of paging or
     * measuring, and up and move events are ignored.
     */
    private boolean m_bReSlice = false;

    /**
     * Last position passed to CalMoveDistance.
     */
    private float m_scoutPosx = 0;
    private float m_scoutPosy = 0;
    private float m_scoutPosz = 0;
	private float mOriginalLength;// 手指之间原始长度
	private float mCurrentLength;// 手指之间当前长度
    /**
     * Current playback task, replaced together with timer.
     */
    private TimerTask task;
    private MyApplication mApp;
    /**
     * True once onNewIntent has run; the return button then sends the task to the background
     * instead of going back.
     */
    private boolean m_bNewIntent = false;

    /**
     * Raw event coordinates of the root view. The measuring code turns them into view coordinates
     * by subtracting the view's left and top and STATUS.
     */
    private Point m_ptLDown;    // 鼠标按下时的坐标
    private Point m_ptLMove;
    private Point m_ptLUp;      // 鼠标弹起时的坐标
    // dicom images tools type
    private enum ImagesToolsType {
        /**
         * Only Line, Angle, Rectangle, WLRect and Probe have a button and touch handling in this
         * activity.
         */
        ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
    }

    /**
     * Tappable area that opens the report popup with findings and conclusion taken from
     * MyApplication.
     */
    private RelativeLayout rbtn_showMessage;

    private View.OnClickListener button_return_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("---fan  hui-----");
            // After a relaunch through onNewIntent the activity is moved to the background and
            // keeps its state; otherwise the normal back path runs.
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
            // Page mode: no tool and no window dragging, so onTouchEvent's last one-finger branch
            // and the up handler turn pages. The reslice button goes back to its idle black and
            // the presets column is hidden.
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            m_bWL = false;
            m_bReSlice = false;

            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(Color.GRAY);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(Color.TRANSPARENT);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(Color.BLACK);

            LinearLayout btnwllayout = findViewById(R.id.btnwllayout);
            btnwllayout.setVisibility(View.INVISIBLE);
        }
    };

    @SuppressLint("NewApi")
    private View.OnClickListener button_wl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Window mode: a one-finger drag sets the series' width and level offsets. The presets
            // column is shown and the tools column hidden, since InitUI places both at the same
            // spot.
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            m_bWL = true;
            m_bReSlice = false;

            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(Color.TRANSPARENT);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(Color.GRAY);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(Color.BLACK);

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
            // The layout's activated state serves as the open flag; InitUI sets it back to closed
            // and hidden on each rebuild.
            if (layout.isActivated()) {
                btnmore.setBackgroundColor(Color.TRANSPARENT);
                layout.setActivated(false);
                layout.setVisibility(View.GONE);
            } else {
                btnmore.setBackgroundColor(Color.GRAY);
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

            // Child buttons and the auto-delete switch are wired only when the popup is first
            // built, and the switch starts from the stored bAutoDelAllImages value. Portrait makes
            // it full width and half the width tall; landscape makes it half the height wide and a
            // third of the width tall.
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
            popupView = popupDel.getContentView();

            Context context = ViewerActivity.this;
            // Free space is read from the external files directory, while the size subtracted
            // below is that of the internal dicomImage folder.
            String StoragePath = getExternalFilesDir("/dicomImage/").getAbsolutePath();
            System.out.println("ceshi:-------" + StoragePath);

            StatFs statfs = new StatFs(StoragePath);
            // 获取卡的剩余空间，并以MB为单位显示，1048576 = 1024×1024，MB和字节间的换算关系
            statfs.restat(StoragePath);

            int free = statfs.getFreeBlocks();
            int Available = statfs.getAvailableBlocks();
            int blocksize = statfs.getBlockSize();
            // Integer steps give megabytes: 2,000,000 available blocks of 4096 bytes give
            // 2000000/1024 = 1953 and 4096/1024 = 4, so 7812 MB.
            float lSDSpace = (Available / 1024 * (blocksize / 1024));//剩余存储空间，单位是MB
            System.out.println("ceshi:lSDSpace=" + String.valueOf(lSDSpace));

            DecimalFormat format = new DecimalFormat(".00");
            String str = context.getFilesDir() + "/dicomImage/";
            File dicomfile = new File(str);
            float lAppFileSize = 0.0f;
            // getFileSize throws when the folder does not exist yet; the catch leaves the used
            // size at 0 and the popup still opens.
            try {
                lAppFileSize = getFileSize(dicomfile) / 1024.0f / 1024.0f;
            } catch (Exception e) {
                e.printStackTrace();
            }
            lSDSpace = lSDSpace - lAppFileSize;
            String dd = format.format(lSDSpace);
            ((TextView) popupView.findViewById(R.id.freespace)).setText("  剩余空间：" + dd + "  MB");
            TextView alltext = popupView.findViewById(R.id.appspace);
            // Up to 1024 MB the used size is shown in MB with two decimals; above that it is shown
            // in GB without rounding, so 2048 MB appears as 2.0.
            if (lAppFileSize <= 1024) {
                String lAllFileSize_s = format.format(lAppFileSize) + "  MB";
                alltext.setText("  占用空间：" + String.valueOf(lAllFileSize_s));
            } else {
                alltext.setText("  占用空间：" + String.valueOf(lAppFileSize / 1024.0f) + "  G");
            }
            popupDel.setFocusable(true);
            popupDel.setOutsideTouchable(true);
            // A background drawable is what lets the popup close on an outside touch or Back.
            popupDel.setBackgroundDrawable(new BitmapDrawable());
            popupDel.showAsDropDown(v, 0, 0);
        }
    };

    private View.OnClickListener button_lay22_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a 3-D viewer address from the intent, WebActivity is opened and the code still
            // goes on to toggle the grid. Without one, contrast mode blocks the grid entirely.
            if (m_strThreeDViewerUrl != null && !m_strThreeDViewerUrl.equals("")) {
                Intent intent = new Intent();
                intent.setClass(ViewerActivity.this, WebActivity.class);
                startActivity(intent);
            } else {
                if (m_bContrast)
                    return;
            }
            RelativeLayout layout = findViewById(R.id.frameLayout);
            // Both directions start at the first series.
            m_nBaseSeriesIndex = 0;
            // Leaving the grid: its four cells are removed, the portrait or landscape layout
            // rebuilt and redrawn, and the mode buttons go back to window dragging.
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
                btnnext.setBackgroundColor(Color.TRANSPARENT);
                ImageButton btnwl = findViewById(R.id.btnwl);
                btnwl.setBackgroundColor(Color.GRAY);

                ImageButton btnreslice = findViewById(R.id.btnreslice);
                btnreslice.setBackgroundColor(Color.BLACK);
                return;
            } else {
                // Entering the grid: InitLayout makes the top-left cell the main view; the code
                // below then switches to page mode, so drags turn pages in the touched cell.
                m_bLayout = !m_bLayout;
                InitLayout();

                LinearLayout mlayout = findViewById(R.id.btnmorelayout);
                mlayout.bringToFront();
            }
            m_bWL = false;
            ImageButton btnnext = findViewById(R.id.btnnext);
            btnnext.setBackgroundColor(Color.GRAY);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(Color.TRANSPARENT);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(Color.BLACK);
        }
    };

    private View.OnClickListener button_three_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Query for the current study and the series in m_strSeriesUID, with the login token,
            // that WebActivity receives Base64 encoded after the base address as ThreeDViewerUrl.
            String url = mApp.getHospitalUrl() + "/api/Wado?"
                    + "studyUid=" + m_strStudyUID
                    + "&seriesUid=" + m_strSeriesUID
                    + "&patientsId=" + m_strPatientsID
                    + "&Authorization=Bearer " + mApp.getAccess_token();

            byte[] strArr = url.getBytes();
            // Base64.DEFAULT inserts a line break every 76 output characters, so a long query
            // gives an encoded value with line breaks in it.
            String myEncoding = Base64.encodeToString(strArr, Base64.DEFAULT);
            String strThreeDViewerUrl = System.getProperty("viewer.3d.url", "http://203.0.113.10:8056/#") + myEncoding;

            // url always holds text, so the encoding is never empty and the WebActivity branch
            // runs on every click.
            if (myEncoding != null && !myEncoding.equals("")) {
                Intent intent = new Intent();
                intent.setClass(ViewerActivity.this, WebActivity.class);
                intent.putExtra("ThreeDViewerUrl", strThreeDViewerUrl);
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
            // Reslice needs the grid, so it is entered first; with contrast mode on and no grid
            // the click does nothing at all.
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
            btnnext.setBackgroundColor(Color.TRANSPARENT);
            ImageButton btnwl = findViewById(R.id.btnwl);
            btnwl.setBackgroundColor(Color.TRANSPARENT);

            ImageButton btnreslice = findViewById(R.id.btnreslice);
            btnreslice.setBackgroundColor(Color.GRAY);
        }
    };

    private View.OnClickListener button_fwl_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Quick button 1 uses groups[1]; the size check keeps it idle after presets were
            // deleted. Width and level go to the main series and then to the contrast series, so
            // both panes show the same window.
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

            // Same as the first quick button, with groups[2].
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

            // Same as the first quick button, with groups[3].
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

            // Same as the first quick button, with groups[4].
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

	private OnClickListener button_xwl_listener = new OnClickListener() {
		public void onClick(View v) {
			// Same as the first quick button, with groups[5]; any preset after index 5 has no
			// quick button.
			if (groups.size() <= 5)
				return;
			WLSetting wlSetting = groups.get(5);
			Series series = DIVImage.m_Series;
			if (series == null)
				return;
			// 更新主图像窗宽窗位
			series.nWidth = wlSetting.m_nWidth;
			series.nLevel = wlSetting.m_nLevel;
			// 刷新图像
			UpdateDrawImageView();
			if (DIVImage_Contrast != null) {
				Series contrastSeries = DIVImage_Contrast.m_Series;
				contrastSeries.nWidth = series.nWidth;
				contrastSeries.nLevel = series.nLevel;
				UpdateDrawImageView_Contrast();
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

	private OnClickListener button_hidebtn_listener = new OnClickListener() {
		public void onClick(View v) {
			// In grid mode this button pages back by two series instead of hiding the bar; the
			// base never drops below 0.
			if (m_bLayout == true) {
				if (m_nBaseSeriesIndex >= 2)
					m_nBaseSeriesIndex -= 2;
				UpdateLayoutDrawImageView();
				return;
			}
			ImageButton imgbtn = (ImageButton) findViewById(R.id.hidebtn);
			Resources resource = getResources();
			RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) DIVImage
					.getLayoutParams();

			// Hiding the bar moves the image to the top and grows it by BTNHEIGHT: with BTNHEIGHT
			// 101 and height 1603 it becomes top 0, height 1704. Showing the bar reverses both,
			// and the view's own mScreenHeight follows.
			if (m_bHideBtn == false) {
				// 隐藏小按钮
				rLayoutParams.topMargin = 0;
				rLayoutParams.height += BTNHEIGHT;

				DIVImage.mScreenHeight += BTNHEIGHT;
				Drawable drawable = resource.getDrawable(R.drawable.vdowns);
				imgbtn.setImageDrawable(drawable);
			} else {
				// 显示小按钮
				rLayoutParams.topMargin = BTNHEIGHT;
				rLayoutParams.height -= BTNHEIGHT;
				DIVImage.mScreenHeight -= BTNHEIGHT;
				Drawable drawable = resource.getDrawable(R.drawable.vups);
				imgbtn.setImageDrawable(drawable);
			}
			DIVImage.setLayoutParams(rLayoutParams);
			DIVImage.bringToFront();

			RelativeLayout.LayoutParams rLayout = (RelativeLayout.LayoutParams) imgbtn
					.getLayoutParams();
			// The hide button follows the image's top edge, 2 px below it, and both hide buttons
			// are brought above the image.
			rLayout.topMargin = rLayoutParams.topMargin + 2;

			imgbtn.setLayoutParams(rLayout);
			imgbtn.bringToFront();

			imgbtn = (ImageButton) findViewById(R.id.hideseries);
			imgbtn.bringToFront();

			m_bHideBtn = !m_bHideBtn;
		}
	};

	private OnClickListener button_hideseries_listener = new OnClickListener() {
		public void onClick(View v) {
			System.out.println("20190428//1*1 模式下为向下隐藏序列，2*2模式下为序列翻页");
			// In grid mode this pages forward by two while series remain beyond the four shown.
			// With 7 series, base 0 goes to 2, base 2 goes to 4, and base 4 stays because 4 + 4 is
			// not below 7.
			if (m_bLayout == true) {
				if (m_nBaseSeriesIndex + 4 < seriesArrayList.size())
					m_nBaseSeriesIndex += 2;
				UpdateLayoutDrawImageView();
				return;
			}
			// One thumbnail height in portrait, where thumbnails are squares a fifth of the screen
			// width.
			int childHeight = mScreenWidth / 5;
			int nTopPos = 0;
			// The image top stays below the bar unless the bar is hidden too.
			if (!m_bHideBtn)
				nTopPos += BTNHEIGHT;
			ImageButton imgbtn = (ImageButton) findViewById(R.id.hideseries);
			Resources resource = getResources();
			RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) DIVImage
					.getLayoutParams();
			// 调整图像
			rLayoutParams.setMargins(0, nTopPos, 0, 0);

			if (m_bHideSeries == false) {
				rLayoutParams.height += childHeight;
				DIVImage.mScreenHeight += childHeight;
				Drawable drawable = resource.getDrawable(R.drawable.vups);
				imgbtn.setImageDrawable(drawable);
			} else {
				rLayoutParams.height -= childHeight;
				DIVImage.mScreenHeight -= childHeight;
				Drawable drawable = resource.getDrawable(R.drawable.vdowns);
				imgbtn.setImageDrawable(drawable);
			}
			DIVImage.setLayoutParams(rLayoutParams);
			DIVImage.bringToFront();
			// 小按钮也提前
			RelativeLayout.LayoutParams rLayout = (RelativeLayout.LayoutParams) imgbtn
					.getLayoutParams();
			// Places the button 2 px above the image's new bottom edge, so it rides on the strip
			// edge or the screen bottom.
			rLayout.topMargin = nTopPos + rLayoutParams.height
					- rLayout.height - 2;
			imgbtn.setLayoutParams(rLayout);
			imgbtn.bringToFront();
			imgbtn = (ImageButton) findViewById(R.id.hidebtn);
			imgbtn.bringToFront();

			m_bHideSeries = !m_bHideSeries;
		}
	};

	private OnClickListener button_localimage_listener = new OnClickListener() {
		public void onClick(View v) {
			// Local studies are not browsed in grid mode.
			if (m_bLayout == true)
				return;
			LinearLayout llLayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			llLayout.bringToFront();

			m_typeImagesTools = ImagesToolsType.ToolsNone;
			// The folder list is read once, when the popup is first built.
			if (null == popLocalImage) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				viewLocalImage = inflater.inflate(R.layout.local_image_view,
						null);

				lv_localImage = (ListView) viewLocalImage
						.findViewById(R.id.listlocal);
				CheckBox vCBxContrast = (CheckBox) viewLocalImage
						.findViewById(R.id.cbxcontrast);
				vCBxContrast.setOnCheckedChangeListener(cbx_contrast);
				// 是否连续下载
				CheckBox vCbxDown = (CheckBox) viewLocalImage
						.findViewById(R.id.cbxdown);
				vCbxDown.setOnCheckedChangeListener(cbx_AutoDown);
				SharedPreferences sp = getSharedPreferences("SETTING_INFOS",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				m_bDownLoad = sp.getBoolean("bDownLoad", false);
				vCbxDown.setChecked(m_bDownLoad);

				m_localAry = new ArrayList<String>();
				File file = new File(getFilesDir() + "/dicomImage/");
				if (file.exists()) {
					// Each subfolder of dicomImage is one stored study; plain files there, such as
					// rendered JPGs, are left out.
					for (File f : file.listFiles()) {
						if (f.isDirectory()) {
							m_localAry.add(f.getName());
							System.out.println("ceshi:-------" + f.getName());
						}
					}
				} else
					mHandler.obtainMessage(0, "本地无图像文件！").sendToTarget();
				localAdapter = new LocalImageAdapter(ViewerActivity.this, m_localAry);
				lv_localImage.setAdapter(localAdapter);

				// Portrait popup is half the width by a quarter of the height; landscape uses a
				// third of the height by a quarter of the width.
				if (mScreenWidth < mScreenHeight)
					popLocalImage = new PopupWindow(viewLocalImage,
							mScreenWidth / 2, mScreenHeight / 4);
				else
					popLocalImage = new PopupWindow(viewLocalImage,
							mScreenHeight / 3, mScreenWidth / 4);
			}
			popLocalImage.setFocusable(true);
			popLocalImage.setOutsideTouchable(true);
			popLocalImage.setBackgroundDrawable(new BitmapDrawable());
			popLocalImage.showAsDropDown(v, 0, 0);
			// Opened with no row selected, so its delete button never takes an index another list left.
			m_nSelectedPos = -1;
			localAdapter.setSelectedPosition(-1);
			localAdapter.notifyDataSetInvalidated();

			lv_localImage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id) {

							localAdapter.setSelectedPosition(position);
							localAdapter.notifyDataSetInvalidated();
							m_nSelectedPos = position;

							// The folder name becomes the study number, so LoadImage reads that
							// folder directly. In contrast mode with the contrast pane selected,
							// that pane is reset and is the one LoadImage later fills.
							m_strStudyNO = m_localAry.get(position);
							// 先刷新
							if (m_bContrast == true
									&& DIVImage_Contrast != null
									&& DIVImage_Contrast.m_bViewSelected)
								ResetImage_Contrast(true);
							else
								ResetImage(true);

							// The thread only posts message 4, so LoadImage runs later on the UI
							// thread, after this click has been handled.
							new Thread() {
								public void run() {
									mHandler.obtainMessage(4, m_strStudyNO)
											.sendToTarget();
								}
							}.start();

							// The delete button is wired on the row just tapped, so a row's delete
							// works only after that row has been tapped once.
							Button btnDel = (Button) itemView
									.findViewById(R.id.btndel);
							btnDel.setOnClickListener(button_dellocal_listener);

						}
					});
		}
	};

	private OnCheckedChangeListener cbx_AutoDown = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences sp = getSharedPreferences("SETTING_INFOS",
					Context.MODE_PRIVATE);
			int wlCount = sp.getInt("WLCount", 0);
			Editor editor = sp.edit();
			// Stored for the next session and applied at once to the downloaders message 3 starts.
			if (isChecked)
				editor.putBoolean("bDownLoad", true);
			else
				editor.putBoolean("bDownLoad", false);
			editor.apply();

			m_bDownLoad = isChecked;
		}
	};

	private OnCheckedChangeListener cbx_contrast = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Turning contrast on builds two stacked panes; turning it off rebuilds the single
			// layout, which drops the contrast views. Both panes are then reset to their first
			// series and the main strip is redrawn.
			if (isChecked) {
				m_bContrast = true;
				InitUIContrast();
			} else {
				m_bContrast = false;
				InitUI();
			}
			ResetImage(true);
			ResetImage_Contrast(true);
			UpdateDrawImageView();

			LinearLayout llLayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			llLayout.bringToFront();
		}

	};
	private OnClickListener button_slice_listener = new OnClickListener() {
		public void onClick(View v) {
			m_typeImagesTools = ImagesToolsType.ToolsNone;

			System.out.println("ceshi:----测试定位线－－－－－－－－0");
			// Records the scout of the selected thumbnail, or of the selected cell in grid mode,
			// from the slice tags of its current file. Only the first selected view found is used,
			// and later image changes update its moving scout.
			if (null == seriesArrayList)
				return;
			System.out.println("ceshi:----测试定位线－－－－－－－－1");
			// Only visible views are scanned: at most four cells in the grid, five thumbnails
			// otherwise.
			int nCount = seriesArrayList.size();
			if (m_bLayout == true) {
				if (nCount > 4)
					nCount = 4;
			} else {
				if (nCount > 5)
					nCount = 5;
			}
			DrawImageView DIVImageTemp = null;
			for (int i = 0; i < nCount; i++) {
				if (m_bLayout == true)
					DIVImageTemp = DIVSeriesArrayLayout.get(i);
				else
					DIVImageTemp = DIVSeriesArray.get(i);
				System.out.println("ceshi:----测试定位线－－－－－－－－2");
				if (null == DIVImageTemp)
					continue;
				if (nCount <= i) {
					DIVImageTemp.m_strImageJpg = null;
					continue;
				}
				System.out.println("ceshi:----测试定位线－－－－－－－－3");
				if (DIVImageTemp.m_bSelected
						|| (m_bLayout == true && DIVImageTemp.m_bViewSelected)) {
					DIVSliceImage = DIVImageTemp;
					System.out.println("ceshi:----测试定位线－－－－－－－－4");

					DIVSliceImage.m_psliceScout = new SliceStruct();
					dicomFile
							.SliceTag(DIVSliceImage.m_strImageFile,
									DIVSliceImage.m_psliceScout);
					return;
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private OnClickListener button_resetimage_listener = new OnClickListener() {
		public void onClick(View v) {
			// Full reset: tool off, reslice off, then ResetImage restores the default window and
			// clears pan, zoom and scouts, and the image is rendered again. The tool and mode
			// buttons return to window dragging.
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			ImagesTouchCount = 0;
			m_bReSlice = false;

			ResetImage(false);

			UpdateDIVImage(DIVImage.m_Series);

			if (DIVImage_Contrast != null) {
				ResetImage_Contrast(false);
				UpdateDIVImage_Contrast(DIVImage_Contrast.m_Series);
			}
			// 重置选择状态
			ImageButton imgbtnLine = (ImageButton) findViewById(R.id.btnline);
			imgbtnLine.setBackgroundColor(Color.TRANSPARENT);
			imgbtnLine = (ImageButton) findViewById(R.id.btnangle);
			imgbtnLine.setBackgroundColor(Color.TRANSPARENT);
			imgbtnLine = (ImageButton) findViewById(R.id.btnrectangle);
			imgbtnLine.setBackgroundColor(Color.TRANSPARENT);
			imgbtnLine = (ImageButton) findViewById(R.id.btnprobe);
			imgbtnLine.setBackgroundColor(Color.TRANSPARENT);
			imgbtnLine = (ImageButton) findViewById(R.id.btnnext);
			imgbtnLine.setBackgroundColor(Color.TRANSPARENT);

			imgbtnLine = (ImageButton) findViewById(R.id.btnwl);
			imgbtnLine.setBackgroundColor(Color.GRAY);
			imgbtnLine = (ImageButton) findViewById(R.id.btnreslice);
			imgbtnLine.setBackgroundColor(Color.BLACK);
		}
	};

	// 关闭网络查询对话框
    private OnClickListener button_close_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(popViewNet!=null){
                popViewNet.dismiss();
            }
        }
    };

    private OnClickListener button_wlsetting_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // Built once; groupAdapter keeps showing the same groups list, so edits appear after
            // notifyDataSetChanged in WriteSettingInfo.
            if(popView==null) {
                LayoutInflater layoutFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutFlater.inflate(R.layout.group_list, null);

                lv_group = (ListView) view.findViewById(R.id.lvGroup);
                groupAdapter = new GroupAdapter(ViewerActivity.this, groups);
                lv_group.setAdapter(groupAdapter);
                popView = new PopupWindow(view, mScreenWidth/2, mScreenHeight/4);
            }
            popView.setFocusable(true);
            popView.setOutsideTouchable(true);
            popView.setBackgroundDrawable(new BitmapDrawable());
            int xPos = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 - popView.getWidth()/2;
            Log.i("coder", "xPos:" + xPos);
            popView.showAsDropDown(v, 0, 0);//在控件Left下方显示
            // As in the local image popup: no row is selected until one is tapped.
            m_nSelectedPos = -1;
            groupAdapter.setSelectedPosition(-1);
            groupAdapter.notifyDataSetInvalidated();

            lv_group.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("Coder:", "－－－－选中一条－－－－－－" );
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    Log.e("Coder:", "什么也没选中" );
                }
            });

            edit_name = (EditText)view.findViewById(R.id.editwlsetname);
            edit_l = (EditText)view.findViewById(R.id.editlset);
            edit_w = (EditText)view.findViewById(R.id.editwset);
            Button btnadd = (Button) view.findViewById(R.id.btnadd);
            btnadd.setOnClickListener(button_addwlset_listener);
            btnadd.bringToFront();
            Button btnedit = (Button) view.findViewById(R.id.btnedit);
            btnedit.setOnClickListener(button_editwlset_listener);
            btnedit.bringToFront();

            lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    groupAdapter.setSelectedPosition(position);
                    groupAdapter.notifyDataSetInvalidated();
                    m_nSelectedPos = position;

                    // The fixed first entry, matched by name, restores the default window: width
                    // -1 and level 0, as ResetImage sets. Any other entry applies its width and
                    // level and fills the edit fields for editing.
                    WLSetting wlcur = groups.get(position);
                    Series series=DIVImage.m_Series;
                    if(series==null)
                        return;
                    // the "复位" entry restores the default window
                    if(wlcur.m_strName.compareTo("复位")==0)
                    {
                        series.nWidth = -1;
                        series.nLevel = 0;
                    }else
                    {
                        series.nWidth = wlcur.m_nWidth;
                        series.nLevel = wlcur.m_nLevel;
                        edit_name.setText(wlcur.m_strName);
                        edit_l.setText(String.valueOf(wlcur.m_nLevel));
                        edit_w.setText(String.valueOf(wlcur.m_nWidth));
                    }

                    // The row's delete button is bound when the row is tapped, and deletes
                    // whatever m_nSelectedPos then holds.
                    Button btndel = (Button) view.findViewById(R.id.btndel);
                    btndel.setOnClickListener(button_deletewlset_listener);
                    btndel.bringToFront();

                    // The window change is copied to the contrast series so both panes match.
                    UpdateDrawImageView();

                    if(DIVImage_Contrast!=null) {
                        Series series_Contrast = DIVImage_Contrast.m_Series;
                        series_Contrast.nWidth = series.nWidth;
                        series_Contrast.nLevel = series.nLevel;
                        UpdateDrawImageView_Contrast();
                    }
                }
            });

        }
    };

    private OnClickListener button_fliph_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // Toggles the horizontal flip. m_bFlipToDe false marks a plain flip, and clearing
            // m_bRotateS lets the next rotation fold this flip in. The contrast pane copies the
            // result.
            if(DIVImage!=null && DIVImage.m_bFlipHorz)
                DIVImage.m_bFlipHorz = false;
            else if(DIVImage!=null && !DIVImage.m_bFlipHorz)
                DIVImage.m_bFlipHorz = true;
            DIVImage.m_bFlipToDe=false;
            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }

            m_bRotateS=false;
        }
    };

    private OnClickListener button_flipv_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            if(DIVImage!=null && DIVImage.m_bFlipVert)
                DIVImage.m_bFlipVert = false;
            else if(DIVImage!=null && !DIVImage.m_bFlipVert)
                DIVImage.m_bFlipVert = true;
            DIVImage.m_bFlipToDe=false;
            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }

            m_bRotateS=false;
        }
    };

    private OnClickListener button_rotate90_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // With no flip, a rotation just adds 90 degrees.
            if(DIVImage.m_bFlipVert==false && DIVImage.m_bFlipHorz==false){
                DIVImage.m_bFlipToDe=false;
                DIVImage.m_nDegree+=90;
            }else{
                // a single flip combined with rotation is folded back into degree/flip state
                DIVImage.m_bFlipToDe=true;
                // Horizontal flip alone, first rotation after the flip: at 90 degrees the result
                // is 0 with the flip kept; at 270 the flip becomes vertical and the angle stays
                // 270; at 0 or 180 the angle gains 90.
                if(DIVImage.m_bFlipHorz && !DIVImage.m_bFlipVert && m_bRotateS==false){
                    if(DIVImage.m_nDegree==90){
                        DIVImage.m_nDegree=0;
                    }else if(DIVImage.m_nDegree==270){
                        DIVImage.m_bFlipHorz=false;
                        DIVImage.m_bFlipVert=true;
                    }else{
                        DIVImage.m_nDegree+=90;
                    }
                }else if(DIVImage.m_bFlipHorz==false && DIVImage.m_bFlipVert && m_bRotateS==false){
                    // Vertical flip alone: the same folding, with 270 turning the flip horizontal
                    // instead.
                    if(DIVImage.m_nDegree==90){
                        DIVImage.m_nDegree=0;
                    }else if(DIVImage.m_nDegree==270){
                        DIVImage.m_bFlipHorz=true;
                        DIVImage.m_bFlipVert=false;
                    }else{
                        DIVImage.m_nDegree+=90;
                    }
                }else{
                    // Both flips set, or a rotation after one already folded a flip: just add 90.
                    DIVImage.m_nDegree+=90;
                }
            }
            // Keeps the angle within 0, 90, 180 and 270.
            if(DIVImage.m_nDegree==360)
                DIVImage.m_nDegree=0;

            // Later presses take the plain +90 branch until a flip or reset clears this flag.
            m_bRotateS=true;

            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                DIVImage_Contrast.m_nDegree = DIVImage.m_nDegree;
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
        }
    };

    @SuppressLint("SimpleDateFormat") private OnClickListener button_net_listener = new View.OnClickListener() {
        @SuppressLint("MissingInflatedId") @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // The popup and its fields are built on the first open only; the query model starts as
            // study root when dicomFile exists.
            if(popViewNet==null) {
                m_nSelectedPos = -1;
                // 一个自定义的布局，作为显示的内容
                LayoutInflater layoutFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutFlater.inflate(R.layout.net_pacsservice_view, null);

                lv_findpat = (ListView)view.findViewById(R.id.listfindpatinfo);
                findPatInfoArray = new ArrayList<>();
                // Row 0 is a header of column labels.
                FindPatInfo studyinfo = new FindPatInfo();
                studyinfo.m_strStudyNO = "检查号";
                studyinfo.m_strPatName = "病人姓名";
                studyinfo.m_strPatID = "病人ID";
                studyinfo.m_strStudyDate = "检查时间";
                studyinfo.m_strReportsStatus = "检查报告状态";
                findPatInfoArray.add(studyinfo);
                findpatAdapter = new FindPatAdapter(ViewerActivity.this, findPatInfoArray);
                lv_findpat.setAdapter(findpatAdapter);
                if(dicomFile!=null)
                    dicomFile.SetQMStudyRoot();

                // Full width; the height leaves BTNHEIGHT pixels of the stored height uncovered.
                popViewNet = new PopupWindow(view,mScreenWidth,mScreenHeight-BTNHEIGHT);

                m_textStatus = (TextView)view.findViewById(R.id.textstatus);
                m_editrPeer = (EditText)view.findViewById(R.id.editrip);
                m_editrTitle = (EditText)view.findViewById(R.id.editrtitle);
                m_editrPort = (EditText)view.findViewById(R.id.editrport);
                m_editourTitle = (EditText)view.findViewById(R.id.editltitle);
                m_editourPort = (EditText)view.findViewById(R.id.editlport);
                m_editqueryPatID = (EditText)view.findViewById(R.id.editquerypatid);
                m_editqueryPatName = (EditText)view.findViewById(R.id.editquerypatname);
                m_editqueryStudyNO = (EditText)view.findViewById(R.id.editstudyno);
                m_editsReportsStatus =(EditText)view.findViewById(R.id.editsReportsStatus);

                // Both dates start at today as yyyyMMdd; a find sends them as the range start-end.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String sysDateStr = sdf.format(new Date(System.currentTimeMillis()));
                m_editqueryDateS = (EditText)view.findViewById(R.id.editsdate);
                m_editqueryDateE = (EditText)view.findViewById(R.id.editedate);
                m_editqueryDateS.setText(sysDateStr);
                m_editqueryDateE.setText(sysDateStr);

                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupquery);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int rb=group.getCheckedRadioButtonId();
                        // The radio choice sets the query model used by later finds.
                        if(rb==R.id.radiopat){
                            dicomFile.SetQMPatientRoot();
                        }else if(rb==R.id.radiostudy){
                            dicomFile.SetQMStudyRoot();
                        }
                    }
                });

                Button btnswitch = (Button) view.findViewById(R.id.btnswitch);
                btnswitch.setOnClickListener(button_switchlistener_listener);
                btnswitch.bringToFront();
                Button btntestlink = (Button) view.findViewById(R.id.btntestlink);
                btntestlink.setOnClickListener(button_testlink_listener);
                btntestlink.bringToFront();
                Button btnfind = (Button) view.findViewById(R.id.btnfind);
                btnfind.setOnClickListener(button_find_listener);
                btnfind.bringToFront();
                Button btnmove = (Button) view.findViewById(R.id.btnmove);
                btnmove.setOnClickListener(button_move_listener);
                btnmove.bringToFront();
                Button btnclose = (Button) view.findViewById(R.id.btnclose);
                btnclose.setOnClickListener(button_close_listener);
                btnclose.bringToFront();
                Button btnclear = (Button) view.findViewById(R.id.btnclear);
                btnclear.setOnClickListener(button_clear_listener);
                btnclear.bringToFront();
            }
            popViewNet.setFocusable(true);
            popViewNet.setOutsideTouchable(true);
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popViewNet.setBackgroundDrawable(new BitmapDrawable());
            popViewNet.showAsDropDown(v, 0, 0);//在控件Left下方显示

            lv_findpat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    findpatAdapter.setSelectedPosition(position);
                    findpatAdapter.notifyDataSetInvalidated();
                    m_nSelectedPos = position;

                    FindPatInfo curpatinfo = findPatInfoArray.get(position);
                    // Row 0 is the header, so tapping it clears the query fields; any other row
                    // copies its values in, which Move then sends as filters.
                    if(position==0){
                        m_editqueryPatID.setText("");
                        m_editqueryPatName.setText("");
                        m_editqueryStudyNO.setText("");
                        m_editsReportsStatus.setText("");
                    }else{
                        m_editqueryPatID.setText(curpatinfo.m_strPatID);
                        m_editqueryPatName.setText(curpatinfo.m_strPatName);
                        m_editqueryStudyNO.setText(curpatinfo.m_strStudyNO);
                        m_editsReportsStatus.setText(curpatinfo.m_strReportsStatus);
                    }
                }
            });
        }
    };

    @SuppressLint("NewApi") private OnClickListener button_tools_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the tools column turns window dragging off and clears the tool, so a tool
            // button must be pressed before a drag measures anything.
            m_bWL = false;
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            ((LinearLayout) findViewById(R.id.btnwllayout)).setVisibility(View.INVISIBLE);
            LinearLayout relv = (LinearLayout) findViewById(R.id.btntoolslayout);
            relv.setVisibility(View.VISIBLE);
            relv.bringToFront();
        }
    };

    private OnClickListener button_editwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An index outside groups means nothing is selected, for example -1 right after the
            // popup opens.
            if(m_nSelectedPos<0 || m_nSelectedPos>=groups.size())
                return;
            WLSetting wlcur = groups.get(m_nSelectedPos);
            wlcur.m_strName = edit_name.getText().toString();
            String strl = edit_l.getText().toString();
            // Only a whole number is parsed; anything else, the hint "L" or an empty field included,
            // is rejected.
            if(!strl.matches("-?\\d{1,9}"))
                return;
            wlcur.m_nLevel = Integer.parseInt(strl);
            String strw = edit_w.getText().toString();
            if(!strw.matches("-?\\d{1,9}"))
                return;
            wlcur.m_nWidth = Integer.parseInt(strw);

            // Saves all entries and refreshes the quick-button labels.
            WriteSettingInfo();
        }
    };

    private OnClickListener button_deletewlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removing an entry shifts later ones down one index, so the quick buttons then use
            // the following presets. WriteSettingInfo rewrites keys 1 to size-1 and lowers
            // WLCount, so the old last keys are no longer read.
            if(m_nSelectedPos<0 || m_nSelectedPos>=groups.size())
                return;
            groups.remove(m_nSelectedPos);

            WriteSettingInfo();
        }
    };

    private OnClickListener button_addwlset_listener = new OnClickListener(){

        @Override
        public void onClick(View v) {

            // New entries go to the end of groups; entries at index 6 or later have no quick
            // button.
            if (groups == null)
                return;

            WLSetting group = new WLSetting();
            group.m_strName = edit_name.getText().toString();

            String sTem = edit_l.getText().toString();
            // Anything but a whole number makes this return without adding a setting. That
            // includes the hint "L" itself and an empty field.
            if(!sTem.matches("-?\\d{1,9}")){
                return;
            }
            group.m_nLevel = Integer.parseInt(sTem);

            sTem = edit_w.getText().toString();
            // Same rule for the width: "W" or any other text that is no number stops here. This
            // runs before groups.add, so nothing partial is stored.
            if(!sTem.matches("-?\\d{1,9}")){
                return;
            }
            group.m_nWidth = Integer.parseInt(sTem);
            groups.add(group);

            WriteSettingInfo();
        }
    };

	private OnClickListener button_switchlistener_listener = new OnClickListener(){
        @Override
        public void onClick(View v) {
		Log.i("Coder:", "-------端口打开进入--------");
		// The popup must have been opened, so that the local title and port fields exist.
		if(dicomFile == null || m_editourTitle == null || m_editourPort == null)
			return;

		 // Any running listener is closed first, then a new one starts on the worker thread with
		 // our title and port.
		 Log.i("Coder:", dicomFile.CloseStoreSCP());

		new Thread()
		{
			@Override
			public void run()
			{
				// The status reports the listener as opened before StoreSCPService has returned.
				m_strStatusMsg = "监听打开";
				mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();

				String strTmp = m_editourPort.getText().toString();
				// A port that is not a number makes parseInt throw, and the error is only logged.
				try
				{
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
		// Echo needs peer address, peer title, peer port and our title; the reply text becomes the
		// status line through message 1, and a failure is only logged.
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
		// All five connection fields must exist, which means the popup has been built.
		if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null
				|| m_editourTitle == null)
			return;

		new Thread()
		{
			@Override
			public void run()
			{
				// Results arrive as files in tmp, so earlier results are deleted before the query.
				// DisplayMFramesImage writes its frames into the same folder.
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

			// Each filter is group,element=value; an empty patient ID or name is left out as null.
			String szPatID = null;
			if(m_editqueryPatID.getText().toString().length() > 0)
				szPatID = new String("0010,0020=" + m_editqueryPatID.getText().toString());
			String szPatName = null;
			if(m_editqueryPatName.getText().toString().length() > 0)
				szPatName = new String("0010,0010=" + m_editqueryPatName.getText().toString());
			// The accession number key is always sent, with no value when the field is empty; a
			// C-FIND key without a value asks the peer to return that attribute.
			String szStudyNO = "0008,0050";
			if(m_editqueryStudyNO.getText().toString().length() > 0)
				szStudyNO = new String("0008,0050=" + m_editqueryStudyNO.getText().toString());

				String szStudyDate = null;
				String s_date_s = m_editqueryDateS.getText().toString();
				String s_date_e = m_editqueryDateE.getText().toString();
			// Either date field filled gives a range: start S and end E give 0008,0020=S-E.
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
			// A false result or an exception ends the search with a failure status and leaves the
			// list unchanged.
			if (!bFind) {
				m_strStatusMsg = "检索失败";
				mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
				return;
			}

			// Every file now in tmp is one result; GetFindPatInfo fills a row from it.
			File[] tmpFilesAry = tmpAry.listFiles();

			// The list is changed on this worker thread; message 2 then refreshes the adapter on
			// the UI thread.
			if (findPatInfoArray == null)
				findPatInfoArray = new ArrayList<FindPatInfo>();
			else
				findPatInfoArray.clear();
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
		// Same field checks as Echo; the query fields themselves are read on the worker thread.
		if(dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
			return;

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
				if(m_editqueryStudyNO.getText().toString().length() > 0)
						szStudyNO = new String("0008,0050=" + m_editqueryStudyNO.getText().toString());
				String szReportStatus = null;
				if(m_editsReportsStatus.getText().toString().length() > 0)
						szReportStatus = new String("0008,103e=" + m_editsReportsStatus.getText().toString());
				try
				{
					// Our port goes with the move request; received images land in the move output
					// folder, set to dicomImage in onCreate.
					m_strStatusMsg = dicomFile.MoveSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(),Integer.parseInt(strTmp),m_editourTitle.getText().toString(),
                            Integer.parseInt(strMoveport),szPatID,szPatName,szStudyNO,szReportStatus);
					mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
				}catch(Exception e)
				{
					Log.e("Error:", e.getMessage());
				}
			}
		}.start();


				// This runs at once on the UI thread, not after the move, so LoadImage reads only
				// what the study folder already holds.
				ResetImage(true);
				LoadImage(m_editqueryStudyNO.getText().toString(), null);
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
			// The date fields get the format hint text, which the next find sends as its range
			// unless replaced.
			m_editqueryDateS.setText("YYYYMMDD");
			m_editqueryDateE.setText("YYYYMMDD");
        }
	};
	// 删除本地影像文件
	private OnClickListener button_dellocal_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			// Acts only while a row of m_localAry is selected; a delete clears the selection.
			if (m_nSelectedPos < 0 || m_nSelectedPos >= m_localAry.size())
				return;
			// The folder named by the row is deleted with everything inside, then the row is
			// removed from the list.
			File fileName = new File(getFilesDir() + "/dicomImage/"
					+ m_localAry.get(m_nSelectedPos));
			if (fileName.exists()) {
				System.out.println("delete---------0");
				DeleteFile(fileName);
			}
			
			m_localAry.remove(m_nSelectedPos);
			m_nSelectedPos = -1;
			localAdapter.setSelectedPosition(-1);
		localAdapter.notifyDataSetChanged();

        }
	};
	// select the line measuring tool
	@SuppressLint("NewApi")
	private OnClickListener button_btnline_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

			// Each new line starts on the next down; ImagesTouchCount 0 means no line is half
			// done.
			m_typeImagesTools = ImagesToolsType.ToolsLine;
			ImagesTouchCount = 0;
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

			// An angle needs three points placed over two strokes.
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

			// A rectangle is two corners: the down places both, moves and the up set the second.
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

			// The probe point is set on finger up and needs no touch count.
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

			// WLRect keeps one rectangle on the view, replaced by each new one.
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
		// Frames are extracted on a worker thread; the spinner stays until message 5 with text 1
		// opens the dialog.
		if (DIVImage == null)
			return;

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

		// Steps back, wrapping from the first frame to the last.
		if (m_nIndexMFrames > 0) {
			m_nIndexMFrames --;
		} else {
			m_nIndexMFrames = dicomFile.GetFramesCount() -1;
		}
		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();

        }
	};
	
	private View.OnClickListener button_mframesplay_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btnPlay = (Button)framesView.findViewById(R.id.btnmframesplay);
			// Starts a daemon timer that advances the frame and posts message 5 each period;
			// pausing cancels it, and the next play makes a new one.
			if (!m_bMFramesPlay) {
		        timer = new Timer(true);  
		        task = new TimerTask() {  
		            @Override  
		            public void run() {  
		                // Runs on the timer thread, so it only changes the index and posts; the
		                // picture is set in the handler.
		                if (dicomFile == null)
		                    return;
		                if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)
		    				m_nIndexMFrames += 1;
		    			else
		    				m_nIndexMFrames = 0;
		                
		                Message message = mHandler.obtainMessage(5, "多帧文件显示");
		                message.sendToTarget();
		            }  
		        };  
		        // 5 frames per second gives 1000 / 5 = 200 ms; 0 is read as 1, giving 1000 ms.
		        int rate = 1000 / (seekbar.getProgress() > 0 ? seekbar.getProgress() : 1);  
		        timer.schedule(task, 0, rate); 
		        btnPlay.setText("暂停");
			}
			else {
		        timer.cancel();
		        btnPlay.setText("播放");
			}
			
			m_bMFramesPlay = !m_bMFramesPlay;
		}
	};
	
	private View.OnClickListener button_mframesnext_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dicomFile == null)
				return;
			
			if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)
				m_nIndexMFrames += 1;
			else
				m_nIndexMFrames = 0;
			
			Message message = mHandler.obtainMessage(5, "多帧文件显示");
			message.sendToTarget();
		}
	}; 
	
	private View.OnClickListener button_mframesclose_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Playback stops before hiding, so no frames are posted to a hidden dialog.
			if (m_bMFramesPlay) {
				timer.cancel(); 
				m_bMFramesPlay = false;
			}
			FramesDialog.hide();
		}
	};
	
	private View.OnClickListener button_delallimages_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Everything under dicomImage is deleted, rendered JPGs included; the series list is
			// then emptied and the views redrawn.
			File[] files=new File(getFilesDir() + "/dicomImage/").listFiles();
			if (files != null) {
				for(int i=0;i<files.length;i++){ 
					DeleteFile(files[i]);
				}
			}
			
			new AlertDialog.Builder(ViewerActivity.this)
			.setTitle("提示")
			.setMessage("删除成功")
			.setPositiveButton("确定", null)
			.show();
			if(m_bLayout){
				seriesArrayList.clear();
				UpdateLayoutDrawImageView();	
			}else{
				seriesArrayList.clear();
				UpdateDrawImageView();
			}
		}
	};
	
	private View.OnClickListener button_delcurimages_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The study on screen is the folder LoadImage reads under dicomImage: the study number
			// itself when it names a folder (a local study), else <patient ID>_<study number>.
			File file=new File(getFilesDir() + "/dicomImage/"+(new File(getFilesDir() + "/dicomImage/" + m_strStudyNO).isDirectory() ? "" : m_strPatientsID+"_")+m_strStudyNO);  
			if(!file.exists()) 
				return;

			DeleteFile(file);
			new AlertDialog.Builder(ViewerActivity.this)
			.setTitle("提示")
			.setMessage("删除成功")
			.setPositiveButton("确定", null)
			.show();
			if(m_bLayout){
				seriesArrayList.clear();
				UpdateLayoutDrawImageView();	
			}else{
				seriesArrayList.clear();
				UpdateDrawImageView();
			}
		}
	};
	
	private View.OnClickListener button_del30images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			// The cutoff is now minus 30 days; entries whose last modification lies at or before
			// it are deleted. The views are not redrawn here.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 30);
			java.util.Date cutoffDate = cal.getTime();

			Date modifiedDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					modifiedDate = new Date(files[i].lastModified());
					if (cutoffDate.getTime() - modifiedDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	}; 	
	
	private View.OnClickListener button_del7images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			Calendar cal = Calendar.getInstance();
			// Same rule with a 7-day cutoff.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 7);
			java.util.Date cutoffDate = cal.getTime();

			Date modifiedDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					modifiedDate = new Date(files[i].lastModified());
					if (cutoffDate.getTime() - modifiedDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	};
	
	private View.OnClickListener button_del1images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			Calendar cal = Calendar.getInstance();
			// Same rule with a 1-day cutoff.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
			java.util.Date cutoffDate = cal.getTime();

			Date modifiedDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					modifiedDate = new Date(files[i].lastModified());
					if (cutoffDate.getTime() - modifiedDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	}; 
	
	private View.OnClickListener button_prechangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts on the series in the selected grid cell; a missing series or one with no local
			// files does nothing.
			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			// The first series has nothing before it.
			if(totalIndex==0)
				return;
			// Moves the current series one step left: with [A,B,C] and B current, a copy A' goes
			// in after B, giving [A,B,A',C], and removing A leaves [B,A',C]. Only the name, slice
			// info and file lists are copied.
			Series preSeries=seriesArrayList.get(totalIndex-1);
			
			Series rseries = new Series();
			rseries.strSeriesName = preSeries.strSeriesName;
			rseries.local_imageInfo = preSeries.local_imageInfo;
			rseries.local_files = preSeries.local_files;
			rseries.url_files = preSeries.url_files;	
			
			seriesArrayList.add(m_nBaseSeriesIndex+m_nSeriesIndex+1, rseries);
			
			seriesArrayList.remove(preSeries);
			UpdateLayoutDrawImageView();
		}
	}; 
	
	private  View.OnClickListener button_nextchangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			if(totalIndex==seriesArrayList.size()-1)
				return;
			// For [A,B,C] with B current, a copy
			// B' goes in at 3, giving [A,B,C,B']. Removing B then gives [A,C,B'], so the current
			// series moves one step right.
			Series curSeries=seriesArrayList.get(totalIndex);
			
			Series rseries = new Series();
			rseries.strSeriesName = curSeries.strSeriesName;
			rseries.local_imageInfo = curSeries.local_imageInfo;
			rseries.local_files = curSeries.local_files;
			rseries.url_files = curSeries.url_files;	
			seriesArrayList.add(m_nBaseSeriesIndex+m_nSeriesIndex+2, rseries);
			
			seriesArrayList.remove(curSeries);
			UpdateLayoutDrawImageView();
		}
	}; 
	
	private  View.OnClickListener button_lastchangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			// The last series is already at the end.
			if(totalIndex==seriesArrayList.size()-1)
				return;
			// Moves the current series to the end: [A,B,C] with B current gives [A,C,B'].
			Series lastSeries=seriesArrayList.get(totalIndex);
			
			Series rseries = new Series();
			rseries.strSeriesName = lastSeries.strSeriesName;
			rseries.local_imageInfo = lastSeries.local_imageInfo;
			rseries.local_files = lastSeries.local_files;
			rseries.url_files = lastSeries.url_files;	
			seriesArrayList.add(rseries);
			
			seriesArrayList.remove(lastSeries);
			UpdateLayoutDrawImageView();
		}
	};
	
	
	private  View.OnClickListener button_sliderleft_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps back one local image, wrapping from the first to the last. setProgress fires
			// the slider listener, which loads the image, so no direct redraw is needed; an
			// unchanged progress fires nothing.
			if (DIVImage.m_Series == null || DIVImage.m_Series.local_files.size() == 0)
				return;

			Series series = DIVImage.m_Series;
			if (series.m_nImageIndex == 0)
				series.m_nImageIndex = series.local_files.size() - 1;
			else
				series.m_nImageIndex -= 1;
			
			imgseekbar.setProgress(series.m_nImageIndex+1);
			System.out.println("滑动在哪里3："+(series.m_nImageIndex+1));
		}
	}; 
	
	private  View.OnClickListener button_sliderright_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DIVImage.m_Series == null || DIVImage.m_Series.local_files.size() == 0)
				return;
				
			Series series = DIVImage.m_Series;
			// Inside the downloaded files it just advances.
			if (series.local_files.size() - 1 > series.m_nImageIndex)
				series.m_nImageIndex += 1;
			else {
				// Past the last local file: if the server lists more, that one index is downloaded
				// alone with m_bOne set and the spinner shown; otherwise the index wraps to 0.
				series.m_nImageIndex +=1;
				if (series.url_files.size() == 0 ||	series.m_nImageIndex > series.url_files.size() - 1) {
					series.m_nImageIndex = 0;
				}
				else {
					// Image not downloaded yet: fetch it from the server
					series.m_bOne = true;
					System.out.println("20190428ceshi  qingsao:"+String.valueOf(series.m_nImageIndex));
					DownLoadImage task = new DownLoadImage(ViewerActivity.this, series, m_strPatientsID, m_strStudyNO, true,series.m_nImageIndex);
					task.m_viewer = m_pViewer;
					task.DownLoadStart();
					DIVProg.setVisibility(View.VISIBLE);
				}
			}
			
			imgseekbar.setProgress(series.m_nImageIndex+1);
			System.out.println("滑动在哪里4:" + String.valueOf(series.m_nImageIndex));
			
			UpdateDrawImageView();	
		}
	};
	
	private CompoundButton.OnCheckedChangeListener switch_autodelallimages = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Read only in onCreate, so it takes effect on the next launch.
			SharedPreferences preferences = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("bAutoDelAllImages", isChecked);
			editor.apply();
		}
	};

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		System.out.println("ceshi:---ViewerActivity:onNewIntent(Intent intent)");
		// Marks the activity as reused, which changes what the return button does.
		m_bNewIntent = true;
		m_strStudyNO = intent.getStringExtra("StudyNO");
		String strExtra = intent.getDataString();
		// With no StudyNO extra, the text after the first ? of the data URI is the study number;
		// with no ? indexOf gives -1, so the whole string is used.
		if (strExtra != null && (m_strStudyNO == null || m_strStudyNO.isEmpty())) {
			int nIndex = strExtra.indexOf("?");
			m_strStudyNO = strExtra.substring(nIndex + 1);
			System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
		}
		if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
			m_strStudyNO = "";
			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("\u63d0\u793a")
					.setMessage("\u68c0\u67e5\u53f7\u4e3a\u7a7a")
					.setPositiveButton("\u786e\u5b9a", null).show();
		}
			System.out.println("20230717 \u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300bm_strPatientsID:"+m_strPatientsID+"                 m_strStudyNO\uff1a"+m_strStudyNO);
		// PatientsID and the study number go to GetStudyUID, which Base64-decodes both before
		// using them.
		GetStudyUID(intent.getStringExtra("PatientsID"),m_strStudyNO);
		super.onNewIntent(intent);
	}


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 alert with the text, 1 network status, 2 status plus find-list refresh, 3
			// series list from the server, 4 load m_strStudyNO, 5 show a frame, 6 strip progress
			// for a series, 7 slot counter, 8 start GetImagePathURL.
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
				// obj is the list from parseJson. Only series whose folder resolves inside
				// dicomImage are kept, so a name with .. parts leading elsewhere is skipped;
				// missing folders are created before LoadImage reads them.
				List<Series> seriesaryAll = (List<Series>) msg.obj;
				List<Series> seriesaryTmp = new ArrayList<Series>();
				System.out.println("20190701ceshi:seriesaryTmp"+m_strStudyNO+"seriesaryTmp.size()----"+seriesaryAll.size());
				File strTmpFile=null;
				for (int count = 0; count < seriesaryAll.size(); count++) {
					Series series = seriesaryAll.get(count);
					strTmpFile=new File(getFilesDir()+"/dicomImage/"+m_strPatientsID+"_"+m_strStudyNO+"/"+series.strSeriesName);
					System.out.println("-------strSeriesName:"+series.strSeriesName+"------- strTmpFile.toString():"+strTmpFile.toString());

					if (!isInDicomDir(strTmpFile))
						continue;
					seriesaryTmp.add(series);
					if (strTmpFile.exists()==false)
						strTmpFile.mkdirs();
				}
				// LoadImage builds new Series objects that share url_files with these by name, so
				// the downloaders hold the parsed series while the views show LoadImage's list.
				ResetImage(true);
				LoadImage(m_strStudyNO, seriesaryTmp);
				 for (int count = 0; count < seriesaryTmp.size(); count++) {
					 Series series = seriesaryTmp.get(count);
					 System.out.println("20190701ceshi:-------\u4e0b\u8f7d\u5148\u904d\u5386\u4e00\u4e0b\u672c\u5730--- "+m_strStudyNO+"seriesaryTmp.size()----"+seriesaryTmp.size());
					 DownLoadImage seriesdownload = new DownLoadImage(
							 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, !m_bDownLoad, m_bDownLoad ? -1 : 0);
					 seriesdownload.m_viewer = m_pViewer;
					 seriesdownload.DownLoadStart();
					 // on Wi-Fi, start three more downloaders for the series
					 if (ActivityPatient.isWifi(ViewerActivity.this)){
						 DownLoadImage seriesdownload1 = new DownLoadImage(
								 ViewerActivity.this, series, m_strPatientsID,m_strStudyNO, false, -1);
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
				// Code 5 draws frame m_nIndexMFrames. Only text 1, sent by DisplayMFramesImage,
				// also shows the dialog and hides the spinner; timer and button posts only change
				// the picture.
				ImageView img=(ImageView)framesView.findViewById(R.id.imageJPG);
				img.setImageBitmap(BitmapFactory.decodeFile(m_MFramesJPGAry.get(m_nIndexMFrames)));
				TextView framestext=(TextView) framesView.findViewById(R.id.framestext);
				framestext.setText("\u7b2c"+String.valueOf(m_nIndexMFrames+1)+"\u5e27");
				String Downloaded = (String) msg.obj;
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
				String strSeriesName = (String) msg.obj;
				// Only series in the visible strip slots can match, at most five from the base
				// index.
				int nMax = seriesArrayList.size();
				if (nMax >= SERIESNUM)
					nMax = SERIESNUM;
				for (int i = 0; i < nMax; i++) {
					int nInd = m_nBaseSeriesIndex + i;
					Series series = seriesArrayList.get(nInd);
					if (series.strSeriesName.equals(strSeriesName)) {
						ProgressBar prog = m_aryProgress.get(i);
						TextView txtprog = m_aryTxtprog.get(i);
						// Counts are clamped so local never exceeds total: 12 local of 40 listed
						// shows 12/40, and with no server list the total is the local count.
						int nLocalCount = series.local_files.size();
						int nTotalCount = nLocalCount;
						if (series.url_files != null && series.url_files.size() > 0)
							nTotalCount = series.url_files.size();
						if (nLocalCount > nTotalCount)
							nLocalCount = nTotalCount;
						// The spinner shows while files are missing, unless the series is in
						// single-image mode; a complete series also hides the center spinner and
						// sets m_bOne.
						if (nTotalCount > nLocalCount && !series.m_bOne)
							prog.setVisibility(View.VISIBLE);
						else {
							prog.setVisibility(View.INVISIBLE);
							DIVProg.setVisibility(View.INVISIBLE);
							series.m_bOne = true;
						}
						prog.bringToFront();
						txtprog.setText(String.valueOf(nLocalCount) + "/" + String.valueOf(nTotalCount));
						// For the series on the main view, the slider range follows the server
						// count.
						if (DIVImage.m_Series != null && series.strSeriesName.equals(DIVImage.m_Series.strSeriesName) && DIVImage.m_Series.url_files != null){
							imgseekbar.setMax(DIVImage.m_Series.url_files.size());
							imgseekbar.setProgress(DIVImage.m_Series.m_nImageIndex + 1);
						}
						if (series != null) {
							try {
								// Sorted so index order matches file-name order, which
								// AddFilesToSeries's binary search relies on.
								Collections.sort(series.local_files);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("\u672c\u5730\u6587\u4ef6\u6392\u5e8f\u51fa\u73b0\u95ee\u9898 ");
								
							}
							nLocalCount = series.local_files.size();
							nTotalCount = nLocalCount;
							if (series.url_files != null && series.url_files.size() > 0)
								nTotalCount = series.url_files.size();
							if (nLocalCount > nTotalCount)
								nLocalCount = nTotalCount;
							txtprog.setText(String.valueOf(nLocalCount) + "/" + String.valueOf(nTotalCount));
						}
						break;
					}
				}
				break;
			case 7:
				String strinx = (String) msg.obj;
				// obj is an absolute series index; subtracting the base gives the slot, and slots
				// outside 0 to 4 are ignored.
				int inx = Integer.valueOf(strinx) - m_nBaseSeriesIndex;
				if ((inx < SERIESNUM) && (inx >= 0) && seriesArrayList.size()>0) {
					Series series = seriesArrayList.get(Integer.valueOf(strinx));
					if (series != null) {
						try {
							Collections.sort(series.local_files);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("\u6392\u5e8f------e.printStackTrace():"+e.getMessage());
						}
						
						TextView txtprog = m_aryTxtprog.get(inx);
						int nLocalCount = series.local_files.size();
						int nTotalCount = nLocalCount;
						if (series.url_files != null
								&& series.url_files.size() > 0)
							nTotalCount = series.url_files.size();
						if (nLocalCount > nTotalCount)
							nLocalCount = nTotalCount;
						txtprog.setText(String.valueOf(nLocalCount) + "/"
								+ String.valueOf(nTotalCount));
					}
				}

				break;
				case 8: {
					System.out.println( "ceshi StudyNO="+ m_strStudyNO + " StudyUID="+m_strStudyUID);
					// Starts the series request now that GetStudyUID has set the UID.
					String strDicomDir = getFilesDir() + "/dicomImage/";
					GetImagePathURL(strDicomDir);
				}
			}
		}
	};

	/**
	 * Adds a hidden, centered spinner on top of the activity's content frame and returns it.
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

	private boolean isInDicomDir(File file) {
		try {
			// Canonical paths resolve .. parts and links, so dicomImage/a/../../x resolves outside
			// and gives false; an I/O error also gives false.
			String base = new File(getFilesDir(), "dicomImage").getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		// Each chunk of up to 4096 bytes becomes a String on its own with the default charset.
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = is.read(b)) != -1;) {
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}
	/**
	 * On a worker thread: Base64-decodes both values, checks both folder forms stay inside
	 * dicomImage, stores the decoded values, sends them through Encode to the StudyReport endpoint
	 * with the bearer token, reads data.StudiesInstUID into m_strStudyUID and posts message 8. Any
	 * exception posts message 0 with the reply text or the default failure text.
	 */
	public void GetStudyUID(final String strPatientsID,final String strStudyNO)
	{
		new Thread() {
			public void run() {
				String strInfo="\u83b7\u53d6\u68c0\u67e5\u5931\u8d25";
				try {
					String strStudyNOTmp=strStudyNO;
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
					// Both the prefixed and the plain folder must resolve inside dicomImage before
					// anything is stored.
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

					// With \\Z as delimiter, the whole reply is read as one token.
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
							// Sent even when data was missing; GetImagePathURL then does nothing
							// if the UID is still null.
							mHandler.obtainMessage(8, "\u8fde\u63a5\u6210\u529f\uff01").sendToTarget();
		        } catch (Exception e) {
		    		System.out.println("ceshi:JSON---Exception=" + e.toString());
		            mHandler.obtainMessage(0, "ConnectException:"+strInfo).sendToTarget();
		        }
			}
		}.start();
	}
	/**
	 * Needs both study number and UID. A folder named by the study number alone is shown at once;
	 * the server list is still requested, and message 3 then reloads with it.
	 */
	public void GetImagePathURL(final String strPathtmp){
		if (m_strStudyNO!=null && m_strStudyUID!=null)
		{
			File file = new File(strPathtmp + m_strStudyNO);
			if(file.exists()==true){
				System.out.println("ceshi "+ strPathtmp + m_strStudyNO+"------\u8be5\u6587\u4ef6\u5b58\u5728-------");
				LoadImage(m_strStudyNO, null);
			}
			new Thread() {
				public void run() {
					// An empty hospital address skips the request.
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
				// Resets parseJson's series-number memory for this reply.
				testNumber = -1;
				List<Series> seriesArray = parseJson(is);
				for (int i = 0; i < seriesArray.size(); i++) {
					System.out.println("seriesArray.get(i).getStrSeriesUID()*---------"+seriesArray.get(i).getStrSeriesUID());
					if (seriesArray.get(i).getStrSeriesUID().equals("")) {
						seriesArray.get(i).getStrSeriesUID();
					}
				}
				if (seriesArray != null) {
					mHandler.obtainMessage(3, seriesArray).sendToTarget();
					// operation record for the server log
					String FORMAT = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
					String strDate = sdf.format(new Date(System.currentTimeMillis()));

					// The operation content is itself JSON placed inside a string of the outer
					// JSON, so its quotes are written escaped: each \\\" in the Java text yields a
					// backslash followed by a quote.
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
					// The record is posted with the access token; its outcome is not checked here.
					HttpUtils.sendPost(mApp.getHospitalUrl()+"/Api/User/OperationRecords",json,mApp.getAccess_token());
				} else {
					mHandler.obtainMessage(0, "\u8fde\u63a5\u5931\u8d25\uff0c\u6216\u56fe\u50cf\u4e0d\u5b58\u5728").sendToTarget();
				}
			} catch (Exception e) {
				mHandler.obtainMessage(0, "\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u8fde\u63a5").sendToTarget();
			}
		}
			}.start();
		}
	}

    /**
     * Order matters: auto-delete and the space warning run first, a launch with no hospital
     * address goes to login and finishes, and only then are the window, views, presets and the
     * first load set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_bNewIntent =false;
        SharedPreferences settings =  getSharedPreferences("SETTING_INFOS",0);
        final SharedPreferences.Editor editor = settings.edit();
        boolean bAutoDelAllImages = settings.getBoolean("bAutoDelAllImages",false);
        // Set by the storage popup's switch; every stored study and rendered JPG is removed at
        // start.
        if (bAutoDelAllImages )
        {
            String dicomImagePath = getFilesDir()+ "/dicomImage/";
            File dicomImageDir = new File(dicomImagePath);
            File [] listFiles = dicomImageDir.listFiles();
            for (int LCNT = 0; listFiles != null && LCNT < listFiles.length; LCNT++)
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

        // Same MB arithmetic as the storage popup: available blocks / 1024 times block size /
        // 1024.
        float availSize = availableBlocks/1024*(blockSize/1024);

        DecimalFormat df = new DecimalFormat(".00");

        String StrDicomImagePath = getFilesDir()+ "/dicomImage/";
        File dicomImageDir = new File(StrDicomImagePath);
        float DicomFilesTotelSize = 0;
        try {
            DicomFilesTotelSize = (float) getFileSize(dicomImageDir) /1024 /1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        availSize = availSize - DicomFilesTotelSize;

        df.format(availSize);

        // Below 50 MB left after the app's own images are subtracted, a warning dialog is shown.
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

        // No hospital address means the app was opened from outside: the study and patient go to
        // MyApplication, login takes over and this activity finishes.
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

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewer);

        m_pViewer = this;

        m_ptLDown = new Point(0, 0);
        m_ptLUp = new Point(0, 0);
        m_ptLMove = new Point(0, 0);

        // A new DicomFile replaces the static one on every create; moves write into dicomImage.
        dicomFile = new DicomFile();
        dicomFile.RegisterCodecs();
        dicomFile.SetOutputDirMove(StrDicomImagePath);

        setProgressBarVisibility(true);
        // Exactly five spinners and five counters, one per strip slot, in slot order.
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

        ImageButton Buttonfliph = (ImageButton)findViewById(R.id.btnfliph);
        Buttonfliph.setOnClickListener(button_fliph_listener);
        ImageButton Buttonflipv = (ImageButton)findViewById(R.id.btnflipv);
        Buttonflipv.setOnClickListener(button_flipv_listener);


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

        ImageButton Buttonnet = (ImageButton)findViewById(R.id.btnnet);
        Buttonnet.setOnClickListener(button_net_listener);

        ImageButton Buttonlay22 = (ImageButton)findViewById(R.id.btnlay22);
        Buttonlay22.setOnClickListener(button_lay22_listener);
        Buttonlay22.bringToFront();

        ImageButton Buttonreslice = (ImageButton)findViewById(R.id.btnreslice);
        Buttonreslice.setOnClickListener(button_reslice_listener);
        Buttonreslice.bringToFront();

        ImageButton Buttonthree = (ImageButton)findViewById(R.id.btnthree);
        Buttonthree.setOnClickListener(button_three_listener);
        Buttonthree.bringToFront();

        // groups[0] is the fixed first entry with no values; choosing it restores the default
        // window.
        groups = new ArrayList<>();
        WLSetting first = new WLSetting();
        first.m_strName = "复位";
        groups.add(first);
        int count = settings.getInt("WLCount", 0);
        // First run stores five presets and WLCount 5; later runs read what WriteSettingInfo
        // saved.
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
        count = settings.getInt("WLCount", 0);
        // Presets are stored 1-based, WLName1, Level1, Width1 and so on, matching groups indices 1
        // to WLCount.
        for(int nCount = 1;nCount <= count;nCount++) {
            WLSetting setting = new WLSetting();
            setting.m_strName = settings.getString("WLName"+String.valueOf(nCount),"");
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
        // Each quick-button label shows its preset's name when that preset exists.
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
        // The frames dialog is built once here and shown later by message 5.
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
                // Changing speed while playing restarts the timer with the new period, as play
                // does.
                if (m_bMFramesPlay) {
                    timer.cancel();
                    timer = new Timer(true);
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            if (dicomFile == null)
                                return;

                            if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames) {
                                m_nIndexMFrames++;
                            }
                            else
                            {
                                m_nIndexMFrames = 0;
                            }

                            Message msg = mHandler.obtainMessage(
                                    5,"多帧文件显示"
                            );
                            msg.sendToTarget();
                        }
                    };

                    // 1000 ms divided by frames per second, so 4 gives 250 ms.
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
        m_strStudyNO = intent.getStringExtra("StudyNO");
        m_strStudyUID = intent.getStringExtra("StudyUID");
        m_strPatientsID = intent.getStringExtra("PatientsID");
        m_strThreeDViewerUrl = intent.getStringExtra("ThreeDViewerUrl");
        String strUrl;
        strUrl = intent.getDataString();
        // A missing StudyNO extra is taken from the data URI after its first ?.
        if (strUrl != null)
        {
            if ((m_strStudyNO == null) || (m_strStudyNO.isEmpty()))
            {
                m_strStudyNO = strUrl.substring(strUrl.indexOf("?") + 1);
                System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
            }
        }
        if (((m_strStudyNO == null) || (m_strStudyNO.isEmpty())) && ((m_strStudyUID == null) || (m_strStudyUID.isEmpty())))
        {
            m_strStudyNO = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检查号为空");
            builder.setPositiveButton("确定", null);
            builder.show();
        }
        // With a UID, or with no study number at all, the series request goes straight out;
        // otherwise GetStudyUID fetches the UID first. With neither, GetImagePathURL does nothing
        // because the UID is null.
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
                // Popup is 19/20 of the stored screen width wide and a third of the height tall.
                int w = m_pViewer.mApp.getScreenWidth()/20*19;
                int h = m_pViewer.mApp.getScreenHeight()/3;
                showPopupWindow_Message(parent,w,h);
            }
        });
    }

	@SuppressWarnings("unused")
	private void showPopupWindow_Message(View view, int width, int height) {
		View contentView = LayoutInflater.from(ViewerActivity.this).inflate(
				R.layout.pup_viewer, null);
		// Focusable, so outside touches and Back close it; the interceptor lets every touch
		// through.
		popupWindow_message = new PopupWindow(contentView, width, height, true);
		TextView txt_yy = (TextView) contentView.findViewById(R.id.txt_yy);
		txt_yy.setText("影像表现： " + mApp.getReportsEvidences());
		TextView txt_jl = (TextView) contentView.findViewById(R.id.txt_jl);
		txt_jl.setText("诊断结论： " + mApp.getReportsConclusion());
		popupWindow_message.setTouchable(true);
		popupWindow_message.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow_message.showAtLocation(view, Gravity.TOP, 0, 30);
	}

	/**
	 * Reads a JSON array of image objects. Images with the same SeriesInstUID form one Series
	 * named by that UID, in first-seen order, with their ImagesFileName values in url_files in
	 * reply order. An empty array gives null.
	 */
	public List<Series> parseJson(InputStream inStream) throws IOException {

		JsonReader sReader = new JsonReader(new InputStreamReader(inStream));
		sReader.beginArray();
		Series tmpSeries;
		String seriesModality, seriesNumber, ImagesFileName, ImagesNumber, SeriesInstUID;

		List<Series> slist = new ArrayList<Series>();
		Series series = null;
		while (sReader.hasNext()) {
			sReader.beginObject();
			// Missing fields start empty for each object.
			seriesNumber = "";
			ImagesFileName = "";
			ImagesNumber = "";
			SeriesInstUID = "";
			while (sReader.hasNext()) {
				String name = sReader.nextName();
				if (name.equals("SeriesModality")) {
					seriesModality = sReader.nextString();
				} else if (name.equals("SeriesNumber")) {
					seriesNumber = sReader.nextString();
				} else if (name.equals("ImagesFileName")) {
					ImagesFileName = sReader.nextString();
				} else if (name.equals("ImagesNumber")) {
					ImagesNumber = sReader.nextString();
				} else if (name.equals("SeriesInstUID")) {
					SeriesInstUID = sReader.nextString();
				} else {
					sReader.skipValue();
				}
			}

			// Without a series number, derive one from the image count
			if (seriesNumber.equals("")) {
				// Without SeriesNumber the image count is parsed, so a missing or non-numeric
				// ImagesNumber throws NumberFormatException to the caller. The count gets suffix
				// 1, or 2 when it repeats the previous one: counts 30 then 30 give 301 and 302.
				if (testNumber != Integer.parseInt(ImagesNumber)) {
					testNumber = Integer.parseInt(ImagesNumber);
					seriesNumber = testNumber + "1";
				} else {
					seriesNumber = testNumber + "2";
				}
			}

			// Numbers shorter than five digits are zero-padded, so 12 becomes 00012.
			if (seriesNumber.length() < 5) {
				switch (5 - seriesNumber.length()) {
				case 4:
					seriesNumber = "0000" + seriesNumber;
					break;
				case 3:
					seriesNumber = "000" + seriesNumber;
					break;
				case 2:
					seriesNumber = "00" + seriesNumber;
					break;
				case 1:
					seriesNumber = "0" + seriesNumber;
					break;
				default:
					break;
				}
			}

			boolean r = false;
			// Linear search by UID; an object with no UID joins the series whose name is empty.
			for (int i = 0 ;i < slist.size(); i++){
				tmpSeries = slist.get(i);
				if (SeriesInstUID.equals(tmpSeries.strSeriesName)){
					series = tmpSeries;
					r = true;
					break;
				}
			}
			
			if (r == false){
				series = new Series();
				slist.add(series);
				series.strSeriesName = SeriesInstUID;
				series.url_files = new ArrayList<String>();
			}

			if (series != null && series.url_files != null)
				series.url_files.add(ImagesFileName);
			
			if (series != null)
				series.setStrSeriesUID(SeriesInstUID);

			sReader.endObject();
		}
		sReader.endArray();
		sReader.close();

		if (slist.size() > 0)
			return slist;

		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Both orientations rebuild the same way: the grid again, or InitUI, which picks portrait
		// or landscape from the new metrics, followed by a redraw.
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == android.content.res.Configuration.ORIENTATION_UNDEFINED) {

			if (m_bLayout) {
				InitLayout();
			} else {

				InitUI();
				UpdateDrawImageView();
			}

		} else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			if (m_bLayout) {
				InitLayout();
			} else {
				InitUI();
				UpdateDrawImageView();
			}

		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.viewer, menu);
		return true;
	}

	/**
	 * Uses the top of the visible window frame; when that is 0, the system status_bar_height
	 * dimension is looked up by reflection, and any failure there leaves 0.
	 */
	public static int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		// Fall back to the system status bar dimension looked up by reflection
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");

				Object localObject = localClass.newInstance();

				int statusBarId = Integer.parseInt(localClass
						.getField("status_bar_height").get(localObject)
						.toString());
				statusHeight = activity.getResources().getDimensionPixelSize(statusBarId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}
		return statusHeight;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat and every other key both go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			System.out.println("keyback:---------------------");

			return super.onKeyDown(keyCode, event);

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void InitUI() {
		// Portrait layout, or a hand-off to InitUIlandscape when the screen is wider than tall.
		// BTNHEIGHT scales with width as 45 * width / 480.
		display = this.getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;

		System.out.println("ceshi:mScreenWidth=" + mScreenWidth
				+ "---mScreenHeight" + mScreenHeight);
		int i = 0;

		float fRatio = (float) display.widthPixels / 480;
		// Width 1080 gives ratio 2.25 and BTNHEIGHT 101.
		BTNHEIGHT = (int) (45.0f * fRatio);

		if (mScreenHeight < mScreenWidth) {
			
			InitUIlandscape();

			return;
		}

		RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.frameLayout);
		frameLayout.setBackgroundColor(Color.BLACK);
		if (DIVImage != null) {
			frameLayout.removeView(DIVImage);
		}
		if (DIVSliceImage != null) {
			frameLayout.removeView(DIVSliceImage);
		}
		System.out.println("ceshi:mScreenWidth=" + mScreenWidth
				+ "---mScreenHeight" + mScreenHeight + " fRatio=" + fRatio);

		int w_f = mScreenWidth;
		int h_f = BTNHEIGHT;
		LinearLayout btnEditLayout = (LinearLayout) findViewById(R.id.btnlayout);
		RelativeLayout.LayoutParams p_b = new RelativeLayout.LayoutParams(2, 4);
		p_b.height = BTNHEIGHT;
		p_b.width = w_f;
		p_b.leftMargin = 0;
		p_b.topMargin = 0;
		btnEditLayout.setLayoutParams(p_b);
		btnEditLayout.bringToFront();

		int w_d = h_f;
		int w_t = w_f;
		// Image height is the screen minus bar, STATUS and one thumbnail row. For 1080x1920,
		// BTNHEIGHT 101 and STATUS 0: 1920 - 101 - 0 - 216 = 1603, so the image spans 101 to 1704,
		// where the strip starts.
		int h_t = mScreenHeight - w_d - STATUS - mScreenWidth / 5;
		if (DIVImage != null) {
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		DIVImage = new DrawImageView(this);
		DIVImage.setId(0);
		RelativeLayout.LayoutParams div_im = new RelativeLayout.LayoutParams(2, 4);
		div_im.height = h_t;
		div_im.width = w_t;
		div_im.leftMargin = 0;
		div_im.topMargin = w_d;
		DIVImage.setBackgroundColor(Color.BLACK);
		DIVImage.setLayoutParams(div_im);
		DIVImage.mScreenHeight = h_t;
		DIVImage.mScreenWidth = w_t;
		frameLayout.addView(DIVImage);
		DIVImage.m_viewer = m_pViewer;

		imgseekbar = (SeekBar) findViewById(R.id.fymode);
		RelativeLayout.LayoutParams p_be = new RelativeLayout.LayoutParams(2, 4);
		p_be.height = BTNHEIGHT;
		p_be.width = (w_t * 2) / 3;
		p_be.leftMargin = 0+w_t / 6;
		// The slider sits 2.75 bar heights above the image bottom, two thirds of the width wide
		// and centered.
		p_be.topMargin = h_t + w_d - BTNHEIGHT * 3 + (int) (BTNHEIGHT * 0.25);
		imgseekbar.setLayoutParams(p_be);
		imgseekbar.setVisibility(View.VISIBLE);
		imgseekbar.bringToFront();

		imgseekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						seekBar.setSecondaryProgress(progress);

						// Progress is 1-based: progress 1 shows local file 0.
						Series ms = DIVImage.m_Series;
						if (ms == null)
							return;

						// The range follows the server list when there is one, so positions past
						// the downloaded files make UpdateDIVImage return without rendering.
						List<String> aryFiles = null;
						if (ms.url_files != null)
							aryFiles = ms.url_files;
						else
							aryFiles = ms.local_files;
						int count = aryFiles.size();
						if (count < 1)
							count = 1;
						seekBar.setMax(count);
						if (progress < 1)
							progress = 1;
						ms.m_nImageIndex = progress - 1;

						UpdateDIVImage(ms);
						// With a recorded scout, the new image's slice tags go into the scout
						// view's moving scout.
						if (DIVSliceImage != null
								&& DIVSliceImage.m_psliceScout != null) {

							DIVSliceImage.m_pMoveScout = new SliceStruct();
							dicomFile.SliceTag(DIVImage.m_strImageFile,
									DIVSliceImage.m_pMoveScout);
							DIVSliceImage.postInvalidate();
						}

					}
				});

		ImageButton sliderleft = (ImageButton) findViewById(R.id.sliderleft);
		RelativeLayout.LayoutParams p_sl = new RelativeLayout.LayoutParams(2, 4);
		p_sl.height = (int) (BTNHEIGHT * 1.5);
		p_sl.width = (int) (BTNHEIGHT * 1.5);
		// The arrows sit either side of the slider, 1.5 bar heights square.
		p_sl.leftMargin = 0 + w_t / 6 - (int) (BTNHEIGHT * 1.5);
		p_sl.topMargin = h_t + w_d - BTNHEIGHT * 3;
		sliderleft.setLayoutParams(p_sl);
		sliderleft.bringToFront();
		ImageButton sliderright = (ImageButton) findViewById(R.id.sliderright);
		RelativeLayout.LayoutParams p_sr = new RelativeLayout.LayoutParams(2, 4);
		p_sr.height = (int) (BTNHEIGHT * 1.5);
		p_sr.width = (int) (BTNHEIGHT * 1.5);
		p_sr.leftMargin = 0 + w_t * 5 / 6;
		p_sr.topMargin = h_t + w_d - BTNHEIGHT * 3;
		sliderright.setLayoutParams(p_sr);
		sliderright.bringToFront();

		ImageButton hidebtn = (ImageButton) findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams p_hide = new RelativeLayout.LayoutParams(2, 4);
		p_hide.height = BTNHEIGHT;
		p_hide.width = BTNHEIGHT;
		p_hide.leftMargin = 0 + mScreenWidth / 2 - BTNHEIGHT / 2;
		p_hide.topMargin = w_d + 2;
		hidebtn.setLayoutParams(p_hide);
		hidebtn.bringToFront();
		ImageButton hideseries = (ImageButton) findViewById(R.id.hideseries);
		RelativeLayout.LayoutParams p_hide1 = new RelativeLayout.LayoutParams(2, 4);
		p_hide1.height = BTNHEIGHT;
		p_hide1.width = BTNHEIGHT;
		p_hide1.leftMargin = 0 + mScreenWidth / 2 - BTNHEIGHT / 2;
		p_hide1.topMargin = h_t + w_d - BTNHEIGHT - 2;
		hideseries.setLayoutParams(p_hide1);
		hideseries.setVisibility(View.VISIBLE);
		hideseries.bringToFront();
		
		LinearLayout lyLogo = (LinearLayout) findViewById(R.id.logolayout);
		RelativeLayout.LayoutParams p_ly = new RelativeLayout.LayoutParams(2, 4);
		p_ly.height = BTNHEIGHT;
		p_ly.width = w_f;
		p_ly.leftMargin = 0;
		// Logo bar placed two bar heights above the screen bottom.
		p_ly.topMargin = mScreenHeight - BTNHEIGHT*2 -STATUS;
		lyLogo.setLayoutParams(p_ly);
		lyLogo.bringToFront();
		
		// Thumbnails are squares a fifth of the width, along the bottom.
		int w_h = mScreenWidth / 5;
		int h_w = mScreenHeight - STATUS - w_h;
		if (DIVSeriesArray != null && DIVSeriesArray.size() > 0) {

			// Old strip views are removed before new ones are made; the list object is reused.
			for (i = 0; i < SERIESNUM; i++) {
				frameLayout.removeView(DIVSeriesArray.get(i));
			}
			frameLayout.invalidate();
			DIVSeriesArray.clear();

		} else {
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		int seriesid = 1;
		for (i = 0; i < SERIESNUM; i++) {

			int w_w = w_h * i;
			DrawImageView diseries = new DrawImageView(this);
			diseries.setId(seriesid++);
			RelativeLayout.LayoutParams div_series = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			div_series.height = w_h;
			div_series.width = w_h;
			div_series.leftMargin = w_w;
			div_series.topMargin = h_w;
			diseries.setLayoutParams(div_series);
			diseries.mScreenHeight = w_h;
			diseries.mScreenWidth = w_h;
			diseries.setBackgroundColor(Color.GRAY);
			// Slot 0 starts selected, so its series goes to the main view.
			if (i == 0)
				diseries.m_bSelected = true;
			frameLayout.addView(diseries);
			DIVSeriesArray.add(diseries);
			RelativeLayout.LayoutParams txtparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The counter text sits on the lower edge of its thumbnail.
			txtparam.height = BTNHEIGHT / 2;
			txtparam.width = w_h;
			txtparam.leftMargin = w_w;
			txtparam.topMargin = h_w + w_h - BTNHEIGHT / 2;
			TextView tpro = m_aryTxtprog.get(i);
			tpro.setLayoutParams(txtparam);
			tpro.bringToFront();

			RelativeLayout.LayoutParams proparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The spinner is half a thumbnail, centered on it.
			proparam.height = w_h / 2;
			proparam.width = w_h / 2;
			proparam.leftMargin = w_w + w_h / 4;
			proparam.topMargin = h_w + w_h / 4;

			ProgressBar pb = m_aryProgress.get(i);
			pb.setLayoutParams(proparam);
			pb.setVisibility(View.INVISIBLE);

			// The play button is placed with fixed pixel values and hidden; UpdateDrawImageView
			// shows it for multi-frame images.
			ImageButton m_btnPlayVideo = (ImageButton) findViewById(R.id.imageButton1);
			RelativeLayout.LayoutParams prcv = new RelativeLayout.LayoutParams(2, 4);
			prcv.height = 60;
			prcv.width = 60;
			prcv.leftMargin = mScreenWidth - 150;
			prcv.topMargin = mScreenHeight - 300 -STATUS;
			m_btnPlayVideo.setLayoutParams(prcv);
			m_btnPlayVideo.bringToFront();
			m_btnPlayVideo.setVisibility(View.GONE);

		}

		int w_ho = mScreenWidth / 5;
		int h_ho = BTNHEIGHT;

		LinearLayout btnMoreLayout = (LinearLayout) findViewById(R.id.btnmorelayout);
		// The more-buttons row starts one thumbnail width in and stays hidden until the more
		// button opens it.
		RelativeLayout.LayoutParams rella = new RelativeLayout.LayoutParams(2, 4);
		rella.height = h_ho;
		rella.width = w_ho * 5;
		rella.leftMargin = w_ho;
		rella.topMargin = h_ho;
		btnMoreLayout.setLayoutParams(rella);
		btnMoreLayout.setActivated(false);
		btnMoreLayout.setVisibility(View.INVISIBLE);
		
		int w_ho_wl = h_ho *3/ 2;
		int h_ho_wl = h_ho *2;

		LinearLayout btnwlLayout = (LinearLayout) findViewById(R.id.btnwllayout);
		RelativeLayout.LayoutParams rellawl = new RelativeLayout.LayoutParams(2, 4);
		// Presets column: seven rows of 1.5 bar heights; the tools column below has six; both
		// start two bar heights down.
		rellawl.height = w_ho_wl *7;
		rellawl.width = w_ho_wl;
		rellawl.leftMargin = 0;
		rellawl.topMargin = h_ho_wl;
		btnwlLayout.setLayoutParams(rellawl);
		btnwlLayout.setVisibility(View.GONE);
		
		int w_ho_ts = h_ho * 3/2;
		int h_ho_ts = h_ho*2;
		LinearLayout btnToolsLayout = (LinearLayout) findViewById(R.id.btntoolslayout);
		RelativeLayout.LayoutParams btntls = new RelativeLayout.LayoutParams(2, 4);
		btntls.height = w_ho_ts * 6;
		btntls.width = w_ho_ts;
		btntls.leftMargin = 0;
		btntls.topMargin = h_ho_ts;
		btnToolsLayout.setLayoutParams(btntls);
		btnToolsLayout.setVisibility(View.GONE);
		
		LinearLayout btnChangeSerLayout = (LinearLayout) findViewById(R.id.btnchangeserlayout);
		
		btnChangeSerLayout.setVisibility(View.GONE);
		
		// The portrait layout has no contrast pane, so its views and list are dropped.
		if (DIVSeriesArray_Contrast != null){
			for (i = 0; i < DIVSeriesArray_Contrast.size(); i++) {
				frameLayout.removeView(DIVSeriesArray_Contrast.get(i));
			}
			frameLayout.invalidate();
			DIVSeriesArray_Contrast.clear();
			DIVSeriesArray_Contrast = null;
		}
		if (DIVImage_Contrast != null){
			frameLayout.removeView(DIVImage_Contrast);
			
			DIVImage_Contrast = null;
		}
		if (seriesArrayList_Contrast != null){
			seriesArrayList_Contrast.clear();
		}
		
		// A new layout starts with bar and strip visible.
		m_bHideBtn = false;
		m_bHideSeries = false;
	}
	
	@SuppressLint("InlinedApi")
	private void InitUIContrast(){
		// Splits the screen into two equal panes under the bar, each with a vertical strip on the
		// left. For 1080x1920, BTNHEIGHT 101, STATUS 60: pane height (1920-101-60)/2 = 879, main
		// thumbnails 175, main image 904 x 878 at top 101; the lower strip starts at 980 with 174
		// px thumbnails.
		RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
		frameLayout.setBackgroundColor(Color.BLACK);
		frameLayout.invalidate();
				
		if(imgseekbar != null){
			imgseekbar.setVisibility(View.INVISIBLE);
		}
		
		  int btn_h = BTNHEIGHT;
		  STATUS = ViewerActivity.getStatusHeight(this);
		  display = this. getResources().getDisplayMetrics();
		  mScreenWidth = display.widthPixels;
		  mScreenHeight= display.heightPixels;
		  // mScreenHeight now holds a pane height, not the screen height.
		  mScreenHeight = (mScreenHeight- btn_h - STATUS)/2; //Activity中的top是相对可使用窗口范围的位置 需要自定义top
		  
		  //按钮栏
		  int nwidth = mScreenWidth;
		  int nheight = btn_h;
		  LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);      
	      RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(2, 4); 
	      lr.height = nheight;
	      lr.width = nwidth;
	      lr.leftMargin = 0;  
	      lr.topMargin = 0;  
	      btnlayout.setLayoutParams(lr); 
	      
	      btnlayout.bringToFront();
	      
		
		int nnheight = mScreenHeight/5;
		int nn = 0;
		int nid = 0;
		
	
		if(DIVSeriesArray != null && DIVSeriesArray.size() > 0){

			for(int i = 0; i < SERIESNUM; i++){
				DrawImageView div = DIVSeriesArray.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray.clear();
		}else{
			DIVSeriesArray = new ArrayList<DrawImageView>(); 
		}
		
		for(int m = 0; m < SERIESNUM; m++ ){
			nn = m;
			
			// Main strip: five squares stacked from the bar down.
			int ntop = nnheight*nn + btn_h;
			int nleft= 0;
			
			DrawImageView div = new DrawImageView(this);
			div.setId(nid);
		    nid++;
		    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     
		     rl.height = nnheight;
		     rl.width  = nnheight;
		     
		     rl.leftMargin = nleft;  
		     rl.topMargin = ntop;        		     
		     
		     div.setBackgroundColor(Color.BLACK);

		     div.setLayoutParams(rl); 
		     
		     div.mScreenHeight = nnheight;
			 div.mScreenWidth = nnheight;
						     
			 if(m == 0){
				 div.m_bSelected = true;
			 }
				
		     frameLayout.addView(div);
		    
		     DIVSeriesArray.add(div);
		     
		}
		
	
		int nnWidth = mScreenWidth - 1 - nnheight;
		int nnHeight= mScreenHeight - 1;
		
		int ntop = BTNHEIGHT;
		int nleft= nnheight + 1;
		
		if(DIVImage != null){
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		
		DIVImage = new DrawImageView(this);
		DIVImage.setId(nid);
		nid++;
	    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(2, 4); 
	     
	    rl.height = nnHeight;
	    rl.width  = nnWidth;
	     
	    rl.leftMargin = nleft;  
	    rl.topMargin = ntop;        		     
	     
	    DIVImage.setBackgroundColor(Color.BLACK);
	    DIVImage.setLayoutParams(rl); 
	     
	    DIVImage.mScreenHeight = nnHeight;
	    DIVImage.mScreenWidth = nnWidth;
					     
	
		frameLayout.addView(DIVImage);
		
		DIVImage.m_viewer = m_pViewer;
		
		//contrast
		nnheight = mScreenHeight + BTNHEIGHT;
		nnWidth = mScreenWidth;
		
		int nnheight2 = (mScreenHeight - 5)/5;
		int nn2 = 0;
		
		if(DIVSeriesArray_Contrast != null && DIVSeriesArray_Contrast.size() > 0){

			for(int i = 0; i < SERIESNUM; i++){
				DrawImageView div = DIVSeriesArray_Contrast.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray_Contrast.clear();
		}else{
			DIVSeriesArray_Contrast = new ArrayList<DrawImageView>(); 
		}
		
		for(int m = 0; m < SERIESNUM; m++ ){
			nn2 = m;
			
			// The lower strip adds m pixels between squares.
			int ntop2 = nnheight + nnheight2*nn2 + m;
			int nleft2= 0;
			
			DrawImageView div = new DrawImageView(this);
			div.setId(nid);
		    nid++;
		    
		    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     
		     rl2.height = nnheight2;
		     rl2.width  = nnheight2;
		     
		     rl2.leftMargin = nleft2;  
		     rl2.topMargin = ntop2;        		     
		     
		     div.setBackgroundColor(Color.BLACK);
		     div.setLayoutParams(rl2); 
		     
		     div.mScreenHeight = nnheight2;
			 div.mScreenWidth = nnheight2;
						     
			 if(m == 0){
				 div.m_bSelected = true;
			 }
				
		     frameLayout.addView(div);
		    
		     DIVSeriesArray_Contrast.add(div);
		     
		}
		
	
		nnWidth = mScreenWidth - 1 - nnheight2;
		nnHeight= mScreenHeight;
		
		// The lower image starts where the lower strip does.
		ntop = mScreenHeight + BTNHEIGHT;
		nleft= nnheight2 + 1;
		
		if(DIVImage_Contrast != null){
			frameLayout.removeView(DIVImage_Contrast);
			DIVImage_Contrast = null;
		}
		
		DIVImage_Contrast = new DrawImageView(this);
		DIVImage_Contrast.setId(nid);
	    nid++;
	    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(2, 4); 
	     
	    rl2.height = nnHeight;
	    rl2.width = nnWidth;
	     
	    rl2.leftMargin = nleft;  
	    rl2.topMargin = ntop;        		     
	     
	    DIVImage_Contrast.setBackgroundColor(Color.BLACK);
	    DIVImage_Contrast.setLayoutParams(rl2); 
	     
	    DIVImage_Contrast.mScreenHeight = nnHeight;
		DIVImage_Contrast.mScreenWidth = nnWidth;
					     
	
		frameLayout.addView(DIVImage_Contrast);
		
		DIVImage_Contrast.m_viewer = m_pViewer;
	}
	
	//初始化布局
	private void InitLayout(){
        
		// Removes the main view and all strips, then builds four cells, each half the width and
		// half the usable height; the top-left cell becomes DIVImage. Cells are filled from
		// m_nBaseSeriesIndex onward.
		RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
		
		if(imgseekbar != null){
			imgseekbar.setVisibility(View.INVISIBLE);
		}
         
		if(DIVImage != null){
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		
		if(DIVSeriesArray != null && DIVSeriesArray.size() > 0){
			for(int i = 0; i < SERIESNUM; i++){
				DrawImageView div = DIVSeriesArray.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray.clear();
		}
		
		if(DIVSeriesArray_Contrast != null && DIVSeriesArray_Contrast.size() > 0){
			for(int i = 0; i < SERIESNUM; i++){
				DrawImageView div = DIVSeriesArray_Contrast.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray_Contrast.clear();
		}
		
		if(DIVSeriesArrayLayout != null && DIVSeriesArrayLayout.size() > 0){

			for(int i = 0; i < LAYOUTSERIESNUM; i++){
				DrawImageView div = DIVSeriesArrayLayout.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArrayLayout.clear();
		}else{
			DIVSeriesArrayLayout = new ArrayList<DrawImageView>(); 
		}
	    
        display = this. getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight= display.heightPixels;
    
        int nWidth = mScreenWidth/2;
        // For 1080x1920, BTNHEIGHT 101, STATUS 60: cells are 540 x 879.
        int nHeight= (mScreenHeight - BTNHEIGHT - STATUS)/2;
        
        int nSeriescount = 0;
        if(seriesArrayList != null){
        	nSeriescount = seriesArrayList.size();
        }
        
        int nSeriesindex = 0;
        for(int i = 0; i < 2; i++){
        	
        	for(int j = 0; j < 2; j++){
        		int ntop = i*nHeight + BTNHEIGHT;
        		int nleft= j*nWidth;
        		
        		DrawImageView div = new DrawImageView(this);
        		
        		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
        	     
        	     rl.height = nHeight;
        	     rl.width  = nWidth;
        	     
        	     rl.leftMargin = nleft;  
        	     rl.topMargin = ntop;        		     
        	     div.setLayoutParams(rl); 
        	     
        	     div.mScreenHeight = nHeight;
        		 div.mScreenWidth = nWidth;
        		 
        		 div.setBackgroundColor(Color.BLACK);
        		         		 
        		 if(i == 0 && j == 0){
        			 div.m_bViewSelected = true;
        			 DIVImage = div;
        		 }else{
        			 div.m_bViewSelected = false;
        		 }
        		 
        		 frameLayout.addView(div);
        		 DIVSeriesArrayLayout.add(div);
        		 
        		 div.m_viewer = m_pViewer;
        		 
        		 // Each cell takes the next series; one with no local files leaves the cell black.
        		 if(m_nBaseSeriesIndex + nSeriesindex < nSeriescount){
        			 Series pSeries = seriesArrayList.get(m_nBaseSeriesIndex + nSeriesindex);
        			 nSeriesindex++;
        		     
        			 if(pSeries != null && !pSeries.local_files.isEmpty()){
        				div.clearImagePatInfo();
						String image_filename = "";
						// An image index past the local files falls back to the first file.
						if(pSeries.m_nImageIndex >= pSeries.local_files.size()){
							image_filename = pSeries.local_files.get(0);
						}else{
							image_filename = pSeries.local_files.get(pSeries.m_nImageIndex);
						}
						
       			        ImagePatInfo imgPatInfo = new ImagePatInfo();
        			     
        			    imgPatInfo.m_nLevel = pSeries.nLevel;
        		        imgPatInfo.m_nWidth = pSeries.nWidth;
        		  
        			    imgPatInfo.m_nLevelOffset = pSeries.nLevelOffset;
        			    imgPatInfo.m_nWidthOffset = pSeries.nWidthOffset;
        			    
        			    // The cell image goes to test<2*row+col>.jpg, the names
        			    // UpdateLayoutDrawImageView also uses.
        			    StringBuffer strbuf = new StringBuffer();
        			    strbuf.append(getFilesDir());
        			    strbuf.append("/dicomImage/");
        			    strbuf.append("test");
        			    strbuf.append(String.valueOf(i*2 + j));
        			    strbuf.append(".jpg");

        			    File jpgFile = new File(strbuf.toString());
        			    if (jpgFile.exists()) {
							jpgFile.delete();
						}
        			    
        			    // Open runs twice with the same output; the JPG check below sees the
        			    // second run.
        			    boolean open_bGood = dicomFile.Open(image_filename, strbuf.toString(), imgPatInfo) != null;
        			    System.out.println("tuxiang 777777777777:"+open_bGood);

        	        	open_bGood = dicomFile.Open(image_filename, strbuf.toString(), imgPatInfo) != null;
        	        	
        	        	// No JPG means the file is read as ECG channels. If none are found, the
        	        	// cell stays empty and the next cell follows.
        	        	if(!jpgFile.exists()){
    	        		     div.m_strImageJpg = null;
    	        			 div.m_aryECGChannel = dicomFile.GetECGInfo(image_filename);   	        			 
    	        			 if(div.m_aryECGChannel == null){
    	        				open_bGood = false;
    	        				continue;
    	        			 }	        			
    	        		}else{
    	        			 div.m_aryECGChannel = null;
    	        		}

						div.m_ImagePatInfo = imgPatInfo;
						
						div.m_strImageFile = image_filename;
						div.m_strImageJpg  = strbuf.toString();
						div.m_Series = pSeries;
						
					    if(div.m_aryECGChannel != null){//解析心电图
					    	div.m_strImageJpg = null;
					    }
						
					    div.postInvalidate();
        			 }
        		 }
        	}
        }
        
        // The hide buttons, now grid page buttons, sit at the left and right edges on the row
        // boundary, 96 px square.
        ImageButton btnAnti = (ImageButton)this.findViewById(R.id.hidebtn);  
		
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(2, 4);   
		rr.height = 96;
		rr.width = 96;
		rr.leftMargin = 10;
		rr.topMargin = nHeight;

		btnAnti.setLayoutParams(rr);
		btnAnti.bringToFront();
		
		btnAnti = (ImageButton)this.findViewById(R.id.hideseries);
		rr = new RelativeLayout.LayoutParams(2, 4);   
		rr.height = 96;
		rr.width = 96;
		rr.leftMargin = (nWidth * 2) - 96;
		rr.topMargin = nHeight;

		btnAnti.setLayoutParams(rr);
		btnAnti.bringToFront();
		
		// The reorder buttons start at the top-left cell's right edge; a touch moves them to the
		// touched cell.
		LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnchangeserlayout);
		rr = new RelativeLayout.LayoutParams(2, 4); 
		rr.height = 96*3/2;
		rr.width  = 96/2;
		rr.leftMargin = nWidth - 96/2;
		rr.topMargin = nHeight/2 - rr.height/2;
		btnlayout.setLayoutParams(rr);
		btnlayout.setVisibility(View.VISIBLE);
		btnlayout.bringToFront();
	}
	
	@SuppressLint("InlinedApi")
	private void InitUIlandscape(){	
        // Landscape: strip down the right edge, bar and image on the left. For 1920x1080, STATUS
        // 60, BTNHEIGHT 180: thumbnails (1080-60)/5 = 204 at left 1716; the image is 1716 wide and
        // 1080-180-60 = 840 tall.
        display = this. getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight= display.heightPixels;  
   	 
   	     RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
   	     
    	 frameLayout.setBackgroundColor(Color.BLACK);
	   	 System.out.println("display: landscape w=" + String.valueOf(mScreenWidth) +  " h=" + String.valueOf(mScreenHeight));
   	     
   	     STATUS = ViewerActivity.getStatusHeight(this);
		 System.out.println("y=" + String.valueOf(STATUS));
		 
         int nSize = (mScreenHeight-STATUS)/5;
         
         int ntop = 0;
         int nleft= mScreenWidth - nSize;
         
         if(DIVSeriesArray != null && DIVSeriesArray.size() > 0){
 			for(int i = 0; i < SERIESNUM; i++){
 				DrawImageView div = DIVSeriesArray.get(i);
 				frameLayout.removeView(div);
 			}
 			frameLayout.invalidate();
 			
 			DIVSeriesArray.clear();
 		}else{
 			DIVSeriesArray = new ArrayList<DrawImageView>(); 
 		}
         
         
         int nId = 0;
         for(int i = 0; i < SERIESNUM; i++){
        	 ntop = i * nSize;
	         
        	 DrawImageView div = new DrawImageView(this);
        	 div.setId(nId);
	         nId++;
	         
	         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
	     
		     rl.height = nSize;
		     rl.width  = nSize;
		     
		     rl.leftMargin = nleft;  
		     rl.topMargin = ntop;        		     
		     
		     div.setBackgroundColor(Color.BLACK);

		     div.setLayoutParams(rl); 
		     
		     div.mScreenHeight = nSize;
			 div.mScreenWidth = nSize;
						     
			 if(i == 0){
				 div.m_bSelected = true;
			 }			
		     frameLayout.addView(div);   
		    
		     DIVSeriesArray.add(div);
		     
		     //显示加载进度文字
		     RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     // The counter is a fixed 25 px strip at the bottom of each thumbnail.
		     rl2.height = 25;
		     rl2.width  = nSize;
		     rl2.leftMargin = nleft ;  
		     rl2.topMargin = ntop + nSize - 25; 
		     
		     TextView text = m_aryTxtprog.get(i);
		     text.setLayoutParams(rl2); 
		     text.bringToFront();
		     
		     //显示进度球（旋转）
		     rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     rl2.width = nSize/2;
		     rl2.height= nSize/2;
		     rl2.leftMargin = nleft + nSize/4;
		     rl2.topMargin = ntop + nSize/4;
		     
		     ProgressBar pb = m_aryProgress.get(i);
		     pb.setLayoutParams(rl2);
		     pb.setVisibility(View.INVISIBLE);
         }
         
         
         ntop = 0  + 0; //状态栏高度 ： STATUS
         nleft= 0;
        	 
 		 LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);
 		       
         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(2, 4); 
         rl.height = BTNHEIGHT;
         rl.width = mScreenWidth - nleft - nSize;
         rl.leftMargin = nleft;  
         rl.topMargin = ntop;  
         btnlayout.setLayoutParams(rl); 
         
         btnlayout.bringToFront();
         
        int nWidth = mScreenWidth - nSize;
   	     int nHeight= mScreenHeight - BTNHEIGHT - STATUS;
        
        	int  i = 0;
        	ntop = BTNHEIGHT + (nHeight*i);
   	        nleft= 0;   		
    		
    		// A new main view is added; the strip hide button is hidden in landscape.
    		DIVImage = new DrawImageView(this);
    		
    		rl = new RelativeLayout.LayoutParams(2, 4); 
    	     
    	     rl.height = nHeight;
    	     rl.width  = nWidth;
    	     
    	     rl.leftMargin = nleft;  
    	     rl.topMargin = ntop;        		     
    	     DIVImage.setBackgroundColor(Color.BLACK);
    	     DIVImage.setLayoutParams(rl); 
    	     
    	     DIVImage.mScreenHeight = nHeight;
    	     DIVImage.mScreenWidth = nWidth;
    	    
	         frameLayout.addView(DIVImage);
	         
	         DIVImage.m_viewer = m_pViewer;
       
   	      ImageButton btnAnti = (ImageButton)this.findViewById(R.id.hidebtn);  
   	         
          RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(2, 4);   
   	      rr.height = BTNHEIGHT;
   	      rr.width = BTNHEIGHT;
   	      rr.leftMargin = nWidth/2 + nleft - BTNHEIGHT/2;
   	      rr.topMargin = ntop + 2;

   	      btnAnti.setLayoutParams(rr);
   	      btnAnti.bringToFront();
   	      
   	      ImageButton btnpro = (ImageButton)this.findViewById(R.id.imageButton1);
   	      
   	      rr = new RelativeLayout.LayoutParams(2, 4);   
	      rr.height = 60;
	      rr.width = 60;
	      rr.leftMargin = mScreenWidth - 150;
	      rr.topMargin = mScreenHeight - 60 - 240 - STATUS;

	      btnpro.setLayoutParams(rr);
	      btnpro.bringToFront();
	      
	      btnAnti = (ImageButton)this.findViewById(R.id.hideseries);
	      btnAnti.setVisibility(View.INVISIBLE);
	      
	      btnpro.setVisibility(View.GONE);
	}
	
	/**
	 * 加载文件夹中所有图像
	 * 序列数组：列表序列，放入序列数组中
	 */
	public void LoadImage(String strStudyNO, List<Series> strFiles){
		System.out.println("ceshi:-------加载文件--"+strStudyNO);

		// A null or empty study number does nothing.
		if(strStudyNO == null || strStudyNO.length() <= 0){
			return;
		}	
		
		
		// Target list: the contrast list when the contrast pane is selected, otherwise the main
		// list; the target is emptied before the scan.
		if(m_bContrast && DIVImage_Contrast != null &&  DIVImage_Contrast.m_bViewSelected){
			if(seriesArrayList_Contrast == null){
				seriesArrayList_Contrast = new ArrayList<Series>();
			}else{
				seriesArrayList_Contrast.clear();
			}
		}else{
			if(seriesArrayList == null){
				seriesArrayList = new ArrayList<Series>();
			}else{
				seriesArrayList.clear();
			}
		}
			
		StringBuilder readfileName = new StringBuilder();

		readfileName.append(getFilesDir());
		readfileName.append("/dicomImage/");

		System.out.println("m_strPatientsID="+m_strPatientsID+"****************");

		System.out.println("strStudyNO="+strStudyNO+"****************");

		// The folder name gets the patient prefix unless the study number already names a folder
		// (a study of the local list, of any patient). Example: patient P1 and study S9 give
		// dicomImage/P1_S9; no patient ID gives null_S9, the folder DownLoadImage writes then.
		if(new File(readfileName + strStudyNO).isDirectory()){
			readfileName.append( strStudyNO);
		}else {
			readfileName.append( m_strPatientsID+"_"+strStudyNO);
		}

		System.out.println("-----20200804---file-:"+readfileName);

		String resultfile = readfileName.toString();
		File file = new File(resultfile);
	
	    // A missing folder reports no images and leaves the emptied list.
	    if(!file.exists()){
	    	mHandler.obtainMessage(0,"没有符合条件的图像文件！").sendToTarget();
	    	return;
	    }
	    
	    File[] files = file.listFiles();  
	    int size = files.length;
	    
	    List<String> arySeriesFiles = new ArrayList<String>();
		for(int i = 0; i < size; i++){	        			
			arySeriesFiles.add(files[i].toString());
		}
		// Series order follows folder names.
		Collections.sort(arySeriesFiles);  //给列表排序，按照文件名的顺序

		for(int i = 0; i < size; i++){	        			
	        Series series = new Series();
	        	     
		    File sfile = new File(arySeriesFiles.get(i));
			series.strSeriesName = sfile.getName();

			// Server file lists attach by matching folder name to series name; with strFiles null
			// only local files are known.
			if(strFiles != null){
				for(int m = 0; m < strFiles.size(); m++){
					Series serie = strFiles.get(m);
					if(serie.strSeriesName.equals(sfile.getName())){
						series.url_files = serie.url_files;
						series.setStrSeriesUID(serie.getStrSeriesUID());
						break;
					}
				}
			}
			
			// Only a folder gets its files, sorted by path, and one SliceStruct per file in the
			// same order; m_bOne starts true for a loaded series.
			if(sfile.isDirectory()){ 
				
	        	File[] sfiles = sfile.listFiles();  
	    	    int ssize = sfiles.length;
	    	    
	    	    //系列内的文件排序
	    	    List<String> strimageArr = new ArrayList<String>();
		        series.local_imageInfo = new ArrayList<SliceStruct>();
		        strimageArr.clear();
		        
		        if(ssize > 0){
		        	for(int j = 0; j < ssize; j++){
		        		strimageArr.add(sfiles[j].getAbsolutePath());
			        }
		        	
		        	Collections.sort(strimageArr);  
		        }
		        
		        series.local_files = strimageArr;
		        
		        series.m_bOne = true;
			   	for(int j = 0; j < series.local_files.size(); j++){
			   		String imagefile = series.local_files.get(j);
					SliceStruct struct = new SliceStruct();
					dicomFile.SliceTag(imagefile,struct);
			   	    series.local_imageInfo.add(struct);
			    }    	    
	    	    
	        }
			
			// Entries whose local_files is null are dropped.
			if(series.local_files != null){
				if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
					seriesArrayList_Contrast.add(series);
				}else{
					seriesArrayList.add(series);
				}
			}
	             
	    }
		
		// Only the target list's base index is reset.
		if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
			m_nBaseSeriesIndex_Contrast = 0;
			UpdateDrawImageView();
			UpdateDrawImageView_Contrast();
		}else{
			m_nBaseSeriesIndex = 0;
			UpdateDrawImageView();
			
			//序列图像滑动条设置
			int nSliceCount = 1;
			// The slider is sized to the local files here; message 6 later widens it to the server
			// count.
			if(DIVImage.m_Series != null && DIVImage.m_Series.local_files != null && DIVImage.m_Series.local_files.size() > 0)
			{
				nSliceCount = DIVImage.m_Series.local_files.size();
			}
			imgseekbar.setMax(nSliceCount);
			imgseekbar.setProgress(1);
		}
		
		System.out.println("ceshi:20190428-----------加载完成----------");
	}

	/**
	 * Redraws the strip from the base index and the main view from the selected slot; in grid mode
	 * it re-renders only the selected cell.
	 */
	private void UpdateDrawImageView() {
		System.out.println("ceshi:20190428-----------打印结果,这里后面直接提出一个刷新函数----------");
		if(seriesArrayList == null)
			return ;

		if(m_bLayout && DIVImage != null) {
			UpdateDIVImage(DIVImage.m_Series);

			if (DIVImage.m_Series.m_bOne) {
				mHandler.obtainMessage(6, DIVImage.m_Series.strSeriesName).sendToTarget();
			}
			return;
		}

		final int nSeriesCount = seriesArrayList.size();
		// An empty list clears the main view; the loop then clears every slot.
		if(nSeriesCount == 0) {
			DIVImage.m_strImageFile = null;
			DIVImage.m_strImageJpg = null;
			DIVImage.postInvalidate();
		}

		// The main image's frames, read when it is opened below; later thumbnails open other files.
		int nFramesCount = 1;
		//先把所有序列显示在小框体
		for(int nI = 0; nI < SERIESNUM; nI++) {
			final DrawImageView divImage = DIVSeriesArray.get(nI);
			if(divImage == null)
				continue;

			if(nSeriesCount <= nI) {
				divImage.m_strImageFile = null;
				divImage.m_strImageJpg = null;
				divImage.postInvalidate();
			}
			else {
				//序列首图
				final StringBuffer strPathW = new StringBuffer();
				strPathW.append(getFilesDir());
				strPathW.append("/dicomImage/test");
				strPathW.append(String.valueOf(nI));
				strPathW.append(".jpg");

				//删除存在图像
				File fPathW = new File(strPathW.toString());
				if (fPathW.exists()) {// 判断文件是否存在
					fPathW.delete();
				}

				//筛选序列取第0张图像显示
				Series series = seriesArrayList.get(nI+m_nBaseSeriesIndex);
				if(series == null)
					continue;

				System.out.println("seriesArrayList.get(i + m_nBaseSeriesIndex)=---------"+seriesArrayList.get(nI+m_nBaseSeriesIndex));

				m_strSeriesUID = series.getStrSeriesUID();
				System.out.println("m_strSeriesUID---------"+m_strSeriesUID);

				divImage.m_Series = series;
				if(series.local_files != null) {
					if(series.local_files.size() > 0) {
						// Message 7 refreshes the slot counter; message 6 also updates the
						// spinner, for series with m_bOne set.
						mHandler.obtainMessage(7, String.valueOf(nI + m_nBaseSeriesIndex)).sendToTarget();

						//设置序列名称
						if(series.m_bOne) {
							mHandler.obtainMessage(6, series.strSeriesName).sendToTarget();
						}

						String strImageFile = series.local_files.get(0);
						divImage.m_strImageFile = strImageFile;
						String strMsg = dicomFile.Open(strImageFile, strPathW.toString(), null);
						System.out.println("jsonStr----------------888888888-:" + strMsg);


						// No JPG means the file is tried as ECG; a file that is neither leaves the
						// slot empty.
						if(!fPathW.exists()) {
							divImage.m_strImageJpg = null;
							divImage.m_aryECGChannel = dicomFile.GetECGInfo(strImageFile);
							divImage.postInvalidate();

							if(divImage.m_bSelected)
								DIVImage.m_strImageJpg = null;

							if(divImage.m_aryECGChannel == null)
								continue;
						}
						else {
							divImage.m_aryECGChannel = null;
						}

						//设置首图显示
						if(divImage.m_aryECGChannel == null)
							divImage.m_strImageJpg = strPathW.toString();

						//显示首图
						if(divImage.m_bSelected

						) { //选中的显示
							// The selected slot's series goes to the main view at its current
							// index; the frame count is read right after, while dicomFile still
							// holds that file.
							UpdateDIVImage(series);
							nFramesCount = dicomFile.GetFramesCount();
						}

						divImage.postInvalidate();
					}
					else {
						divImage.m_strImageJpg = null;
						divImage.postInvalidate();

						if(divImage.m_bSelected)
							DIVImage.m_strImageJpg = null;

						DIVImage.postInvalidate();
					}
				}
			}
		}

		//接收帧数
		int nZCount = 0;
		// ECG views never show the play button.
		if(DIVImage.m_aryECGChannel == null)
			nZCount = nFramesCount;
		else
			nZCount = 1;
		ImageButton btnPlayImage = (ImageButton)findViewById(R.id.imageButton1);
		final int nPlayFrames = nZCount;
		// A download thread also redraws through here: the button is shown or hidden on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		if(nPlayFrames > 1) {
			btnPlayImage.setVisibility(View.VISIBLE);
		} else {
			btnPlayImage.setVisibility(View.GONE);
		}
			}
		});

		// The scout view, if any, follows the new main image.
		if(DIVSliceImage == null)
			return ;

		if(DIVSliceImage.m_psliceScout != null) {
			DIVSliceImage.m_pMoveScout = new SliceStruct();
			dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
			DIVSliceImage.postInvalidate();
		}
	}

	/**
	 * Renders local_files[m_nImageIndex] with the series' window into test.jpg (grid:
	 * test<m_nSeriesIndex>.jpg) and points DIVImage at it. The view's image info is cleared first,
	 * even when the index is past the local files and nothing is rendered.
	 */
	private void UpdateDIVImage(Series series) {
		if(series == null) {
			return;
		}

		if (DIVImage != null) {
			DIVImage.clearImagePatInfo();
		}

		if(series.m_nImageIndex >= series.local_files.size())
			return;

		String strImageFile = series.local_files.get(series.m_nImageIndex);

		ImagePatInfo pImagePatInfo = new ImagePatInfo();
		// Width -1 with level 0 is the default window ResetImage sets; the offsets are the live
		// drag deltas.
		pImagePatInfo.m_nLevel = series.nLevel;
		pImagePatInfo.m_nWidth = series.nWidth;
		pImagePatInfo.m_nLevelOffset = series.nLevelOffset;
		pImagePatInfo.m_nWidthOffset = series.nWidthOffset;

		final StringBuffer strPathW = new StringBuffer();
		strPathW.append(getFilesDir());
		if(m_bLayout) {
			strPathW.append("/dicomImage/test");
			strPathW.append(String.valueOf(m_nSeriesIndex));
			strPathW.append(".jpg");
		}
		else
			strPathW.append("/dicomImage/test.jpg");

		// Deleted first so the existence check after Open reflects this render.
		File fPathW = new File(strPathW.toString());
		if(fPathW.exists()) {// 判断文件是否存在
			fPathW.delete();
		}

		//打开文件
		String strMsg = dicomFile.Open(strImageFile, strPathW.toString(), pImagePatInfo);
		System.out.println("20190428  strMsg   ------+:" + strMsg);
		// No JPG: ECG channels are tried; with none, the view keeps its old file and series.
		if(!fPathW.exists()) {
			DIVImage.m_strImageJpg = null;
			DIVImage.m_aryECGChannel = dicomFile.GetECGInfo(strImageFile);
			if(DIVImage.m_aryECGChannel == null)
				return;
		}
		else {
			DIVImage.m_aryECGChannel = null;
		}

		//获取图片信息数组
		DIVImage.m_ImagePatInfo = pImagePatInfo;
		DIVImage.m_strImageFile = strImageFile;
		DIVImage.m_strImageJpg = strPathW.toString();
		DIVImage.m_Series = series;

		if(DIVImage.m_aryECGChannel != null)
			DIVImage.m_strImageJpg = null;

		DIVImage.postInvalidate();
	}

	/**
	 * Refreshes all four cells from the base index; cells past the list are cleared. Each renders
	 * its series' current image into test<2*row+col>.jpg.
	 */
	private void UpdateLayoutDrawImageView() {
		//先把所有序列显示在小框体
		final int nSeriesCount = seriesArrayList.size();
		int nIndex = 0;
		for(int nY = 0; nY < 2; nY++) {
			for(int nX = 0; nX < 2; nX++) {
				final DrawImageView divImage = DIVSeriesArrayLayout.get(nIndex);

				if(nIndex + m_nBaseSeriesIndex >= nSeriesCount) {
					divImage.m_strImageFile = null;
					divImage.m_strImageJpg = null;
					divImage.postInvalidate();
					nIndex++;
				}else {
					Series series = seriesArrayList.get(nIndex + m_nBaseSeriesIndex);
					nIndex++;

					if(series == null)
						continue;

					if (divImage != null) {
						divImage.clearImagePatInfo();
					}

					String strImageFile = series.local_files.get(series.m_nImageIndex);

					ImagePatInfo pImagePatInfo = new ImagePatInfo();
					pImagePatInfo.m_nLevel = series.nLevel;
					pImagePatInfo.m_nWidth = series.nWidth;
					pImagePatInfo.m_nLevelOffset = series.nLevelOffset;
					pImagePatInfo.m_nWidthOffset = series.nWidthOffset;

					//序列首图
					final StringBuffer strPathW = new StringBuffer();
					strPathW.append(getFilesDir());
					strPathW.append("/dicomImage/test");
					strPathW.append(String.valueOf(2 * nY + nX));
					strPathW.append(".jpg");

					//删除存在图像
					File fPathW = new File(strPathW.toString());
					if(fPathW.exists()) {// 判断文件是否存在
						fPathW.delete();
					}

					//打开文件
					if(divImage == null)
						return ;
					String strJson = dicomFile.Open(strImageFile, strPathW.toString(), pImagePatInfo);
					System.out.println("strJson 333333 :" + strJson);
					if(!fPathW.exists()) {
						divImage.m_aryECGChannel = dicomFile.GetECGInfo(strImageFile);
						if(divImage.m_aryECGChannel == null) {
							divImage.m_strImageJpg = null;
							divImage.m_strImageJpg = null;
							divImage.postInvalidate();
							continue;
						}
					}
					else {
						divImage.m_aryECGChannel = null;
					}

					//获取图片信息数组
					divImage.m_ImagePatInfo = pImagePatInfo;
					divImage.m_strImageFile = strImageFile;
					divImage.m_strImageJpg = strPathW.toString();
					divImage.m_Series = series;

					if(divImage.m_aryECGChannel != null)
						divImage.m_strImageJpg = null;
					divImage.postInvalidate();
				}
			}
		}
	}

	/**
	 * Resets the contrast view and its series' window; with bResetSeries the contrast strip
	 * returns to its first page and slot 0.
	 */
	private void ResetImage_Contrast(boolean bResetSeries) {
		if(DIVImage_Contrast == null)
			return;

		m_bRotateS = false;

		DIVImage_Contrast.resetImage();

		Series series = DIVImage_Contrast.m_Series;
		if(series == null)
			return;

		series.nWidth = -1;
		series.nLevel = 0;
		series.nWidthOffset = 0;
		series.nLevelOffset = 0;
		m_bWL = false;

		if(bResetSeries) {
			m_nBaseSeriesIndex_Contrast = 0;
			if(DIVSeriesArray_Contrast != null) {
				DIVSeriesArray_Contrast.get(0).m_bSelected = true;
				DIVSeriesArray_Contrast.get(1).m_bSelected = false;
				DIVSeriesArray_Contrast.get(2).m_bSelected = false;
				DIVSeriesArray_Contrast.get(3).m_bSelected = false;
				DIVSeriesArray_Contrast.get(4).m_bSelected = false;
			}
		}
	}

	/**
	 * Clears scouts and resets the main view; with a series, restores the default window, turns
	 * tools off and window dragging on, and with bResetSeries returns the strip to its first page
	 * and slot 0.
	 */
	private void ResetImage(boolean bResetSeries) {
		if(DIVSliceImage != null) {
			DIVSliceImage.m_pMoveScout = null;
			DIVSliceImage.m_psliceScout = null;
		}
		m_bRotateS = false;

		DIVImage.resetImage();

		Series series = DIVImage.m_Series;
		if(series == null)
			return;

		series.nWidth = -1;
		series.nLevel = 0;
		series.nWidthOffset = 0;
		series.nLevelOffset = 0;
		m_typeImagesTools = ImagesToolsType.ToolsNone;
		m_bWL = true;

		if(bResetSeries) {
			m_nBaseSeriesIndex = 0;
			if(DIVSeriesArray != null) {
				if(DIVSeriesArray.size() > 0) {
					DIVSeriesArray.get(0).m_bSelected = true;
					DIVSeriesArray.get(1).m_bSelected = false;
					DIVSeriesArray.get(2).m_bSelected = false;
					DIVSeriesArray.get(3).m_bSelected = false;
					DIVSeriesArray.get(4).m_bSelected = false;
				}
			}
		}
	}

	/**
	 * 递归显示文件夹内容大小
	 *
	 */
	public long getFileSize(File file)throws Exception {
		// Sums file sizes recursively. listFiles gives null for a missing folder, so the loop
		// throws; both callers catch it and keep 0.
		long size = 0;
		File flist[] = file.listFiles();
		for(int i = 0;i < flist.length;i++) {
			if(flist[i].isDirectory())
				size = size + getFileSize(flist[i]);
			else
				size = size + flist[i].length();
		}
		return size;
	}


	/**
	 * Saves groups[1..] 1-based: [first, A, B] give WLCount 2, WLName1 = A, WLName2 = B.
	 * Quick-button labels 1 to 5 take the names of entries that still exist.
	 */
	private void WriteSettingInfo() {
		groupAdapter.notifyDataSetChanged();
		//将获取过来的值放入文件
		SharedPreferences share = getSharedPreferences("SETTING_INFOS", Activity.MODE_PRIVATE); //实例化SharedPreferences对象
		SharedPreferences.Editor editor = share.edit();  //实例化SharedPreferences.Editor对象（第二步）

		int nSize = groups.size();
		editor.putInt("WLCount", nSize - 1);
		for(int nI = 1; nI < nSize; nI++) {
			WLSetting setting = groups.get(nI);
			if(setting == null)
				continue;

			String strName = "WLName" + String.valueOf(nI);
			editor.putString(strName, setting.m_strName);
			Log.i("Coder:",strName + setting.m_strName);

			editor.putInt("Level" + String.valueOf(nI), setting.m_nLevel);
			editor.putInt("Width" + String.valueOf(nI), setting.m_nWidth);

			//控制显示
			TextView txtView = null;
			if(nI == 1) {
				txtView = (TextView) findViewById(R.id.txtfwl);
			}
			else if(nI == 2) {
				txtView  = (TextView) findViewById(R.id.txtzgwl);
			}
			else if(nI == 3) {
				txtView  = (TextView) findViewById(R.id.txtgwl);
			}
			else if(nI == 4) {
				txtView  = (TextView) findViewById(R.id.txtnwl);
			}
			else if(nI == 5) {
				txtView  = (TextView) findViewById(R.id.txtxwl);
			}

			if(txtView != null)
				txtView.setText(setting.m_strName);
		}
		editor.apply();
	}

	/**
	 * On a worker thread: dicomFile writes every frame of the main image's file into tmp, the list
	 * gets tmp/<i>.jpg paths, the index resets, and message 5 with text 1 shows frame 0 in the
	 * dialog.
	 */
	private void DisplayMFramesImage() {
		new Thread() {
			@Override
			public void run() {
				if(DIVImage == null)
					return ;

				Context context = ViewerActivity.this;
				File fPathW = new File(context.getFilesDir() + "/tmp/");
				if(!fPathW.exists()) {
					fPathW.mkdirs();
				}

				//打开文件
				if(dicomFile != null) {
					String strMsg = dicomFile.OpenMFrames(DIVImage.m_strImageFile, fPathW.toString());
					System.out.println("duozhen:-----0:" + strMsg);
				}

				//保存图片到列表
				if(m_MFramesJPGAry != null)
					m_MFramesJPGAry.clear();
				else
					m_MFramesJPGAry = new ArrayList<>();

				String strPathW = fPathW.toString();
				for(int i = 0; i < dicomFile.GetFramesCount(); i++) {
					m_MFramesJPGAry.add(strPathW + "/" + String.valueOf(i) + ".jpg");
				}

				m_nIndexMFrames = 0;
				//显示第一副图形
				mHandler.obtainMessage(5, "1").sendToTarget();
			}
		}.start();
	}
	/**
	 * Synchronized, so calls from several threads merge one at a time.
	 */
	public synchronized void AddFilesToSeries(String strSeriesName, String strFilename, boolean bOne) {
		if(seriesArrayList == null)
			return ;

		for(int nJ = 0; nJ < seriesArrayList.size(); nJ++) {
			Series series = seriesArrayList.get(nJ);
			if(series == null)
				continue;

			// Series are matched by name; each added file goes in at its sorted place, once, and
			// gets its slice tags read into local_imageInfo at the same position. A listed file
			// was fetched again (two downloaders fetch the first image): its tags are read anew
			// and the views redrawn from it.
			if(strSeriesName.compareTo(series.strSeriesName) == 0 && strFilename != null) {
				SliceStruct sp = new SliceStruct();
				dicomFile.SliceTag(strFilename, sp);
				// binarySearch needs local_files sorted, as LoadImage and message 6 keep it: [a,c]
				// and b give -2, so b goes in at 1.
				int nAt = Collections.binarySearch(series.local_files, strFilename);
				if(nAt >= 0) {
					series.local_imageInfo.set(nAt, sp);
					UpdateDrawImageView();
					return;
				}
				series.local_files.add(-nAt - 1, strFilename);
				series.local_imageInfo.add(-nAt - 1, sp);
				// The first file, or a single-image fetch, redraws at once; later bulk files clear
				// m_bOne and only update the strip counters below.
				if(series.local_files.size() == 1 || bOne) {
					series.m_bOne = true;
					UpdateDrawImageView();
					return;
				}
				else
					series.m_bOne = false;
			}
		}

		{
			//显示序列名称
			int nSeriesCount = seriesArrayList.size();
			if(nSeriesCount >= SERIESNUM)
				nSeriesCount = SERIESNUM;
			// Posts message 6 for the series if it sits in a visible slot.
			for(int nI = 0; nI < nSeriesCount; nI++) {
				Series series = seriesArrayList.get(nI + m_nBaseSeriesIndex);
				if(series.strSeriesName.equals(strSeriesName)) {
					//选择序列
					mHandler.obtainMessage(6, series.strSeriesName).sendToTarget();
					break;
				}
			}
		}
	}

	/**
	 * Reloads the current study from its folder.
	 */
	public void LoadImage() {
		if(m_strStudyNO != null)
			LoadImage(m_strStudyNO, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Downs may exit or drive the grid, then reach the down handler of the active mode; ups
		// finish gestures; moves zoom, drag the window, extend a measurement or page images,
		// checked in that order.
		int difX, difY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下屏幕
			m_ptLDown.x = (int) event.getX();
			m_ptLDown.y = (int) event.getY();

			if(m_bLayout){			 		
				// 连续点击两次
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				// Two downs within 500 ms in grid mode leave the grid, as the grid button does.
				if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
					RelativeLayout pFrameLayout = (RelativeLayout)findViewById(R.id.frameLayout);// 顶级界面布局View对象
					m_nBaseSeriesIndex = 0;
					m_bLayout = !m_bLayout;
					if(DIVSeriesArrayLayout != null) {
						for(int i = 0; i < LAYOUTSERIESNUM; i++) {
							pFrameLayout.removeView(DIVSeriesArrayLayout.get(i));
						}	
						pFrameLayout.invalidate();
						DIVSeriesArrayLayout.clear();
					}
					InitUI();
					UpdateDrawImageView();
					LinearLayout btnLayout = (LinearLayout)findViewById(R.id.btnmorelayout);
					btnLayout.bringToFront();
					m_bReSlice = false;
					m_bWL = true;
					ImageButton btnnext = (ImageButton)findViewById(R.id.btnnext);
					btnnext.setBackgroundColor(Color.TRANSPARENT);
					ImageButton btnwl = (ImageButton)findViewById(R.id.btnwl);
					btnwl.setBackgroundColor(Color.GRAY);
					ImageButton btnreslice = (ImageButton)findViewById(R.id.btnreslice);
					btnreslice.setBackgroundColor(Color.BLACK);
					break;
				}

				
				// 选中当前操作的的图像布局
				for(int i = 0; i < LAYOUTSERIESNUM; i++) {
					// The local shadows the field; the field is set to the touched cell below.
					DrawImageView DIVImage = DIVSeriesArrayLayout.get(i);
					// A slot with no series behind it is skipped.
					if ((m_nBaseSeriesIndex + i) >= seriesArrayList.size() && m_bLayout)
						continue;
					// The touched cell becomes DIVImage and the reorder buttons move to its right
					// edge; other cells lose their selection.
					if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight()
							&& m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {
						m_nSeriesIndex = i;	
						System.out.println("ceshi:----- DIVImage.getLeft()="+DIVImage.getLeft()+"     DIVImage.getTop()="+DIVImage.getTop());
						this.DIVImage = null;
						DIVImage.m_bViewSelected = true;
						this.DIVImage = DIVImage;
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)this.DIVImage.getLayoutParams();
						LinearLayout pbtnchange = (LinearLayout)findViewById(R.id.btnchangeserlayout);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2, 4);
						lp.height = 144;
						lp.width = 48;
						
						lp.leftMargin = layout.leftMargin + layout.width - 48;
						lp.topMargin = layout.topMargin + layout.height / 2 - 72;
											
						pbtnchange.setLayoutParams(lp);
						pbtnchange.setVisibility(View.VISIBLE);
						pbtnchange.bringToFront();
						System.out.println("ceshi: 选中 右变局："+lp.rightMargin+" 上边距："+lp.topMargin);

						// 重组
						if(m_bReSlice && DIVImage.m_strImageFile != null){
							// ptLDownTemp is the same Point as m_ptLDown, so the down point itself
							// is shifted into cell coordinates and shared with the view.
							Point ptLDownTemp = m_ptLDown;
							ptLDownTemp.x = ptLDownTemp.x - DIVImage.getLeft();
							ptLDownTemp.y = ptLDownTemp.y - DIVImage.getTop() - STATUS;
							DIVImage.m_ptPoint = ptLDownTemp;
							DIVImage.m_viewer = m_pViewer;
							DIVImage.m_bReverseSlice = true;
							DIVImage.m_psliceScout = new SliceStruct();
							dicomFile.SliceTag(DIVImage.m_strImageFile, DIVImage.m_psliceScout);	
						}
						DIVImage.postInvalidate();
						
					} else {
						if(DIVImage.m_bViewSelected) {
							DIVImage.m_bViewSelected = false;
							DIVImage.postInvalidate();
						}
					}
				}
			}
			
			/**
			 * 注意：编辑此处 请核对 双点换布局操作，避免串操作
			 * */
			if (!m_bReSlice){
				// Outside reslice, the down goes to the single or contrast handler, which runs in
				// grid mode too.
				if(!m_bContrast){
					MotionEventActionDown();
				}else{
					MotionEventActionDown_Contrast();
				}
				m_nStartTime = System.currentTimeMillis();// 调整速度时需要
			}

			break;
		case MotionEvent.ACTION_UP:// 手指抬起屏幕
			// Reslice ignores up and move events.
			if (m_bReSlice){
				break;
			}
			// The drag vector from down to up decides paging direction in the up handlers.
			difX = (int) event.getX() - m_ptLDown.x;
			difY = (int) event.getY() - m_ptLDown.y;
			m_ptLUp.x = (int) event.getX();
			m_ptLUp.y = (int) event.getY();
			if(!m_bContrast){
				MotionEventActionUp(difX, difY);
			}else{
				MotionEventActionUp_Contrast(difX, difY);
			}
			m_ptLDown.x = 0;
			m_ptLDown.y = 0;
			break;
		case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动
			if (m_bReSlice){
				break;
			}
			// 双指触发显示图像放大、缩小功能
			if (event.getPointerCount() == 2) {
				m_ptLDown.x = (int) event.getX();
				m_ptLDown.y = (int) event.getY();
				// 当手指点下，获得手指之间原始长度
				if (mIsFirst) {
					// The first two-finger move only records the finger distance; later moves
					// scale by the change since the previous move.
					mOriginalLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
					mIsFirst = false;
					m_ptLMove.x = (int) event.getX();
					m_ptLMove.y = (int) event.getY();
				} else {
					DrawImageView DIVImageBase = DIVImage;
					// Ratio of this move: fingers 200 px apart, then 220 px, give 1.1, capped at 3
					// below.
					DIVImageBase.m_bZoom = true;
					// 当手指移动，获得当前手指之间的长度
					mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
					// 根据手指之间的长度比例=图像放大缩小比例
					DIVImageBase.m_fScale = mCurrentLength / mOriginalLength;
					// A change of 5 px or less is a two-finger pan at scale 1, offset by the move
					// since the last event, when the finger is over either image.
					if(Math.abs(mCurrentLength - mOriginalLength) <= 5) {
						int Xpoint = (int) event.getX();
						int Ypoint = (int) event.getY();
						if (Xpoint >= DIVImageBase.getLeft() && Xpoint < DIVImageBase.getRight() && Ypoint >= DIVImageBase.getTop() && Ypoint < DIVImageBase.getBottom()
								|| DIVImage_Contrast != null && Xpoint >= DIVImage_Contrast.getLeft() && Xpoint < DIVImage_Contrast.getRight() && Ypoint >= DIVImage_Contrast.getTop()
								&& Ypoint < DIVImage_Contrast.getBottom()) {
							//缩放比例固定在1:1 
							DIVImageBase.m_fScale = 1.0f;
							DIVImageBase.m_nOffMoveX = Xpoint - m_ptLMove.x;
							DIVImageBase.m_nOffMoveY = Ypoint - m_ptLMove.y;
							m_ptLMove.x = Xpoint;
							m_ptLMove.y = Ypoint;
							DIVImageBase.postInvalidate();
							if(DIVImage_Contrast != null) {
								DIVImage_Contrast.m_fScale = 1.0f;
								DIVImage_Contrast.m_nOffMoveX = DIVImageBase.m_nOffMoveX;
								DIVImage_Contrast.m_nOffMoveY = DIVImageBase.m_nOffMoveY;
								DIVImage_Contrast.postInvalidate();
							}
						}
						return true;
					}
					if(DIVImageBase.m_fScale > 3)
						DIVImageBase.m_fScale = 3;
					DIVImageBase.postInvalidate();
					if(DIVImage_Contrast != null) {
						DIVImage_Contrast.m_bZoom = true;
						DIVImage_Contrast.m_fScale = DIVImageBase.m_fScale;
						DIVImage_Contrast.postInvalidate();
					}
					// Each step's ratio is taken relative to the previous move.
					mOriginalLength = mCurrentLength;
					m_ptLMove.x = (int) event.getX();
					m_ptLMove.y = (int) event.getY();
				}
			} else if (event.getPointerCount() == 1 && DIVImage != null && m_bWL) {
				Series series = DIVImage.m_Series;
				if(series == null)
					return true;
				// Offsets are the distance from the down point: 30 px right and 20 px up give
				// width offset 30 and level offset -20; the contrast series gets the same.
				difX = (int) event.getX() - m_ptLDown.x;
				difY = (int) event.getY() - m_ptLDown.y;
				series.nWidthOffset = difX;
				series.nLevelOffset = difY;
				UpdateDIVImage(series);
				if(m_bContrast && DIVImage_Contrast != null && DIVImage_Contrast.m_Series != null) {
					series = DIVImage_Contrast.m_Series;
					if(series == null)
						return true;
					series.nWidthOffset = (int) event.getX() - m_ptLDown.x;
					series.nLevelOffset = (int) event.getY() - m_ptLDown.y;
					UpdateDIVImage_Contrast(series);
				}

			} else if (event.getPointerCount() == 1 && DIVImage != null && m_typeImagesTools != ImagesToolsType.ToolsNone) {
				// Tool drag: the down point is overwritten with the current point, so the measure
				// functions, which read m_ptLDown, move the shape's last point.
				m_ptLMove.x = (int) event.getX();
				m_ptLMove.y = (int) event.getY();
				if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {
					m_ptLDown.x = (int) event.getX();
					m_ptLDown.y = (int) event.getY();
					if (m_typeImagesTools == ImagesToolsType.ToolsLine) {
						LineMeasure(true);
					} else if (m_typeImagesTools == ImagesToolsType.ToolsAngle) {
						AngleMeasure(true);
					} else if (m_typeImagesTools == ImagesToolsType.ToolsRectangle) {
						System.out.println("Line:-----");
						RectangleMeasure(true);
					} else if (m_typeImagesTools == ImagesToolsType.ToolsWLRect) {
						RectanglePix(true);
					}
					DIVImage.m_dicomfile = dicomFile;
					UpdateDIVImage(DIVImage.m_Series);
				}
			} else if (event.getPointerCount() == 1 && DIVImage != null && !m_bWL && m_typeImagesTools == ImagesToolsType.ToolsNone) {
				// The delay shrinks toward the screen sides: with width 1080, a down at x 540
				// waits (10-0)*50 = 500 ms between turns, one at x 0 waits 0 ms.
				long currentTime = System.currentTimeMillis();
				// 翻页间隔：按下点离屏幕中心越远，间隔越短，翻页越快
				int delay = (10 - Math.abs(m_ptLDown.x - mScreenWidth / 2) * 20 / mScreenWidth) * 50;
				if ((currentTime - m_nStartTime) < delay) {
					return true;
				}
				m_nStartTime = currentTime;

				if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom() || (m_bContrast && DIVImage_Contrast.m_Series != null)
						&& m_ptLDown.x >= DIVImage_Contrast.getLeft() && m_ptLDown.x < DIVImage_Contrast.getRight()
						&& m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom()) {
					Series series = DIVImage.m_Series;
					if (series == null)
						break;
					// 序列系中的影像个数
					// 注意：此处使用的本地文件路径
					int nSize = series.local_files.size();
					int difx = (int) event.getX() - m_ptLDown.x;
					int dify = (int) event.getY() - m_ptLDown.y;
					// Left or up steps back and right or down forward, by the larger axis; both
					// wrap around the local files.
					if ((difx < 0 && Math.abs(difx) > Math.abs(dify)) || (dify < 0 && Math.abs(dify) > Math.abs(difx))) {
						if (series.m_nImageIndex > 0)
							series.m_nImageIndex--;
						else if (nSize > 0)
							series.m_nImageIndex = nSize - 1;
					} else {
						if (series.m_nImageIndex < nSize - 1)
							series.m_nImageIndex++;
						else
							series.m_nImageIndex = 0;
					}

					// 设置进度条显示
					imgseekbar.setProgress(series.m_nImageIndex + 1);
					System.out.println("ceshi : 滑动在哪里1："+(series.m_nImageIndex + 1));
					UpdateDIVImage(series);
					if (m_bContrast) {
						series = DIVImage_Contrast.m_Series;
						if (series == null)
							break;
						nSize = series.local_files.size();
						if ((difx < 0 && Math.abs(difx) > Math.abs(dify)) || (dify < 0 && Math.abs(dify) > Math.abs(difx))) {
							if (series.m_nImageIndex > 0)
								series.m_nImageIndex--;
							else if (nSize > 0)
								series.m_nImageIndex = nSize - 1;
						} else {
							if (series.m_nImageIndex < nSize - 1)
								series.m_nImageIndex++;
							else
								series.m_nImageIndex = 0;
						}
						UpdateDIVImage_Contrast(series);
					}
					// Each turn restarts the vector at the current point, so a long drag keeps
					// turning pages.
					m_ptLDown.x = (int) event.getX();// 重新计算快速滑动的开始坐标
					m_ptLDown.y = (int) event.getY();
				}
			} else if (event.getPointerCount() > 2) {// 数量太多的处理，需要重置
				// Three or more fingers reset both panes.
				ResetImage(false);// 重置
				UpdateDIVImage(DIVImage.m_Series);
				if (DIVImage_Contrast != null) {
					ResetImage_Contrast(false);// 重置
					UpdateDIVImage_Contrast(DIVImage_Contrast.m_Series);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * MotionEvent.ACTION_DOWN 处理
	 * 注意：此函数中带有判断，判断双击还是WL调整 编辑此处 请核对 双点换布局操作，避免串操作
	 */
	private void MotionEventActionDown() {
		// On the main image with window dragging, this only hands dicomFile to the view. With a
		// tool, the view is selected, Line, Angle and Rectangle start their shape and re-render,
		// and WLRect starts its rectangle. Elsewhere the strip is hit-tested.
		try {
			if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {
				// 点中了大图
				if (m_typeImagesTools == ImagesToolsType.ToolsNone && m_bWL) {
					DIVImage.m_dicomfile = dicomFile;
					return;
				}
				DIVImage.m_bViewSelected = true;
				if (DIVImage_Contrast != null) {
					DIVImage_Contrast.m_bViewSelected = false;
				}
				DIVImage.postInvalidate();
				if (DIVImage_Contrast != null) {
					DIVImage_Contrast.postInvalidate();
				}

				if (m_typeImagesTools == ImagesToolsType.ToolsLine) {
					LineMeasure(true);
					DIVImage.m_dicomfile = dicomFile;
					UpdateDIVImage(DIVImage.m_Series);
				} else if (m_typeImagesTools == ImagesToolsType.ToolsAngle) {
					AngleMeasure(true);
					DIVImage.m_dicomfile = dicomFile;
					UpdateDIVImage(DIVImage.m_Series);
				} else if (m_typeImagesTools == ImagesToolsType.ToolsRectangle) {
					System.out.println("Line:-----");
					RectangleMeasure(true);
					DIVImage.m_dicomfile = dicomFile;
					UpdateDIVImage(DIVImage.m_Series);
				} else if (m_typeImagesTools == ImagesToolsType.ToolsWLRect) {
					DIVImage.m_dicomfile = dicomFile;
					RectanglePix(true);
					return;
				}
			} else {
				// 取系统开机后的时间戳
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				// Every strip down shifts the tap history, so two downs on a thumbnail within 600
				// ms count as a double tap.
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				for (int i = 0; i < SERIESNUM; i++) {
					DrawImageView DIVView = DIVSeriesArray.get(i);
					if (DIVView == null) {
						continue;
					}
					if (m_ptLDown.x >= DIVView.getLeft() && m_ptLDown.x < DIVView.getRight() && m_ptLDown.y >= DIVView.getTop() && m_ptLDown.y < DIVView.getBottom()) {
						// A double tap on a series with fewer local than server files starts three
						// downloaders, downSum(0,3) to (2,3), and shows its spinner.
						if (mHits[0] >= (SystemClock.uptimeMillis() - 600) && (DIVView.m_Series != null) && DIVView.m_Series.url_files != null && (DIVView.m_Series.url_files.size() > DIVView.m_Series.local_files.size())) {
							// ---------------------鼠标双击操作，分三个任务提前下载图像
							m_aryProgress.get(i).setVisibility(View.VISIBLE);
							System.out.println("ceshi 3:------双击--------");
							DownLoadImage dlimage = new DownLoadImage(this, DIVView.m_Series, m_strPatientsID, m_strStudyNO, false, -1);
							dlimage.downSum(0, 3);
							dlimage.m_viewer = m_pViewer;
							dlimage.DownLoadStart();
							DownLoadImage dlImage = new DownLoadImage(this, DIVView.m_Series, m_strPatientsID, m_strStudyNO, false, -1);
							dlImage.downSum(1, 3);
							dlImage.m_viewer = m_pViewer;
							dlImage.DownLoadStart();
							DownLoadImage dlImage1 = new DownLoadImage(this, DIVView.m_Series, m_strPatientsID, m_strStudyNO, false, -1);
							dlImage1.downSum(2, 3);
							dlImage1.m_viewer = m_pViewer;
							dlImage1.DownLoadStart();
						}
						// Tapping the already selected thumbnail changes nothing more.
						if (DIVView.m_bSelected){
							return;
						}

						DIVView.m_bSelected = true;
						DIVView.postInvalidate();
						// The tapped series is shown at its current index; setProgress(1) then
						// fires the slider listener when the value changes, which moves the series
						// to its first image.
						UpdateDIVImage(DIVView.m_Series);
						if (null != DIVView.m_Series && DIVView.m_Series.url_files != null && DIVView.m_Series.url_files.size() > 0) {
							imgseekbar.setMax(DIVView.m_Series.url_files.size());
							imgseekbar.setProgress(1); // 默认设置为第一张
						}
					} else {
						if (DIVView.m_bSelected) {
							DIVView.m_bSelected = false;
							DIVView.postInvalidate();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A down on either image selects that pane, which then receives the next LoadImage. A down on
	 * a main thumbnail selects it, rewinds its series to image 0 and redraws; otherwise the
	 * contrast strip is tested the same way.
	 */
	private void MotionEventActionDown_Contrast(){
		if(DIVImage == null&&DIVImage_Contrast == null)
			return;

		if(DIVImage_Contrast!= null&&m_ptLDown.x >= DIVImage_Contrast.getLeft()&& m_ptLDown.x < DIVImage_Contrast.getRight()
				&& m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom())
		{
			DIVImage.m_bViewSelected = false;
			DIVImage_Contrast.m_bViewSelected = true;

			DIVImage.postInvalidate();
			DIVImage_Contrast.postInvalidate();
		}
		else if(DIVImage!= null&&m_ptLDown.x >= DIVImage.getLeft()&& m_ptLDown.x < DIVImage.getRight()
				&& m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom())
		{
			DIVImage.m_bViewSelected = true;
			DIVImage_Contrast.m_bViewSelected = false;

			DIVImage.postInvalidate();
			DIVImage_Contrast.postInvalidate();
		}
		else
		{
			{//主缩略图
				int nSelected = -1;
				for(int i=0; i<SERIESNUM; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
						nSelected = i;
					}
				}

				if(nSelected >= 0)
				{
					for(int i=0; i<SERIESNUM; i++)
					{
						DrawImageView DIVSeries = DIVSeriesArray.get(i);
						if(DIVSeries == null)
							continue;

						if(nSelected == i)
						{
							DIVSeries.m_bSelected = true;
							if(DIVSeries.m_Series != null)
								DIVSeries.m_Series.m_nImageIndex = 0;
						}else
							DIVSeries.m_bSelected = false;
					}
					UpdateDrawImageView();
					return;
				}
			}

			{//对比图
				for(int i=0; i<SERIESNUM; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray_Contrast.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
						// The other slots are cleared before the refresh, which shows every selected slot.
						for(DrawImageView other : DIVSeriesArray_Contrast)
							if(other != null)
								other.m_bSelected = false;
						DIVSeries.m_bSelected = true;
						if(DIVSeries.m_Series != null)
							DIVSeries.m_Series.m_nImageIndex = 0;
						UpdateDrawImageView_Contrast();
					}
					else
						DIVSeries.m_bSelected = false;
				}
			}

		}

		return;
	}

	/**
	 * Finishes the active tool on the main image, pages images after a drag on it, or pages the
	 * strip after a swipe elsewhere.
	 */
	private void MotionEventActionUp(final int nX,final int nY){
		System.out.println("20190428MotionEventActionUp");
		if(m_typeImagesTools != ImagesToolsType.ToolsNone)
		{
			if(m_ptLDown.x >= DIVImage.getLeft()
					&& m_ptLDown.x < DIVImage.getRight()
					&& m_ptLDown.y >= DIVImage.getTop()
					&& m_ptLDown.y < DIVImage.getBottom())
			{
				if(m_typeImagesTools == ImagesToolsType.ToolsProbe)
				{
					// The probe point in view coordinates, lowered by STATUS like the other tools.
					DIVImage.m_ptProbe = new Point();
					DIVImage.m_ptProbe.x = m_ptLDown.x - DIVImage.getLeft();
					DIVImage.m_ptProbe.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
				}	
				else if(m_typeImagesTools == ImagesToolsType.ToolsLine)
					LineMeasure(false);
				else if(m_typeImagesTools == ImagesToolsType.ToolsAngle)
					AngleMeasure(false);
				else if(m_typeImagesTools == ImagesToolsType.ToolsRectangle)
					RectangleMeasure(false);
				else if(m_typeImagesTools == ImagesToolsType.ToolsWLRect)
				{
					DIVImage.m_dicomfile = dicomFile;
					RectanglePix(false);
					return;
				}
				DIVImage.m_dicomfile = dicomFile;
				UpdateDIVImage(DIVImage.m_Series);
			}
			return;
		}
		//按下的位置在视图里才处理
		if(m_ptLDown.x >= DIVImage.getLeft()
				&& m_ptLDown.x < DIVImage.getRight()
				&& m_ptLDown.y >= DIVImage.getTop()
				&& m_ptLDown.y < DIVImage.getBottom())
		{
			// Window dragging was already applied during the moves.
			if(m_bWL) {
				DIVImage.m_dicomfile = dicomFile;
				return;
			}
			//缩放时，翻页图像位置
			if(DIVImage.m_bZoom)
			{
				// The up ending a pinch resets the scale and only resets mIsFirst, so it does not
				// page.
				DIVImage.m_fScale = 1.0f;
				if(!mIsFirst){
					mIsFirst=true;
					return;
				}

			}
			//重置图像位置
			DIVImage.m_nOffMoveX = 0;
			DIVImage.m_nOffMoveY = 0;
			Series nSeries = DIVImage.m_Series;
			if(nSeries == null)
				return;
			//序列文件列表
			List<String> aryFiles;
			if(nSeries.url_files != null)
				aryFiles = nSeries.url_files;
			else
				aryFiles = nSeries.local_files;

			int nCount = aryFiles.size();
			// A drag over 15 px along its larger axis pages; left or up goes back.
			if((nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
					|| (nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15)) {
				//到第一幅时跳到最后一幅已下载的图
				if (nSeries.m_nImageIndex > 0) {
					nSeries.m_nImageIndex--;
				}else{
					// Going back from image 0 wraps to the last downloaded image, not the last
					// listed.
					if(nCount> nSeries.local_files.size())
						nCount = nSeries.local_files.size();
					nSeries.m_nImageIndex = nCount-1;
				}
			}else if((nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
							|| (nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15))
			{
				if(nSeries.m_nImageIndex < nCount-1) {
					nSeries.m_nImageIndex++;
					// Stepping onto an image not downloaded yet fetches only that index and shows
					// the spinner; nothing is redrawn here.
					if(nSeries.url_files != null && nSeries.m_nImageIndex >= nSeries.local_files.size())
					{
						nSeries.m_bOne = true;
						DownLoadImage pDown = new DownLoadImage(this, nSeries, m_strPatientsID, m_strStudyNO, true, nSeries.m_nImageIndex);
						pDown.m_viewer = m_pViewer;
						pDown.DownLoadStart();
						DIVProg.setVisibility(View.VISIBLE);
						return;
					}
				}else{
					// Past the last listed image wraps to 0.
					nSeries.m_nImageIndex=0;
				}
			}
			//序列进度跳转
			System.out.println("ceshi fanye:----------0");
			imgseekbar.setProgress(nSeries.m_nImageIndex+1);
			System.out.println("ceshi : 滑动在哪里2："+(nSeries.m_nImageIndex+1));
			//序列定位
			if(DIVSliceImage!= null && DIVSliceImage.m_psliceScout != null)
			{
				DIVSliceImage.m_pMoveScout = new SliceStruct();
				dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
				DIVSliceImage.postInvalidate();
			}
		}else {
			// Outside the image, a swipe of 25 px along the strip (X in portrait, Y in landscape)
			// pages it by one when there are over five series. With 8 series a left swipe moves
			// base 2 to 3; base 3 stays since 3+5 is not below 8.
			int nPages = 1;
			if (mScreenHeight < mScreenWidth) {
				if (Math.abs(nY) < 25)
					return;
			} else {
				if (Math.abs(nX) < 25)
					return;
			}
			if (seriesArrayList == null)
				return;

			//序列>5
			int nCount = seriesArrayList.size();
			if (nCount <= SERIESNUM)
				return;
			int nOff;
			if (mScreenHeight < mScreenWidth)
				nOff = nY;
			else
				nOff = nX;
			if (nOff > 0) {
				if (m_nBaseSeriesIndex > 0)
					m_nBaseSeriesIndex -= nPages;
			} else {
				if (m_nBaseSeriesIndex + SERIESNUM < nCount)
					m_nBaseSeriesIndex += nPages;
			}
			UpdateDrawImageView();
			System.out.println("aaa\u6ed1\u52a81-\uff0d\uff0d\uff0d4\uff0dUP---nX=" + String.valueOf(nOff) + "----nY="
					+ String.valueOf(nY));
		}
		System.out.println("20190428MotionEventActionUp----DONE");
	}

	//双屏手势
	private void MotionEventActionUp_Contrast(final int nX,final int nY){

		// A drag starting on either image pages both panes by one image, with no wrap; a pinch end
		// resets both scales. Otherwise a vertical swipe of 25 px on a strip pages that strip by
		// one.
		if((DIVImage.m_Series != null && m_ptLDown.x >= DIVImage.getLeft()
				&& m_ptLDown.x < DIVImage.getRight()
				&& m_ptLDown.y >= DIVImage.getTop()
				&& m_ptLDown.y < DIVImage.getBottom())
				|| (DIVImage_Contrast.m_Series !=null?(m_ptLDown.x >= DIVImage_Contrast.getLeft()
				&& m_ptLDown.x < DIVImage_Contrast.getRight()
				&& m_ptLDown.y >= DIVImage_Contrast.getTop()
				&& m_ptLDown.y < DIVImage_Contrast.getBottom()):false))
		{
			if(m_bWL) {
				return;
			}

			//缩放时，图像位置
			if(DIVImage.m_bZoom || DIVImage_Contrast.m_bZoom) {
				DIVImage.m_fScale = 1.0f;
				DIVImage_Contrast.m_fScale = 1.0f;
				mIsFirst=true;
				return;
			}

			Series pstyMain = DIVImage.m_Series;
			Series pstyContrast = DIVImage_Contrast.m_Series;
			if(pstyMain== null && pstyContrast == null)
				return;

			int nCountMain = 0;
			int nCountContrast = 0;

			if(pstyMain != null) {
				List<String> aryFiles = pstyMain.local_files;
				nCountMain = aryFiles.size();
			}

			if(pstyContrast != null) {
				List<String> aryFiles = pstyContrast.local_files;
				nCountContrast = aryFiles.size();
			}

			if((nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
					|| (nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15)) {

				if (pstyMain != null){
					if (pstyMain.m_nImageIndex > 0)
						pstyMain.m_nImageIndex--;

					UpdateDIVImage(pstyMain);
				}

				if (pstyContrast != null) {
					if (pstyContrast.m_nImageIndex > 0)
						pstyContrast.m_nImageIndex--;
					UpdateDIVImage_Contrast(pstyContrast);
				}
			}
			else if((nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
					|| (nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15))
			{
				if(pstyMain != null) {
					if (pstyMain.m_nImageIndex < nCountMain - 1)
						pstyMain.m_nImageIndex++;
					UpdateDIVImage(pstyMain);
				}

				if(pstyContrast != null) {
					if (pstyContrast.m_nImageIndex < nCountContrast - 1)
						pstyContrast.m_nImageIndex++;
					UpdateDIVImage_Contrast(pstyContrast);
				}
			}
		}
		else
		{
			// Both strips are vertical here, so only Y counts.
			if(Math.abs(nY) < 25)
				return;

			int nPages = 1;
			{//主序列列表
				for(int i=0; i<SERIESNUM; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
						if(seriesArrayList == null)
							continue;

						int nCount = seriesArrayList.size();
						if(nCount <= SERIESNUM)
							return;

						if(nY > 0) {
							if (m_nBaseSeriesIndex > 0)
								m_nBaseSeriesIndex -= nPages;
						}
						else {
							if(m_nBaseSeriesIndex + SERIESNUM < nCount)
								m_nBaseSeriesIndex += nPages;
						}
						UpdateDrawImageView();
						return;
					}
				}
			}

			{//对比序列列表
				for(int i=0; i<SERIESNUM; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray_Contrast.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
						if(seriesArrayList_Contrast == null)
							return;

						int nCount = seriesArrayList_Contrast.size();
						if(nCount <= SERIESNUM)
							return;

						if(nY > 0) {
							if (m_nBaseSeriesIndex_Contrast > 0)
								m_nBaseSeriesIndex_Contrast -= nPages;
						}
						else {
							if(m_nBaseSeriesIndex_Contrast + SERIESNUM < nCount)
								m_nBaseSeriesIndex_Contrast += nPages;
						}
						UpdateDrawImageView_Contrast();
						return;
					}
				}
			}
		}
	}

	//对比初始化
	private void UpdateDrawImageView_Contrast()
	{
		// Fills the contrast strip from its base index, each first image rendered to
		// tes_contrast<slot>.jpg, and sends the selected slot's series to the contrast view.
		if(seriesArrayList_Contrast == null)
			return;
		//序列列表个数
		int nCount = seriesArrayList_Contrast.size();
		//DrawImageView
		for(int i=0; i<SERIESNUM; i++)
		{
			//获取对比DrawImageView
			DrawImageView DIVSeries = DIVSeriesArray_Contrast.get(i);
			if(DIVSeries == null)
				continue;

			if(nCount <= i)
			{//没有对应的序列
				DIVSeries.m_strImageFile = null;
				DIVSeries.m_strImageJpg = null;
				DIVSeries.postInvalidate();
				continue;
			}

			//缩略图文件路径
			StringBuffer sFileName = new StringBuffer();
			sFileName.append(getFilesDir());
			sFileName.append("/dicomImage/tes_contrast");
			sFileName.append(String.valueOf(i));
			sFileName.append(".jpg");

			//删除该存储目录下对比图
			File f  = new File(sFileName.toString());
			if(f.exists())
			{
				f.delete();
			}

			Series pSeries = seriesArrayList_Contrast.get(m_nBaseSeriesIndex_Contrast+i);
			//序列对象
			DIVSeries.m_Series = pSeries;
			//序列不为空，序列下图片>0
			if(pSeries == null || pSeries.local_files == null)
				continue;
			//序列下本地文件为空
			if(pSeries.local_files.size() <= 0)
			{
				DIVSeries.m_strImageJpg = null;
				DIVSeries.postInvalidate();

				if(DIVSeries.m_bSelected)
				{
					DIVImage_Contrast.m_strImageJpg = null;
				}
				continue;
			}
			//序列下本地文件夹第一个文件
			DIVSeries.m_strImageFile = pSeries.local_files.get(0);
			String sRet = dicomFile.Open(DIVSeries.m_strImageFile, sFileName.toString(), null);//第一幅图
			System.out.println("44444444444jsonStr"+sRet);
			f  = new File(sFileName.toString());
			if(!f.exists())
			{
				DIVSeries.m_strImageJpg = null;
				DIVSeries.postInvalidate();

				if(DIVSeries.m_bSelected)
				{
					DIVImage_Contrast.m_strImageJpg = null;
				}
				continue;
			}

			DIVSeries.m_strImageJpg = sFileName.toString();//动态获取的序列缩略图
			//主DrawImageView
			if(DIVSeries.m_bSelected)
				UpdateDIVImage_Contrast(DIVSeries.m_Series);
			DIVSeries.postInvalidate();//重绘
		}
	}
	//对比DrawImageView初始化，缩放、翻页后也会调用
	private void UpdateDIVImage_Contrast(Series pSeries)
	{
		if(DIVImage_Contrast != null)
			DIVImage_Contrast.clearImagePatInfo();
		// Renders the contrast series' current image with its window into test_contrast.jpg.
		String strFile = pSeries.local_files.get(pSeries.m_nImageIndex);
		ImagePatInfo pinfo = new ImagePatInfo();
		//传值到底层
		pinfo.m_nLevel = pSeries.nLevel;
		pinfo.m_nWidth = pSeries.nWidth;
		pinfo.m_nLevelOffset = pSeries.nLevelOffset;
		pinfo.m_nWidthOffset = pSeries.nWidthOffset;
		//图像文件路径
		StringBuffer sFileName = new StringBuffer();
		sFileName.append(getFilesDir());
		sFileName.append("/dicomImage/test_contrast.jpg");
		//删除该存储目录下图
		File f  = new File(sFileName.toString());
		if(f.exists())
		{
			f.delete();
		}
		// Open runs inside the log line and again below; the second writes the same JPG over the
		// first.
		System.out.println("tuxiang 5555555555555555:"+strFile+dicomFile.Open(strFile, sFileName.toString(), pinfo));
		dicomFile.Open(strFile, sFileName.toString(), pinfo);
		f  = new File(sFileName.toString());
		// Without a JPG the view loses its picture but keeps its old file and series.
		if(!f.exists())
		{
			DIVImage_Contrast.m_strImageJpg = null;
			return;
		}
		DIVImage_Contrast.m_ImagePatInfo = pinfo;
		DIVImage_Contrast.m_strImageFile = strFile;
		DIVImage_Contrast.m_strImageJpg = sFileName.toString();
		DIVImage_Contrast.m_Series = pSeries;
		//强制view组件重新绘制
		DIVImage_Contrast.postInvalidate();
	}
	/**
	 * Deletes a file or a folder tree depth-first, children before their folder; a missing path
	 * does nothing.
	 */
	public void DeleteFile(File file)
	{
		if(!file.exists()) return;
		if(file.isFile())
		{
			file.delete();
		}
		else if(file.isDirectory())
		{
			File[] files = file.listFiles();
			if(files == null || files.length == 0)
			{
				file.delete();
				return;
			}
			for(File f : files)
				DeleteFile(f);
			file.delete();
		}
	}

	private void LineMeasure(boolean IsMouseMove)//直线
	{
		// First touch adds a line with both ends at the point; later calls move end B, and the up
		// finishes it. Points are view coordinates minus STATUS.
		if(ImagesTouchCount == 0)
		{
			if(DIVImage.m_aryLines == null)
				DIVImage.m_aryLines = new ArrayList<Line>();
			Line pTou = new Line();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			pTou.ptPointA = pt;
			pTou.ptPointB = pt;
			DIVImage.m_aryLines.add(pTou);
			ImagesTouchCount = 1;
		}
		else if(ImagesTouchCount == 1)
		{
			if(DIVImage.m_aryLines == null)
				return;
			int nCount = DIVImage.m_aryLines.size();
			if(nCount <= 0)
				return;
			Line pTou = DIVImage.m_aryLines.get(nCount-1); //最后一个
			if(pTou == null)
				return;
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			pTou.ptPointB = pt;
			if(IsMouseMove == false)
				ImagesTouchCount = 0;
		}
	}

	private void AngleMeasure(boolean IsMouseMove)//角度
	{
		// Three phases: the first down creates A = B = C; moves and the first up set B; the next
		// down, moves and up set C and finish.
		if(ImagesTouchCount == 0)//第一次触摸
		{
			if(DIVImage.m_aryAngles == null)
				DIVImage.m_aryAngles = new ArrayList<Angles>();
			Angles pAngle = new Angles();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
			pAngle.ptPointA = pt;
			pAngle.ptPointB = pt;
			pAngle.ptPointC = pt;
			DIVImage.m_aryAngles.add(pAngle);
			ImagesTouchCount = 1;//设置点击次数 =1
		}
		else if(ImagesTouchCount == 1)//第二次触摸
		{
			if(DIVImage.m_aryAngles == null)
				return;
			int nCount = DIVImage.m_aryAngles.size();
			if(nCount <= 0)
				return;
			Angles pAngle = DIVImage.m_aryAngles.get(nCount-1);
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			if(pAngle == null)
				return;
			//第二次赋的是B
			pAngle.ptPointB = pt;
			if(IsMouseMove == false)
				ImagesTouchCount = 2;
		}
		else if(ImagesTouchCount == 2)//第三次触摸
		{
			if(DIVImage.m_aryAngles == null)
				return;
			int nCount = DIVImage.m_aryAngles.size();
			if(nCount <= 0)
				return;
			Angles pAngle = DIVImage.m_aryAngles.get(nCount-1);
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			if(pAngle == null)
				return;
			//赋值为C
			pAngle.ptPointC = pt;
			if(IsMouseMove == false)
				ImagesTouchCount = 0;
		}
	}

	private void RectangleMeasure(boolean pbMove) {
		// The down places both corners; moves and the up set the second.
		if (ImagesTouchCount == 0) {
			if (DIVImage.m_aryRectangles == null) {
				DIVImage.m_aryRectangles = new ArrayList<Rectangles>();
			}
			Rectangles pRect = new Rectangles();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

			pRect.ptPointA = pt;
			pRect.ptPointB = pt;
			DIVImage.m_aryRectangles.add(pRect);
			
			ImagesTouchCount = 1;
		} else if (ImagesTouchCount == 1) {
			if (DIVImage.m_aryRectangles == null) {
				return;
			}
			int index = DIVImage.m_aryRectangles.size();
			if (index <= 0) {
				return;
			}
			Rectangles pRect = DIVImage.m_aryRectangles.get(index - 1);
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

			if (pRect == null)
				return;
			pRect.ptPointB = pt;

			if (pbMove == false) {
				ImagesTouchCount = 0;

			}
		}

	}

	private void RectanglePix(boolean pbMove) {
		// One pixel rectangle per view: each start replaces m_pRectPix. Moves take the corner from
		// m_ptLMove, the up from m_ptLUp and marks it finished.
		if (ImagesTouchCount == 0) {
			RectanglesPix pRect = new RectanglesPix();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

			pRect.ptPointA = pt;
			pRect.ptPointB = pt;
			DIVImage.m_pRectPix = pRect;
			ImagesTouchCount = 1;
		} else if (ImagesTouchCount == 1) {
			if (DIVImage.m_pRectPix == null) {
				return;
			}

			Point pt = new Point();
			if (pbMove == true) {
				pt.x = m_ptLMove.x - DIVImage.getLeft();
				pt.y = m_ptLMove.y - DIVImage.getTop() - STATUS;
			} else {
				pt.x = m_ptLUp.x - DIVImage.getLeft();
				pt.y = m_ptLUp.y - DIVImage.getTop() - STATUS;
				ImagesTouchCount = 0;
				DIVImage.m_pRectPix.m_bOver = true;

				System.out.println("---Up x=" + String.valueOf(pt.x) + "---y="
						+ String.valueOf(pt.y) + "\n");

			}

			DIVImage.m_pRectPix.ptPointB = pt;
		}
		if (DIVImage != null) {
			DIVImage.postInvalidate();
		}

	}

	/**
	 * For each unselected grid cell with a series, LoadReverseMove gives the file index at this
	 * position, and that file renders into test<cell>.jpg with the series window.
	 */
	public void CalMoveDistance(float posx, float posy, float posz) {
		m_scoutPosx = posx;
		m_scoutPosy = posy;
		m_scoutPosz = posz;

		int i;
		// Capped by the list size, so fewer than four cells also work.
		int nCount = Math.min(LAYOUTSERIESNUM, DIVSeriesArrayLayout.size());
		for (i = 0; i < nCount; i++) {
			DrawImageView drawView = DIVSeriesArrayLayout.get(i);
			if (drawView.m_bViewSelected == false) {

				if (i < DIVSeriesArrayLayout.size()
						&& m_nBaseSeriesIndex + i < seriesArrayList.size()) {

					Series pSeries = seriesArrayList.get(m_nBaseSeriesIndex + i);
					int nIndexFiles = drawView.LoadReverseMove(pSeries,
							posx, posy, posz);
					pSeries.nIndexFiles = nIndexFiles;
					System.out.println("ceshi:-----nIndexFiles="
							+ String.valueOf(nIndexFiles));
					drawView.m_bReverseMove = true;
					drawView.m_strImageFile = pSeries.local_files
							.get(nIndexFiles);

					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(getFilesDir());
					strBuffer.append("/dicomImage/test");
					strBuffer.append(String.valueOf(i));
					strBuffer.append(".jpg");
					drawView.m_strImageJpg = strBuffer.toString();

					File file = new File(strBuffer.toString());
					if (file.exists()) {
						file.delete();

					}

					ImagePatInfo imagePatInfo = new ImagePatInfo();
					imagePatInfo.m_nLevel = pSeries.nLevel;
					imagePatInfo.m_nWidth = pSeries.nWidth;
					imagePatInfo.m_nLevelOffset = pSeries.nLevelOffset;
					imagePatInfo.m_nWidthOffset = pSeries.nWidthOffset;

					String strResult = null;
					strResult = dicomFile.Open(drawView.m_strImageFile,
							strBuffer.toString(), imagePatInfo);
					System.out
							.println("dicomFile 6666666666666:"
									+ strResult);

					drawView.m_ImagePatInfo = imagePatInfo;

					drawView.postInvalidate();
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("ceshi    ------onDestroy");
		// Playback left running posts frames to this screen no more.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 接口解码
	 */
	public static String Decode(String key) {
		StringBuffer k = new StringBuffer();
		StringBuffer reKey = new StringBuffer();
		int i;
		int j;
		int count = key.length();
		// First digit plus 3 is the starting shift; each later hex digit has the shift subtracted
		// mod 16, and the shift counts down, returning to the start on reaching 1. A first digit 0
		// gives shifts 3, 2, 3, 2 and so on.
		i = Integer.parseInt(key.substring(0, 1)) + 3;// 取出Key的第1位，加3
		int firstI = i;
		j = 1;// Key的字符开始位置
		while (j < count) {
			String kV = key.substring(j, j + 1);
			// 取出当前位字符
			int a = Integer.valueOf(kV, 16).intValue();
			int b = a - i;
			i = i - 1;
			if (i == 1) {
				i = firstI;
			}
			if (b < 0) {
				b = 16 + b;
			}// 如果是负数加16
			reKey.append(Integer.toHexString(b).toUpperCase());// 转为16进制的字符串
			j = j + 1;// 下一个字符
		}
		String re = reKey.toString();
		String k1 = "";
		int m = re.length();
		i = 0;
		// Digits are read back two per character, so the round trip holds for characters 0x10 to
		// 0xFF, whose hex is exactly two digits; an odd digit count throws.
		while (i < m) {
			k1 = re.substring(i, i + 2);
			k.append((char) Integer.valueOf(k1, 16).intValue());// 转回字符串

			i = i + 2;
		}
		return k.toString();
	}

	/**
	 * 把字符串encode为16进制，输出key
	 */
	public static String Encode(String key) {
		// Null or empty input gives an empty string.
		if (key == null || key.equals("")) {
			return "";
		}
		int i, m;
		long n;
		StringBuffer re = new StringBuffer();
		long n1;
		StringBuffer k = new StringBuffer();
		StringBuffer base10 = new StringBuffer();
		i = 0;
		m = key.length();
		while (i < m) {
			// Each character becomes its upper-case hex, one to four digits.
			int sourceInt = key.charAt(i);
			String strConv = Integer.toHexString(sourceInt);
			strConv = strConv.toUpperCase();

			re.append(strConv);
			i = i + 1;

		}
		k = re;
		n1 = Long.valueOf("7FFFFFFF", 16);
		// Math.random()*9 divided by 0x7FFFFFFF is below 1, so n is always 0: the output starts
		// with 0 and the shift starts at 3, matching Decode.
		n = (long) ((Math.random() * 9) / n1);
		base10.append(String.valueOf(n));
		n = n + 3;
		int first = (int) n;
		i = 0;

		int count = k.length();
		// A is hex 41; digits 4 and 1 shift by 3 and 2 to 7 and 3, so Encode gives 073, and Decode
		// turns 073 back into A.
		while (i < count) {
			String strSub = k.substring(i, i + 1);
			int intK = Integer.valueOf(strSub, 16).intValue();
			int x = (int) (intK + n);
			n = n - 1;
			if (n == 1) {
				n = first;
			}
			int n2 = x;
			// A sum above 15 wraps by 16.
			if (n2 > 15)
				n2 -= 16;
			base10.append(Integer.toHexString(n2).toUpperCase());
			i = i + 1;
		}
		return base10.toString();
	}

	/**
	 * 提取登录用户编号
	 */
	public String GetLoginCode() {
		// A null code becomes empty text.
		if (mApp.getDoctorCode() == null) {
			return "";
		}
		return mApp.getDoctorCode();
	}

	/**
	 * 提取登录用户名
	 */
	public String GetLoginName() {
		if (mApp.getDoctorName() == null) {
			return "";
		}
		return mApp.getDoctorName();
	}
}
