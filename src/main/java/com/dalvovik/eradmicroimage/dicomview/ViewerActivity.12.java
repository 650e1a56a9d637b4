package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a main DICOM image with a strip of five series thumbnails. An optional contrast view has
 * its own strip. Touch gestures page images, scroll strips and place measurements.
 */
public class ViewerActivity extends Activity{
	
	private View view;
	private int mScreenWidth = 0; 
	private int mScreenHeight = 0;
	private String m_strStudyNO = null;
	private String m_strPatientsID = null;
	private ArrayList<DrawImageView> DIVSeriesArray = null;//5个序列缩略图
	private DrawImageView DIVImage = null;
	private DrawImageView DIVSliceImage = null;

	private ArrayList<Series> seriesArrayList = null;

	private ViewerActivity m_pViewer = null;

	private SeekBar imgseekbar=null;

	private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;//5个序列缩略图
	private DrawImageView DIVImage_Contrast = null;

	private ArrayList<Series> seriesArrayList_Contrast = null;
	private int m_nBaseSeriesIndex_Contrast = 0;
	private int m_nBaseSeriesIndex = 0;
	private boolean mIsFirst=true;
	private boolean m_bWL = true; //  判断是否是窗位窗宽
	private Point m_ptLDown; //按下的时候的点位置

	private enum ImagesToolsType
	{	
		ToolsNone,//无   
		ToolsLine, //直线测量
		ToolsAngle, //角度
		ToolsArrow, //箭头
		ToolsRectangle,//矩形
		ToolsEllipse, //椭圆
		ToolsWLRect, //像素
		ToolsText, //文字
		ToolsProbe, //探针
	}

	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone; //初始化为无类型
	private static DicomFile dicomFile = null;
	/**
	 * Vertical offset subtracted from touch Y before points are stored in view coordinates.
	 */
	private static int STATUS = 0;
	private int ImagesTouchCount = 0;
	private ProgressBar DIVProg=null;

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
				// Exactly five thumbnail slots are assumed. DIVSeriesArray must hold at least five
				// entries, and null slots are skipped.
				for(int i=0; i<5; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
						// If slots overlap, the last matching slot wins.
						nSelected = i;
					}
				}

				if(nSelected >= 0)
				{
					for(int i=0; i<5; i++)
					{
						DrawImageView DIVSeries = DIVSeriesArray.get(i);
						if(DIVSeries == null)
							continue;

						if(nSelected == i)
						{
							DIVSeries.m_bSelected = true;
							// Choosing a series restarts it at its first image.
							if(DIVSeries.m_Series != null)
								DIVSeries.m_Series.m_nImageIndex = 0;
						}else
							DIVSeries.m_bSelected = false;
					}
					UpdateDrawImageView();
					// A hit on the main strip ends handling, so the contrast strip is not checked.
					return;
				}
			}

			{//对比图
				for(int i=0; i<5; i++)
				{
					DrawImageView DIVSeries = DIVSeriesArray_Contrast.get(i);
					if(DIVSeries == null)
						continue;

					if(m_ptLDown.x >= DIVSeries.getLeft()
							&& m_ptLDown.x < DIVSeries.getRight()
							&& m_ptLDown.y >= DIVSeries.getTop()
							&& m_ptLDown.y < DIVSeries.getBottom())
					{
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
					DIVImage.m_ptProbe = new Point();
					DIVImage.m_ptProbe.x = m_ptLDown.x - DIVImage.getLeft();
					// Touch points are turned into view coordinates. STATUS is also subtracted
					// from Y.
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
					// For the pixel rectangle tool the method returns before UpdateDIVImage, so
					// the main image is not re-rendered here.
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
			// In window/level mode a release on the image only reassigns dicomFile. No paging or
			// offset reset is done.
			if(m_bWL) {
				DIVImage.m_dicomfile = dicomFile;
				return;
			}
			//缩放时，翻页图像位置
			if(DIVImage.m_bZoom)
			{
				// In zoom the scale is reset to 1. When mIsFirst is false the gesture only sets it
				// back to true and no paging happens.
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
			ArrayList<String> aryFiles;
			if(nSeries.url_files != null)
				aryFiles = nSeries.url_files;
			else
				aryFiles = nSeries.local_files;

			int nCount = aryFiles.size();
			// A swipe counts only when one axis dominates and moves more than 15 px. A negative
			// value means previous. For example, nX=-30 and nY=10 steps back, and nX=-12 does
			// nothing.
			if((nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
					|| (nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15)) {
				//到第一幅时跳到最后一幅已下载的图
				if (nSeries.m_nImageIndex > 0) {
					nSeries.m_nImageIndex--;
				}else{
					// Wrapping back from the first image goes to the last downloaded image, not
					// the last in the series. For example, with 40 url_files and 12 local_files,
					// the index becomes 11.
					if(nCount> nSeries.local_files.size())
						nCount = nSeries.local_files.size();
					nSeries.m_nImageIndex = nCount-1;
				}
			}else if((nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15)
							|| (nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15))
			{
				if(nSeries.m_nImageIndex < nCount-1) {
					nSeries.m_nImageIndex++;
					// Stepping past the downloaded files starts a single-image download and shows
					// the progress bar. The method returns before the seek bar and scout line are
					// updated.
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
					nSeries.m_nImageIndex=0;
				}
			}
			//序列进度跳转
			System.out.println("ceshi fanye:----------0");
			// The seek bar is 1-based while m_nImageIndex is 0-based.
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
			// A release outside the image scrolls the thumbnail strip. It uses Y in landscape and
			// X in portrait, and needs at least 25 px of movement.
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
			if (nCount <= 5)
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
				// m_nBaseSeriesIndex stays within 0..nCount-5, so base+i always indexes a real
				// series. With 8 series the base runs 0..3.
				if (m_nBaseSeriesIndex + 5 < nCount)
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

		// A release counts as on an image only if that view already has a series.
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
				ArrayList<String> aryFiles = pstyMain.local_files;
				nCountMain = aryFiles.size();
			}

			if(pstyContrast != null) {
				ArrayList<String> aryFiles = pstyContrast.local_files;
				nCountContrast = aryFiles.size();
			}

			// In dual view, paging stops at the first and last local file with no wrap and no
			// download. Each view moves independently.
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
			// Only vertical swipes of at least 25 px scroll the strips in dual view.
			if(Math.abs(nY) < 25)
				return;

			int nPages = 1;
			{//主序列列表
				for(int i=0; i<5; i++)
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
						if(nCount <= 5)
							return;

						if(nY > 0) {
							if (m_nBaseSeriesIndex > 0)
								m_nBaseSeriesIndex -= nPages;
						}
						else {
							if(m_nBaseSeriesIndex + 5 < nCount)
								m_nBaseSeriesIndex += nPages;
						}
						UpdateDrawImageView();
						return;
					}
				}
			}

			{//对比序列列表
				for(int i=0; i<5; i++)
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
						if(nCount <= 5)
							return;

						if(nY > 0) {
							if (m_nBaseSeriesIndex_Contrast > 0)
								m_nBaseSeriesIndex_Contrast -= nPages;
						}
						else {
							if(m_nBaseSeriesIndex_Contrast + 5 < nCount)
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
		if(seriesArrayList_Contrast == null)
			return;
		//序列列表个数
		int nCount = seriesArrayList_Contrast.size();
		//DrawImageView
		for(int i=0; i<5; i++)
		{
			//获取对比DrawImageView
			DrawImageView DIVSeries = DIVSeriesArray_Contrast.get(i);
			if(DIVSeries == null)
				continue;

			// Slots beyond the number of series are cleared and redrawn empty.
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

			// m_nBaseSeriesIndex_Contrast is kept at or below nCount-5 by the scroll code, and
			// stays 0 when there are 5 or fewer series, so this get stays in range.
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

				// If the selected slot has no image, the large contrast view is blanked as well.
				if(DIVSeries.m_bSelected)
				{
					DIVImage_Contrast.m_strImageJpg = null;
				}
				continue;
			}
			//序列下本地文件夹第一个文件
			DIVSeries.m_strImageFile = pSeries.local_files.get(0);
			// The thumbnail is rendered from the series' first file with no ImagePatInfo. The
			// large view passes window values instead.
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
		// m_nImageIndex must be a valid index into local_files.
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
		System.out.println("tuxiang 5555555555555555:"+strFile+dicomFile.Open(strFile, sFileName.toString(), pinfo));
		dicomFile.Open(strFile, sFileName.toString(), pinfo);
		f  = new File(sFileName.toString());
		if(!f.exists())
		{
			DIVImage_Contrast.m_strImageJpg = null;
			return;
		}
		// View fields are only replaced once the jpg exists. On failure only m_strImageJpg is
		// cleared.
		DIVImage_Contrast.m_ImagePatInfo = pinfo;
		DIVImage_Contrast.m_strImageFile = strFile;
		DIVImage_Contrast.m_strImageJpg = sFileName.toString();
		DIVImage_Contrast.m_Series = pSeries;
		//强制view组件重新绘制
		DIVImage_Contrast.postInvalidate();
	}
	/**
	 * Deletes recursively, children first, because File.delete fails on a non-empty directory. A
	 * missing path is ignored.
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
			// listFiles returns null when the directory cannot be listed. In that case only the
			// directory itself is tried.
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
		if(ImagesTouchCount == 0)
		{
			if(DIVImage.m_aryLines == null)
				DIVImage.m_aryLines = new ArrayList<Line>();
			Line pTou = new Line();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			pTou.ptPointA = pt;
			// A and B start as the same Point. The second touch replaces B with a new object, so A
			// is not moved.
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
			// During a move the count stays at 1, so each move re-sets B. Only a release completes
			// the line and lets the next touch start a new one.
			if(IsMouseMove == false)
				ImagesTouchCount = 0;
		}
	}

	private void AngleMeasure(boolean IsMouseMove)//角度
	{
		// An angle takes three touches: the first sets A, B and C together, the second sets B and
		// the third sets C. Moves refine the current point without advancing.
		if(ImagesTouchCount == 0)//第一次触摸
		{
			if(DIVImage.m_aryAngles == null)
				DIVImage.m_aryAngles = new ArrayList<Angles>();
			Angles ploint = new Angles();
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
			ploint.ptPointA = pt;
			ploint.ptPointB = pt;
			ploint.ptPointC = pt;
			DIVImage.m_aryAngles.add(ploint);
			ImagesTouchCount = 1;//设置点击次数 =1
		}
		else if(ImagesTouchCount == 1)//第二次触摸
		{
			if(DIVImage.m_aryAngles == null)
				return;
			int nCount = DIVImage.m_aryAngles.size();
			if(nCount <= 0)
				return;
			Angles ploint = DIVImage.m_aryAngles.get(nCount-1);
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			if(ploint == null)
				return;
			//第二次赋的是B
			ploint.ptPointB = pt;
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
			Angles ploint = DIVImage.m_aryAngles.get(nCount-1);
			Point pt = new Point();
			pt.x = m_ptLDown.x - DIVImage.getLeft();
			pt.y = m_ptLDown.y - DIVImage.getTop()  - STATUS;
			if(ploint == null)
				return;
			//赋值为C
			ploint.ptPointC = pt;
			if(IsMouseMove == false)
				ImagesTouchCount = 0;
		}
	}

}
