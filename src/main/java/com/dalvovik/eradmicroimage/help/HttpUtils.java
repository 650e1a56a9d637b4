/*
 * Sends one JSON POST with a Bearer token and reads the whole reply body as a UTF-8 string. Any
 * failure becomes an empty string, so callers cannot tell an error from an empty reply.
 */
package com.dalvovik.eradmicroimage.help;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

    // POST JSON数据，返回服务器应答；失败时返回""
    public static String sendPost(String MyUrl, String json, String Token)
    {
        String result = "";
        try
        {
            URL url = new URL(MyUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            // The 15-second limits on connecting and on each read stop a dead server from blocking
            // forever. The call is synchronous, so it has to run off the UI thread.
            httpConn.setConnectTimeout(15000);
            httpConn.setReadTimeout(15000);
            httpConn.setRequestProperty("Content-type", "application/json; charset=UTF-8");
            httpConn.setRequestProperty("Authorization", "Bearer " + Token);
            OutputStream out = httpConn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // 非2xx应答时getInputStream抛出异常，返回""
            InputStream response = httpConn.getInputStream();
            // The \A delimiter makes next() return the entire stream as one token. An empty body
            // has no token, hence the hasNext check.
            Scanner scanner = new Scanner(response, "UTF-8").useDelimiter("\\A");
            result = scanner.hasNext() ? scanner.next() : "";
            response.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
