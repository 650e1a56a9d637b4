package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.io.File;
import java.util.ArrayList;

public class ViewerActivity extends Activity {
	private DrawImageView DIVImage = null;
	private Point m_ptLDown;
	private Point m_ptLUp;
	private Point m_ptLMove;
	private ArrayList<Series> seriesArrayList = null;
	private int m_nBaseSeriesIndex = 0;
	private int ImagesTouchCount = 0;// 储存图像点距离工具是否按下用于计数：1、按下 0、初始抬起状态
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;
	private float m_scoutPosx = 0;
	private float m_scoutPosy = 0;
	private float m_scoutPosz = 0;
	private MyApplication mApp;

	private View view;

	private enum ImagesToolsType {
		ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
	};

	private static DicomFile dicomFile;
	private static int STATUS;

	private void RectangleMeasure(boolean pbMove) {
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

	public void CalMoveDistance(float posx, float posy, float posz) {
		m_scoutPosx = posx;
		m_scoutPosy = posy;
		m_scoutPosz = posz;

		int i;
		int nCount = 4;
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
					drawView.m_bReverseMove = Boolean.TRUE;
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
			int sourceInt = key.charAt(i);
			String strConv = Integer.toHexString(sourceInt);
			strConv = strConv.toUpperCase();

			re.append(strConv);
			i = i + 1;

		}
		k = re;
		n1 = Long.valueOf("7FFFFFFF", 16);
		n = (long) ((Math.random() * 9) / n1);
		base10.append(String.valueOf(n));
		n = n + 3;
		int first = (int) n;
		i = 0;

		int count = k.length();
		while (i < count) {
			String strSub = k.substring(i, i + 1);
			int intK = Integer.valueOf(strSub, 16).intValue();
			int x = (int) (intK + n);
			n = n - 1;
			if (n == 1) {
				n = first;
			}
			int n2 = x;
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
