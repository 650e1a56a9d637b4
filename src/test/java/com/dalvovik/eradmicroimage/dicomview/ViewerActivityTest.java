package com.dalvovik.eradmicroimage.dicomview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Viewer jobs 22, 26, 29, 30, 35, 36, 37 and the second intent of job 20, from the viewer's own buttons and touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the one sandbox of all tests that load the native library
public class ViewerActivityTest {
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
        freeSpace(1000);
        // a mobile network: the viewer fetches only each series' first image until asked for more
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        ViewerActivity.m_strThreeDViewerUrl = null;
    }

    /** Free megabytes of the volume the viewer measures (blocks of 4 KB: 256 blocks a megabyte). */
    private void freeSpace(int mb) {
        ShadowStatFs.registerStats(app.getExternalFilesDir("/dicomImage/"), 1 << 24, mb * 256, mb * 256);
    }

    private Intent intent(String... extras) {
        Intent intent = new Intent(app, ViewerActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private ViewerActivity open(String... extras) {
        controller = Robolectric.buildActivity(ViewerActivity.class, intent(extras)).setup();
        viewer = controller.get();
        idle();
        return viewer;
    }

    /** Opens the CT study P0001 / A2001 from the server as ActivityPatient does. */
    private ViewerActivity openCt() {
        open("StudyNO", "A2001", "StudyUID", CT, "PatientsID", "P0001");
        until(() -> main() != null && main().m_strImageFile != null);
        return viewer;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        idle();
        assertTrue(done.getAsBoolean());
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

    /** A finger down at (x, y) and up dx further, through the activity's touch handling. */
    private void swipe(View on, int dx, int dy) {
        int x = (on.getLeft() + on.getRight()) / 2, y = (on.getTop() + on.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private String shown() {
        return new File(main().m_strImageFile).getName();
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A local study of n series, each a copy of the sample CT slices of the stub server. */
    private void localStudy(String name, int n) throws Exception {
        File src = new File(System.getProperty("project.basedir"), "stubs/server/dicom/" + CT + "/" + CT + ".1");
        File[] slices = src.listFiles();
        java.util.Arrays.sort(slices);
        for (int s = 1; s <= n; s++) {
            File dir = new File(images, name + "/" + CT + "." + s + "0");
            dir.mkdirs();
            for (int i = 0; i < 2; i++) {
                Files.copy(slices[i].toPath(), new File(dir, (10000 + i) + ".DCM").toPath());
            }
        }
    }

    /** Opens the local study from the viewer's local-studies popup (row of that folder). */
    private void openLocal(String name) {
        click(R.id.btnlocalimage);
        ListView list = popup().getContentView().findViewById(R.id.listlocal);
        List<String> names = field("m_localAry");
        int row = names.indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        until(() -> main().m_strImageFile != null && main().m_strImageFile.contains(name));
    }

    @Test
    public void job22PagesBySwipeSeekBarAndArrowsFetchingImagesNotYetDownloaded() {
        openCt();
        Series s = main().m_Series;
        assertEquals(6, s.url_files.size());
        assertEquals(1, s.local_files.size());
        assertEquals("10000.DCM", shown());

        click(R.id.btnnext);                        // paging mode instead of window drag
        swipe(main(), 120, 10);                     // next: image 2 is fetched, then shown
        until(() -> s.local_files.size() == 2 && "10001.DCM".equals(shown()));
        assertEquals(2, ((SeekBar) viewer.findViewById(R.id.fymode)).getProgress());
        swipe(main(), -120, 0);                     // previous
        assertEquals("10000.DCM", shown());
        swipe(main(), 0, -120);                     // previous again wraps to the last downloaded
        assertEquals("10001.DCM", shown());
        swipe(main(), 10, 5);                       // too short: nothing
        assertEquals("10001.DCM", shown());

        ((SeekBar) viewer.findViewById(R.id.fymode)).setProgress(1);
        assertEquals("10000.DCM", shown());

        click(R.id.sliderleft);                     // left from the first wraps to the last local
        assertEquals("10001.DCM", shown());
        click(R.id.sliderright);                    // right past the last local fetches image 3
        until(() -> s.local_files.size() == 3 && "10002.DCM".equals(shown()));
        assertTrue(new File(images, "P0001_A2001/" + s.strSeriesName + "/10002.DCM").isFile());
    }

    @Test
    public void job26TwoByTwoPagesReordersAndDoubleTapGoesBack() throws Exception {
        localStudy("P0001_L6", 6);
        open("PatientsID", "P0001");
        openLocal("P0001_L6");
        assertEquals(6, series().size());
        String first = series().get(0).strSeriesName, second = series().get(1).strSeriesName;

        click(R.id.btnlay22);
        List<DrawImageView> cells = field("DIVSeriesArrayLayout");
        assertEquals(4, cells.size());
        assertTrue((Boolean) field("m_bLayout"));
        for (int i = 0; i < 4; i++) {
            assertEquals(series().get(i), cells.get(i).m_Series);
            assertNotNull(cells.get(i).m_strImageJpg);
        }

        click(R.id.hideseries);                     // next page: series 3..6
        assertEquals(series().get(2), cells.get(0).m_Series);
        click(R.id.hideseries);                     // no further page with 6 series
        assertEquals(series().get(2), cells.get(0).m_Series);
        click(R.id.hidebtn);                        // back a page
        assertEquals(series().get(0), cells.get(0).m_Series);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        swipe(cells.get(0), 0, 0);                  // tap the top-left cell, then move its series right
        click(R.id.btnnextchangeser);
        assertEquals(second, series().get(0).strSeriesName);
        assertEquals(first, series().get(1).strSeriesName);
        assertEquals(first, cells.get(1).m_Series.strSeriesName);
        swipe(cells.get(1), 0, 0);                  // tap it in its new cell and move it back left
        click(R.id.btnprechangeser);
        assertEquals(first, series().get(0).strSeriesName);
        assertEquals(second, cells.get(1).m_Series.strSeriesName);
        click(R.id.btnlastchangeser);               // the series of the selected cell goes to the end
        assertEquals(second, series().get(5).strSeriesName);

        View cell = cells.get(3);
        int x = (cell.getLeft() + cell.getRight()) / 2, y = (cell.getTop() + cell.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        assertFalse((Boolean) field("m_bLayout"));
        List<DrawImageView> strip = field("DIVSeriesArray");
        assertEquals(5, strip.size());
        assertEquals(series().get(0), main().m_Series);
    }

    @Test
    public void twoByTwoKeepsItsFourCellsWhenOneSeriesHasNoImage() throws Exception {
        localStudy("P0001_L3", 3);
        File bad = new File(images, "P0001_L3/" + CT + ".20/10000.DCM");
        Files.write(bad.toPath(), "no DICOM".getBytes());
        open("PatientsID", "P0001");
        openLocal("P0001_L3");
        click(R.id.btnlay22);
        List<DrawImageView> cells = field("DIVSeriesArrayLayout");
        assertEquals(4, cells.size());
        assertNull(cells.get(1).m_strImageJpg);
        assertEquals(series().get(2), cells.get(2).m_Series);
        assertNotNull(cells.get(2).m_strImageJpg);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        swipe(cells.get(3), 0, 0);                  // a tap on the empty last cell is no crash
        assertTrue((Boolean) field("m_bLayout"));
    }

    @Test
    public void job29LocalStudiesListOpenDeleteAndAutoDownload() throws Exception {
        localStudy("P0001_L1", 1);
        localStudy("P0002_L2", 2);
        open("PatientsID", "P0001");
        openLocal("P0001_L1");
        List<String> names = field("m_localAry");
        assertTrue(names.contains("P0002_L2"));
        assertEquals(1, series().size());

        ListView list = popup().getContentView().findViewById(R.id.listlocal);
        int row = names.indexOf("P0001_L1");
        View item = list.getAdapter().getView(row, null, list);
        list.performItemClick(item, row, row);
        idle();
        item.findViewById(R.id.btndel).performClick();
        assertFalse(new File(images, "P0001_L1").exists());
        assertFalse(names.contains("P0001_L1"));
        assertTrue(new File(images, "P0002_L2").exists());
        openLocal("P0002_L2");                      // a study of another patient opens too
        assertEquals(2, series().size());

        ((android.widget.CheckBox) popup().getContentView().findViewById(R.id.cbxdown)).setChecked(true);
        viewer.finish();
        openCt();                                   // auto-download: every image of each series
        Series s = main().m_Series;
        until(() -> s.local_files.size() == s.url_files.size());
    }

    @Test
    public void job30DeletesImagesShowsSpaceAndAutoDeletes() throws Exception {
        localStudy("P0001_OLD", 1);
        localStudy("P0001_NEW", 1);
        long day = 24L * 3600 * 1000;
        new File(images, "P0001_OLD").setLastModified(System.currentTimeMillis() - 10 * day);
        openCt();
        until(() -> series().get(1).local_files.size() == 1);

        click(R.id.btndelimage);
        View pop = popup().getContentView();
        DecimalFormat mb = new DecimalFormat(".00");
        float used = viewer.getFileSize(images) / 1024.0f / 1024.0f;
        assertEquals("  剩余空间：" + mb.format(1000 - used) + "  MB",
                ((TextView) pop.findViewById(R.id.freespace)).getText().toString());
        assertEquals("  占用空间：" + mb.format(used) + "  MB", ((TextView) pop.findViewById(R.id.appspace)).getText().toString());

        pop.findViewById(R.id.btn30).performClick();
        assertTrue(new File(images, "P0001_OLD").exists());
        pop.findViewById(R.id.btn7).performClick();
        assertFalse(new File(images, "P0001_OLD").exists());
        assertTrue(new File(images, "P0001_NEW").exists());
        assertEquals("删除成功", dialogText());

        pop.findViewById(R.id.btndelcur).performClick();   // the study on screen
        idle();
        assertTrue(series().isEmpty());
        assertFalse(new File(images, "P0001_A2001").exists());
        assertTrue(new File(images, "P0001_NEW").exists());

        pop.findViewById(R.id.btndelall).performClick();
        assertEquals(0, images.listFiles().length);

        ((android.widget.Switch) pop.findViewById(R.id.autoswitch)).setChecked(true);
        localStudy("P0001_NEW", 1);
        open("PatientsID", "P0001");
        assertEquals(0, images.listFiles().length);
    }

    @Test
    public void job35ReportTextPopup() {
        app.setReportsEvidences("双肺纹理清晰");
        app.setReportsConclusion("胸部CT未见异常");
        app.setScreenWidth(480);
        app.setScreenHeight(800);
        open("PatientsID", "P0001");
        click(R.id.rbtn_R);
        View pop = popup().getContentView();
        assertTrue(popup().isShowing());
        assertEquals("影像表现： 双肺纹理清晰", ((TextView) pop.findViewById(R.id.txt_yy)).getText().toString());
        assertEquals("诊断结论： 胸部CT未见异常", ((TextView) pop.findViewById(R.id.txt_jl)).getText().toString());
    }

    @Test
    public void job36HidesBarsAndShowsTheMoreMenu() {
        openCt();
        View image = main();
        int top = image.getLayoutParams().height, btn = ViewerActivity.BTNHEIGHT;
        click(R.id.hidebtn);
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) image.getLayoutParams()).topMargin);
        assertEquals(top + btn, image.getLayoutParams().height);
        click(R.id.hideseries);
        assertEquals(top + btn + viewer.getResources().getDisplayMetrics().widthPixels / 5,
                image.getLayoutParams().height);
        click(R.id.hideseries);
        click(R.id.hidebtn);
        assertEquals(top, image.getLayoutParams().height);
        assertEquals(btn, ((android.widget.RelativeLayout.LayoutParams) image.getLayoutParams()).topMargin);

        View more = viewer.findViewById(R.id.btnmorelayout);
        assertEquals(View.INVISIBLE, more.getVisibility());
        click(R.id.btnmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(R.id.btnmore);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void job37WarnsBelow50MbOnly() {
        freeSpace(40);
        open("PatientsID", "P0001", "StudyUID", CT);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储空间不满50M，建议清除历史影像或应用！", dialogText());
        freeSpace(60);
        open("PatientsID", "P0001", "StudyUID", CT);
        assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void job20SecondIntentReloadsAndReturnMovesTheTaskBack() {
        openCt();
        assertEquals(2, series().size());
        app.setAccess_token(token());
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        controller.newIntent(intent("StudyNO", b64.encodeToString("A2002".getBytes()),
                "PatientsID", b64.encodeToString("P0001".getBytes())));
        until(() -> "1.2.826.0.1.3680043.8.498.10002".equals(field("m_strStudyUID"))
                && series().size() == 1 && main().m_strImageFile != null
                && main().m_strImageFile.contains("P0001_A2002"));
        click(R.id.btnreturn);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void job20AnotherAppsDataStringWithoutPatientOpensTheStudy() throws Exception {
        app.setAccess_token(token());
        Intent intent = intent();
        intent.setData(android.net.Uri.parse("eradview://open?" + java.util.Base64.getEncoder().encodeToString("A2002".getBytes())));
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        viewer = controller.get();
        until(() -> "1.2.826.0.1.3680043.8.498.10002".equals(field("m_strStudyUID"))
                && main() != null && main().m_strImageFile != null);
        assertEquals(4, main().m_Series.url_files.size());
    }

    /** The session token of doctor D1001, from the stub's Login. */
    private static String token() {
        String answer = com.dalvovik.eradmicroimage.help.HttpUtils.sendPost(
                "https://images.example/h1/app/Doctor/Login", "{\"doctorCode\":\"D1001\",\"password\":\"x\"}", "");
        return new com.google.gson.Gson().fromJson(answer, com.google.gson.JsonObject.class).get("access_token").getAsString();
    }
}
