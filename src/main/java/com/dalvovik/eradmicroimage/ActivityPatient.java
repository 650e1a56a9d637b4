/*
 * Shows one patient's examination report. A worker thread fetches the report JSON, and a
 * main-thread handler parses it with Gson, fills the header, conclusion, report image and film
 * grid, copies the first record's identifiers into the shared MyApplication state, and posts a
 * view record to the server. Taps open other screens; the imaging viewer opens at once when the
 * app-wide Wi-Fi flag is 1, and otherwise only after the network prompt's Wi-Fi choice. A JCClient
 * media channel is created and logged in during onCreate, so the video button can join a room
 * named after the current day and place the participants who join into the frames of a centered
 * popup. A pre-draw listener sizes the report image, and a watermark of the doctor code and date
 * overlays the content once per instance.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.MygridViewAdapter;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.CustomWaitDialog;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsReport;
import com.dalvovik.eradmicroimage.modle.Report;
import com.dalvovik.eradmicroimage.view.MixtureTextView;
import com.dalvovik.eradmicroimage.view.WaterMarkText;
import com.google.gson.Gson;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelCallback;
import com.juphoon.cloud.JCMediaChannelParticipant;
import com.juphoon.cloud.JCMediaChannelQueryInfo;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCMediaDeviceCallback;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick serves the eight views registered in onCreate:
 * back, report, film, favorite, review, share, history and imaging.
 */
public class ActivityPatient extends BaseActivity implements OnClickListener {
	private RelativeLayout btn_yzd,btn_history,lay_back,ray_center,btn_erweima;
	private LinearLayout lay_left,lay_right,btn_yyx,btn_ybg,btn_yjp,lay_parent;
	private ImageView img_image,img_ybg0308,img_yjp0308;
	ImageView img_sex;
	private TextView txt_top,txt_name, txt_jcxm, txt_jctime,txt_nopdf,txt_ybg0308,txt_yjp0308,txt_yyx,txt_shdoctor,txt_bgdoctor,txt_jcyy,txt_sqks,txt_sqys;
	private FrameLayout remoteVideo1,remoteVideo2,remoteVideo3,remoteVideo4;
	/**
	 * Set once the watermark is attached in onStart, so later onStart calls on the same instance
	 * do not stack another overlay.
	 */
	boolean isAdd = false;
	boolean imageMeasured=false;
	/**
	 * imageview_X and imageview_Y hold the report image size computed in the pre-draw listener,
	 * and wheight is the display height read in onCreate. Both stay 0 until the first pre-draw
	 * pass.
	 */
	ImageView imageView;int width=0,wheight=0,imageview_X=0,imageview_Y=0;
	MixtureTextView mixtureTextView;
	TextView txt_zdjl;
	MyHelp myHelp;
	MyApplication mApp;
	String  text="";
	String  AccessionNumber="";
	/**
	 * Static, so pending view records are shared by every instance of this screen. The list is
	 * replaced only when a submit reply contains true, so records from a failed submission are
	 * sent again with the next one.
	 */
	private static ArrayList<MonitorRecordsReport> monitorRecordsList = new ArrayList();
	private static ArrayList<MonitorRecordsReport> monitorRecordsListimg = new ArrayList();
    Report report;
	/**
	 * Stays null until a report reply is parsed; onClick, onResume and the pre-draw listener check
	 * it before reading the first item.
	 */
	ArrayList<Report.datas> rList = null;
	private Button btn_video;
	private ImageView  img_sc;
	private CustomWaitDialog progressDialog = null;
	/**
	 * JSON of the first report item, put into the view record that is submitted to the server.
	 */
	String Reportresult="";
	
	@SuppressLint("HandlerLeak")
	private static Handler handler_submitReport = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj carries the raw POST reply from mRunnable_submitReport.
			String result = (String) msg.obj;
			if (result != null) {
				if (result.indexOf("true") != -1) {
					System.out.println("submitReport提交成功");
					monitorRecordsList = new ArrayList();
				} else {
					System.out.println("submitReport提交失败");
				}
			}
		}
	};
	/** "View" for the local video. */
	/**视频通话布局**/
	private FrameLayout mlocalVideo;
	/**
	 * Both popups are rebuilt each time they are shown; these fields let the button listeners
	 * inside them dismiss the current one.
	 */
	private PopupWindow popupWindow_wifi=null;
	private PopupWindow popupWindow_vedio=null;
	private View contentView;
	private View contentView_vedio;
    /**视频对象*/
	/** Media Client.  Needed to dismiss Media Device and Media Channel. */
	JCClient mClient;
	/** Media Device.  The Media Device handles the I/O operations necessary for your video and audio content. */
	JCMediaDevice mMediaDevice;
	/** Media Channel.  The Media Channel is the object that handles the connection to the audio and video content. */
	JCMediaChannel mMediaChannel;
	/** Participant for yourself.  This object represents your participation in this specific Media Channel. */
	JCMediaChannelParticipant mParticipant = null;
	/**
	 * True only when the client was idle right after creation.
	 */
	boolean mInit;
	
	/**
	 * Creates the client with callbacks that only log login results and state changes, then
	 * records in mInit whether it starts idle. This must run before initializeMediaChannel, which
	 * builds the device and channel on mClient.
	 */
	public boolean initialize(Context context) {
		/** create方法，此方法用于创建客户端对象 */
		mClient = JCClient.create(context, "YOUR_APP_KEY", new JCClientCallback() {
			/** 登录完成回调 */
			@Override
			public void onLogin(boolean success, int errorCode) {
				System.out.println("result:" + success + "reason:" + errorCode);
				if (success) {
					System.out.println("-----------------------登录成功-");
				}
				if(errorCode==8){
					System.out.println("-----------------------账号密码错误-");	
				}
				
			}

			/** 登出回调 */
			@Override
			public void onLogout(int errorCode) {
			}
            /**
        	 * 客户端状态改变回调
        	 * @param state 客户端状态
        	 * @param error 当前状态错误码
        	 */
			@Override
			public void onClientStateChange(int state, int error) {
				if (state == JCClient.STATE_IDLE) {
					System.out.println("-----------------------"+ "未登录"+ "-");	
				} else if (state == JCClient.STATE_LOGINING) {
					System.out.println("-----------------------"+ "正在登录"+ "-");
				} else if (state == JCClient.STATE_LOGINED) {
					System.out.println("-----------------------"+ "登录成功"+ "-");
				} else if (state == JCClient.STATE_LOGOUTING) {
					System.out.println("-----------------------"+ "登出中"+ "-");
				}
				
			}
            /**
        	 * 收到聊天消息回调
        	 * @param from
        	 * @param content
        	 */
			@Override
			public void onOnlineMessageReceive(String from, String content) {
				
			}

			/**
        	 * 发送聊天消息结果回调
        	 * @param transactionId    发送消息事务id
        	 * @param success          发送消息是否成功
        	 */
			@Override
			public void onOnlineMessageSendResult(int transactionId, boolean success) {
				
			}
			
		}, null);
		/** 检查客户端状态 */
		mInit = (mClient.getState() == JCClient.STATE_IDLE);
		
		return mInit;
	}
	/**
	 * Builds the media device and the media channel on mClient, so initialize must have run first.
	 * Only the channel callbacks for our own join and for other participants joining or leaving
	 * act; the rest are empty. Always returns true.
	 */
	public boolean initializeMediaChannel(Context context) {
		/** Create the Media Device. */
		mMediaDevice = JCMediaDevice.create(mClient, 
				new JCMediaDeviceCallback() {

					@Override
					public void onNeedKeyFrame() {
						
					}

					@Override
					public void onCameraUpdate() {
						
					}

					@Override
					public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
						
					}

					@Override
					public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
						
					}

					@Override
					public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
						
					}

					@Override
					public void onAudioOutputTypeChange(int audioOutpuType) {
						
					}

					@Override
					public void inputVolume(String target, int volume, int reserved1, int reserved2, int reserved3) {
						
					}

					@Override
					public void outputVolume(String target, int volume, int reserved1, int reserved2, int reserved3) {
						
					}
		});

		/** 创建媒体通道 */
		mMediaChannel = JCMediaChannel.create(mClient, mMediaDevice, 
				new JCMediaChannelCallback() {
					/** 用于媒体通道加入的回调 */
					@Override
					public void onJoin(boolean success, int errorCode, String callId) {
						/* 通话成功的情况下*/
						if (success){
							System.out.println("// 加入频道成功");
							//成功加入媒体频道的参与者
							mParticipant = mMediaChannel.getSelfParticipant();
							System.out.println(" mMediaChannel.getSelfParticipant()"+mParticipant);
							// The popup takes the full screen size reported by MyApplication; its
							// frames live in contentView_vedio, which onCreate inflated.
							showPopupWindow_vedio(lay_parent,mApp.getScreenWidth(),mApp.getScreenHeight());
							JCMediaDeviceVideoCanvas canvas = mMediaChannel
									.getSelfParticipant().startVideo(1,3);
							// Our own video always goes into remoteVideo1, while onParticipantJoin
							// fills the other four frames.
							remoteVideo1.addView(canvas.getVideoView());
						}else {
							System.out.println("// 加入频道失败");
						}
					}

					@Override
					public void onLeave(int reason, String callId) {
						
					}

					@Override
					public void onMediaChannelStateChange(int newState, int oldState) {
						
					}

					@Override
					public void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam change) {
						
					}

					@Override
					public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param) {
						
					}

					@Override
					public void onParticipantVolumeChange(JCMediaChannelParticipant participant) {
						
					}
					/** 其他成员加入频道的回调 */
					@Override
					public void onParticipantJoin(JCMediaChannelParticipant participant) {
						System.out.println("其他成员加入频道的回调");
						final List<JCMediaChannelParticipant> participants = mMediaChannel.getParticipants();
				    	System.out.println("// mMediaChannel. getParticipants();"+participants.size());
				    	
				    	// Video is started for the joining participant before a frame is
				    	// picked, so it starts even when no frame receives it.
				    	JCMediaDeviceVideoCanvas canvas = participant.startVideo(1,3);
				    	canvas.getVideoView().setTag(participant);
						if (participants != null && participants.size() > 0) {
							// The first empty frame takes the video: 2 is mlocalVideo, 3
							// remoteVideo2, 4 remoteVideo3 and 5 remoteVideo4, so a frame freed by
							// a leaver is filled again. Our own video already sits in remoteVideo1
							// from onJoin. With all four frames taken the started canvas is not
							// placed in any frame.
							switch (mlocalVideo.getChildCount()==0 ? 2 : remoteVideo2.getChildCount()==0 ? 3 : remoteVideo3.getChildCount()==0 ? 4 : remoteVideo4.getChildCount()==0 ? 5 : 0) {
							case 2:
								mlocalVideo.addView(canvas.getVideoView());
								break;
							case 3:
								remoteVideo2.addView(canvas.getVideoView());
								break;
							case 4:
								remoteVideo3.addView(canvas.getVideoView());
								break;
							case 5:
								remoteVideo4.addView(canvas.getVideoView());
								break;
								
							default:
								
							}
						}
					}
					/** 其他成员离开频道的回调 */
					@Override
					public void onParticipantLeft(JCMediaChannelParticipant participant) {
						System.out.println("其他成员离开的回调");
						final List<JCMediaChannelParticipant> remainingParticipants = mMediaChannel.getParticipants();
				    	System.out.println("// mMediaChannel. getParticipants();"+remainingParticipants);
				    	// The view tagged with the leaver at the join leaves its frame, and its
				    	// video stops.
				    	View view = contentView_vedio.findViewWithTag(participant);
				    	if (view != null) {
				    		((ViewGroup) view.getParent()).removeView(view);
				    	}
				    	participant.stopVideo();
					}

					@Override
					public void onStop(boolean success, int reason) {
						
					}

					@Override
					public void onMessageReceive(String type, String from, String content) {
						
					}

					@Override
					public void onInviteSipUserResult(int reason, boolean success, int sipId) {
						
					}

					@Override
					public void onQuery(int reason, boolean success, int token, JCMediaChannelQueryInfo queryInfo) {
						
					}
		});
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the views, starts the report download, sizes the report image through a pre-draw
		// listener, shows the wait dialog, creates and logs in the video client, and wires the
		// video button.
		this.setContentView(R.layout.activity_mypatient);
	    lay_parent = (LinearLayout)findViewById(R.id.lay_wifiparent);
		LayoutInflater inflater = LayoutInflater.from(this);
    	// Both popup contents are inflated once here and reused each time a popup is shown.
    	contentView = inflater.inflate(R.layout.pup_imagewifi, null);
    	//pupwindow
    	/**********************视频*****************************/
    	contentView_vedio = LayoutInflater.from(this).inflate(R.layout.pup_vedio,null);
    	mlocalVideo=(FrameLayout) contentView_vedio.findViewById(R.id.frameLayout_revedio);
    	remoteVideo1=(FrameLayout) contentView_vedio.findViewById(R.id.frameLayout_revedio1);
		remoteVideo2=(FrameLayout) contentView_vedio.findViewById(R.id.frameLayout_revedio2);
		remoteVideo3=(FrameLayout) contentView_vedio.findViewById(R.id.frameLayout_revedio3);
		remoteVideo4=(FrameLayout) contentView_vedio.findViewById(R.id.frameLayout_revedio4);
	    mApp=(MyApplication) getApplication();
	    // The app-wide Wi-Fi flag becomes 1 when the device is on Wi-Fi now or the flag was
	    // already non-zero; it is 0 only when both are false.
	    if(!isWifi(this) && mApp.getIsWifi()==0){
	    	mApp.setIsWifi(0);
	    }else{
	    	mApp.setIsWifi(1);
	    }
	    myHelp=new MyHelp();
	    Intent intent = getIntent();
	    btn_video=(Button) findViewById(R.id.btn_video);
	    img_sc=(ImageView) findViewById(R.id.img_sc); img_sc.setOnClickListener(this);
	    img_sex=(ImageView) findViewById(R.id.img_sex);
	    AccessionNumber=intent.getStringExtra("myText");//得到上一个Activity传递而来的值
	    lay_back=(RelativeLayout)findViewById(R.id.lay_back); lay_back.setOnClickListener(this);
	    btn_yzd=(RelativeLayout)findViewById(R.id.btn_yzd); btn_yzd.setOnClickListener(this);
	    btn_history=(RelativeLayout)findViewById(R.id.btn_history); btn_history.setOnClickListener(this);
	    btn_erweima=(RelativeLayout)findViewById(R.id.btn_erweima); btn_erweima.setOnClickListener(this);
	    img_image=(ImageView) findViewById(R.id.img_image); img_image.setOnClickListener(this);
	    ray_center=(RelativeLayout)findViewById(R.id.ray_center);
	    imageView=(ImageView) findViewById(R.id.imgView_top_right);
	    txt_top=(TextView)findViewById(R.id.txt_top);
		txt_zdjl = (TextView)findViewById(R.id.txt_zdjl);
		txt_name= (TextView)findViewById(R.id.txt_name);
		txt_jcxm= (TextView)findViewById(R.id.txt_jcxm);
		txt_jctime= (TextView)findViewById(R.id.txt_jctime);
		lay_left=(LinearLayout)findViewById(R.id.lay_left);
		lay_right=(LinearLayout)findViewById(R.id.lay_right);
		mixtureTextView=(MixtureTextView)findViewById(R.id.tv_top_left);
		txt_nopdf=(TextView)findViewById(R.id.txt_nopdf);
		txt_sqys=(TextView)findViewById(R.id.txt_sqys);
		txt_jcyy=(TextView)findViewById(R.id.txt_jcyy);
		txt_sqks=(TextView)findViewById(R.id.txt_sqks);
		txt_bgdoctor=(TextView)findViewById(R.id.txt_bgdoctor);
		txt_shdoctor=(TextView)findViewById(R.id.txt_shdoctor);
		// handler_getReport was built on the main thread, so the reply is handled only after
		// onCreate returns, when every view bound below already exists.
		final Thread thread = new Thread(mRunnable_getReport);
		thread.start();
		//点击报告图片查看PDF报告
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityPatient.this,ActivityPDF.class);
				startActivity(intent);
			}
		});
	    img_ybg0308=(ImageView) findViewById(R.id.ybg); 
	    img_yjp0308=(ImageView) findViewById(R.id.yjp); 
	    txt_ybg0308=(TextView) findViewById(R.id.txt_ybg0308);
	    txt_yjp0308=(TextView) findViewById(R.id.txt_yjp0308);
	    txt_yyx=(TextView) findViewById(R.id.txt_yyx);
	    img_ybg0308.setOnClickListener(this);
	    img_yjp0308.setOnClickListener(this);
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    // Display height, used by the pre-draw listener for the image height.
	    wheight = wm.getDefaultDisplay().getHeight();
	    ViewTreeObserver vto = ray_center.getViewTreeObserver(); 
	    vto.addOnPreDrawListener(new OnPreDrawListener() { 
	        public boolean onPreDraw() { 
	            int measuredWidth = ray_center.getMeasuredWidth();
	            // Image width is 30% of the measured center area and height is 25% of the display:
	            // a 1000-pixel-wide area on a 1920-pixel display gives 300 by 480.
	            imageview_X= new Double(measuredWidth*0.3).intValue();
	            imageview_Y= new Double(wheight*0.25).intValue();
	            // A report that came before this pass was sized 0 x 0: it gets its size now.
	            ViewGroup.LayoutParams para = imageView.getLayoutParams();
	            if(rList!=null && (para.width!=imageview_X || para.height!=imageview_Y)){
	                para.width=imageview_X;
	                para.height=imageview_Y;
	                imageView.setLayoutParams(para);
	            }
	            // Returning true lets each draw proceed; the listener stays registered and runs
	            // before every draw.
	            return true;  
	        } 
	    });
	    
		mixtureTextView.setVisibility(View.GONE);
		// Dismissed by handler_getReport as soon as any reply arrives.
		this.startProgressDialog();
	    // In history mode the history and review buttons are hidden and the title changes.
	    if(mApp.getHistory()){
	    	btn_history.setVisibility(View.INVISIBLE);
	    	btn_yzd.setVisibility(View.INVISIBLE);
			txt_top.setText("历史报告详情");
	    }else{
	    	
	    	btn_history.setVisibility(View.VISIBLE);
	    	btn_yzd.setVisibility(View.VISIBLE);
	    }
	    
	    
	    /********************************视频*************************************/
	    // create client 
		mInit = initialize(this);
	    System.out.println("mInit----------------:"+mInit);
	    // login
	    new JCClient.LoginParam();
        // The login result is only logged; the onLogin callback set in initialize reports the
        // outcome.
        boolean result = mClient.login("YOUR_ACCOUNT", "YOUR_PASSWORD", null);
        System.out.println("login--------------"+result);
		// create mediaChannel
	    initializeMediaChannel(this);
	    
	    //点击视频加入按钮
	    btn_video.setOnClickListener(new View.OnClickListener(){
			// Each tap turns on audio and video upload and audio output, then asks to join today's
			// room. The video popup opens only from onJoin, once the join succeeds.
			@Override
			public void onClick(View arg0) {
		    	//开始上传音频流
		    	mMediaChannel.enableUploadAudioStream(true);
		    	//开始上传视频流
		    	mMediaChannel.enableUploadVideoStream(true);
		    	//开启音频
		    	mMediaChannel.enableAudioOutput(true);
		    	
		    	// join joinParam
		    	JCMediaChannel.JoinParam joinParam = new JCMediaChannel.JoinParam();
		    	// joinParam password
		    	joinParam.password = "YOUR_CHANNEL_PASSWORD";
		    	
		    	Date date=new Date();//取时间
				SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd"); 
				String now=sdf.format(date); 
				// The room name is room_ followed by the yyyyMMdd day, so every tap on the same
				// calendar day targets the same room.
				String room_now=("room_"+now);
		    	boolean joined = mMediaChannel.join(room_now, joinParam);
		    	System.out.println("mMediaChannel.join(room_now"+joined);
			}
	    });
	}
	
	 //退出视频通信
    @Override
    protected void onDestroy() {
        // Logs the client out and leaves the channel when the screen is destroyed.
        super.onDestroy();
        mClient.logout();
        mMediaChannel.leave();
    }

	/**
	 * Shows the report pane and hides the film pane; showdzjp does the reverse.
	 */
	public void showjcbg(){
		img_ybg0308.setAlpha(1.0f);
		lay_left.setVisibility(View.VISIBLE);
		lay_right.setVisibility(View.GONE);
	}
	
	public void showdzjp(){
		lay_left.setVisibility(View.GONE);
		lay_right.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads only the first report item. Its evidence text goes to the mixed text view, the whole
	 * JPG report URL list is stored in MyApplication, and the first URL is loaded into imageView.
	 */
	public void init(){
		String  text=rList.get(0).getReportsEvidences();
		System.out.print(text);
		mixtureTextView.setText(text);
		if(rList.get(0).getJPGReportList().size()>0){
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mApp.setJPGReportList(rList.get(0).getJPGReportList());
			// The listener callbacks are empty, so a failed load leaves the view as it was.
			ImageLoaderUtils.displayImageUrl(rList.get(0).getJPGReportList().get(0), imageView,
					new ImageLoadingListener(){
		                @Override
		                public void onLoadingCancelled(String arg0, View arg1) {
		                }

		                @Override
		                public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
		                }

						@Override
						public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
		                }

		                @Override
		                public void onLoadingStarted(String arg0, View arg1) {

		                }
		            });
		}else{
			imageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			this.finish();
			break;
		case R.id.ybg://影像报告
			showjcbg();
			break;
		case R.id.yjp://电子胶片
			showdzjp();
			break;
		case R.id.btn_yzd:
			// Review opens only when the user has the privilege flag; otherwise a toast shows.
			if(mApp.getbPrivilege()){
				Intent intent1= new Intent(this,ActivityCloudGuide.class);
				startActivity(intent1);
			}else{
				Toast.makeText(this, "没有报告审核权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_sc:
			System.out.println(">>>>>>>>>>>跳转>>>>>>>>>>>>>>");
			Intent intent1= new Intent(this,ActivityAddSc.class);
			startActivity(intent1);
			break;
		case R.id.btn_erweima://会诊分享
			// Sharing needs a parsed report; before the reply arrives rList is null and a toast
			// shows instead.
			if(rList!=null){
				Intent intent2= new Intent(this,ActivityShare.class);
				startActivity(intent2);
			}else{
				Toast.makeText(this, "没有病人信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_history://历史 报告
			Intent intent3= new Intent(this,ActivityHistory.class);
			startActivity(intent3);
			break;
		case R.id.img_image://查看dicom
            // The imaging button is disabled right away so that repeated taps cannot open the
            // viewer several times. onResume turns it back on only when the report's HasImging is
            // "true"; closing the Wi-Fi prompt without the Wi-Fi choice does too.
            img_image.setClickable(false);
		    img_image.setEnabled(false);
			System.out.println("不可点击");
			// With the Wi-Fi flag at 1 the viewer opens at once. Otherwise the window is dimmed to
			// half and the network prompt opens at 4/5 of the screen width and 3/10 of its height,
			// for example 864 by 576 on a 1080 by 1920 screen.
			if(mApp.getIsWifi()==1){
				Intent intent_viewer = new Intent();
				intent_viewer.setClass(ActivityPatient.this, ViewerActivity.class);
				// All extras come from the first report item. Before a report is parsed they are
				// empty strings, and ThreeDViewerUrl is also empty when the item's value is null
				// or empty.
				intent_viewer.putExtra("StudyNO",rList==null?"":(rList.get(0).getAccessionNumber())); 
				intent_viewer.putExtra("StudyUID",rList==null?"":(rList.get(0).getStudiesInstUID())); 
				intent_viewer.putExtra("HospitalUrl", mApp.getHospitalUrl());
				intent_viewer.putExtra("PatientsID", rList==null?"":(rList.get(0).getPatientsID()));
				intent_viewer.putExtra("ThreeDViewerUrl", rList==null?"":((rList.get(0).getThreeDViewerUrl()!=null && !rList.get(0).getThreeDViewerUrl().equals(""))?rList.get(0).getThreeDViewerUrl():""));
				startActivity(intent_viewer);
			}else{
				backgroundAlpha(0.5f);//0.0-1.0 
				showPopupWindow(lay_parent,mApp.getScreenWidth()*4/5,mApp.getScreenHeight()*3/10);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on a worker thread: it builds the report URL, fetches it with the access token and
	 * hands the rewritten text to handler_getReport.
	 */
	Runnable mRunnable_getReport = new Runnable() {
	    @Override
	    public void run() {
	    	String url_patientHospital = "";
	      	// patientId and hospital are appended only when the hospital value is non-null and
	      	// non-zero.
	      	if(mApp.getHospital()!=null && mApp.getHospital()!=0 ){
	      		 url_patientHospital=("&patientId="+mApp.getPatientsID()+"&hospital="+mApp.getHospital());
	    	}
	    	String url = mApp.getHospitalUrl() + "/app/Doctor/Report?resultsIndex="+mApp.getRID()+"&accountIndex="+ mApp.getDoctorIndex()+"&accessionNumber="+mApp.getAccessionNumber()+url_patientHospital;
    		String content = myHelp.GetJson(url, mApp.getAccess_token());
    		String sr1="连接地址》》"+url;
    		System.out.println(sr1);
    		// Rewrites the reply before parsing. Each :{ becomes :[{, each }} becomes }]} and each
    		// }, becomes }], so nested objects turn into one-element arrays for the list fields
    		// such as getData: {"data":{"a":1}} becomes {"data":[{"a":1}]}. HTTP becomes http, and
    		// each double backslash becomes //.
    		content = content.trim().replace(":{", ":[{").trim().replace("}}", "}]}").trim().replace("},", "}],").trim().replace("HTTP", "http").trim().replace("\\\\", "//");
    		String sr="报告详情》》》》"+mApp.getHospitalUrl()+">>>"+content;
            System.out.println(sr);
            Message msg = handler_getReport.obtainMessage();
            msg.obj =content;
            handler_getReport.sendMessage(msg);
	    }
	    
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_getReport = new Handler() {
		// Parses the reply on the main thread and fills the screen from the first data item; an
		// empty reply shows a toast and closes the screen.
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			if (json.length() > 0) {
				ViewGroup.LayoutParams para;  
	            para = imageView.getLayoutParams();  
	            // The size comes from the pre-draw values. If the report arrives before the first
	            // draw, both are still 0, and the first pre-draw pass sets them.
	            para.width=imageview_X;  
	            para.height=imageview_Y;   
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>Y>>>>>>>>>>>>>>"+imageview_Y+"x====》"+imageview_X);
	            imageView.setLayoutParams(para);
				Gson gson = new Gson();
				report = new Report();
				rList = new ArrayList<Report.datas>();
				report=gson.fromJson(json, Report.class);
				// The dialog closes on any non-empty reply, before the success value is checked.
				ActivityPatient.this.stopProgressDialog();
				if(report!=null){
					if(report.getSuccess().trim().equals("true")){
						rList=report.getData();
					}
					// A success value of false shows a toast and closes the screen.
					if(report.getSuccess().trim().equals("false")){//报告未完成
						Toast.makeText(ActivityPatient.this,"报告未完成，请稍后再查询！",Toast.LENGTH_SHORT).show();
						ActivityPatient.this.finish();
					}else{
						rList.addAll(report.getData());
					}
					// Everything below reads item 0 only.
					if(rList.size()>0){
						ActivityPatient.this.stopProgressDialog();
						       Reportresult = gson.toJson(rList.get(0)).trim().toString();
						       // With report images, the mixed text view shows and init loads the
						       // first image; without them, the evidence text goes into the plain
						       // text view.
						       if(rList.get(0).getJPGReportList().size()>0 ){
						    	   mixtureTextView.setVisibility(View.VISIBLE);
						    	   txt_nopdf.setVisibility(View.GONE); 
						    	   init();//imageviwe
						       }else{
						    	    mixtureTextView.setVisibility(View.GONE);
						    	    txt_nopdf.setVisibility(View.VISIBLE);
						    	    txt_nopdf.setText(rList.get(0).getReportsEvidences());
						       }
							   // Film pages, if any, are stored in MyApplication, fill the grid
							   // and enable the film button; tapping a page opens ActivityFilm
							   // with its position under key.
							   if(rList.get(0).getJPGFilmList().size()>0 ){
								   	mApp.setJPGFilmList(rList.get(0).getJPGFilmList());
								    img_yjp0308.setEnabled(true);
								    img_yjp0308.setAlpha(1.0f);
									GridView gridview = (GridView) findViewById(R.id.myGridView);
									//采用GridView+ImageView 实现电子胶片
									gridview.setAdapter(new MygridViewAdapter(ActivityPatient.this,rList.get(0).getJPGFilmList()));
									gridview.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
												Intent intent_film = new Intent(ActivityPatient.this,ActivityFilm.class);
						                         //传递值
											     intent_film.putExtra("key", position);//在intent中添加键值对,把value的值赋给第二页跳转
										         startActivity(intent_film);
									    }
									});
									img_yjp0308.setEnabled(true);
								}else{
								   img_yjp0308.setEnabled(false);
								   img_yjp0308.setImageResource(R.drawable.yjp_gray);
								   txt_yjp0308.setTextColor(Color.parseColor("#dddddd"));
								}
						   // These values of item 0 are copied into MyApplication; getPatientsID
						   // and getRID are read again by mRunnable_getReport when a report is
						   // fetched.
						   mApp.setPatientsPhone(rList.get(0).getPatientsPhone());
						   mApp.setPatientsID(rList.get(0).getPatientsID());
						   mApp.setResultsIndex(rList.get(0).getResultsIndex());
						   mApp.setReportsIndex(rList.get(0).getReportsIndex());
						   mApp.setStudiesIndex( rList.get(0).getStudiesIndex());
						   mApp.setPatientName(rList.get(0).getPatientsName());
						   mApp.setAccessionNumber2(rList.get(0).getAccessionNumber());
						   mApp.setSID(rList.get(0).getSID());
						   mApp.setRID(rList.get(0).getRID());
						   text=""+ rList.get(0).getReportsEvidences();
						   mApp.setReportsEvidences(""+ rList.get(0).getReportsEvidences());
						   text=text.trim().replace("\n", "");
						   // The imaging button is enabled only when HasImging is exactly the
						   // string true; otherwise it is greyed out and disabled.
						   if(rList.get(0).getHasImging().equals("true")){
							   img_image.setAlpha(1.0f);
							   img_image.setEnabled(true);
						   }else{
							   img_image.setImageResource(R.drawable.yyx_gray);
							   txt_yyx.setTextColor(Color.parseColor("#dddddd"));
							   img_image.setEnabled(false);
						   }
						   // A sex value of 女 picks the female head icon; any other value, empty
						   // included, picks the male icon.
						   if(rList.get(0).getPatientsSex().trim().equals("女")){
								img_sex.setImageResource(R.drawable.headf);
							}else{
								img_sex.setImageResource(R.drawable.headm);
							}
						   String text_conclusion=""+rList.get(0).getReportsConclusion();
						   mApp.setReportsConclusion(""+rList.get(0).getReportsConclusion());
						   text_conclusion=text_conclusion.trim().replace("\n", "");
						   txt_zdjl.setText(""+text_conclusion);
						   txt_name.setText(""+rList.get(0).getPatientsName());
						   // A non-zero favorite value switches the favorite icon to its filled
						   // image; zero keeps the icon from the layout.
						   if(rList.get(0).getFavorite()!=0){
							   img_sc.setImageResource(R.drawable.ysc); 
						   }
						   txt_jcxm.setText("检查项目："+rList.get(0).getStudiesExamineAlias());
						   txt_sqys.setText("申请医生："+rList.get(0).getRequestDoctorAlias());
						   txt_jcyy.setText("检查医院："+rList.get(0).getHospitalName());
						   txt_sqks.setText("申请科室："+rList.get(0).getRequestDepartmentAlias());
						   txt_jctime.setText("检查时间："+rList.get(0).getStudiesDoneDateTime());
						   if(rList.get(0).getReportsDoctorAlias()!=null){
							   txt_bgdoctor.setText("报告医生："+rList.get(0).getReportsDoctorAlias());
						   }
						   if(rList.get(0).getApproveDoctorAlias()!=null){
							   txt_shdoctor.setText("审核医生："+rList.get(0).getApproveDoctorAlias());
						   }
						    System.out.println("JPGReportList()>>>>"+rList.get(0).getJPGReportList().size());
					        // Each loaded report adds one view record built from the doctor, the
					        // hospital and the first item, and then a worker thread posts every
					        // pending record.
					        monitorRecordsList.add(myHelp.SetMonitorRecordsReport(mApp.getDoctorCode(), mApp.getDoctorName(), Reportresult, rList.get(0).getPatientsID(), rList.get(0).getPatientsName(), rList.get(0).getAccessionNumber(), mApp.getHospitalCode(), mApp.getHospitalName()));
					        if (monitorRecordsList.size() > 0) {//提交查看日志
								Thread submitReport = new Thread(mRunnable_submitReport);
								submitReport.start();
							}
					}
					
				}
			} else {
				ActivityPatient.this.stopProgressDialog();
				Toast.makeText(ActivityPatient.this,"网络信息加载错误返回患者列表",Toast.LENGTH_SHORT).show();
			    ActivityPatient.this.finish();
			}
		}
	};
	 /**
	 * 提交检查、报告、PDF、会诊、影像
	 */
	Runnable mRunnable_submitReport = new Runnable() {
		// Posts all pending records as {"monitorRecords": [...]} with the access token;
		// handler_submitReport clears the list only on success.
		public void run() {
			String url = mApp.getHospitalUrl() + "/Api/User/OperationRecords";
			Gson gson = new Gson();
			String data = "{\"monitorRecords\": " + gson.toJson(monitorRecordsList) + "}";
			String result = HttpUtils.sendPost(url, data, mApp.getAccess_token());
			Message msg = handler_submitReport.obtainMessage();
			msg.obj = result;
			handler_submitReport.sendMessage(msg);
		}
	};
	//显示等待进度框
	private void startProgressDialog() {
		// A new dialog is created whenever the previous one was stopped, because
		// stopProgressDialog sets the field to null; calling stop twice does nothing the second
		// time.
		if (progressDialog == null) {
			progressDialog = CustomWaitDialog.createDialog(this);
			progressDialog.setMessage("");
		}
		progressDialog.show();
	}
	//进度框销毁
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	//监听popupwindow取消
	class poponDismissListener implements PopupWindow.OnDismissListener{   
		@Override   
		public void onDismiss(){   
			// 弹窗消失时恢复背景透明度
			backgroundAlpha(1f);
		}  
	}
	/**视频*/
	private void showPopupWindow_vedio(View parent,int width,int height) {
		// The popup is focusable, so back and outside taps reach it. Its dismissal, by any of
		// them or its back button, restores the window alpha through poponDismissListener and
		// leaves the channel.
		popupWindow_vedio = new PopupWindow(contentView_vedio, width, height, true);
		popupWindow_vedio.setOnDismissListener(new poponDismissListener() {
			@Override
			public void onDismiss() {
				super.onDismiss();
				if(mMediaChannel!=null){
					mMediaChannel.leave();
				}
				if(mParticipant!=null){
					mParticipant.stopVideo();
				}
				// The frames are emptied for the next join.
				mlocalVideo.removeAllViews(); remoteVideo1.removeAllViews(); remoteVideo2.removeAllViews(); remoteVideo3.removeAllViews(); remoteVideo4.removeAllViews();
			}
		});
	    /***************************************************/
	   RelativeLayout btn_back_vedio = (RelativeLayout) contentView_vedio.findViewById(R.id.btn_back_vedio);
	   // The popup's back button dismisses it, which runs the dismiss listener above.
	   btn_back_vedio.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow_vedio.dismiss();
		}
       });
	   
	    popupWindow_vedio.setTouchable(true);  
        popupWindow_vedio.setTouchInterceptor(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                return false;  
                // 这里如果返回true的话，touch事件将被拦截  
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
            }  
        });
		// Shown centered over the parent with no offset.
		popupWindow_vedio.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	/***************************************************/
	/**
	 * 显示网络切换提示框
	 * @param parent
	 * @param width
	 * @param height
	 */
	private void showPopupWindow(View parent,int width,int height) {
		
		// A new popup is made on each call while contentView is reused, so the Wi-Fi and 4G
		// listeners are set again each time.
		popupWindow_wifi = new PopupWindow(contentView, width, height, true);
		popupWindow_wifi.setOnDismissListener(new poponDismissListener() {
			@Override
			public void onDismiss() {
				super.onDismiss();
				// Closed without the Wi-Fi choice, no viewer opens and onResume does not run: the
				// imaging button that onClick disabled works again.
				if (mApp.getIsWifi() == 0) {
					img_image.setClickable(true);
					img_image.setEnabled(true);
				}
			}
		});
	    /***************************************************/
	    RelativeLayout btn_4g = (RelativeLayout) contentView.findViewById(R.id.btn_4g);
	    RelativeLayout btn_wifi= (RelativeLayout) contentView.findViewById(R.id.btn_wifi);
	    // The 4G choice only closes the prompt; the flag stays 0, so the dismiss listener
	    // re-enables the imaging button.
	    btn_4g.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow_wifi.dismiss();
			}
		});
	    btn_wifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting the flag before dismiss keeps the dismiss listener from re-enabling the
				// button, and later taps skip the prompt until onNetChange sets the flag back to
				// 0.
				mApp.setIsWifi(1);
				popupWindow_wifi.dismiss();
				Intent intent_viewer = new Intent();
				intent_viewer.setClass(ActivityPatient.this, ViewerActivity.class);
				intent_viewer.putExtra("StudyNO",rList==null?"":(rList.get(0).getAccessionNumber())); 
				intent_viewer.putExtra("StudyUID",rList==null?"":(rList.get(0).getStudiesInstUID())); 
				intent_viewer.putExtra("HospitalUrl", mApp.getHospitalUrl());
				intent_viewer.putExtra("PatientsID", rList==null?"":(rList.get(0).getPatientsID()));
				intent_viewer.putExtra("ThreeDViewerUrl", rList==null?"":((rList.get(0).getThreeDViewerUrl()!=null && !rList.get(0).getThreeDViewerUrl().equals(""))?rList.get(0).getThreeDViewerUrl():""));
				startActivity(intent_viewer);
			}
		});
	    popupWindow_wifi.setTouchable(true);  
	    popupWindow_wifi.setTouchInterceptor(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                return false;  
                // 这里如果返回true的话，touch事件将被拦截  
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
            }  
        });
		popupWindow_wifi.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	/**
	 *设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha  屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Alpha applies to the whole activity window: 0.5 dims it behind the Wi-Fi prompt, and 1
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		 lp.alpha = bgAlpha; //0.0-1.0
	  	 getWindow().setAttributes(lp);
	}
	/**
	 * 获取用于添加水印的根布局
	 */
	protected static ViewGroup getRootView(Activity context) {
			// android.R.id.content is the frame that holds the activity's layout, so a view added
			// to it draws on top of that layout.
			return (ViewGroup) context.findViewById(android.R.id.content);
	}
	
    @Override
    protected void onStart() {
        // Runs before super.onStart; isAdd keeps the overlay to one per instance.
        if (!isAdd) {
            ViewGroup root = getRootView(ActivityPatient.this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_watermark, null);
            //添加水印
			final WaterMarkText markText1 = (WaterMarkText) view.findViewById(R.id.txt_water1);
	        final WaterMarkText markText2= (WaterMarkText)view.findViewById(R.id.txt_water2);
	        final WaterMarkText markText3 = (WaterMarkText)view.findViewById(R.id.txt_water3);
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");       
	        Date nowtime = new Date(System.currentTimeMillis());      
	        String time=formatter.format(nowtime);     
	        // Each line repeats the doctor code and the yyyyMMdd date four times.
	        markText1.setText(mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time);
	        markText2.setText(mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time);
	        markText3.setText(mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time+" "+mApp.getDoctorCode()+" "+time);
	        root.addView(view);
	        isAdd = true;
        }
        super.onStart();
    }
    
    /** * 判断当前是否为WIFI网络 *
    *
    * @param context * @return */
        public static boolean isWifi(Context context){
            // True only when an active network exists and its type is Wi-Fi; no network or mobile
            // data gives false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();   
            if (activeNetInfo != null   
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {   
                return true;   
            }   
            return false;   
        }  
        // 网络连接状态变更回调
    	@Override
    	public void onNetChange(int netMobile) {
    	    // A value of 1 sets the Wi-Fi flag and 0 clears it, while -1 only logs, so the last
    	    // known flag stays.
    	    if(netMobile == 1){
    	    	System.out.println("inspectNet：连接wifi");
    	    	mApp.setIsWifi(1);
            }else if(netMobile == 0){
            	System.out.println("inspectNet:连接移动数据");
            	mApp.setIsWifi(0);
            }else if(netMobile == -1){
            	System.out.println("inspectNet:当前没有网络");
            }
    	}
    	@Override
    	protected void onResume() {
    	    super.onResume();
    	    // Re-enables the imaging button that onClick disabled, but only once a report is
    	    // loaded and its HasImging value is true.
    	    if(rList!=null && rList.size()>0){
    		    if(rList.get(0).getHasImging().equals("true")){
				    img_image.setClickable(true);
					img_image.setEnabled(true);
			    }
    	    }
    	}
    	
}
