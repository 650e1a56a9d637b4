package com.dalvovik.eradmicroimage.dicomview;

/**
 * 一个窗宽窗位预设：名称、窗位、窗宽。列表第 0 项为“复位”。
 */
public class WLSetting {
    public String m_strName;    //预设名称
    public int m_nLevel;        //窗位
    public int m_nWidth;        //窗宽
}
