/*
 * Plain holder for one search result's study number, patient name and ID, study date and report
 * status, read by FindPatAdapter; every field starts null.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class FindPatInfo {
    public String m_strStudyNO;
    public String m_strPatName;
    public String m_strPatID;
    public String m_strStudyDate;
    public String m_strReportsStatus;
    public FindPatInfo() {
        m_strStudyNO = null;
        m_strPatName = null;
        m_strPatID = null;
        m_strStudyDate = null;
        m_strReportsStatus =null;
    }
}
