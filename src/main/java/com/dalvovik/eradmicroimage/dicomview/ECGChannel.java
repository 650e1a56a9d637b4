package com.dalvovik.eradmicroimage.dicomview;

/**
 * 心电波形的一个通道，由 DicomFile.GetECGInfo 填写。
 */
public class ECGChannel {
    public String m_strLabel;       //通道名，如 "I"、"II"、"V1"
    public float[] m_fSamples;      //采样值，单位 mV
    public float m_fFrequency;      //采样频率 Hz
}
