/*
 * Downloads the images of one series over HTTP on a background thread into the app's files
 * directory, under dicomImage/<patientID>_<studyNO>/<seriesName>/. Indices are walked from
 * m_nStart in steps of m_nInterval, optionally keeping only the single index m_nIndex, and each
 * file is named index plus 10000 with a .DCM extension. Files already on disk are skipped, and
 * each new non-empty file is handed to m_viewer.AddFilesToSeries. downSum and m_viewer must be set
 * before DownLoadStart, because the thread reads them when it runs.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadImage {
    private Context context;
    private Series m_pSeries = null;
    private String m_strStudyNO = null;
    private String m_strPatientsID = null;
    /**
     * When true, only the image at m_nIndex is fetched.
     */
    private boolean m_bOne = false;
    private int m_nIndex = 0;
    private int m_nStart = 0;
    /**
     * Step between indices; the default of 1 with start 0 fetches every image.
     */
    private int m_nInterval = 1;
    public List<String> m_strFilesAry = null;
    public ViewerActivity m_viewer = null;

    public DownLoadImage(Context context, Series pSeries, String strPatientsID
            , String strStudyNO
            , boolean bOne
            , int nIndex) {
        this.context = context;
        this.m_pSeries = pSeries;  //series数据
        this.m_strStudyNO = strStudyNO;
        this.m_strPatientsID = strPatientsID;
        this.m_bOne = bOne;
        this.m_nIndex = nIndex;
    }

    public void DownLoadStart() {
        new Thread() {
            @Override
            public void run() {
                try {

                    StringBuffer pathString = new StringBuffer();
                    pathString.append(context.getFilesDir());
                    pathString.append("/dicomImage/");
                    // 存储路径: patientid_studyNO/seriesName
                    String strStudyDir = m_strPatientsID + "_" + m_strStudyNO;
                    pathString.append(strStudyDir);

                    pathString.append("/");
                    pathString.append(m_pSeries.strSeriesName);
                    int nImageCount = m_pSeries.url_files.size();
                    String seriesName =  m_pSeries.strSeriesName;
                    String serieseUID =  m_pSeries.strSeriesUID;
                    System.out.println("0701---ceshi:DownLoadStart strSeriesName "+seriesName +" nImageCount="+String.valueOf(nImageCount)+"m_pSeries.strSeriesUID"+serieseUID);
                    // Example: downSum(1, 2) over 6 URLs visits 1, 3 and 5; the step must be
                    // positive for the loop to advance.
                    for (int i = m_nStart; i < nImageCount; i += m_nInterval) {


                        // In single mode the index must be reachable, e.g. start 0 with step 2
                        // never visits index 3, so nothing is fetched.
                        if ((m_bOne) && (m_nIndex != i))
                            continue;

                        String strUrl = m_pSeries.url_files.get(i);


                        // Index 5 becomes 10005.DCM; the offset keeps names five digits long for
                        // indices up to 89999, so name order matches index order.
                        String imageFileName = String.valueOf(i + 10000);


                        String filepath = pathString.toString() + "/"
                                + imageFileName + ".DCM";

                        File file = new File(filepath);
                        boolean bOk = false;


                        // An existing file is neither fetched again nor reported to the viewer.
                        if (!file.exists()) {
                            System.out
                                    .println("-------------------------------"
                                            + strUrl
                                            + "------------------------------------");
                            URL uri = new URL(strUrl);
                            HttpURLConnection urlConnection = (HttpURLConnection) uri
                                    .openConnection();

                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = urlConnection
                                        .getInputStream();
                                OutputStream outputStream = new FileOutputStream(
                                        file);
                                byte[] buffer = new byte[4098];
                                while (true) {
                                    int readCount = inputStream.read(buffer, 0,
                                            buffer.length);
                                    if (readCount == -1) {
                                        break;
                                    }
                                    // Set once any byte arrives, so an empty body leaves bOk false
                                    // and the file is removed.
                                    bOk = true;
                                    outputStream.write(buffer, 0, readCount);

                                }

                                outputStream.close();
                                inputStream.close();
                                // 未读到任何数据时删除空文件
                                if (bOk == false) {
                                    file.delete();
                                } else {
                                    // Runs on the download thread, not the UI thread.
                                    m_viewer.AddFilesToSeries(m_pSeries.strSeriesName, filepath, m_bOne);

                                }


                            } else {
                                System.out.println(strUrl
                                        + "---------连接失败-------");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a failed connection or file open, ends the whole
                    // loop; files written before it stay.
                    System.out.println("ceshi:连接失败,请检查连接");
                    e.printStackTrace();

                }
            }


        }.start();

    }

    /**
     * Only stores the values; they take effect if set before the download thread starts its loop.
     */
    public void downSum(int nStart, int nInterval) {
        m_nStart = nStart;
        m_nInterval = nInterval;

    }
}
