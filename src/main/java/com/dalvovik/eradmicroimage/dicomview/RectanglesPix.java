/*
 * Plain holder: both corners start null, and m_bOver starts false.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

/**
 * 最佳窗矩形：对角点 A、B，视图坐标；m_bOver 为抬起后画完，按框内像素范围设窗。
 */
public class RectanglesPix {
    public Point ptPointA;
    public Point ptPointB;
    public boolean m_bOver = false;
}
