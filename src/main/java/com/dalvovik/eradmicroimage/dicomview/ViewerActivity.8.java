package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {

	public static int BTNHEIGHT = 45;
	private static int STATUS;
	private static DicomFile dicomFile;
	private DisplayMetrics display;
	private MyApplication mApp;
	private PopupWindow popupWindow_message;
	private View view;
	private int testNumber = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private ArrayList<DrawImageView> DIVSeriesArray = null;
	private List<ProgressBar> m_aryProgress = null;
	private List<TextView> m_aryTxtprog = null;
	private DrawImageView DIVImage = null;
	private DrawImageView DIVSliceImage = null;
	private ViewerActivity m_pViewer = null;
	private SeekBar imgseekbar = null;
	private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
	private DrawImageView DIVImage_Contrast = null;
	private ArrayList<Series> seriesArrayList_Contrast = null;
	private boolean m_bHideBtn = false;
	private boolean m_bHideSeries = false;
	private boolean m_bLayout = false;

	@SuppressWarnings("unused")
	private void showPopupWindow_Message(View view, int width, int height) {
		View contentView = LayoutInflater.from(ViewerActivity.this).inflate(
				R.layout.pup_viewer, null);
		popupWindow_message = new PopupWindow(contentView, width, height, true);
		TextView txt_yy = (TextView) contentView.findViewById(R.id.txt_yy);
		txt_yy.setText("影像表现： " + mApp.getReportsEvidences());
		TextView txt_jl = (TextView) contentView.findViewById(R.id.txt_jl);
		txt_jl.setText("诊断结论： " + mApp.getReportsConclusion());
		popupWindow_message.setTouchable(true);
		// Returning false lets touches reach the popup's own content.
		popupWindow_message.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow_message.showAtLocation(view, Gravity.TOP, 0, 30);
	}

	public List<Series> parseJson(InputStream inStream) throws IOException {

		// Reads a JSON array of image entries and groups them into one Series per SeriesInstUID,
		// in first-seen order. Files with the same UID are appended to that Series in input order.
		// Returns null, not an empty list, when the array has no entries.
		JsonReader sReader = new JsonReader(new InputStreamReader(inStream));
		sReader.beginArray();
		Series tmpSeries;
		String seriesModality, seriesNumber, ImagesFileName, ImagesNumber, SeriesInstUID;

		List<Series> slist = new ArrayList<Series>();
		Series series = null;
		while (sReader.hasNext()) {
			sReader.beginObject();
			// Per-entry fields are reset here so a missing key does not inherit the previous
			// entry's value; an entry without SeriesInstUID is grouped under "".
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
				// Runs only when SeriesNumber is absent. ImagesNumber must then be an integer
				// string, or parseInt throws NumberFormatException. testNumber is an instance
				// field, so it persists across entries and calls. A new count gets suffix "1" and
				// a repeat of the last count gets "2": "12" gives "121", and a second "12" gives
				// "122".
				if (testNumber != Integer.parseInt(ImagesNumber)) {
					testNumber = Integer.parseInt(ImagesNumber);
					seriesNumber = testNumber + "1";
				} else {
					seriesNumber = testNumber + "2";
				}
			}

			// Left-pads to five digits: "7" becomes "00007" and "121" becomes "00121". Five or
			// more digits are left unchanged.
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
			for (int i = 0 ;i < slist.size(); i++){
				tmpSeries = slist.get(i);
				// Linear search, so grouping costs O(entries × series).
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
	 * Returns the status bar height in pixels, or 0 if neither source yields a value.
	 */
	public static int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		// The visible frame's top is 0 when the status bar is hidden or the window is not laid out
		// yet, which triggers the fallback.
		statusHeight = localRect.top;
		// Fall back to the system status bar dimension looked up by reflection
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				// Reads the platform's internal status_bar_height resource id by reflection. Any
				// failure is printed and swallowed, leaving 0.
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
		// Back is only logged; every key still goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			System.out.println("keyback:---------------------");

			return super.onKeyDown(keyCode, event);

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void InitUI() {
		// Lays out the portrait screen from the current display size. This is safe to call
		// repeatedly because views added by an earlier call are removed first.
		display = this.getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;

		System.out.println("ceshi:mScreenWidth=" + mScreenWidth
				+ "---mScreenHeight" + mScreenHeight);
		int i = 0;

		// Scales the button height from a 480 px wide reference. A 1080 px width gives ratio 2.25
		// and BTNHEIGHT 101. BTNHEIGHT is static, so every instance sees the last value.
		float fRatio = (float) display.widthPixels / (float) 480;
		BTNHEIGHT = (int) (45.0f * fRatio);

		// Height smaller than width counts as landscape, regardless of the reported orientation.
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
		// The 2 x 4 size given to each constructor like this one is overwritten by the assignments
		// that follow.
		RelativeLayout.LayoutParams p_b = new RelativeLayout.LayoutParams(2, 4);
		p_b.height = BTNHEIGHT;
		p_b.width = w_f;
		p_b.leftMargin = 0;
		p_b.topMargin = 0;
		btnEditLayout.setLayoutParams(p_b);
		btnEditLayout.bringToFront();

		int w_d = h_f;
		int w_t = w_f;
		// The main image fills what is left below the button bar and above the thumbnail strip.
		// For 1080x1920, BTNHEIGHT 101 and STATUS 63, this gives 1920 - 101 - 63 - 216 = 1540.
		int h_t = mScreenHeight - w_d - STATUS - mScreenWidth / 5;
		if (DIVImage != null) {
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		DIVImage = new DrawImageView(this);
		// Id 0 is the main image; thumbnails take ids 1 to 5.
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
		// The seek bar spans the middle two thirds, from w_t/6 to 5w_t/6, and the slider buttons
		// sit just outside both ends.
		p_be.width = (int) ((w_t * 2) / 3);
		p_be.leftMargin = 0+(int) (w_t / 6);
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
						// The seek bar is 1-based: its max is reset to the file count on every
						// change, progress 0 is treated as 1, and image index = progress - 1.
						// Remote files (url_files) take precedence over local_files.
						seekBar.setSecondaryProgress(progress);

						Series ms = DIVImage.m_Series;
						if (ms == null)
							return;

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
						// The moving scout line is recomputed only when the slice view already has
						// a scout.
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
		p_sl.leftMargin = 0 + (int) (w_t / 6) - (int) (BTNHEIGHT * 1.5);
		p_sl.topMargin = h_t + w_d - BTNHEIGHT * 3;
		sliderleft.setLayoutParams(p_sl);
		sliderleft.bringToFront();
		ImageButton sliderright = (ImageButton) findViewById(R.id.sliderright);
		RelativeLayout.LayoutParams p_sr = new RelativeLayout.LayoutParams(2, 4);
		p_sr.height = (int) (BTNHEIGHT * 1.5);
		p_sr.width = (int) (BTNHEIGHT * 1.5);
		p_sr.leftMargin = 0 + (int) (w_t * 5 / 6);
		p_sr.topMargin = h_t + w_d - BTNHEIGHT * 3;
		sliderright.setLayoutParams(p_sr);
		sliderright.bringToFront();

		ImageButton hidebtn = (ImageButton) findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams p_hide = new RelativeLayout.LayoutParams(2, 4);
		p_hide.height = BTNHEIGHT;
		p_hide.width = BTNHEIGHT;
		// Centres the button horizontally.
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
		p_ly.topMargin = mScreenHeight - BTNHEIGHT*2 -STATUS;
		lyLogo.setLayoutParams(p_ly);
		lyLogo.bringToFront();
		
		// Thumbnails are squares one fifth of the screen width, laid out across the bottom strip.
		int w_h = mScreenWidth / 5;
		int h_w = mScreenHeight - STATUS - w_h;
		if (DIVSeriesArray != null && DIVSeriesArray.size() > 0) {

			// The strip always holds exactly five views once built, so removal indexes 0 to 4.
			for (i = 0; i < 5; i++) {
				frameLayout.removeView(DIVSeriesArray.get(i));
			}
			frameLayout.invalidate();
			DIVSeriesArray.clear();

		} else {
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		int seriesid = 1;
		for (i = 0; i < 5; i++) {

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
			if (i == 0)
				diseries.m_bSelected = true;
			frameLayout.addView(diseries);
			DIVSeriesArray.add(diseries);
			RelativeLayout.LayoutParams txtparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			txtparam.height = BTNHEIGHT / 2;
			txtparam.width = w_h;
			txtparam.leftMargin = w_w;
			txtparam.topMargin = h_w + w_h - BTNHEIGHT / 2;
			// m_aryTxtprog and m_aryProgress must each hold at least five entries, one per
			// thumbnail.
			TextView tpro = m_aryTxtprog.get(i);
			tpro.setLayoutParams(txtparam);
			tpro.bringToFront();

			RelativeLayout.LayoutParams proparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centres a half-size progress indicator inside each thumbnail.
			proparam.height = w_h / 2;
			proparam.width = w_h / 2;
			proparam.leftMargin = w_w + w_h / 4;
			proparam.topMargin = h_w + w_h / 4;

			ProgressBar pb = m_aryProgress.get(i);
			pb.setLayoutParams(proparam);
			pb.setVisibility(View.INVISIBLE);

			// The same button is positioned and hidden on every pass of the loop.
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
		// The window-level column is seven buttons of 1.5 × BTNHEIGHT tall; the tools column below
		// is six.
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
		
		// Contrast views from an earlier mode are torn down, and the hide flags are reset to match
		// the freshly shown layout.
		if (DIVSeriesArray_Contrast != null){
			for (i = 0; i < 5; i++) {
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
		
		m_bHideBtn = false;
		m_bHideSeries = false;
	}

}
