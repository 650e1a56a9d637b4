package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {
	/**
	 * Static, so this one DicomFile is shared by every instance of the activity.
	 */
	private static DicomFile dicomFile = null;

	private View view;

	private List<WLSetting> groups;
	private enum ImagesToolsType {ToolsNone,ToolsLine,ToolsAngle,ToolsArrow,ToolsRectangle,ToolsEllipse,ToolsWLRect,ToolsText,ToolsProbe};

	private ArrayList<DrawImageView> DIVSeriesArray = null;
	private DrawImageView DIVImage = null;
	private DrawImageView DIVSliceImage = null;

	private ArrayList<Series> seriesArrayList = null;

	private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
	private DrawImageView DIVImage_Contrast = null;
	private int m_nBaseSeriesIndex_Contrast = 0;

	private int m_nBaseSeriesIndex = 0;
	private int m_nSeriesIndex = 0;

	private boolean m_bRotateS = false;
	private boolean m_bWL = true;

	private GroupAdapter groupAdapter = null;
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;

	private List<String> m_MFramesJPGAry = null;
	private int m_nIndexMFrames = 0;

	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;

	private boolean m_bLayout = false;

	private void UpdateDrawImageView() {
		System.out.println("ceshi:20190428-----------打印结果,这里后面直接提出一个刷新函数----------");
		if(seriesArrayList == null)
			return ;

		// In layout mode only the main view is refreshed, and the thumbnail loop is skipped.
		if(m_bLayout && DIVImage != null) {
			UpdateDIVImage(DIVImage.m_Series);

			if (DIVImage.m_Series.m_bOne) {
				mHandler.obtainMessage(6, DIVImage.m_Series.strSeriesName).sendToTarget();
			}
			return;
		}

		final int nSeriesCount = seriesArrayList.size();
		if(nSeriesCount == 0) {
			DIVImage.m_strImageFile = null;
			DIVImage.m_strImageJpg = null;
			DIVImage.postInvalidate();
		}

		//先把所有序列显示在小框体
		for(int nI = 0; nI < 5; nI++) {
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
				// The old JPG is deleted first so that its presence after dicomFile.Open shows
				// that this call wrote it; a leftover file would look like a success.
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
						mHandler.obtainMessage(7, String.valueOf(nI + m_nBaseSeriesIndex)).sendToTarget();

						//设置序列名称
						if(series.m_bOne) {
							mHandler.obtainMessage(6, series.strSeriesName).sendToTarget();
						}

						String strImageFile = series.local_files.get(0);
						divImage.m_strImageFile = strImageFile;
						String strMsg = dicomFile.Open(strImageFile, strPathW.toString(), null);
						System.out.println("jsonStr----------------888888888-:" + strMsg);


						// No JPG was written, so the file is tried as ECG data; if that also
						// yields nothing, the slot keeps a null image and is skipped.
						if(!fPathW.exists()) {
							divImage.m_strImageJpg = null;
							divImage.m_aryECGChannel = dicomFile.GetECGInfo(strImageFile);
							divImage.postInvalidate();

							// When the selected thumbnail has no image, the main view is cleared
							// with it.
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

						) //选中的显示
							UpdateDIVImage(series);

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
		int nFramesCount = dicomFile.GetFramesCount();
		int nZCount = 0;
		// An ECG counts as a single item, so the play button appears only for an image with more
		// than one frame.
		if(DIVImage.m_aryECGChannel == null)
			nZCount = nFramesCount;
		else
			nZCount = 1;
		ImageButton btnPlayImage = (ImageButton)findViewById(R.id.imageButton1);
		if(nZCount > 1) {
			btnPlayImage.setVisibility(View.VISIBLE);
		} else {
			btnPlayImage.setVisibility(View.GONE);
		}

		if(DIVSliceImage == null)
			return ;

		if(DIVSliceImage.m_psliceScout != null) {
			DIVSliceImage.m_pMoveScout = new SliceStruct();
			dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
			DIVSliceImage.postInvalidate();
		}
	}

	private void UpdateDIVImage(Series series) {
		if(series == null) {
			return;
		}

		if (DIVImage != null) {
			DIVImage.clearImagePatInfo();
		}

		// An index past the end of local_files leaves the main view with its patient info already
		// cleared and nothing drawn.
		if(series.m_nImageIndex >= series.local_files.size())
			return;

		String strImageFile = series.local_files.get(series.m_nImageIndex);

		ImagePatInfo pImagePatInfo = new ImagePatInfo();
		pImagePatInfo.m_nLevel = series.nLevel;
		pImagePatInfo.m_nWidth = series.nWidth;
		pImagePatInfo.m_nLevelOffset = series.nLevelOffset;
		pImagePatInfo.m_nWidthOffset = series.nWidthOffset;

		final StringBuffer strPathW = new StringBuffer();
		strPathW.append(getFilesDir());
		// Layout mode writes test<m_nSeriesIndex>.jpg, one file per slot, while the single view
		// uses test.jpg, which none of the test0 to test4 thumbnails use.
		if(m_bLayout) {
			strPathW.append("/dicomImage/test");
			strPathW.append(String.valueOf(m_nSeriesIndex));
			strPathW.append(".jpg");
		}
		else
			strPathW.append("/dicomImage/test.jpg");

		// As in the thumbnail loop, the file is removed so that the exists check after Open
		// reflects only this call.
		File fPathW = new File(strPathW.toString());
		if(fPathW.exists()) {// 判断文件是否存在
			fPathW.delete();
		}

		//打开文件
		String strMsg = dicomFile.Open(strImageFile, strPathW.toString(), pImagePatInfo);
		System.out.println("20190428  strMsg   ------+:" + strMsg);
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

		// An ECG is drawn from its channels, so the JPG path is dropped even though it was just
		// assigned.
		if(DIVImage.m_aryECGChannel != null)
			DIVImage.m_strImageJpg = null;

		DIVImage.postInvalidate();
	}

	private void UpdateLayoutDrawImageView() {
		//先把所有序列显示在小框体
		final int nSeriesCount = seriesArrayList.size();
		int nIndex = 0;
		for(int nY = 0; nY < 2; nY++) {
			for(int nX = 0; nX < 2; nX++) {
				final DrawImageView divImage = DIVSeriesArrayLayout.get(nIndex);

				// Cells past the end of the series list are emptied; nIndex still advances so
				// later cells stay aligned.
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
					// 2 * nY + nX runs 0, 1, 2, 3, matching the slot's nIndex before its
					// increment, so each layout cell has its own file.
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
		// Unlike ResetImage, the contrast reset leaves window/level mode off.
		m_bWL = false;

		if(bResetSeries) {
			m_nBaseSeriesIndex_Contrast = 0;
			if(DIVSeriesArray_Contrast != null) {
				// Resetting the series selects the first of the five contrast slots and clears the
				// other four.
				DIVSeriesArray_Contrast.get(0).m_bSelected = true;
				DIVSeriesArray_Contrast.get(1).m_bSelected = false;
				DIVSeriesArray_Contrast.get(2).m_bSelected = false;
				DIVSeriesArray_Contrast.get(3).m_bSelected = false;
				DIVSeriesArray_Contrast.get(4).m_bSelected = false;
			}
		}
	}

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
					// Though only a non-empty list is checked, indices 0 to 4 are set, so five
					// entries are required.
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
		long size = 0;
		// listFiles() returns null for a non-directory or an I/O error, so the argument must be a
		// readable directory; the result is the total length in bytes of all nested files.
		File flist[] = file.listFiles();
		for(int i = 0;i < flist.length;i++) {
			if(flist[i].isDirectory())
				size = size + getFileSize(flist[i]);
			else
				size = size + flist[i].length();
		}
		return size;
	}


	private void WriteSettingInfo() {
		groupAdapter.notifyDataSetChanged();
		//将获取过来的值放入文件
		SharedPreferences share = getSharedPreferences("SETTING_INFOS", Activity.MODE_PRIVATE); //实例化SharedPreferences对象
		SharedPreferences.Editor editor = share.edit();  //实例化SharedPreferences.Editor对象（第二步）

		int nSize = groups.size();
		// Entry 0 of groups is never stored, and keys start at 1; four groups give WLCount 3 and
		// keys WLName1 to WLName3.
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
			// Only entries 1 to 5 have a label on screen; further entries are saved but not shown.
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
		// apply() commits in memory now and writes to disk in the background.
		editor.apply();
	}

	private void DisplayMFramesImage() {
		// The frame extraction runs off the UI thread; the first frame is shown by posting message
		// 5 to mHandler.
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
					// Paths assume the frames were written as 0.jpg, 1.jpg and so on inside the
					// tmp directory.
					m_MFramesJPGAry.add(strPathW + "/" + String.valueOf(i) + ".jpg");
				}

				// The frame index is reset before the message is posted, so display starts at the
				// first frame.
				m_nIndexMFrames = 0;
				//显示第一副图形
				mHandler.obtainMessage(5, "1").sendToTarget();
			}
		}.start();
	}

	private String   m_strStudyNO = null;
	private String   m_strSeriesUID = null;
	public void AddFilesToSeries(String strSrureID, String strFilename, boolean bOne) {
		if(seriesArrayList == null)
			return ;

		for(int nJ = 0; nJ < seriesArrayList.size(); nJ++) {
			Series series = seriesArrayList.get(nJ);
			if(series == null)
				continue;

			// Series are matched by name; each added file gets its slice tags read into
			// local_imageInfo at the same position.
			if(strSrureID.compareTo(series.strSeriesName) == 0 && strFilename != null) {
				series.local_files.add(strFilename);

				SliceStruct sp = new SliceStruct();
				dicomFile.SliceTag(strFilename, sp);
				series.local_imageInfo.add(sp);
				// The first file of a series, or a caller-forced bOne, triggers a full refresh and
				// returns; later files only clear m_bOne.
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
			// Only the five visible series are searched for the name.
			if(nSeriesCount >= 5)
				nSeriesCount = 5;
			for(int nI = 0; nI < nSeriesCount; nI++) {
				Series series = seriesArrayList.get(nI + m_nBaseSeriesIndex);
				if(series.strSeriesName.equals(strSrureID)) {
					//选择序列
					mHandler.obtainMessage(6, series.strSeriesName).sendToTarget();
					break;
				}
			}
		}
	}

	public void LoadImage() {
		// Reloads the last study number, and does nothing before one is set.
		if(m_strStudyNO != null)
			LoadImage(m_strStudyNO, null);
	}

}
