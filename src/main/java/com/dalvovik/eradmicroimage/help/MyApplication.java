/*
 * Process-wide holder for session, doctor, hospital, patient and report state that other classes
 * read and write through plain getters and setters, plus startup setup and a background logout
 * timer. onCreate records the singleton, installs a default TLS socket factory, configures
 * Universal Image Loader and registers this object for activity lifecycle callbacks. Those
 * callbacks count started activities. When the count drops to zero and the stored shifou
 * preference is 0, a Timer posts a message each second to doActionHandler, which broadcasts a
 * FORCE_OFFLINE intent on the 300th tick. Resuming any activity cancels that timer and resets the
 * tick counter.
 */
package com.dalvovik.eradmicroimage.help;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.GetNewVersion;
import com.dalvovik.eradmicroimage.modle.Hospital;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * onCreate registers this object as the lifecycle callback, so each activity's start, resume and
 * stop in the process reaches the methods below.
 */
public class MyApplication  extends Application implements Application.ActivityLifecycleCallbacks{

    /**
     * Empty rather than null until set, like access_token.
     */
    private String sessionId = "";
    public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	private long Deadline;
	public long getDeadline() {
		return Deadline;
	}
	public void setDeadline(long deadline) {
		Deadline = deadline;
	}
	private String access_token = "";// token 口令
    public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	private Boolean isHistory = false;// 历史数据
    /**
     * @return the isHistory
     */
    public Boolean getHistory() {
        return isHistory;
    }

    /**
     * @param isHistory the isHistory to set
     */
    public void setHistory(Boolean isHistory) {
        this.isHistory = isHistory;
    }

    /**
     * Boxed Integer that stays null until setHospital runs, unlike the int fields, which default
     * to 0.
     */
    private Integer Hospital;// 医院服务器

    public Integer getHospital() {
        return Hospital;
    }

    public void setHospital(Integer hospital) {
        Hospital = hospital;
    }

    private Boolean bPrivilege = false;// 用户权限

    public Boolean getbPrivilege() {
        return bPrivilege;
    }

    public void setbPrivilege(Boolean bPrivilege) {
        this.bPrivilege = bPrivilege;
    }

    private String PatientsPhone;

    public String getPatientsPhone() {
        return PatientsPhone;
    }

    public void setPatientsPhone(String PatientsPhone) {
        this.PatientsPhone = PatientsPhone;
    }

    private String DoctorPrivilege2;// 权限字符

    public String getDoctorPrivilege2() {
        return DoctorPrivilege2;
    }

    public void setDoctorPrivilege2(String DoctorPrivilege2) {
        this.DoctorPrivilege2 = DoctorPrivilege2;
    }
    private int HospitalID;//医院ID

    public int getHospitalID() {
        return HospitalID;
    }

    public void setHospitalID(int hospitalID) {
        HospitalID = hospitalID;
    }

    private Boolean MIDEnableDisplayHospital = false;

    public Boolean getMIDEnableDisplayHospital() {
        return MIDEnableDisplayHospital;
    }

    public void setMIDEnableDisplayHospital(Boolean MIDEnableDisplayHospital) {
        this.MIDEnableDisplayHospital = MIDEnableDisplayHospital;
    }

    /**
     * PersonalFragment reads this to choose the share image; false, the default, selects the small
     * one.
     */
    private Boolean MID_EnabledRegister = false;

    public Boolean getMID_EnabledRegister() {
        return MID_EnabledRegister;
    }

    public void setMID_EnabledRegister(Boolean MID_EnabledRegister) {
        this.MID_EnabledRegister = MID_EnabledRegister;
    }

    private int departmentIndex;// 科室索引

    public int getDepartmentIndex() {
        return departmentIndex;
    }

    public void setDepartmentIndex(int departmentIndex) {
        this.departmentIndex = departmentIndex;
    }

    /**
     * Both stay 0 until set; PersonalFragment sizes its share popup from them.
     */
    private int screenWidth;// 屏幕宽
    private int screenHeight;// 屏幕高

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }



    /**
     * Starts as an empty list, unlike the other list fields below, which stay null until their
     * setters run.
     */
    private List<GetNewVersion.datas> mList = new ArrayList<GetNewVersion.datas>();

    public List<GetNewVersion.datas> getmList() {
        return mList;
    }

    public void setmList(List<GetNewVersion.datas> mList) {
        this.mList = mList;
    }

    private String JCH;// 检查号

    public String getJCH() {
        return JCH;
    }
    public void setJCH(String jCH) {
        JCH = jCH;
    }

    private int ReportsStatus;// 报告状态
    public int getReportsStatus() {
        return ReportsStatus;
    }

    public void setReportsStatus(int reportsStatus) {
        ReportsStatus = reportsStatus;
    }

    private String RID;

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    private String DoctorName;

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String DoctorName) {
        this.DoctorName = DoctorName;
    }

    private String AccessionNumber2;

    public String getAccessionNumber2() {
        return AccessionNumber2;
    }

    public void setAccessionNumber2(String AccessionNumber2) {
        this.AccessionNumber2 = AccessionNumber2;
    }

    private String PatientName;//姓名

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String PatientName) {
        this.PatientName = PatientName;
    }

    private String DoctorDepartment;//科室名称

    public String getDoctorDepartment() {
        return DoctorDepartment;
    }

    public void setDoctorDepartment(String DoctorDepartment) {
        this.DoctorDepartment = DoctorDepartment;
    }

    private int DoctorIndex;// 医生索引;

    public int getDoctorIndex() {
        return DoctorIndex;
    }

    public void setDoctorIndex(int doctorIndex) {
        this.DoctorIndex = doctorIndex;
    }

    private String SID;// 检查索引

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    private String PatientsID;// 患者ID

    public String getPatientsID() {
        return PatientsID;
    }

    public void setPatientsID(String PatientsID) {
        this.PatientsID = PatientsID;
    }

    private String AccessionNumber;// 检查号

    public String getAccessionNumber() {
        return AccessionNumber;
    }

    public void setAccessionNumber(String AccessionNumber) {
        this.AccessionNumber = AccessionNumber;
    }

    private String DoctorPhone;// 主治医生手机

    public String getDoctorPhone() {
        return DoctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.DoctorPhone = doctorPhone;
    }

    private ArrayList<String> JPGFilmList;// 胶片jpg列表

    public ArrayList<String> getJPGFilmList() {
        return JPGFilmList;
    }

    public void setJPGFilmList(ArrayList<String> jpgFilmList) {
        JPGFilmList = jpgFilmList;
    }

    private ArrayList<String> JPGReportList;// 影象报告列表

    public ArrayList<String> getJPGReportList() {
        return JPGReportList;
    }

    public void setJPGReportList(ArrayList<String> jpgReportList) {
        JPGReportList = jpgReportList;
    }

    private int ResultsIndex;// 检测报告索引

    public int getResultsIndex() {
        return ResultsIndex;
    }

    public void setResultsIndex(int resultsIndex) {
        this.ResultsIndex = resultsIndex;
    }

    private int ReportsIndex; // 影像报告索引

    public int getReportsIndex() {
        return ReportsIndex;
    }

    public void setReportsIndex(int reportsIndex) {
        this.ReportsIndex = reportsIndex;
    }

    private int StudiesIndex;// 检查索引

    public int getStudiesIndex() {
        return StudiesIndex;
    }

    public void setStudiesIndex(int studiesIndex) {
        this.StudiesIndex = studiesIndex;
    }

    private String ReportsEvidences;// 影像诊断

    public String getReportsEvidences() {
        return ReportsEvidences;
    }

    public void setReportsEvidences(String reportsEvidences) {
        this.ReportsEvidences = reportsEvidences;
    }

    private String ReportsConclusion;// 影像结论

    public String getReportsConclusion() {
        return ReportsConclusion;
    }

    public void setReportsConclusion(String reportsConclusion) {
        this.ReportsConclusion = reportsConclusion;
    }

    /**
     * PersonalFragment fills its profile views from entry 0 of this list.
     */
    private ArrayList<Doctor.datas> docotorList;// 医生信息列表

    public ArrayList<Doctor.datas> getDocotorList() {
        return docotorList;
    }

    public void setDocotorList(ArrayList<Doctor.datas> docotorList) {
        this.docotorList = docotorList;
    }

    private String DoctorCode;// 工号

    public String getDoctorCode() {
        return DoctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.DoctorCode = doctorCode;
    }

    private int DoctorHospital;// 用户所属医院

    public int getDoctorHospital() {
        return DoctorHospital;
    }

    public void setDoctorHospital(int doctorHospital) {
        DoctorHospital = doctorHospital;
    }
    
    private String HospitalName = "";// 医院名称
    public String getHospitalName()
    {
    	return HospitalName;
    }
    public void setHospitalName(String hospitalName)
    {
    	this.HospitalName = hospitalName;
    }
     private String HospitalUrl="";
    public String getHospitalUrl(){
        return HospitalUrl;
    }
    public void setHospitalUrl(String hospitalUrl){
        this.HospitalUrl = hospitalUrl;
    }

    public ArrayList<Hospital.datas> getmHospitalList() {
        return mHospitalList;
    }

    public void setmHospitalList(ArrayList<Hospital.datas> mHospitalList) {
        this.mHospitalList = mHospitalList;
    }

    private ArrayList<Hospital.datas> mHospitalList;// 医院信息列表
    
    /**
     * These public fields are reset to false and empty strings in onCreate.
     */
    public boolean m_bThirdApp = false;
    public String m_strStudyNO = "";//影像备案号
    public String m_strPatientsID = "";//病人ID
     
     private String MIDNotifications;

    public String getMIDNotifications() {
        return MIDNotifications;
    }

    public void setMIDNotifications(String mIDNotifications) {
        this.MIDNotifications = mIDNotifications;
    }

    private String MID_ShareUrl = "";//分享链接
    private String MID_APK_DownloadUrl = "";//apk下载链接
    private String MID_AndroidVersion = "1.0";//apk版本号
    private String MID_APK_Description = "";//升级描述
    
    public String getMID_APK_Description()
    {
    	return MID_APK_Description;
    }
    public void setMID_APK_Description(String MID_APK_Description)
    {
    	this.MID_APK_Description = MID_APK_Description;
    }

    private boolean AndroidUseForceUpdate = false;

    public boolean isAndroidUseForceUpdate() {
        return AndroidUseForceUpdate;
    }

    public void setAndroidUseForceUpdate(boolean androidUseForceUpdate) {
        AndroidUseForceUpdate = androidUseForceUpdate;
    }

    public String getMID_ShareUrl()
    {
    	return MID_ShareUrl;
    }
    public void setMID_ShareUrl(String MID_ShareUrl){
    	this.MID_ShareUrl = MID_ShareUrl;
    }  
    
    public String getMID_APK_DownloadUrl()
    {
    	return MID_APK_DownloadUrl;
    }
    public void setMID_APK_DownloadUrl(String MID_APK_DownloadUrl){
    	this.MID_APK_DownloadUrl = MID_APK_DownloadUrl;
    }  

    public String getMID_AndroidVersion()
    {
    	return MID_AndroidVersion;
    }
    public void setMID_AndroidVersion(String MID_AndroidVersion){
    	this.MID_AndroidVersion = MID_AndroidVersion;
    }
     
     private String hospitalCode;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }
     
     private int isWifi = 0;
     public int getIsWifi(){
    	 return isWifi;
     }
     public void setIsWifi(int isWifi){
    	 this.isWifi = isWifi;
     }
     
    @Override
    public void onCreate() {// 这里是虚拟机会首先运行的地方
        super.onCreate();
        instance = this;
         // Only HttpsURLConnection instances created after this call pick up the replaced default
         // factory, so it runs first in startup.
         useDefaultSSLContext();
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        System.out.println("程序启动");
        // The default is 0 here, while onActivityStopped re-reads the key with a default of 1. So
        // a missing key counts as 0 at startup but as 1 when deciding whether to start the timer.
        shifou=preferences.getInt("shifou", 0);
        m_bThirdApp = false;
        m_strStudyNO = "";
        m_strPatientsID = "";

        // 注册Activity生命周期回调接口
        registerActivityLifecycleCallbacks(this);


        // Must run before any ImageLoader use, since Universal Image Loader refuses to load images
        // until init has been given a configuration.
        initImageLoader();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so in practice the cancel in
        // onActivityResumed is the one that stops the timer.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onTerminate();
    }

    private static MyApplication instance;
    /**
     * Returns the object stored by onCreate.
     */
    public static MyApplication getInstance(){
        if(instance==null){
            instance = new MyApplication();
        }
        return instance;
    }



    /**
     * Three worker threads at priority 3 serve requests in arrival order. The memory size is 8 *
     * 1024 * 1024 = 8,388,608 bytes and the disk size is 500 * 1024 * 1024 = 524,288,000 bytes.
     * Cached files in the storage cache directory are named by the hash code of their URI.
     */
    public void initImageLoader() {

        // 单例模式--Universal-Image-Loader配置

        //获取到缓存的目录地址
        File cacheDir = StorageUtils.getCacheDirectory(this);
        //配置
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                //2 线程池内加载的数量
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .imageDownloader(new AuthImageDownloader(getApplicationContext()))
                .denyCacheImageMultipleSizesInMemory()
                //3 缓存到内存中的图片的大小
                .memoryCacheSize(8 * 1024 * 1024)
                .diskCacheSize(500 * 1024 * 1024)
                //1 保存硬盘存放的路径
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        //5 初始化

        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Required by ActivityLifecycleCallbacks; creation is not tracked.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }
    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means nothing from
     * this app is on screen.
     */
    int countActivity = 0;

    @Override
    public void onActivityStarted(Activity activity) {
       countActivity++ ;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 程序恢复前台
        System.out.println("程序程序恢复前台");
      // A cancelled Timer cannot be scheduled again, which is why onActivityStopped creates a new
      // one. i is reset so the next background period counts from 0. The field is not cleared, so
      // later resumes cancel the same stopped timer again, which has no effect.
      if(mTimer!=null)

      {
          i=0;
          mTimer.cancel();
      }
    }

    /**
     * Tick counter touched only on the main thread: doActionHandler increments it and
     * onActivityResumed resets it.
     */
    private int i=0;
    /**
     * Created while the application object is constructed on the main thread, so with no looper
     * argument it binds to the main looper. handleMessage therefore runs in turn with the
     * lifecycle callbacks and never races them on i.
     */
    private Handler doActionHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    i++;
                    System.out.println(">>>>>>>>>>>>>>>>>>>"+i);

                // Fires only when the count equals exactly 300, which at one tick per second is
                // about five minutes after the last activity stopped. Later ticks keep
                // incrementing i past 300 without sending again.
                if (i == 300 )
                {
                    Intent intent = new Intent("com.dalvovik.eradmicroimage.FORCE_OFFLINE");
                    System.out.println("发送广播>>>>>>>>>>>>>>>>>>>"+i);
                    MyApplication.this.sendBroadcast(intent);
                }

                    break;
            }
        }

    };

    @Override
    public void onActivityStopped(Activity activity) {
        // Re-reads the preference on every stop so a value written since startup is used; a
        // missing key gives 1 here, which keeps the timer off.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        System.out.println("程序启动");
        shifou = preferences.getInt("shifou", 1);
        countActivity--;
        System.out.println("shifou="+shifou);
        // Example: with one activity open, its stop takes countActivity from 1 to 0 and, if shifou
        // is 0, the timer starts. Moving between two activities starts the new one before the old
        // one stops, so the count stays above 0 and no timer starts.
        if ((countActivity<=0)&&(shifou == 0)) {
            // 程序到后台去了，只要针对其中一个Activity去接触计时器
             mTimer = new Timer();
           setTimerTask();
            System.out.println("临时登录程序程序进入后台");
        }
    }
    private long firstTime = 0;
    int shifou=0;
    private SharedPreferences preferences;

    SharedPreferences.Editor editor;
    private Timer mTimer;
    // 每秒计数一次，累计300次后发送强制下线广播
    private void setTimerTask()
    {

                // First tick after 1000 ms, then every 1000 ms on the Timer's own thread; the task
                // only posts a message, so the counter itself is changed on the main thread.
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what=1;
                        doActionHandler.sendMessage(msg);

                    }
                }, 1000, 1000);


}

    /**
     * 使用系统默认的证书与主机名校验
     *
     */
    public static void  useDefaultSSLContext(){
        // With null key and trust managers, SSLContext uses the platform's default key and trust
        // stores for certificate checks. If any step throws, the exception is ignored and the
        // previous default factory stays in place.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Pausing leaves the timer alone; only stopping and resuming affect it.
     */
    @Override
    public void onActivityPaused(Activity activity) {

    }


}
