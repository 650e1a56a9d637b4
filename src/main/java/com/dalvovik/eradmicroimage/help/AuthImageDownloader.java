package com.dalvovik.eradmicroimage.help;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Universal Image Loader's downloader with the session's Bearer token on every image request
 * (redirects included), since the hospital server checks it.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // The running application's token: the loader is set up once, the session changes.
        conn.setRequestProperty("Authorization", "Bearer " + MyApplication.getInstance().getAccess_token());
        return conn;
    }
}
