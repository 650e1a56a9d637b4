/*
 * Drives the QR scan path from end to end under Robolectric. The user is signed in and the main
 * screen is built, then the test taps the scan button and feeds synthetic NV21 preview frames to
 * CaptureActivity's camera through the shadow camera. Finally it hands the activity's result back
 * to the main screen and checks what that screen starts or toasts. frame and qr build the input
 * images. scan must run before deliver, because deliver reads the result that scan's frames
 * produced. The shared MyApplication holds the report ID and accession number that the scan result
 * leaves behind.
 */
package com.dalvovik.eradmicroimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient list's scan button, CaptureActivity on camera frames, and what the list does with the code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Both the preview size that scan sets on the camera and the frame buffer's size; if they
     * differed, the luminance plane would be read with the wrong stride.
     */
    private static final int W = 640, H = 480;
    private MyApplication app;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // signIn returns the intent that started the main screen, so main is built with the same
        // extras the app gave it.
        Intent toMain = SignInFlow.signIn(false);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(ActivityMain.class, toMain).setup().get();
    }

    /** An NV21 preview frame: the image's grey values as luminance, centred on white. */
    private static byte[] frame(Bitmap image) {
        // NV21 is a W*H luminance plane followed by an interleaved chroma plane of half that size:
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // The whole buffer starts white, so the margin around a centred image reads as white
        // space.
        Arrays.fill(nv21, (byte) 255);
        // 128 is the neutral chroma value, so the frame carries no colour and only the luminance
        // plane matters.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        // Offsets that centre the image; for a 300x300 code, x0 = 170 and y0 = 90.
        int x0 = (W - image.getWidth()) / 2, y0 = (H - image.getHeight()) / 2;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The images are black and white, so the red channel equals the grey level; the
                // byte cast turns 255 into -1, which is the same bit pattern the buffer expects.
                nv21[(y0 + y) * W + x0 + x] = (byte) Color.red(image.getPixel(x, y));
            }
        }
        return nv21;
    }

    private static Bitmap qr(String text) throws Exception {
        // QRCodeWriter scales the modules to 300x300 and keeps a white margin inside that size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // A set bit in the matrix is a dark module.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** Taps the scan button, opens the camera of the started CaptureActivity and shows it the frames. */
    private CaptureActivity scan(byte[]... frames) {
        // The main screen must start CaptureActivity from this tap, or the next assertion fails.
        main.findViewById(R.id.ray_sys).performClick();
        Intent toCapture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        // The permission is granted before the activity is built, so it is already held when setup
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
        // Robolectric creates no surface by itself; calling surfaceCreated on every registered
        // callback plays that event, and only after it does the test read the camera field.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The private field is read by reflection, so renaming it in CaptureActivity breaks this
        // test.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters p = camera.getParameters();
        // The preview size must be W by H, so the frames built by frame are read with their real
        // dimensions.
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        for (byte[] f : frames) {
            // Each call hands one frame to the registered preview callback, in the order given.
            shadowOf(camera).invokePreviewCallback(f);
        }
        return capture;
    }

    /** Hands CaptureActivity's result to the screen that asked for it. */
    private void deliver(CaptureActivity capture) {
        // By this point the capture must have finished with RESULT_OK and a "codedBitmap" extra.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertNotNull(result.getParcelableExtra("codedBitmap"));
        // The result goes back against the intent the main screen started for a result, as the
        // system would deliver it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void scanningTheShareCodeOpensThatReport() throws Exception {
        // The share screen builds its code for the report that is current at creation.
        app.setRID("R1001");
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        // Cleared, so the later assertion proves that the scan itself set the report ID.
        app.setRID("");
        // a frame of nothing first: the camera is asked for the next frame
        byte[] blank = frame(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        CaptureActivity capture = scan(blank, frame(code));
        deliver(capture);
        // A decoded share code makes the main screen open the report and clear the accession
        // number.
        Intent toReport = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPatient.class.getName(), toReport.getComponent().getClassName());
        assertEquals("R1001", app.getRID());
        assertEquals("", app.getAccessionNumber());
    }

    @Test
    public void codesOfAnotherHospitalOrOfNoReportGiveTheirToasts() throws Exception {
        // A code carrying hospitalCode H002 instead of the signed-in hospital's code starts
        // nothing and only toasts.
        deliver(scan(frame(qr("https://images.example/share/#/cfilm/report?rid=R1031&hospitalCode=H002"))));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("未找到该二维码检查信息", ShadowToast.getTextOfLatestToast());

        // A code without a report ID also starts nothing and gets a different toast.
        deliver(scan(frame(qr("https://images.example/share/#/home"))));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }
}
