/*
 * Tests the viewer's multi-frame playback dialog, and DicomFile on its own: opening a file into a
 * JPEG under a window, reading pixel values, and ECG and slice data. openStudy() starts the stub
 * server and builds a ViewerActivity with the extras that the imaging button sends. It keeps the
 * controller in a static field and waits until the main DrawImageView has a file, plus either a
 * JPEG or ECG channels. PacsTest reuses openStudy() and main(). The direct tests create their own
 * DicomFile on the stub server's files.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.SignInFlow;
import com.dalvovik.eradmicroimage.StubServer;
import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Multi-frame playback in the viewer, and the rules of libeRadMicroImage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DicomFileTest {
    /**
     * These are relative paths, so they resolve against the working directory, which must hold
     * stubs/.
     */
    static final String ROOT = "stubs/server/dicom/1.2.826.0.1.3680043.8.498.";
    static final String AXIAL = ROOT + "10001/1.2.826.0.1.3680043.8.498.10001.1/003.dcm";
    static final String ECG = ROOT + "10004/1.2.826.0.1.3680043.8.498.10004.1/001.dcm";
    /**
     * Static so that a test can drive the lifecycle of the last opened viewer after openStudy()
     * has returned.
     */
    static ActivityController<ViewerActivity> controller;

    /** The viewer on a study of the stub server, with the extras ActivityPatient's imaging button sends. */
    static ViewerActivity openStudy(String studyNO, String studyUID, String patientID) throws Exception {
        StubServer.ensureRunning();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setHospitalUrl("https://images.example/h1");
        Intent intent = new Intent(app, ViewerActivity.class).putExtra("StudyNO", studyNO).putExtra("StudyUID", studyUID)
                .putExtra("HospitalUrl", app.getHospitalUrl()).putExtra("PatientsID", patientID).putExtra("ThreeDViewerUrl", "");
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        final ViewerActivity viewer = controller.get();
        // An ECG study produces no JPEG, so either result counts as the first image being loaded.
        SignInFlow.waitFor("the first image", () -> main(viewer) != null && main(viewer).m_strImageFile != null
                && (main(viewer).m_strImageJpg != null || main(viewer).m_aryECGChannel != null));
        return viewer;
    }

    static DrawImageView main(ViewerActivity viewer) {
        return ReflectionHelpers.getField(viewer, "DIVImage");
    }

    @Test
    public void multiFrameDialogPlaysTheFrames() throws Exception {
        final ViewerActivity viewer = openStudy("A2003", "1.2.826.0.1.3680043.8.498.10003", "P0002");
        View play = viewer.findViewById(R.id.imageButton1);
        // The play button turns visible only once a multi-frame image is loaded, so the test waits
        // for it.
        SignInFlow.waitFor("the play button", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        final AlertDialog dialog = ReflectionHelpers.getField(viewer, "FramesDialog");
        SignInFlow.waitFor("the frames dialog", dialog::isShowing);
        View frames = ReflectionHelpers.getField(viewer, "framesView");
        final TextView label = frames.findViewById(R.id.framestext);
        ImageView image = frames.findViewById(R.id.imageJPG);
        assertEquals("第1帧", label.getText().toString());
        // The frames are written as files/tmp/<index>.jpg. Ten of them, 0 to 9, exist, each 48
        // pixels wide.
        Bitmap first = BitmapFactory.decodeFile(viewer.getFilesDir() + "/tmp/0.jpg");
        assertEquals(48, first.getWidth());
        assertNotNull(image.getDrawable());
        for (int i = 0; i < 10; i++) {
            assertTrue(new File(viewer.getFilesDir(), "tmp/" + i + ".jpg").exists());
        }
        // the bright disc moves from frame to frame
        Bitmap fourth = BitmapFactory.decodeFile(viewer.getFilesDir() + "/tmp/3.jpg");
        // Pixel (36, 24) is bright in frame 0 (red above 180) and dark in frame 3 (below 120). So
        // the frames are different images, not one image repeated.
        assertTrue(Color.red(first.getPixel(36, 24)) > 180 && Color.red(fourth.getPixel(36, 24)) < 120);

        frames.findViewById(R.id.btnmframesplay).performClick();
        // Playback has advanced once the label no longer shows the first frame.
        SignInFlow.waitFor("playback", () -> !label.getText().toString().equals("第1帧"));
        frames.findViewById(R.id.btnmframesclose).performClick();
        // The main looper's pending work runs first so that the close has taken effect before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        frames.findViewById(R.id.btnmframesplay).performClick();   // playing as the screen ends
        controller.pause().stop().destroy();
        Thread.sleep(100);
        // The index is read 100 ms after the activity is destroyed and read again 1.5 s later.
        // Equal values show playback no longer advances once the screen has ended.
        int frame = ReflectionHelpers.getField(viewer, "m_nIndexMFrames");
        Thread.sleep(1500);
        assertEquals(frame, (int) ReflectionHelpers.getField(viewer, "m_nIndexMFrames"));
    }

    private static int gray(String jpg, int x, int y) {
        // The JPEG is grey, so the red channel serves as the grey value.
        return Color.red(BitmapFactory.decodeFile(jpg).getPixel(x, y));
    }

    @Test
    public void windowFromImagePatInfoDecidesTheJpegAndProbeReadsHu() throws Exception {
        DicomFile file = new DicomFile();
        file.RegisterCodecs();
        String jpg = RuntimeEnvironment.getApplication().getFilesDir() + "/w.jpg";
        // the file's own window (40 / 400): lung (-800 HU at 12,24) black, soft tissue (40 HU) mid grey
        ImagePatInfo own = new ImagePatInfo();
        // On success Open answers a status that starts with "OK" and fills the ImagePatInfo from
        // the file's tags.
        assertTrue(file.Open(AXIAL, jpg, own).startsWith("OK"));
        assertEquals(400, own.m_nCurWidth);
        assertEquals("张三", own.m_strPatName);
        assertEquals(5.0, own.m_dSpacingX, 0);
        // Level 40 and width 400 span -160 to 240 HU. Lung at -800 falls below the window and is
        // black. Tissue at 40 HU sits at (40 + 160) / 400 = 0.5 of the range, about 128.
        assertTrue(gray(jpg, 12, 24) < 10);
        int tissue = gray(jpg, 24, 18);
        assertTrue(Math.abs(tissue - 128) < 20);
        // the probe: modality values of that image
        assertEquals(40, file.GetPixValue(18 * 48 + 24));
        assertEquals(-800, file.GetPixValue(24 * 48 + 12));
        assertEquals(-1000, file.GetPixValue(0));
        assertEquals(700, file.GetPixValue(34 * 48 + 24));
        assertEquals(0, file.GetPixValue(48 * 48));

        // a given window (width 2000, level 0) shows the lung grey
        ImagePatInfo wide = new ImagePatInfo();
        wide.m_nWidth = 2000;
        wide.m_nLevel = 0;
        file.Open(AXIAL, jpg, wide);
        int lung = gray(jpg, 12, 24);
        // Level 0 and width 2000 span -1000 to 1000 HU, so -800 sits at 200 / 2000 = 0.1 of the
        // range, about 25 of 255.
        assertTrue(lung > 15 && lung < 40);
        // drag offsets on top: the level up by 300 darkens the tissue
        ImagePatInfo dragged = new ImagePatInfo();
        dragged.m_nLevelOffset = 300;
        dragged.m_nWidthOffset = 100;
        file.Open(AXIAL, jpg, dragged);
        // Offsets are added to the file's own window: 400 + 100 = 500 and 40 + 300 = 340. The
        // window then spans 90 to 590 HU, so tissue at 40 HU turns black, well over 60 below its
        // earlier grey.
        assertEquals(500, dragged.m_nCurWidth);
        assertEquals(340, dragged.m_nCurLevel);
        assertTrue(gray(jpg, 24, 18) < tissue - 60);
    }

    @Test
    public void fileWithoutImageWritesNoJpegAndOnlyEcgHasChannels() throws Exception {
        DicomFile file = new DicomFile();
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "n.jpg");
        // The ECG file has no image, so Open does not answer OK and writes no JPEG. GetECGInfo
        // answers data only for the ECG file and null for the CT slice.
        assertFalse(file.Open(ECG, jpg.getPath(), new ImagePatInfo()).startsWith("OK"));
        assertFalse(jpg.exists());
        assertNotNull(file.GetECGInfo(ECG));
        assertNull(file.GetECGInfo(AXIAL));
        // A path with no file behind it, even with a null info, also fails without writing a JPEG.
        assertFalse(file.Open("stubs/server/dicom/none.dcm", jpg.getPath(), null).startsWith("OK"));
        assertFalse(jpg.exists());
        // the coronal slice's plane for the scout lines
        SliceStruct slice = new SliceStruct();
        // SliceTag fills position, orientation and size from the coronal file alone, without
        // opening an image.
        file.SliceTag(ROOT + "10001/1.2.826.0.1.3680043.8.498.10001.2/002.dcm", slice);
        assertEquals(-20, slice.m_dPosition[1], 0);
        assertEquals(-1, slice.m_dOrientation[5], 0);
        assertEquals(48, slice.m_nColumns);
    }
}
