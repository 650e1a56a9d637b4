package com.dalvovik.eradmicroimage.dicomview;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.dalvovik.eradmicroimage.R;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {
	private int mScreenWidth = 0;
	private String m_strStudyNO = null; // dicom的检查号
	private String m_strPatientsID = null; // dicom的病人ID
	private ArrayList<DrawImageView> DIVSeriesArray = null;// 图像显示视图对象集
	private List<ProgressBar> m_aryProgress = null; // 加载进度
	private DrawImageView DIVImage = null; // 选中DrawImageView对象
	private ArrayList<Series> seriesArrayList = null;// 图像集的集合

	private ViewerActivity m_pViewer = null;
	private static int STATUS;

	private SeekBar imgseekbar = null;
	private DrawImageView DIVImage_Contrast = null;
	private int m_nBaseSeriesIndex = 0;// 初始化当前序列起
	private int m_nSeriesIndex = 0; // 选中的布局视图序号
	private boolean mIsFirst = true;// 双指第一次按下
	private float mOriginalLength;// 手指之间原始长度
	private float mCurrentLength;// 手指之间当前长度
	private boolean m_bWL = true;// 鼠标操作方式是否是窗宽调整
	private boolean m_bContrast = false; // 是否进行对照
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;
	private View view;
	private enum ImagesToolsType {
		ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe;
	}

	private static DicomFile dicomFile; // dicom文件对象

	private Point m_ptLDown, m_ptLMove, m_ptLUp;

	private long[] mHits = new long[2];// 来点击2次
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;// 图像显示视图对象集
	private boolean m_bLayout = false;

	private long m_nStartTime = 0;
	private boolean m_bReSlice = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int difX, difY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下屏幕
			m_ptLDown.x = (int) event.getX();
			m_ptLDown.y = (int) event.getY();

			if(m_bLayout){			 		
				// 连续点击两次
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
					RelativeLayout pFrameLayout = (RelativeLayout)findViewById(R.id.frameLayout);// 顶级界面布局View对象
					m_nBaseSeriesIndex = 0;
					m_bLayout = !m_bLayout;
					if(DIVSeriesArrayLayout != null) {
						// Assumes the layout list holds exactly four views.
						for(int i = 0; i < 4; i++) {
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
					// Leaves the switch, so a layout-toggling double tap never reaches the tool or
					// window/level handling below.
					break;
				}

				
				// 选中当前操作的的图像布局
				for(int i = 0; i < 4; i++) {
					DrawImageView DIVImage = DIVSeriesArrayLayout.get(i);
					// A slot with no series behind it ends the whole event here, so the
					// ACTION_DOWN handlers below are skipped too.
					if ((m_nBaseSeriesIndex + i) >= seriesArrayList.size() && m_bLayout)
						return true;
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
						
						// The series-change strip is 48x144, placed on the right edge and centred
						// vertically. For margins (0,100) and size 540x400 this gives left 492 and
						// top 100+200-72 = 228.
						lp.leftMargin = layout.leftMargin + layout.width - 48;
						lp.topMargin = layout.topMargin + layout.height / 2 - 72;
											
						pbtnchange.setLayoutParams(lp);
						pbtnchange.setVisibility(View.VISIBLE);
						pbtnchange.bringToFront();
						System.out.println("ceshi: 选中 右变局："+lp.rightMargin+" 上边距："+lp.topMargin);

						// 重组
						if(m_bReSlice && DIVImage.m_strImageFile != null){
							// This is the same Point as m_ptLDown, not a copy. m_ptLDown itself
							// becomes view-local (STATUS is also subtracted), and m_ptPoint moves
							// with any later write to m_ptLDown.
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
				if(!m_bContrast){
					MotionEventActionDown();
				}else{
					MotionEventActionDown_Contrast();
				}
				m_nStartTime = System.currentTimeMillis();// 调整速度时需要
			}

			break;
		case MotionEvent.ACTION_UP:// 手指抬起屏幕
			if (m_bReSlice){
				break;
			}
			difX = (int) event.getX() - m_ptLDown.x;
			difY = (int) event.getY() - m_ptLDown.y;
			m_ptLUp.x = (int) event.getX();
			m_ptLUp.y = (int) event.getY();
			if(!m_bContrast){
				MotionEventActionUp(difX, difY);
			}else{
				MotionEventActionUp_Contrast(difX, difY);
			}
			// Zeroing the press point means a move without a new press measures from the origin.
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
					// The first two-finger move only records the baseline distance and pan point.
					// Scaling starts on the next move.
					mOriginalLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
					mIsFirst = false;
					m_ptLMove.x = (int) event.getX();
					m_ptLMove.y = (int) event.getY();
				} else {
					DrawImageView DIVImageBase = DIVImage;
					DIVImageBase.m_bZoom = true;
					// 当手指移动，获得当前手指之间的长度
					mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
					// 根据手指之间的长度比例=图像放大缩小比例
					DIVImageBase.m_fScale = mCurrentLength / mOriginalLength;
					// A distance change of 5 px or less is treated as a two-finger pan. Scale is
					// forced to 1 and the offset is the delta since the last move point, mirrored
					// to the contrast view.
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
					// Scale is capped at 3 per step.
					if(DIVImageBase.m_fScale > 3)
						DIVImageBase.m_fScale = 3;
					DIVImageBase.postInvalidate();
					if(DIVImage_Contrast != null) {
						DIVImage_Contrast.m_bZoom = true;
						DIVImage_Contrast.m_fScale = DIVImageBase.m_fScale;
						DIVImage_Contrast.postInvalidate();
					}
					// The baseline moves every event, so m_fScale is the ratio between consecutive
					// moves, not since the press. For example, 200 px to 220 px gives 1.1.
					mOriginalLength = mCurrentLength;
					m_ptLMove.x = (int) event.getX();
					m_ptLMove.y = (int) event.getY();
				}
			} else if (event.getPointerCount() == 1 && DIVImage != null && m_bWL) {
				Series series = DIVImage.m_Series;
				if(series == null)
					return true;
				difX = (int) event.getX() - m_ptLDown.x;
				difY = (int) event.getY() - m_ptLDown.y;
				// Window/level offsets are the total drag from the press point, because m_ptLDown
				// is not advanced in this branch.
				series.nWidthOffset = (int) difX;
				series.nLevelOffset = (int) difY;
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
					int difx = (int) event.getX() - (int) m_ptLDown.x;
					int dify = (int) event.getY() - (int) m_ptLDown.y;
					// A mainly leftward or upward drag goes to the previous image. Anything else,
					// including no movement, goes to the next. Both ends wrap: with 10 files,
					// index 0 goes to 9 and 9 goes to 0.
					if ((difx < 0 && Math.abs(difx) > Math.abs(dify)) || (dify < 0 && Math.abs(dify) > Math.abs(difx))) {
						if (series.m_nImageIndex > 0)
							series.m_nImageIndex--;
						else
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
							else
								series.m_nImageIndex = nSize - 1;
						} else {
							if (series.m_nImageIndex < nSize - 1)
								series.m_nImageIndex++;
							else
								series.m_nImageIndex = 0;
						}
						UpdateDIVImage_Contrast(series);
					}
					// Direction and timing for the next page step are measured from here.
					m_ptLDown.x = (int) event.getX();// 重新计算快速滑动的开始坐标
					m_ptLDown.y = (int) event.getY();
				}
			} else if (event.getPointerCount() > 2) {// 数量太多的处理，需要重置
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
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				// Expects five thumbnail views. m_aryProgress must use the same indexes.
				for (int i = 0; i < 5; i++) {
					DrawImageView DIVView = DIVSeriesArray.get(i);
					if (DIVView == null) {
						continue;
					}
					if (m_ptLDown.x >= DIVView.getLeft() && m_ptLDown.x < DIVView.getRight() && m_ptLDown.y >= DIVView.getTop() && m_ptLDown.y < DIVView.getBottom()) {
						// A double tap within 600 ms on a thumbnail whose URL list is longer than
						// its local file list starts three download tasks, given parts 0, 1 and 2
						// of 3.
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
						// Pressing the already selected thumbnail returns here, so later
						// thumbnails keep their selection flags.
						if (DIVView.m_bSelected){
							return;
						}

						DIVView.m_bSelected = true;
						DIVView.postInvalidate();
						UpdateDIVImage(DIVView.m_Series);
						if (null != DIVView.m_Series && DIVView.m_Series.url_files != null && DIVView.m_Series.url_files.size() > 0) {
							// The seek bar range is the URL count, which can exceed the downloaded
							// local files that paging walks.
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

	
	}
