package com.dalvovik.eradmicroimage.dicomview;

/**
 * 图像信息：DicomFile.Open 读入窗宽窗位，再填入叠加显示的患者和图像信息。
 * 输入 m_nWidth = -1 且 m_nLevel = 0 时用文件自带的窗（没有则用像素值范围），
 * 拖动偏移 m_nWidthOffset / m_nLevelOffset 加在其上。
 */
public class ImagePatInfo {
    public int m_nWidth = -1;           //输入：窗宽
    public int m_nLevel = 0;            //输入：窗位
    public int m_nWidthOffset = 0;      //输入：拖动的窗宽偏移
    public int m_nLevelOffset = 0;      //输入：拖动的窗位偏移

    public int m_nCurWidth;             //输出：实际使用的窗宽
    public int m_nCurLevel;             //输出：实际使用的窗位
    public String m_strPatName;         //患者姓名
    public String m_strPatID;           //患者ID
    public String m_strStudyDate;       //检查日期 yyyyMMdd
    public String m_strModality;        //设备类型
    public String m_strSeriesNO;        //序列号
    public String m_strImageNO;         //图像号
    public double m_dSpacingX;          //列方向像素间距 mm（PixelSpacing[1]），0 为未知
    public double m_dSpacingY;          //行方向像素间距 mm（PixelSpacing[0]），0 为未知
    public int m_nRows;                 //行数
    public int m_nColumns;              //列数
    public String m_strSlicePosition;   //层位置 mm（SliceLocation），没有则为 null
}
