/*
 * Exercises ViewerActivity through clicks and dispatched touch events. Each test builds a fresh
 * viewer with open() and reads its state through private fields by reflection. setUp starts the
 * stub server, fakes 1000 MB of free storage and a mobile network, on which the viewer fetches
 * only each series' first image, so the paging tests see later images fetched on demand.
 * localStudy() builds local studies from copies of the stub server's first two CT slices, and
 * openLocal() picks one from the local-studies popup. swipe() moves the shadow clock on by one
 * second after each gesture, so gestures come a second apart in the viewer's time. tearDown clears
 * the viewer's static three-D viewer URL.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.SignInFlow;
import com.dalvovik.eradmicroimage.StubServer;
import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer through its own buttons and touches: intents reaching it, paging, the 2x2 layout, local studies, deleting images, the report popup, the bars and the more menu, the low space warning. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the one sandbox of all tests that load the native library
public class ViewerActivityTest {
    /**
     * The CT study's UID. localStudy() appends series suffixes to it.
     */
    static final String CT = "1.2.826.0.1.3680043.8.498.10001";
    private MyApplication app;
    private File images;
    private ViewerActivity viewer;
    private ActivityController<ViewerActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setHospitalUrl("https://images.example/h1");
        images = new File(app.getFilesDir(), "dicomImage");
        // With 1000 MB free, the warning below 50 MB stays off in every test except
        // warnsBelow50MbOnly.
        freeSpace(1000);
        // on a mobile network the viewer fetches each series' first image only
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The field is static, so it would otherwise outlive the activity.
        ViewerActivity.m_strThreeDViewerUrl = null;
    }

    private void freeSpace(int mb) {   // blocks of 4 KB
        // The fake filesystem has 1 << 24 blocks in total. Free and available are mb * 256 blocks
        // of 4 KB, so 1000 MB is 256000 blocks.
        ShadowStatFs.registerStats(app.getExternalFilesDir("/dicomImage/"), 1 << 24, mb * 256, mb * 256);
    }

    /**
     * Extras come as key and value pairs. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private Intent intent(String... extras) {
        Intent intent = new Intent(app, ViewerActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private void open(Intent intent) {
        // setup() carries the activity through create, start and resume. idle() then runs the work
        // it posted to the main looper.
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        viewer = controller.get();
        idle();
    }

    /** The CT study P0001 / A2001 of the stub server, opened as ActivityPatient opens it. */
    private void openCt() throws Exception {
        open(intent("StudyNO", "A2001", "StudyUID", CT, "PatientsID", "P0001"));
        // The main image is loaded as soon as it has a file. A JPEG is not waited for.
        SignInFlow.waitFor("the first image", () -> main() != null && main().m_strImageFile != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(viewer, name);
    }

    private DrawImageView main() {
        return field("DIVImage");
    }

    private List<Series> series() {
        return field("seriesArrayList");
    }

    private void click(int id) {
        viewer.findViewById(id).performClick();
        idle();
    }

    private void touch(View on, int action, int dx, int dy) {
        // Coordinates come from the view's left, top, right and bottom, with dx and dy added to
        // its centre. The event goes through the activity's dispatchTouchEvent as a real touch
        // would, with equal down and event times.
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                (on.getLeft() + on.getRight()) / 2 + dx, (on.getTop() + on.getBottom()) / 2 + dy, 0));
    }

    /** A finger down in the middle of the view and up (dx, dy) further; a second later. */
    private void swipe(View on, int dx, int dy) {
        touch(on, MotionEvent.ACTION_DOWN, 0, 0);
        touch(on, MotionEvent.ACTION_UP, dx, dy);
        idle();
        // The next gesture then comes a second later on the viewer's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private String shown() {
        // Only the file name is compared, for example 10001.DCM.
        return new File(main().m_strImageFile).getName();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A local study of n series of two copies of the stub server's CT slices. */
    private void localStudy(String name, int n) throws Exception {
        // The slices are found through project.basedir, so this works whatever the working
        // directory is. Sorting makes the copies, 10000.DCM and 10001.DCM, the first two slices in
        // name order. Series folders are named by the CT UID plus ".10", ".20" and so on.
        File[] slices = new File(System.getProperty("project.basedir"), "stubs/server/dicom/" + CT + "/" + CT + ".1").listFiles();
        Arrays.sort(slices);
        for (int s = 1; s <= n; s++) {
            File dir = new File(images, name + "/" + CT + "." + s + "0");
            dir.mkdirs();
            for (int i = 0; i < 2; i++) {
                Files.copy(slices[i].toPath(), new File(dir, (10000 + i) + ".DCM").toPath());
            }
        }
    }

    /** Opens a study from the viewer's local-studies popup; returns its row. */
    private View openLocal(String name) throws Exception {
        click(R.id.btnlocalimage);
        ListView list = popup().getContentView().findViewById(R.id.listlocal);
        // The name's index in m_localAry is taken as the adapter position. A name that is not
        // listed gives -1 and fails in getView. The row view is built from the adapter and clicked
        // as a tap would click it.
        int row = this.<List<String>>field("m_localAry").indexOf(name);
        View item = list.getAdapter().getView(row, null, list);
        list.performItemClick(item, row, row);
        // Done once the main image lies in the chosen study's folder.
        SignInFlow.waitFor("the local study", () -> main().m_strImageFile != null && main().m_strImageFile.contains(name));
        return item;
    }

    @Test
    public void pagesBySwipeSeekBarAndArrowsFetchingImagesNotYetDownloaded() throws Exception {
        openCt();
        Series s = main().m_Series;
        assertEquals(6, s.url_files.size());
        // On the mobile network the server lists six slices, but only the first is on disk.
        assertEquals(1, s.local_files.size());
        click(R.id.btnnext);                        // paging instead of window drag
        // A 120-pixel swipe to the right asks for image 2, which is not on disk yet, so it is
        // fetched first.
        swipe(main(), 120, 10);                     // next: image 2 is fetched, then shown
        SignInFlow.waitFor("image 2", () -> s.local_files.size() == 2 && "10001.DCM".equals(shown()));
        SeekBar bar = viewer.findViewById(R.id.fymode);
        // The seek bar counts from 1, so image 2 is progress 2.
        assertEquals(2, bar.getProgress());
        swipe(main(), -120, 0);
        assertEquals("10000.DCM", shown());
        // Only two images are local, so the last downloaded image is 10001.DCM.
        swipe(main(), 0, -120);                     // back from the first: the last downloaded
        assertEquals("10001.DCM", shown());
        swipe(main(), 10, 5);                       // too short
        assertEquals("10001.DCM", shown());
        // Setting the progress triggers the bar's listener: progress 1 is the first image.
        bar.setProgress(1);
        assertEquals("10000.DCM", shown());
        // The left arrow steps forward, from image 1 to image 2.
        click(R.id.sliderleft);
        assertEquals("10001.DCM", shown());
        click(R.id.sliderright);                    // past the last local image: fetched
        SignInFlow.waitFor("image 3", () -> s.local_files.size() == 3 && "10002.DCM".equals(shown()));
    }

    @Test
    public void twoByTwoPagesReordersAndDoubleTapGoesBack() throws Exception {
        localStudy("P0001_L6", 6);
        localStudy("P0001_L2", 2);
        new File(images, "P0001_L2/" + CT + ".90").mkdirs();   // a series with no image yet: its cell stays empty
        // a series whose file is no image: its cell stays empty, the others are laid out
        Files.write(new File(images, "P0001_L6/" + CT + ".30/10000.DCM").toPath(), "no DICOM".getBytes());
        open(intent("PatientsID", "P0001"));
        openLocal("P0001_L6");
        String first = series().get(0).strSeriesName, second = series().get(1).strSeriesName;

        // The 2x2 layout has four cells for the first four series, .10 to .40. Only cell 2, series
        // .30 with its non-DICOM file, gets no JPEG.
        click(R.id.btnlay22);
        List<DrawImageView> cells = field("DIVSeriesArrayLayout");
        assertEquals(4, cells.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2, cells.get(i).m_strImageJpg == null);
        }
        assertEquals(series().get(3), cells.get(3).m_Series);
        click(R.id.hideseries);                     // next page
        // With six series and four cells, the next page starts at index 2 rather than 4, so the
        // last page is full. Series 3 then sits in cell 1.
        assertEquals(series().get(3), cells.get(1).m_Series);
        click(R.id.hideseries);                     // none after series 3..6
        assertEquals(series().get(3), cells.get(1).m_Series);
        click(R.id.hidebtn);                        // page back
        // Paging back brings series 0 into cell 0 again.
        assertEquals(series().get(0), cells.get(0).m_Series);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A swipe with no distance acts as a tap and selects the cell.
        swipe(cells.get(0), 0, 0);                  // select the first cell, move its series right
        click(R.id.btnnextchangeser);
        // Moving right swaps the selected series with its neighbour: first is in cell 1 and second
        // is at index 0.
        assertEquals(first, cells.get(1).m_Series.strSeriesName);
        assertEquals(second, series().get(0).strSeriesName);
        swipe(cells.get(1), 0, 0);                  // and back left
        click(R.id.btnprechangeser);
        assertEquals(first, series().get(0).strSeriesName);
        // The selected cell is cell 1, which again holds second after the move back. Its series
        // goes to index 5, the last of six.
        click(R.id.btnlastchangeser);               // the selected cell's series to the end
        assertEquals(second, series().get(5).strSeriesName);

        // Two downs in immediate succession make a double tap on cell 3. It leaves the layout, and
        // the main view shows series 0, not the tapped cell's series.
        touch(cells.get(3), MotionEvent.ACTION_DOWN, 0, 0);
        touch(cells.get(3), MotionEvent.ACTION_DOWN, 0, 0);
        idle();
        assertFalse((Boolean) field("m_bLayout"));
        // Five thumbnail views are listed for the six series.
        assertEquals(5, this.<List<DrawImageView>>field("DIVSeriesArray").size());
        assertEquals(series().get(0), main().m_Series);

        // with fewer series than cells, one swipe in paging mode is one image, however long after the last
        openLocal("P0001_L2");
        click(R.id.btnlay22);
        click(R.id.btnnext);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(300);                          // the paging pace runs on the wall clock
        DrawImageView cell = this.<List<DrawImageView>>field("DIVSeriesArrayLayout").get(0);
        // Down, move by 40 and up at 60 form one continuous swipe. It advances exactly one image,
        // from 10000 to 10001.
        touch(cell, MotionEvent.ACTION_DOWN, 0, 0);
        touch(cell, MotionEvent.ACTION_MOVE, 40, 0);
        touch(cell, MotionEvent.ACTION_UP, 60, 0);
        idle();
        assertEquals("10001.DCM", shown());
    }

    @Test
    public void localStudiesListOpenDeleteAndAutoDownload() throws Exception {
        localStudy("P0001_L1", 1);
        localStudy("P0002_L2", 2);
        // a multi-frame series before a CT one: the play button follows the main image
        File us = new File(images, "P0002_US/1"), ct = new File(images, "P0002_US/2");
        us.mkdirs();
        ct.mkdirs();
        // The multi-frame file goes into series folder 1, which lists before the CT folder 2.
        Files.copy(new File(DicomFileTest.ROOT + "10003/1.2.826.0.1.3680043.8.498.10003.1/001.dcm").toPath(), new File(us, "10000.DCM").toPath());
        Files.copy(new File(DicomFileTest.AXIAL).toPath(), new File(ct, "10000.DCM").toPath());
        open(intent("PatientsID", "P0001"));
        openLocal("P0002_US");
        // The multi-frame series shows first, so the play button is visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageButton1).getVisibility());
        View row = openLocal("P0001_L1");
        // The delete button on the open study's row removes its folder from disk.
        row.findViewById(R.id.btndel).performClick();
        assertFalse(new File(images, "P0001_L1").exists());
        row.findViewById(R.id.btndel).performClick();   // again: no row is selected any more
        List<String> left = field("m_localAry");
        assertTrue(left.size() == 2 && left.contains("P0002_L2") && left.contains("P0002_US"));
        // The intent's patient is P0001, but this study of P0002 still opens with its two series.
        openLocal("P0002_L2");                      // another patient's study
        assertEquals(2, series().size());

        ((CheckBox) popup().getContentView().findViewById(R.id.cbxdown)).setChecked(true);
        openCt();                                   // auto-download: every image
        Series s = main().m_Series;
        SignInFlow.waitFor("every image", () -> s.local_files.size() == 6);
    }

    @Test
    public void deletesImagesShowsSpaceAndAutoDeletes() throws Exception {
        localStudy("P0001_OLD", 1);
        localStudy("P0001_NEW", 1);
        // OLD's folder is dated ten days back: older than 7 days but younger than 30. So the
        // 30-day button keeps it and the 7-day button deletes it.
        new File(images, "P0001_OLD").setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        openCt();
        // The wait lets the second series' first image arrive before the sizes are read.
        SignInFlow.waitFor("the second series", () -> series().get(1).local_files.size() == 1);

        click(R.id.btndelimage);
        View pop = popup().getContentView();
        DecimalFormat mb = new DecimalFormat(".00");
        // getFileSize answers bytes, which are turned into MB. The ".00" format prints two
        // decimals, so 0 prints as ".00".
        float used = viewer.getFileSize(images) / 1024.0f / 1024.0f;
        assertEquals("  剩余空间：" + mb.format(1000 - used) + "  MB", text(pop, R.id.freespace));
        assertEquals("  占用空间：" + mb.format(used) + "  MB", text(pop, R.id.appspace));
        pop.findViewById(R.id.btn30).performClick();
        assertTrue(new File(images, "P0001_OLD").exists());
        pop.findViewById(R.id.btn7).performClick();
        assertFalse(new File(images, "P0001_OLD").exists());
        assertEquals("删除成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pop.findViewById(R.id.btndelcur).performClick();   // the study on screen
        // Deleting the current study also empties the viewer's series list.
        assertTrue(series().isEmpty());
        assertFalse(new File(images, "P0001_A2001").exists());
        assertTrue(new File(images, "P0001_NEW").exists());
        pop.findViewById(R.id.btndelall).performClick();
        assertEquals(0, images.listFiles().length);
        click(R.id.btndelimage);                    // reopened: the figures of now
        // After everything is deleted the figures read "1000.00" and ".00".
        assertEquals("  剩余空间：" + mb.format(1000) + "  MB", text(pop, R.id.freespace));
        assertEquals("  占用空间：" + mb.format(0) + "  MB", text(pop, R.id.appspace));

        ((Switch) pop.findViewById(R.id.autoswitch)).setChecked(true);
        localStudy("P0001_NEW", 1);
        open(intent("PatientsID", "P0001"));
        // With the auto switch on, opening the viewer leaves the image folder empty again.
        assertEquals(0, images.listFiles().length);
        // The folder is empty, so delete() removes it. The next open must cope with no folder at
        // all.
        images.delete();                            // and with no image folder at all
        open(intent("PatientsID", "P0001"));
    }

    @Test
    public void reportTextPopup() {
        app.setReportsEvidences("双肺纹理清晰");
        app.setReportsConclusion("未见异常");
        // Screen sizes are set on the application before the viewer opens.
        app.setScreenWidth(480);
        app.setScreenHeight(800);
        open(intent("PatientsID", "P0001"));
        click(R.id.rbtn_R);
        assertTrue(popup().isShowing());
        // Each text carries its label prefix before the stored value.
        assertEquals("影像表现： 双肺纹理清晰", text(popup().getContentView(), R.id.txt_yy));
        assertEquals("诊断结论： 未见异常", text(popup().getContentView(), R.id.txt_jl));
    }

    @Test
    public void hidesBarsAndShowsTheMoreMenu() throws Exception {
        openCt();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) main().getLayoutParams();
        // BTNHEIGHT is the height of the top bar the main view sits under.
        int h = p.height, bar = ViewerActivity.BTNHEIGHT;
        click(R.id.hidebtn);
        assertEquals(0, p.topMargin);
        // Hiding the top bar moves the view to the top, and it grows by the bar's height.
        assertEquals(h + bar, p.height);
        click(R.id.hideseries);
        // Hiding the series strip adds a fifth of the screen width more.
        assertEquals(h + bar + viewer.getResources().getDisplayMetrics().widthPixels / 5, p.height);
        click(R.id.hideseries);
        click(R.id.hidebtn);
        // Toggling both back restores the first height and margin.
        assertEquals(h, p.height);
        assertEquals(bar, p.topMargin);

        View more = viewer.findViewById(R.id.btnmorelayout);
        click(R.id.btnmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(R.id.btnmore);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void warnsBelow50MbOnly() {
        freeSpace(40);
        open(intent("PatientsID", "P0001", "StudyUID", CT));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // 40 MB is below the 50 MB mark, so the warning appears.
        assertEquals("存储空间不满50M，建议清除历史影像或应用！", shadowOf(warning).getMessage().toString());
        freeSpace(60);
        open(intent("PatientsID", "P0001", "StudyUID", CT));
        // At 60 MB no new dialog is made, so the latest dialog is still the earlier warning.
        assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherAppsDataStringAndThenASecondIntentReload() throws Exception {
        // Signing in first keeps the viewer from sending the user to the login screen, as it does
        // in ThirdAppViewerTest.
        SignInFlow.signIn(true);
        Base64.Encoder b64 = Base64.getEncoder();
        Intent fromApp = intent();                  // a study number in the data string, no patient
        // The query part of the data string is the Base64 of the study number alone.
        fromApp.setData(Uri.parse("eradview://open?" + b64.encodeToString("A2002".getBytes())));
        open(fromApp);
        SignInFlow.waitFor("study A2002", () -> main().m_strImageFile != null && main().m_strImageFile.contains("A2002"));

        // newIntent delivers the second intent to the same activity, which reloads with study
        // A2001 of P0001.
        controller.newIntent(intent("StudyNO", b64.encodeToString("A2001".getBytes()),
                "PatientsID", b64.encodeToString("P0001".getBytes())));
        SignInFlow.waitFor("study A2001", () -> CT.equals(field("m_strStudyUID")) && series().size() == 2
                && main().m_strImageFile != null && main().m_strImageFile.contains("P0001_A2001"));
        click(R.id.btnreturn);                      // after a second intent: back to the other app
        // The return button leaves this viewer running rather than finishing it.
        assertFalse(viewer.isFinishing());
    }
}
