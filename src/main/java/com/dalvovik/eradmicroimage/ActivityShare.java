/*
 * Shows a share link for the current report as a QR code. The link joins MyApplication's share
 * URL, report ID and hospital code. ZXing turns it into a 400 by 400 bit matrix, which is copied
 * pixel by pixel into a bitmap.
 */
package com.dalvovik.eradmicroimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 会诊分享页面：当前报告的二维码，扫码后由 MyPatientFragment.onActivityResult 打开该报告。
 */
public class ActivityShare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		MyApplication mApp = (MyApplication) getApplication();
		// Example: share URL X, RID 5 and hospital code H1 give
		// X/#/cfilm/report?rid=5&hospitalCode=H1.
		String url = mApp.getMID_ShareUrl() + "/#/cfilm/report?rid=" + mApp.getRID()
				+ "&hospitalCode=" + mApp.getHospitalCode();
		((TextView) findViewById(R.id.txt_share_name)).setText(mApp.getPatientName());
		try {
			BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 400, 400);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					// Set bits become black and clear bits white.
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			((ImageView) findViewById(R.id.img_qrcode)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, the trace is printed and the image view stays empty.
			e.printStackTrace();
		}
		((RelativeLayout) findViewById(R.id.btn_back_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
