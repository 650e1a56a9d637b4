/*
 * Opens the camera only when the permission is granted and the preview surface exists, from
 * whichever of onResume or surfaceCreated sees both first, and releases it in onPause. Frames are
 * requested one at a time with a one-shot callback. onPreviewFrame either finishes with a decoded
 * result or asks for the next frame.
 */
package com.dalvovik.eradmicroimage.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机预览帧交给ZXing解码，识别到二维码后带 "codedContent"（文本）和 "codedBitmap"（该帧）
 * 以RESULT_OK返回给 MyPatientFragment。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		((RelativeLayout) findViewById(R.id.btn_back_capture)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		} else if (holder != null) {
			startCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Granted: onResume runs again and opens the camera. Refused: nothing to scan with.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared first, so no frame reaches this activity after the camera is
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startCamera() {
		// Both onResume and surfaceCreated can call this; the null check stops the camera from
		// being opened twice.
		if (camera != null) {
			return;
		}
		try {
			// Any failure here, including having no camera to open, ends the screen with a toast.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Turns only the on-screen preview to portrait; the frames passed to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Without a surface, onResume does not open the camera until surfaceCreated provides a new
		// one.
		holder = null;
	}

	/**
	 * Decodes one NV21 preview frame (its luminance plane). A frame with no QR code asks for the
	 * next one; a decoded one finishes with the text and a grey thumbnail of the frame.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Preview frames default to NV21, whose first width*height bytes are the luminance plane;
		// the whole frame is used, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// renderThumbnail gives grey ARGB pixels of a scaled-down frame, with the thumbnail
			// width as the row stride.
			Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			Intent intent = new Intent();
			intent.putExtra("codedContent", result.getText());
			intent.putExtra("codedBitmap", bitmap);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			camera.setOneShotPreviewCallback(this);
		}
	}
}
