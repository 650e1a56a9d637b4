/*
 * Loads a 3D viewer address in a WebView with JavaScript on, taking the ThreeDViewerUrl extra when
 * given and otherwise the static address in ViewerActivity.
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;

/**
 * 三维影像页面：在WebView中打开3D按钮传来的地址，否则打开报告的 ViewerActivity.m_strThreeDViewerUrl。
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("ThreeDViewerUrl");
		// Only a missing extra, not an empty one, triggers the fallback.
		webView.loadUrl(url != null ? url : ViewerActivity.m_strThreeDViewerUrl);
	}
}
