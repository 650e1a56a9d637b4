/*
 * Draws one image view. On each draw it decodes the JPEG at m_strImageJpg, builds a matrix from
 * image pixels to view coordinates out of the rotation, flip, zoom and pan fields, and draws the
 * bitmap. It then draws, on top of the bitmap, the scout line, the reconstruction marker, the
 * measurements, the corner text and the selection frame. When m_aryECGChannel is set, it draws
 * waveforms instead of an image. Callers set the public fields and invalidate; the zoom factor and
 * the pan offsets are deltas that the next draw adds into private totals and resets. The same
 * matrix and its inverse both place the overlays and turn view points back into image pixels for
 * lengths, angles, probe values and the best window.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 图像显示视图：主图、缩略图、2x2 单元格和对比图都用它。
 * 画 DicomFile.Open 渲染出的 JPEG（适应视图，旋转、翻转、缩放、平移），心电波形，
 * 四角的图像信息，测量（直线、角度、矩形、探针、最佳窗矩形），定位线和 2x2 重建的参考点。
 * 测量点、探针点、重建点都是视图坐标（触点减去视图左上角），画图与换算都经同一个图像到视图的矩阵。
 */
public class DrawImageView extends View {
    public int mScreenWidth = 0;                 //视图宽（调用方与布局一同设置）
    public int mScreenHeight = 0;                //视图高
    public Series m_Series = null;               //所显示的序列
    public String m_strImageFile = null;         //DICOM 文件
    public String m_strImageJpg = null;          //Open 渲染出的 JPEG，为空则不画图像
    public ImagePatInfo m_ImagePatInfo = null;   //四角信息、像素间距、行列数
    public ArrayList<ECGChannel> m_aryECGChannel = null; //心电通道，非空则画波形
    public ViewerActivity m_viewer = null;
    public DicomFile m_dicomfile = null;         //取像素值用

    public boolean m_bSelected = false;          //缩略图选中
    public boolean m_bViewSelected = false;      //2x2 单元格、对比图选中

    public int m_nDegree = 0;                    //顺时针旋转角度 0/90/180/270
    public boolean m_bFlipHorz = false;
    public boolean m_bFlipVert = false;
    public boolean m_bFlipToDe = false;          //true：先翻转图像再旋转（旋转键折算后）；false：旋转后在屏幕上翻转
    public boolean m_bZoom = false;
    /**
     * Multiplied into the zoom total only while m_bZoom is set. The total is clamped to 0.2..10.
     */
    public float m_fScale = 1.0f;                //相对上次绘制的缩放比例，绘制时累计
    public int m_nOffMoveX = 0;                  //相对上次绘制的平移，绘制时累计
    public int m_nOffMoveY = 0;

    public ArrayList<Line> m_aryLines = null;
    public ArrayList<Angles> m_aryAngles = null;
    public ArrayList<Rectangles> m_aryRectangles = null;
    public RectanglesPix m_pRectPix = null;
    public Point m_ptProbe = null;

    public SliceStruct m_psliceScout = null;     //本图的空间位置（定位线、重建）
    public SliceStruct m_pMoveScout = null;      //另一幅图的空间位置，其平面与本图的交线即定位线
    public boolean m_bReverseSlice = false;      //重建：把 m_ptPoint 下的空间点交给 m_viewer
    public Point m_ptPoint = null;
    public boolean m_bReverseMove = false;       //已按重建点跳到最近层

    /**
     * Running zoom and pan totals. Only resetImage puts them back; changing the image does not.
     */
    private float mZoom = 1.0f;
    private float mPanX = 0;
    private float mPanY = 0;

    /**
     * Set by LoadReverseMove or by a tap in reconstruction mode. The marker is drawn only on the
     * image whose file matches mRefFile.
     */
    private double[] mRefPos = null;             //重建参考点（病人坐标 mm）
    private SliceStruct mRefSlice = null;        //参考点所在层
    private String mRefFile = null;

    private ImagePatInfo mProbeInfo = null;      //探针值按图像缓存：只在本图刚 Open 后取值
    private int mProbeX = 0;
    private int mProbeY = 0;
    /**
     * Cached probe label, so the pixel value is not looked up again on each draw while nothing it
     * depends on has changed.
     */
    private String mProbeText = null;

    private Paint mBmpPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mFramePaint;
    /**
     * One decimal place, so 12.345 shows as 12.3.
     */
    private DecimalFormat mFormat = new DecimalFormat("0.0");

    public DrawImageView(Context context) {
        super(context);
        mBmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        mFramePaint = new Paint();
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 旋转、翻转、缩放、平移、测量、探针回到初始状态
     */
    public void resetImage() {
        m_nDegree = 0;
        m_bFlipHorz = false;
        m_bFlipVert = false;
        m_bFlipToDe = false;
        m_bZoom = false;
        m_fScale = 1.0f;
        mZoom = 1.0f;
        m_nOffMoveX = 0;
        m_nOffMoveY = 0;
        mPanX = 0;
        mPanY = 0;
        m_aryLines = null;
        m_aryAngles = null;
        m_aryRectangles = null;
        m_pRectPix = null;
        m_ptProbe = null;
        mProbeText = null;
        // postInvalidate only schedules the redraw, so this can be called off the UI thread.
        // Scout, reconstruction and image fields stay as they are.
        postInvalidate();
    }

    public void clearImagePatInfo() {
        // Removes the corner text. It also makes the probe label recompute, because mProbeInfo no
        // longer matches.
        m_ImagePatInfo = null;
    }

    /**
     * 序列中离空间点 (posx, posy, posz) 最近的层（到层平面的距离），按 series.local_imageInfo
     */
    public int LoadReverseMove(Series series, float posx, float posy, float posz) {
        // The reference point is stored before any check, and slice and file are cleared, so with
        // no series DrawReverse draws nothing and 0 is returned.
        int nIndex = 0;
        double[] pos = new double[]{posx, posy, posz};
        mRefPos = pos;
        mRefSlice = null;
        mRefFile = null;
        if (series == null || series.local_imageInfo == null)
            return nIndex;
        // Only indices present in both lists are searched, so the file can be taken by the same
        // index; for example, 40 infos and 35 files search 35.
        int nCount = series.local_imageInfo.size();
        if (series.local_files != null && series.local_files.size() < nCount)
            nCount = series.local_files.size();
        double dMin = Double.MAX_VALUE;
        for (int i = 0; i < nCount; i++) {
            SliceStruct slice = series.local_imageInfo.get(i);
            if (slice == null)
                continue;
            double dDis = DistanceToSlice(slice, pos);
            // A strict comparison keeps the earliest of equally near slices. DistanceToSlice falls
            // back to the straight-line distance when a slice has no orientation.
            if (dDis < dMin) {
                dMin = dDis;
                nIndex = i;
            }
        }
        if (nCount > 0) {
            mRefSlice = series.local_imageInfo.get(nIndex);
            if (series.local_files != null)
                mRefFile = series.local_files.get(nIndex);
        }
        return nIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Explicit sizes take precedence over the measured size. With neither set, nothing is
        // drawn.
        int nWidth = mScreenWidth > 0 ? mScreenWidth : getWidth();
        int nHeight = mScreenHeight > 0 ? mScreenHeight : getHeight();
        if (nWidth <= 0 || nHeight <= 0)
            return;

        //心电图
        if (m_aryECGChannel != null) {
            // The ECG path skips the image, the measurements, the scout line and the
            // reconstruction marker.
            DrawECG(canvas, nWidth, nHeight);
            DrawImagePatInfo(canvas, nWidth, nHeight);
            DrawFrame(canvas, nWidth, nHeight);
            return;
        }

        if (m_strImageJpg == null)
            return;
        // The file is decoded again on every draw, so a JPEG re-rendered by Open shows up without
        // any other signal.
        Bitmap bitmap = BitmapFactory.decodeFile(m_strImageJpg);
        if (bitmap == null)
            return;

        Matrix matrix = GetImageMatrix(bitmap.getWidth(), bitmap.getHeight(), nWidth, nHeight);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        //最佳窗：按框内像素范围设窗后重新渲染
        if (m_pRectPix != null && m_pRectPix.m_bOver) {
            // Runs at most once per rectangle, because BestWindow clears m_pRectPix whether or not
            // it succeeds. The second decode picks up the JPEG re-rendered with the new window.
            if (BestWindow(inverse, bitmap.getWidth(), bitmap.getHeight())) {
                bitmap = BitmapFactory.decodeFile(m_strImageJpg);
                if (bitmap == null)
                    return;
            }
        }

        canvas.drawBitmap(bitmap, matrix, mBmpPaint);

        // Sizes follow the shorter side: at 1080 px the stroke is 5.4 and the text 38.6, with
        // floors of 2 and 10.
        float fStroke = Math.max(2, Math.min(nWidth, nHeight) / 200f);
        mLinePaint.setStrokeWidth(fStroke);
        mTextPaint.setTextSize(Math.max(10, Math.min(nWidth, nHeight) / 28f));

        // The frame is drawn last so it lies over everything else.
        DrawScout(canvas, matrix);
        DrawReverse(canvas, matrix, inverse, nWidth, nHeight);
        DrawMeasure(canvas, inverse, bitmap.getWidth(), bitmap.getHeight());
        DrawImagePatInfo(canvas, nWidth, nHeight);
        DrawFrame(canvas, nWidth, nHeight);
    }

    /**
     * 图像像素坐标到视图坐标：以图像中心为原点旋转、翻转，适应视图后缩放，再移到视图中心加平移
     */
    private Matrix GetImageMatrix(int nImgW, int nImgH, int nWidth, int nHeight) {
        // The factor is left pending while m_bZoom is off. For example, a total of 2 times 1.5
        // gives 3, and 8 times 1.5 gives 12, which is clamped to 10.
        if (m_bZoom && m_fScale > 0 && m_fScale != 1.0f) {
            mZoom *= m_fScale;
            m_fScale = 1.0f;
            if (mZoom > 10)
                mZoom = 10;
            if (mZoom < 0.2f)
                mZoom = 0.2f;
        }
        // The pan offsets are used up on every draw, even with zoom off.
        mPanX += m_nOffMoveX;
        mPanY += m_nOffMoveY;
        m_nOffMoveX = 0;
        m_nOffMoveY = 0;

        // Brings any angle into 0..359, so -90 becomes 270.
        int nDegree = ((m_nDegree % 360) + 360) % 360;
        // Quarter turns swap the sides used for fitting. For example, a 512x1024 image at 90° in a
        // 1000x800 view uses fW=1024 and fH=512, giving fFit=min(0.977, 1.5625)=0.977.
        boolean bSwap = (nDegree == 90 || nDegree == 270);
        float fW = bSwap ? nImgH : nImgW;
        float fH = bSwap ? nImgW : nImgH;
        float fFit = Math.min(nWidth / fW, nHeight / fH);
        // While m_bZoom is off, the image is shown at fit size but mZoom is kept.
        float fScale = fFit * (m_bZoom ? mZoom : 1.0f);

        float fx = m_bFlipHorz ? -1 : 1;
        float fy = m_bFlipVert ? -1 : 1;
        Matrix matrix = new Matrix();
        // Moving the image centre to the origin makes rotation, flips and zoom act about the
        // centre.
        matrix.setTranslate(-nImgW / 2f, -nImgH / 2f);
        // The order matters. At 90°, a horizontal flip after rotation equals a vertical flip
        // before it.
        if (m_bFlipToDe) {
            matrix.postScale(fx, fy);
            matrix.postRotate(nDegree);
        } else {
            matrix.postRotate(nDegree);
            matrix.postScale(fx, fy);
        }
        matrix.postScale(fScale, fScale);
        // The pan is added after scaling, so it is in view pixels whatever the zoom.
        matrix.postTranslate(nWidth / 2f + mPanX, nHeight / 2f + mPanY);
        return matrix;
    }

    /**
     * Returns continuous image coordinates; taking the floor gives the pixel index.
     */
    private float[] ToImage(Matrix inverse, Point pt) {
        float[] pts = new float[]{pt.x, pt.y};
        inverse.mapPoints(pts);
        return pts;
    }

    /**
     * Both spacings must be positive, so lengths are either all in mm or all in px and never
     * mixed.
     */
    private double SpacingX() {
        if (m_ImagePatInfo != null && m_ImagePatInfo.m_dSpacingX > 0 && m_ImagePatInfo.m_dSpacingY > 0)
            return m_ImagePatInfo.m_dSpacingX;
        return 0;
    }

    private double SpacingY() {
        if (m_ImagePatInfo != null && m_ImagePatInfo.m_dSpacingX > 0 && m_ImagePatInfo.m_dSpacingY > 0)
            return m_ImagePatInfo.m_dSpacingY;
        return 0;
    }

    private void DrawMeasure(Canvas canvas, Matrix inverse, int nImgW, int nImgH) {
        double dSx = SpacingX();
        double dSy = SpacingY();
        //无像素间距时按像素计
        String strUnit = dSx > 0 ? " mm" : " px";
        // With no spacing, both axes count 1 per pixel.
        if (dSx <= 0) {
            dSx = 1;
            dSy = 1;
        }
        mLinePaint.setColor(Color.YELLOW);
        mTextPaint.setColor(Color.YELLOW);

        if (m_aryLines != null) {
            for (Line line : m_aryLines) {
                if (line == null || line.ptPointA == null || line.ptPointB == null)
                    continue;
                canvas.drawLine(line.ptPointA.x, line.ptPointA.y, line.ptPointB.x, line.ptPointB.y, mLinePaint);
                float[] a = ToImage(inverse, line.ptPointA);
                float[] b = ToImage(inverse, line.ptPointB);
                // Measured in image pixels times spacing, so zooming and rotating don't change the
                // value. For example, 30 px across and 40 px down at 0.5 mm give 15 and 20, which
                // is 25.0 mm.
                double dx = (b[0] - a[0]) * dSx;
                double dy = (b[1] - a[1]) * dSy;
                canvas.drawText(mFormat.format(Math.sqrt(dx * dx + dy * dy)) + strUnit,
                        line.ptPointB.x + 8, line.ptPointB.y - 8, mTextPaint);
            }
        }

        if (m_aryAngles != null) {
            for (Angles angle : m_aryAngles) {
                if (angle == null || angle.ptPointA == null || angle.ptPointB == null || angle.ptPointC == null)
                    continue;
                // The first arm is always drawn. The check below compares references, so only the
                // shared object marks C as unset.
                canvas.drawLine(angle.ptPointA.x, angle.ptPointA.y, angle.ptPointB.x, angle.ptPointB.y, mLinePaint);
                //C 未设时与 A 为同一对象
                if (angle.ptPointC == angle.ptPointA)
                    continue;
                canvas.drawLine(angle.ptPointB.x, angle.ptPointB.y, angle.ptPointC.x, angle.ptPointC.y, mLinePaint);
                float[] a = ToImage(inverse, angle.ptPointA);
                float[] b = ToImage(inverse, angle.ptPointB);
                float[] c = ToImage(inverse, angle.ptPointC);
                // Arms run from vertex B and are scaled by the spacing, so non-square pixels still
                // give the true angle.
                double ux = (a[0] - b[0]) * dSx, uy = (a[1] - b[1]) * dSy;
                double vx = (c[0] - b[0]) * dSx, vy = (c[1] - b[1]) * dSy;
                double dLen = Math.sqrt(ux * ux + uy * uy) * Math.sqrt(vx * vx + vy * vy);
                // An arm of zero length, with A or C on B, has no angle and would divide by zero.
                if (dLen <= 0)
                    continue;
                double dCos = (ux * vx + uy * vy) / dLen;
                // Rounding can push the cosine just past ±1, and acos would then return NaN.
                dCos = Math.max(-1, Math.min(1, dCos));
                canvas.drawText(mFormat.format(Math.toDegrees(Math.acos(dCos))) + "°",
                        angle.ptPointB.x + 8, angle.ptPointB.y - 8, mTextPaint);
            }
        }

        if (m_aryRectangles != null) {
            for (Rectangles rect : m_aryRectangles) {
                if (rect == null || rect.ptPointA == null || rect.ptPointB == null)
                    continue;
                canvas.drawRect(Math.min(rect.ptPointA.x, rect.ptPointB.x), Math.min(rect.ptPointA.y, rect.ptPointB.y),
                        Math.max(rect.ptPointA.x, rect.ptPointB.x), Math.max(rect.ptPointA.y, rect.ptPointB.y), mLinePaint);
                float[] a = ToImage(inverse, rect.ptPointA);
                float[] b = ToImage(inverse, rect.ptPointB);
                // Sizes follow the image axes, so at 90° the on-screen width is reported as the
                // height.
                double dw = Math.abs(b[0] - a[0]) * dSx;
                double dh = Math.abs(b[1] - a[1]) * dSy;
                canvas.drawText(mFormat.format(dw) + " x " + mFormat.format(dh) + strUnit,
                        Math.min(rect.ptPointA.x, rect.ptPointB.x), Math.max(rect.ptPointA.y, rect.ptPointB.y) + mTextPaint.getTextSize(), mTextPaint);
            }
        }

        // Shown only while m_bOver is unset, since BestWindow clears the rectangle before this
        // runs.
        if (m_pRectPix != null && m_pRectPix.ptPointA != null && m_pRectPix.ptPointB != null) {
            mLinePaint.setColor(Color.GREEN);
            canvas.drawRect(Math.min(m_pRectPix.ptPointA.x, m_pRectPix.ptPointB.x), Math.min(m_pRectPix.ptPointA.y, m_pRectPix.ptPointB.y),
                    Math.max(m_pRectPix.ptPointA.x, m_pRectPix.ptPointB.x), Math.max(m_pRectPix.ptPointA.y, m_pRectPix.ptPointB.y), mLinePaint);
        }

        if (m_ptProbe != null) {
            // The label is recomputed when the probe moves or m_ImagePatInfo is replaced. It is
            // emptied first, so a point outside the image shows no value.
            if (mProbeText == null || mProbeInfo != m_ImagePatInfo || mProbeX != m_ptProbe.x || mProbeY != m_ptProbe.y) {
                mProbeInfo = m_ImagePatInfo;
                mProbeX = m_ptProbe.x;
                mProbeY = m_ptProbe.y;
                mProbeText = "";
                float[] p = ToImage(inverse, m_ptProbe);
                int nCol = (int) Math.floor(p[0]);
                int nRow = (int) Math.floor(p[1]);
                // Falls back to the bitmap size when the info has no row or column counts.
                int nColumns = (m_ImagePatInfo != null && m_ImagePatInfo.m_nColumns > 0) ? m_ImagePatInfo.m_nColumns : nImgW;
                int nRows = (m_ImagePatInfo != null && m_ImagePatInfo.m_nRows > 0) ? m_ImagePatInfo.m_nRows : nImgH;
                if (m_dicomfile != null && nCol >= 0 && nRow >= 0 && nCol < nColumns && nRow < nRows) {
                    // Row-major index, cast to long so large images don't overflow: row 10, column
                    // 5 of 512 columns gives 5125.
                    int nValue = m_dicomfile.GetPixValue((long) nRow * nColumns + nCol);
                    mProbeText = "(" + nCol + "," + nRow + ") 值: " + nValue;
                }
            }
            mLinePaint.setColor(Color.CYAN);
            mTextPaint.setColor(Color.CYAN);
            // Each arm of the cross is half the text size long.
            float r = mTextPaint.getTextSize() / 2;
            canvas.drawLine(m_ptProbe.x - r, m_ptProbe.y, m_ptProbe.x + r, m_ptProbe.y, mLinePaint);
            canvas.drawLine(m_ptProbe.x, m_ptProbe.y - r, m_ptProbe.x, m_ptProbe.y + r, mLinePaint);
            canvas.drawText(mProbeText, m_ptProbe.x + r, m_ptProbe.y - r, mTextPaint);
        }
    }

    /**
     * 最佳窗：框内像素值的最小到最大为窗，写入序列后按新窗重新渲染本图
     */
    private boolean BestWindow(Matrix inverse, int nImgW, int nImgH) {
        RectanglesPix rect = m_pRectPix;
        // Cleared first, so a failed attempt is not retried on every draw.
        m_pRectPix = null;
        if (m_dicomfile == null || m_Series == null || m_strImageFile == null
                || rect.ptPointA == null || rect.ptPointB == null)
            return false;

        //先按当前窗重新打开本图，使取值的是本图
        ImagePatInfo info = new ImagePatInfo();
        // The first Open uses the series window with its offsets, so the pixels read match what
        // was last shown.
        info.m_nLevel = m_Series.nLevel;
        info.m_nWidth = m_Series.nWidth;
        info.m_nLevelOffset = m_Series.nLevelOffset;
        info.m_nWidthOffset = m_Series.nWidthOffset;
        m_dicomfile.Open(m_strImageFile, m_strImageJpg, info);
        int nColumns = info.m_nColumns > 0 ? info.m_nColumns : nImgW;
        int nRows = info.m_nRows > 0 ? info.m_nRows : nImgH;

        float[] a = ToImage(inverse, rect.ptPointA);
        float[] b = ToImage(inverse, rect.ptPointB);
        // Clamped to the image. A box fully outside ends with x0>x1 or y0>y1 and leaves the window
        // unchanged.
        int x0 = Math.max(0, (int) Math.floor(Math.min(a[0], b[0])));
        int x1 = Math.min(nColumns - 1, (int) Math.floor(Math.max(a[0], b[0])));
        int y0 = Math.max(0, (int) Math.floor(Math.min(a[1], b[1])));
        int y1 = Math.min(nRows - 1, (int) Math.floor(Math.max(a[1], b[1])));
        if (x0 > x1 || y0 > y1)
            return false;

        //大框隔点取值，最多约 4 万点
        long nArea = (long) (x1 - x0 + 1) * (y1 - y0 + 1);
        // For example, a 1000x1000 box gives 1,000,000/40,000=25, whose square root is 5, so every
        // fifth pixel each way is read, 40,000 in all.
        int nStep = Math.max(1, (int) Math.sqrt(nArea / 40000.0));
        int nMin = Integer.MAX_VALUE;
        int nMax = Integer.MIN_VALUE;
        for (int y = y0; y <= y1; y += nStep) {
            for (int x = x0; x <= x1; x += nStep) {
                int nValue = m_dicomfile.GetPixValue((long) y * nColumns + x);
                if (nValue < nMin)
                    nMin = nValue;
                if (nValue > nMax)
                    nMax = nValue;
            }
        }

        // For example, values 100..300 give width 200 and level 200. A uniform box still gets
        // width 1. The offsets are zeroed so the new window is not shifted.
        m_Series.nWidth = Math.max(1, nMax - nMin);
        m_Series.nLevel = (nMax + nMin) / 2;
        m_Series.nWidthOffset = 0;
        m_Series.nLevelOffset = 0;

        info = new ImagePatInfo();
        info.m_nLevel = m_Series.nLevel;
        info.m_nWidth = m_Series.nWidth;
        m_dicomfile.Open(m_strImageFile, m_strImageJpg, info);
        // The info filled by Open replaces the old one, which updates the corner text and makes
        // the probe label recompute.
        m_ImagePatInfo = info;
        return true;
    }

    private static double[] Cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double Dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] RowDir(SliceStruct s) {
        return new double[]{s.m_dOrientation[0], s.m_dOrientation[1], s.m_dOrientation[2]};
    }

    private static double[] ColDir(SliceStruct s) {
        return new double[]{s.m_dOrientation[3], s.m_dOrientation[4], s.m_dOrientation[5]};
    }

    /**
     * 层平面单位法向量，无方向信息时为 null
     */
    private static double[] Normal(SliceStruct s) {
        // The six orientation values are the row direction followed by the column direction.
        if (s.m_dOrientation == null || s.m_dOrientation.length < 6)
            return null;
        double[] n = Cross(RowDir(s), ColDir(s));
        double dLen = Math.sqrt(Dot(n, n));
        // A zero or parallel pair of directions has no normal.
        if (dLen < 1e-6)
            return null;
        return new double[]{n[0] / dLen, n[1] / dLen, n[2] / dLen};
    }

    private static double DistanceToSlice(SliceStruct s, double[] pos) {
        double[] d = new double[]{pos[0] - s.m_dPosition[0], pos[1] - s.m_dPosition[1], pos[2] - s.m_dPosition[2]};
        double[] n = Normal(s);
        // Without a normal, this is the distance to the slice's position point.
        if (n == null)
            return Math.sqrt(Dot(d, d));
        return Math.abs(Dot(n, d));
    }

    /**
     * 图像连续坐标（像素 (i,j) 占 [i,i+1)）到病人坐标 mm
     */
    private static double[] ImageToPatient(SliceStruct s, float x, float y) {
        if (Normal(s) == null || s.m_dSpacingX <= 0 || s.m_dSpacingY <= 0)
            return null;
        double[] r = RowDir(s);
        double[] c = ColDir(s);
        // The slice position is the centre of pixel (0,0), which sits at 0.5 in continuous
        // coordinates, so x=10.5 lies ten spacings along the row.
        double dc = (x - 0.5) * s.m_dSpacingX;
        double dr = (y - 0.5) * s.m_dSpacingY;
        return new double[]{s.m_dPosition[0] + dc * r[0] + dr * c[0],
                s.m_dPosition[1] + dc * r[1] + dr * c[1],
                s.m_dPosition[2] + dc * r[2] + dr * c[2]};
    }

    private static float[] PatientToImage(SliceStruct s, double[] pos) {
        double[] d = new double[]{pos[0] - s.m_dPosition[0], pos[1] - s.m_dPosition[1], pos[2] - s.m_dPosition[2]};
        // The inverse of ImageToPatient for orthonormal directions. There is no spacing check
        // here; both callers check the spacing first.
        return new float[]{(float) (Dot(d, RowDir(s)) / s.m_dSpacingX + 0.5),
                (float) (Dot(d, ColDir(s)) / s.m_dSpacingY + 0.5)};
    }

    /**
     * 定位线：m_pMoveScout 那幅图（四边形）与本图平面 m_psliceScout 的交线，本图图像坐标
     */
    private float[] ScoutLine(SliceStruct self, SliceStruct other) {
        double[] n = Normal(self);
        double[] on = Normal(other);
        if (n == null || on == null || self.m_dSpacingX <= 0 || self.m_dSpacingY <= 0)
            return null;
        double[] r = RowDir(other);
        double[] c = ColDir(other);
        // The other image's size in mm. The loop below moves from the centre of its first pixel
        // back half a pixel to its outer corner.
        double w = other.m_nColumns * other.m_dSpacingX;
        double h = other.m_nRows * other.m_dSpacingY;
        double[] o = new double[3];
        for (int k = 0; k < 3; k++)
            o[k] = other.m_dPosition[k] - 0.5 * other.m_dSpacingX * r[k] - 0.5 * other.m_dSpacingY * c[k];
        double[][] corner = new double[4][3];
        double[] fa = new double[]{0, w, w, 0};
        double[] fb = new double[]{0, 0, h, h};
        double[] dist = new double[4];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++)
                corner[i][k] = o[k] + fa[i] * r[k] + fb[i] * c[k];
            // Signed distance of each corner from this image's plane.
            dist[i] = n[0] * (corner[i][0] - self.m_dPosition[0]) + n[1] * (corner[i][1] - self.m_dPosition[1])
                    + n[2] * (corner[i][2] - self.m_dPosition[2]);
        }
        float[] result = new float[4];
        int nFound = 0;
        for (int i = 0; i < 4 && nFound < 2; i++) {
            int j = (i + 1) % 4;
            // An edge counts only when its ends lie on opposite sides or one touches the plane.
            // Parallel slices give equal distances and no line.
            if (dist[i] == dist[j] || dist[i] * dist[j] > 0)
                continue;
            double t = dist[i] / (dist[i] - dist[j]);
            // A crossing at corner j is found again by the next edge at t=0, so it is skipped
            // here.
            if (nFound == 1 && t == 1.0)
                continue;
            double[] p = new double[3];
            for (int k = 0; k < 3; k++)
                p[k] = corner[i][k] + t * (corner[j][k] - corner[i][k]);
            float[] img = PatientToImage(self, p);
            // Drops a second point that lands on the first, for example when the plane touches
            // only one corner.
            if (nFound == 1 && Math.abs(img[0] - result[0]) < 1e-3 && Math.abs(img[1] - result[1]) < 1e-3)
                continue;
            result[nFound * 2] = img[0];
            result[nFound * 2 + 1] = img[1];
            nFound++;
        }
        // Fewer than two crossings means the planes don't meet inside the other image.
        return nFound == 2 ? result : null;
    }

    private void DrawScout(Canvas canvas, Matrix matrix) {
        if (m_psliceScout == null || m_pMoveScout == null)
            return;
        float[] line = ScoutLine(m_psliceScout, m_pMoveScout);
        if (line == null)
            return;
        // Maps both ends from image to view coordinates in place.
        matrix.mapPoints(line);
        mLinePaint.setColor(Color.YELLOW);
        canvas.drawLine(line[0], line[1], line[2], line[3], mLinePaint);
    }

    /**
     * 重建：点中的单元格把触点下的空间点交给 m_viewer；参考点画在所在层的图像上
     */
    private void DrawReverse(Canvas canvas, Matrix matrix, Matrix inverse, int nWidth, int nHeight) {
        if (m_bReverseSlice && m_ptPoint != null && m_psliceScout != null) {
            // One-shot: the point is sent to the viewer once per request.
            m_bReverseSlice = false;
            float[] p = ToImage(inverse, m_ptPoint);
            double[] pos = ImageToPatient(m_psliceScout, p[0], p[1]);
            if (pos != null) {
                mRefPos = pos;
                mRefSlice = m_psliceScout;
                mRefFile = m_strImageFile;
                m_bReverseMove = false;
                if (m_viewer != null)
                    m_viewer.CalMoveDistance((float) pos[0], (float) pos[1], (float) pos[2]);
            }
        }
        // The marker appears only on the image showing the reference file.
        if (mRefPos == null || mRefSlice == null || m_strImageFile == null || !m_strImageFile.equals(mRefFile))
            return;
        // Until the viewer has moved, the marker is drawn only when this view shows the reference
        // slice itself.
        if (!m_bReverseMove && mRefSlice != m_psliceScout)
            return;
        if (Normal(mRefSlice) == null || mRefSlice.m_dSpacingX <= 0 || mRefSlice.m_dSpacingY <= 0)
            return;
        float[] pt = PatientToImage(mRefSlice, mRefPos);
        matrix.mapPoints(pt);
        // The marker grows with the shorter side of the view, with a minimum of 6 px.
        float r = Math.max(6, Math.min(nWidth, nHeight) / 30f);
        mLinePaint.setColor(Color.RED);
        canvas.drawCircle(pt[0], pt[1], r / 2, mLinePaint);
        canvas.drawLine(pt[0] - r, pt[1], pt[0] + r, pt[1], mLinePaint);
        canvas.drawLine(pt[0], pt[1] - r, pt[0], pt[1] + r, mLinePaint);
    }

    /**
     * 心电波形：每通道一条，共用 mV 比例，0.2 秒一格
     */
    private void DrawECG(Canvas canvas, int nWidth, int nHeight) {
        int nCount = m_aryECGChannel.size();
        if (nCount <= 0)
            return;
        //有图像信息时上下各留两行给四角文字
        float fTop = 0;
        // Leaves 3.3 text heights at the top and bottom for the corner text.
        if (m_ImagePatInfo != null)
            fTop = InfoTextSize(nWidth, nHeight) * 3.3f;
        canvas.save();
        canvas.translate(0, fTop);
        nHeight -= 2 * fTop;
        float fBand = nHeight / (float) nCount;
        // Starting at 0.5 keeps weak signals at the ±0.5 mV scale instead of filling the band.
        float fMax = 0.5f;
        // All channels share the step of the longest one, so shorter channels end early.
        int nLen = 1;
        float fFreq = 0;
        for (ECGChannel channel : m_aryECGChannel) {
            if (channel == null || channel.m_fSamples == null)
                continue;
            nLen = Math.max(nLen, channel.m_fSamples.length);
            // Takes the first positive frequency found.
            if (fFreq <= 0)
                fFreq = channel.m_fFrequency;
            for (float f : channel.m_fSamples)
                fMax = Math.max(fMax, Math.abs(f));
        }
        float fDx = nWidth / (float) Math.max(1, nLen - 1);
        // The largest amplitude reaches 45% of a band. For example, a 200 px band and 2 mV give 45
        // px per mV.
        float fPerMv = fBand * 0.45f / fMax;

        Paint grid = new Paint();
        grid.setColor(0xFF5A1E1E);
        if (fFreq > 0) {
            // Pixels per sample times samples per second times 0.2 s: at 500 Hz and 0.5 px this is
            // 50 px. Steps under 3 px are skipped.
            float fStep = fDx * fFreq * 0.2f;
            if (fStep >= 3) {
                for (float x = 0; x <= nWidth; x += fStep)
                    canvas.drawLine(x, 0, x, nHeight, grid);
            }
        }
        for (int i = 0; i <= nCount; i++)
            canvas.drawLine(0, fBand * i, nWidth, fBand * i, grid);

        Paint trace = new Paint(Paint.ANTI_ALIAS_FLAG);
        trace.setStyle(Paint.Style.STROKE);
        trace.setColor(0xFF33FF66);
        trace.setStrokeWidth(Math.max(1, nHeight / 300f));
        mTextPaint.setColor(Color.WHITE);
        // The label size is a third of the band, clamped to 9..28.
        mTextPaint.setTextSize(Math.max(9, Math.min(fBand / 3, 28)));
        for (int i = 0; i < nCount; i++) {
            ECGChannel channel = m_aryECGChannel.get(i);
            if (channel == null || channel.m_fSamples == null || channel.m_fSamples.length == 0)
                continue;
            // Baseline at the middle of the band. Positive values go upward because y decreases.
            float fBase = fBand * (i + 0.5f);
            Path path = new Path();
            path.moveTo(0, fBase - channel.m_fSamples[0] * fPerMv);
            for (int j = 1; j < channel.m_fSamples.length; j++)
                path.lineTo(j * fDx, fBase - channel.m_fSamples[j] * fPerMv);
            canvas.drawPath(path, trace);
            if (channel.m_strLabel != null)
                canvas.drawText(channel.m_strLabel, 4, fBand * i + mTextPaint.getTextSize() + 2, mTextPaint);
        }
        canvas.restore();
    }

    private static float InfoTextSize(int nWidth, int nHeight) {
        // At 600 px this gives 21.4, clamped to 10..22.
        return Math.max(10, Math.min(22, Math.min(nWidth, nHeight) / 28f));
    }

    /**
     * 四角信息：左上病人，右上日期设备，左下序列图像层位置，右下窗宽窗位
     */
    private void DrawImagePatInfo(Canvas canvas, int nWidth, int nHeight) {
        ImagePatInfo info = m_ImagePatInfo;
        if (info == null)
            return;
        float fSize = InfoTextSize(nWidth, nHeight);
        mTextPaint.setTextSize(fSize);
        mTextPaint.setColor(Color.WHITE);
        float fPad = fSize * 0.8f;
        float fLine = fSize * 1.25f;

        String[] tl = new String[]{info.m_strPatName, info.m_strPatID};
        String[] tr = new String[]{info.m_strStudyDate, info.m_strModality};
        // A null field drops its line instead of printing the label alone.
        String[] bl = new String[]{info.m_strSeriesNO == null ? null : "序列: " + info.m_strSeriesNO,
                info.m_strImageNO == null ? null : "图像: " + info.m_strImageNO,
                info.m_strSlicePosition == null ? null : "层位置: " + info.m_strSlicePosition + " mm"};
        String[] br = new String[]{"窗宽: " + info.m_nCurWidth + " 窗位: " + info.m_nCurLevel};

        float y = fPad + fSize;
        // The top corners also skip empty strings. The bottom list is checked only for null
        // because its lines carry prefixes.
        for (String s : tl) {
            if (s == null || s.length() == 0)
                continue;
            canvas.drawText(s, fPad, y, mTextPaint);
            y += fLine;
        }
        y = fPad + fSize;
        for (String s : tr) {
            if (s == null || s.length() == 0)
                continue;
            // Right-aligned by measuring the text.
            canvas.drawText(s, nWidth - fPad - mTextPaint.measureText(s), y, mTextPaint);
            y += fLine;
        }
        y = nHeight - fPad;
        // Drawn bottom-up, so the last entry sits at the bottom.
        for (int i = bl.length - 1; i >= 0; i--) {
            if (bl[i] == null)
                continue;
            canvas.drawText(bl[i], fPad, y, mTextPaint);
            y -= fLine;
        }
        //心电图没有窗宽窗位
        if (m_aryECGChannel == null)
            canvas.drawText(br[0], nWidth - fPad - mTextPaint.measureText(br[0]), nHeight - fPad, mTextPaint);
    }

    private void DrawFrame(Canvas canvas, int nWidth, int nHeight) {
        if (!m_bSelected && !m_bViewSelected)
            return;
        // The rectangle is inset by half the stroke, so the whole line stays inside the view.
        float fStroke = Math.max(3, Math.min(nWidth, nHeight) / 60f);
        mFramePaint.setStrokeWidth(fStroke);
        // When both selections are set, the thumbnail color is used.
        mFramePaint.setColor(m_bSelected ? 0xFFFF9800 : 0xFF29B6F6);
        canvas.drawRect(fStroke / 2, fStroke / 2, nWidth - fStroke / 2, nHeight - fStroke / 2, mFramePaint);
    }
}
