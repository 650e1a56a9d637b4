/*
 * Mutable record of one image series: its download URLs, local file paths, per-image slice data,
 * window width and level with offsets, naming and the current image index. DownLoadImage reads
 * url_files for what to fetch and strSeriesName as the directory name, and passes strSeriesName to
 * the viewer for each saved file. The fields are public and also exposed through plain getters and
 * setters, and toString prints them all.
 */
package com.dalvovik.eradmicroimage.dicomview;

import java.util.List;

public class Series {

    public List<String> local_files; //     存储的是 series下每个image的本地路径
    /**
     * Position i maps to the local file (i + 10000).DCM in DownLoadImage, so the list order fixes
     * file names.
     */
    public List<String> url_files;
    /**
     * One SliceStruct per image; like the other lists it stays null until set.
     */
    public List<SliceStruct> local_imageInfo;
    /**
     * Exposed through getnIndexFiles and setnIndexFiles; nothing shown here changes it.
     */
    public int nIndexFiles = 0;
    public int nWidth = -1;                //标记 xml传递过来的窗宽 ，否则就是 -1
    public int nLevel = 0;                 //标记 xml传递过来的窗位 ，否则就是 0
    public int nLevelOffset = 0;
    public int nWidthOffset = 0 ;

    public String strSeriesName ;      //标记series名字  为严格的UID序列，作为存储目录
    /**
     * Logged by DownLoadImage alongside the series name but not used in the download path.
     */
    public String strSeriesUID ;      //series的UID
    public int m_nImageIndex = 0;
    public boolean m_bOne = false;

    public int getnIndexFiles() {
        return nIndexFiles;
    }

    public void setnIndexFiles(int nIndexFiles) {
        this.nIndexFiles = nIndexFiles;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so a large series gives a long string, and unset
        // lists print as null.
        return "Series{" +
                "local_files=" + local_files +
                ", url_files=" + url_files +
                ", local_imageInfo=" + local_imageInfo +
                ", nIndexFiles=" + nIndexFiles +
                ", nWidth=" + nWidth+
                ", nLevel=" + nLevel+
                ", nLevelOffset=" + nLevelOffset+
                ", nWidthOffset=" + nWidthOffset+
                ", strSeriesName='" + strSeriesName + '\'' +
                ", strSeriesUID='" + strSeriesUID +
                ", m_nImageIndex=" + m_nImageIndex+
                ", m_bOne=" + m_bOne+
                '}';
    }

    public List<String> getLocal_files() {
        return local_files;
    }

    public void setLocal_files(List<String> local_files) {
        this.local_files = local_files;
    }

    public List<String> getUrl_files() {
        return url_files;
    }

    public void setUrl_files(List<String> url_files) {
        this.url_files = url_files;
    }

    public List<SliceStruct> getLocal_imageInfo() {
        return local_imageInfo;
    }

    public void setLocal_imageInfo(List<SliceStruct> local_imageInfo) {
        this.local_imageInfo = local_imageInfo;
    }

    public int getnWidth() {
        return nWidth;
    }

    public void setnWidth(int nWidth) {
        this.nWidth = nWidth;
    }

    public int getnLevel() {
        return nLevel;
    }

    public void setnLevel(int nLevel) {
        this.nLevel = nLevel;
    }

    public int getnLevelOffset() {
        return nLevelOffset;
    }

    public void setnLevelOffset(int nLevelOffset) {
        this.nLevelOffset = nLevelOffset;
    }

    public int getnWidthOffset() {
        return nWidthOffset;
    }

    public void setnWidthOffset(int nWidthOffset) {
        this.nWidthOffset = nWidthOffset;
    }

    public String getStrSeriesName() {
        return strSeriesName;
    }

    public void setStrSeriesName(String strSeriesName) {
        this.strSeriesName = strSeriesName;
    }

    public int getM_nImageIndex() {
        return m_nImageIndex;
    }

    public void setM_nImageIndex(int m_nImageIndex) {
        this.m_nImageIndex = m_nImageIndex;
    }

    public boolean isM_bOne() {
        return m_bOne;
    }

    public void setM_bOne(boolean m_bOne) {
        this.m_bOne = m_bOne;
    }

    public  String getStrSeriesUID() {
        return strSeriesUID;
    }

    public void setStrSeriesUID(String strSeriesUID) {
        this.strSeriesUID = strSeriesUID;
    }
}
