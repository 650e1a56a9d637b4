/*
 * Plain holder: both corner points are public and null until assigned.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

/**
 * 矩形测量：对角点 A、B，视图坐标。
 */
public class Rectangles {
    public Point ptPointA;
    public Point ptPointB;
}
