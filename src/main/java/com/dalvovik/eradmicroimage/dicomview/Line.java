/*
 * Plain holder: both points are public and null until assigned.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

/**
 * 直线测量：起点 A、终点 B，视图坐标。
 */
public class Line {
    public Point ptPointA;
    public Point ptPointB;
}
