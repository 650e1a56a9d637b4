package com.dalvovik.eradmicroimage.dicomview;

/**
 * 一幅图像的空间信息，由 DicomFile.SliceTag 填写，用于定位线和 2x2 重建。
 * 没有这些标签的图像各项为 0。
 */
public class SliceStruct {
    public double[] m_dPosition = new double[3];      //ImagePositionPatient：左上角像素中心 mm
    public double[] m_dOrientation = new double[6];   //ImageOrientationPatient：行方向、列方向余弦
    public double m_dSpacingX;                        //列方向像素间距 mm（PixelSpacing[1]）
    public double m_dSpacingY;                        //行方向像素间距 mm（PixelSpacing[0]）
    public int m_nRows;
    public int m_nColumns;
}
