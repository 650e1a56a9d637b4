package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewer screen for DICOM series: a main image, a strip of series views, an optional contrast view
 * and a 2*2 layout mode; m_bLayout switches several buttons to a different meaning.
 */
public class ViewerActivity extends Activity {
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private List<WLSetting> groups;
	private View view;
	private String m_strStudyNO = null;
	private static DicomFile dicomFile;
	private ArrayList<DrawImageView> DIVSeriesArray = null;
	private DrawImageView DIVImage = null;
	private DrawImageView DIVSliceImage = null;
	private ArrayList<Series> seriesArrayList = null;
	private DrawImageView DIVImage_Contrast = null;
	private int m_nBaseSeriesIndex = 0;
	/**
	 * Height of the small button bar. The main image's top margin and height shift by this amount
	 * when the bar is hidden or shown.
	 */
	public static int BTNHEIGHT = 45;
	private View viewLocalImage;
	private ListView lv_localImage;
	private PopupWindow popLocalImage = null;
	private List<String> m_localAry = null;
	private LocalImageAdapter localAdapter = null;
	private boolean m_bContrast = false;
	private int m_nSelectedPos = -1;

	private enum ImagesToolsType {
		ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
	}

	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;
	private int ImagesTouchCount = 0;
	private boolean m_bHideBtn = false;
	private boolean m_bHideSeries = false;
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;
	private boolean m_bLayout = false;
	private boolean m_bDownLoad = false;
	private boolean m_bReSlice = false;

	private OnClickListener button_xwl_listener = new OnClickListener() {
		public void onClick(View v) {
			// The extra window preset is read from index 5, so at least six presets must exist.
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
			// The contrast view always takes the main image's width and level, so the two stay
			// comparable.
			if (DIVImage_Contrast != null) {
				Series MainSeries = DIVImage_Contrast.m_Series;
				MainSeries.nWidth = series.nWidth;
				MainSeries.nLevel = series.nLevel;
				UpdateDrawImageView_Contrast();
			}
		}
	};

	private OnClickListener button_wlhide_listener = new OnClickListener() {
		public void onClick(View v) {
			LinearLayout llBtnwlLayout = (LinearLayout) findViewById(R.id.btnwllayout);
			llBtnwlLayout.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener button_toolshide_listener = new OnClickListener() {
		public void onClick(View v) {
			LinearLayout llBtnwlLayout = (LinearLayout) findViewById(R.id.btntoolslayout);
			llBtnwlLayout.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener button_hidebtn_listener = new OnClickListener() {
		public void onClick(View v) {
			// In 2*2 mode this button pages back by two series, and hideseries pages forward by
			// two.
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

			if (m_bHideBtn == false) {
				// 隐藏小按钮
				rLayoutParams.topMargin = 0;
				// Height and mScreenHeight must change by the same amount, and the else branch
				// must undo it exactly. Otherwise repeated toggling makes the view drift.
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
			// Keeps this button 2 pixels below the image's top edge in both states.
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
			if (m_bLayout == true) {
				// Pages forward only while more than four series remain past the base. Example:
				// with 7 series, the base moves 0 → 2 → 4 and then stops.
				if (m_nBaseSeriesIndex + 4 < seriesArrayList.size())
					m_nBaseSeriesIndex += 2;
				UpdateLayoutDrawImageView();
				return;
			}
			// The series strip is one fifth of the screen width tall. For example, a width of 1080
			// gives 216.
			int childHeight = mScreenWidth / 5;
			int nTopPos = 0;
			// The image starts below the button bar unless the bar is hidden.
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
			// Pins this button 2 pixels above the image's bottom edge. Example: top 45, image
			// height 1500 and button height 60 give a margin of 1483.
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
			if (m_bLayout == true)
				return;
			LinearLayout llLayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			llLayout.bringToFront();

			m_typeImagesTools = ImagesToolsType.ToolsNone;
			// The popup and its folder list are built only on the first open. Later opens reuse
			// the same list.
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

				// The popup size depends on orientation, so it stays smaller than the screen in
				// both.
				if (mScreenWidth < mScreenHeight)
					popLocalImage = new PopupWindow(viewLocalImage,
							mScreenWidth / 2, mScreenHeight / 4);
				else
					popLocalImage = new PopupWindow(viewLocalImage,
							mScreenHeight / 3, mScreenWidth / 4);
			}
			popLocalImage.setFocusable(true);
			popLocalImage.setOutsideTouchable(true);
			// A background drawable is set so that touching outside the popup dismisses it on
			// older platform versions.
			popLocalImage.setBackgroundDrawable(new BitmapDrawable());
			popLocalImage.showAsDropDown(v, 0, 0);

			// The listener is set again on every open, which replaces the previous one.
			lv_localImage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id) {

							localAdapter.setSelectedPosition(position);
							localAdapter.notifyDataSetInvalidated();
							m_nSelectedPos = position;

							// The study number is stored before the view is reset and before
							// message 4 is posted, and the posted message carries it.
							m_strStudyNO = m_localAry.get(position);
							// 先刷新
							if (m_bContrast == true
									&& DIVImage_Contrast != null
									&& DIVImage_Contrast.m_bViewSelected)
								ResetImage_Contrast(true);
							else
								ResetImage(true);

							new Thread() {
								public void run() {
									mHandler.obtainMessage(4, m_strStudyNO)
											.sendToTarget();
								}
							}.start();

							// The delete button is only wired after its row has been tapped once.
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
			if (isChecked) {
				m_bContrast = true;
				// Rebuilding the UI replaces the views, so both images are reset and redrawn
				// afterwards.
				InitUIContrast();
			} else {
				m_bContrast = false;
				InitUI();
			}
			ResetImage(true);
			ResetImage_Contrast(true);
			UpdateDrawImageView();

			// The more-layout is brought to the front after the rebuild so the new views do not
			// cover it.
			LinearLayout llLayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			llLayout.bringToFront();
		}

	};
	private OnClickListener button_slice_listener = new OnClickListener() {
		public void onClick(View v) {
			m_typeImagesTools = ImagesToolsType.ToolsNone;

			System.out.println("ceshi:----测试定位线－－－－－－－－0");
			if (null == seriesArrayList)
				return;
			System.out.println("ceshi:----测试定位线－－－－－－－－1");
			// Only as many views exist as the current mode shows: four in 2*2 mode and five in the
			// strip.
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
				// The first selected view wins. It gets a fresh SliceStruct, and the loop stops
				// there.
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
		// Clears the active tool, touch count and reslice state before resetting the images.
		public void onClick(View v) {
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

			// After a reset, only the window/level button is highlighted.
			imgbtnLine = (ImageButton) findViewById(R.id.btnwl);
			imgbtnLine.setBackgroundColor(Color.GRAY);
			imgbtnLine = (ImageButton) findViewById(R.id.btnreslice);
			imgbtnLine.setBackgroundColor(Color.BLACK);
		}
	};
}
