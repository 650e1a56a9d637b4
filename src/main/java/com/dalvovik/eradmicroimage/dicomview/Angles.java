package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

/**
 * 角度测量：折线 A-B-C，顶点为 B，视图坐标。C 未设时与 A 为同一对象。
 */
public class Angles {
    public Point ptPointA;
    public Point ptPointB;
    public Point ptPointC;
}
