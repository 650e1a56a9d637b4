/*
 * Robolectric tests drive ViewerActivity against the stub server's sample studies and check what
 * DrawImageView draws and stores. Each test on a real study starts from open, which turns on auto
 * download, points the app at the first hospital's data address, launches the viewer with the
 * study's extras and waits through SignInFlow.waitFor until every series has its files and an
 * image or ECG traces are loaded. Input goes through click, touch and drag, each of which then
 * advances the main looper so posted work runs. Results are read from view fields through
 * reflection, from rendered bitmaps scanned by rows, or from the text captured by texts.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.SignInFlow;
import com.dalvovik.eradmicroimage.StubServer;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's window, measures, rotation, slice line, contrast and ECG traces on the stub server's sample studies, and the measuring rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerDrawTest {
    /**
     * The Robolectric application, cast to the app's class so the hospital address can be set; the
     * same instance backs preferences, files and the popup-window lookups below.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** The viewer on a study of data.json, its "auto download" on, once every image is downloaded and shown. */
    private ViewerActivity open(String accession) throws Exception {
        StubServer.ensureRunning();
        // commit rather than apply writes the flag synchronously, so the activity built below
        // already reads auto download as on.
        app.getSharedPreferences("SETTING_INFOS", 0).edit().putBoolean("bDownLoad", true).commit();
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject();
        // The viewer's data address comes from the first entry of Hospitals; any later hospitals
        // are ignored.
        app.setHospitalUrl(data.getAsJsonArray("Hospitals").get(0).getAsJsonObject().get("DataApi").getAsString());
        Intent intent = new Intent(app, ViewerActivity.class).putExtra("StudyNO", accession);
        // The matching study adds its UID and patient ID; with no match the intent carries only
        // StudyNO, and with duplicates the last match wins, since putExtra overwrites.
        for (JsonElement e : data.getAsJsonArray("Studies"))
            if (e.getAsJsonObject().get("AccessionNumber").getAsString().equals(accession))
                intent.putExtra("StudyUID", e.getAsJsonObject().get("StudiesInstUID").getAsString())
                        .putExtra("PatientsID", e.getAsJsonObject().get("PatientsID").getAsString());
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out at the qualifier's screen size before the wait starts.
        ViewerActivity a = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        // Ready means a non-empty series list where each series knows its URLs and has at least as
        // many local files, plus either a JPEG path or ECG channels on the main view; a series
        // whose url_files is still null counts as not ready.
        SignInFlow.waitFor("the study's images", () -> {
            List<Series> list = field(a, "seriesArrayList");
            if (list == null || list.isEmpty())
                return false;
            for (Series s : list)
                if (s.url_files == null || s.local_files.size() < s.url_files.size())
                    return false;
            return main(a).m_strImageJpg != null || main(a).m_aryECGChannel != null;
        });
        return a;
    }

    /**
     * Advances the paused main looper by 50 ms so messages and short delays posted by a click or
     * touch run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The result is cast unchecked to whatever type the caller assigns, so a wrong type fails only
     * at that assignment with ClassCastException.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static DrawImageView main(ViewerActivity a) {
        return field(a, "DIVImage");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * A single-pointer event with meta state 0, dispatched through the activity's window, so x and
     * y are window coordinates rather than view-local ones.
     */
    private static void touch(Activity a, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        idle();
    }

    /** One finger inside v from one point to another (fractions of its size), a second after the last touch. */
    private static void drag(Activity a, View v, float fx0, float fy0, float fx1, float fy1, boolean move) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fractions become window points through the view's left and top; for a view at left 0
        // that is 720 px wide, fx 0.5 gives x 360.
        float x0 = v.getLeft() + fx0 * v.getWidth(), y0 = v.getTop() + fy0 * v.getHeight();
        float x1 = v.getLeft() + fx1 * v.getWidth(), y1 = v.getTop() + fy1 * v.getHeight();
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        // Without move the gesture is down at the start and up at the end with nothing between;
        // callers pass equal start and end points for a tap.
        if (move) {
            // The midpoint move comes first, so the view sees the drag as two steps rather than
            // one jump.
            touch(a, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
            touch(a, MotionEvent.ACTION_MOVE, x1, y1);
        }
        touch(a, MotionEvent.ACTION_UP, x1, y1);
    }

    private static Bitmap render(View v) {
        // With native graphics mode the pixels are really drawn, so bitmaps can be compared with
        // sameAs and scanned by colour.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static String texts(View v, int w, int h) {
        StringBuilder texts = new StringBuilder();
        // The anonymous Canvas records each drawText(String, float, float, Paint) call in order,
        // followed by '|', and draws nothing; text drawn through other drawText overloads is not
        // captured.
        v.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('|');
            }
        });
        return texts.toString();
    }

    /** Rows of b with at least min pixels of a colour. */
    private static List<Integer> rows(Bitmap b, int min, IntPredicate colour) {
        List<Integer> rows = new ArrayList<>();
        for (int y = 0; y < b.getHeight(); y++) {
            int n = 0;
            for (int x = 0; x < b.getWidth(); x++)
                if (colour.test(b.getPixel(x, y)))
                    n++;
            // A row qualifies when its count reaches min anywhere across it, not necessarily as
            // one unbroken run.
            if (n >= min)
                rows.add(y);
        }
        return rows;
    }

    @Test
    public void windowByDragPresetsAndEditorKeptAcrossStarts() throws Exception {
        ViewerActivity a = open("A2001");
        // Each entry is button id, expected width, expected level; all five are clicked in turn,
        // so the window in force before the drag is 350 / 35.
        int[][] presets = {{R.id.btnfwl, 1000, -650}, {R.id.btnzgwl, 350, 40}, {R.id.btngwl, 1400, 500},
                {R.id.btnnwl, 100, 35}, {R.id.btnxwl, 350, 35}};
        for (int[] p : presets) {
            click(a, p[0]);
            assertEquals(p[1], main(a).m_ImagePatInfo.m_nCurWidth);
            assertEquals(p[2], main(a).m_ImagePatInfo.m_nCurLevel);
        }
        Bitmap before = BitmapFactory.decodeFile(main(a).m_strImageJpg);
        // The 60 px and 40 px offsets are turned into fractions of the view, so that drag adds
        // them back as exact pixel distances.
        drag(a, main(a), 0.5f, 0.5f, 0.5f + 60f / main(a).getWidth(), 0.5f + 40f / main(a).getHeight(), true);
        // Width grows by the horizontal distance and level by the vertical one, from 350 / 35 to
        // 410 and 75.
        assertEquals(350 + 60, main(a).m_ImagePatInfo.m_nCurWidth);
        assertEquals(35 + 40, main(a).m_ImagePatInfo.m_nCurLevel);
        // Decoding the file at m_strImageJpg again after the drag gives different pixels, so the
        // shown JPEG follows the new window.
        assertFalse(before.sameAs(BitmapFactory.decodeFile(main(a).m_strImageJpg)));

        click(a, R.id.btnwlset);
        // The editor opens as a popup window; the shadow application keeps the latest one, so its
        // content view can be searched.
        View editor = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView list = editor.findViewById(R.id.lvGroup);
        EditText name = editor.findViewById(R.id.editwlsetname), width = editor.findViewById(R.id.editwset);
        name.setText("软组织窗");
        ((EditText) editor.findViewById(R.id.editlset)).setText("50");
        width.setText("");
        editor.findViewById(R.id.btnadd).performClick();   // no width: nothing added
        width.setText("400");
        editor.findViewById(R.id.btnadd).performClick();
        SharedPreferences prefs = app.getSharedPreferences("SETTING_INFOS", 0);
        // The window added with width 400 is stored under WLName6, after the five presets, so the
        // empty-width add took no slot before it.
        assertEquals("软组织窗", prefs.getString("WLName6", null));
        // Clicking row 1 loads that window's fields into the editor, and its name is the one later
        // shown on txtfwl.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("肺窗", name.getText().toString());
        name.setText("宽肺窗");
        width.setText("-");
        editor.findViewById(R.id.btnedit).performClick();   // no number: the window is kept
        width.setText("1500");
        editor.findViewById(R.id.btnedit).performClick();
        assertEquals("宽肺窗", ((TextView) a.findViewById(R.id.txtfwl)).getText().toString());
        // Row 6 is the added window; the second delete click on the same row must change nothing,
        // leaving WLCount back at 5.
        View row = list.getAdapter().getView(6, null, list);
        list.performItemClick(row, 6, 6);
        row.findViewById(R.id.btndel).performClick();
        row.findViewById(R.id.btndel).performClick();   // again: its row is gone
        assertEquals(5, prefs.getInt("WLCount", 0));

        // A new viewer on the same study reads the edits from the preferences written by the
        // first, so the new label and width 1500 survive a restart.
        ViewerActivity again = open("A2001");
        assertEquals("宽肺窗", ((TextView) again.findViewById(R.id.txtfwl)).getText().toString());
        click(again, R.id.btnfwl);
        assertEquals(1500, main(again).m_ImagePatInfo.m_nCurWidth);
    }

    @Test
    public void lineAngleRectangleProbeAndBestWindow() throws Exception {
        ViewerActivity a = open("A2001");
        DrawImageView v = main(a);
        click(a, R.id.btntools);
        click(a, R.id.btnline);
        drag(a, v, 0.3f, 0.4f, 0.7f, 0.4f, true);
        click(a, R.id.btnangle);
        // An angle takes two gestures: a drag for its first arm, then a tap for the third point.
        // The tap straight below the arm's end makes the 90.0° asserted below.
        drag(a, v, 0.3f, 0.6f, 0.6f, 0.6f, true);
        drag(a, v, 0.6f, 0.8f, 0.6f, 0.8f, false);
        click(a, R.id.btnrectangle);
        drag(a, v, 0.2f, 0.2f, 0.45f, 0.3f, true);
        click(a, R.id.btnprobe);
        drag(a, v, 0.5f, 0.5f, 0.5f, 0.5f, false);
        // 48 x 48 pixels of 5 mm fitted to the view; the phantom's middle is soft tissue, 40 HU
        Line line = v.m_aryLines.get(0);
        // Converts the line's view length back to millimetres: view pixels per image pixel are the
        // shorter screen side over 48, and each image pixel is 5 mm. On a 720 px side, a 288 px
        // line is 288 / 15 * 5 = 96 mm.
        float mm = (line.ptPointB.x - line.ptPointA.x) / (Math.min(v.mScreenWidth, v.mScreenHeight) / 48f) * 5;
        String drawn = texts(v, v.getWidth(), v.getHeight());
        assertTrue(drawn, drawn.startsWith(String.format("%.1f mm|90.0°|", mm)));
        // After the line and angle come the rectangle's size and the probe's pixel and value; the
        // probe at the centre reads column 24, a row in the 20s and value 40.
        assertTrue(drawn, drawn.matches(".*\\|\\d+\\.\\d x \\d+\\.\\d mm\\|\\(24,2\\d\\) 值: 40\\|.*"));

        click(a, R.id.btnbestwl);
        drag(a, v, 0.3f, 0.35f, 0.7f, 0.65f, true);
        // The view is drawn once after the best-window drag, and only then are the series' and the
        // image's windows compared.
        render(v);
        assertTrue(v.m_Series.nWidth > 40);
        assertEquals(v.m_Series.nWidth, v.m_ImagePatInfo.m_nCurWidth);
        assertEquals(v.m_Series.nLevel, v.m_ImagePatInfo.m_nCurLevel);
    }

    @Test
    public void rotateFlipAndReset() throws Exception {
        ViewerActivity a = open("A2001");
        DrawImageView v = main(a);
        // Baseline taken before any transform; later renders are compared with it pixel for pixel.
        Bitmap original = render(v);
        click(a, R.id.btnrotate90);
        Bitmap rotated = render(v);
        assertFalse(rotated.sameAs(original));
        click(a, R.id.btnfliph);
        assertFalse(render(v).sameAs(rotated));
        // both flips and another quarter turn: a half turn of the picture flipped both ways is the picture
        click(a, R.id.btnflipv);
        click(a, R.id.btnrotate90);
        // m_nDegree adds 90 per click, so two quarter turns give 180.
        assertEquals(180, v.m_nDegree);
        assertTrue(render(v).sameAs(original));
        click(a, R.id.btnrotate90);
        Bitmap turned = render(v);
        // two fingers 100 then 150 px apart: 1.5 times larger, and it stays so
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Both PointerProperties start with id 0, so the second finger needs its own id.
        fingers[1].id = 1;
        for (int d : new int[]{100, 150}) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 300;
            at[1].x = 300 + d;
            at[0].y = at[1].y = 500;
            // Two-pointer MOVE events without a DOWN: the first sets a spread of 100 px, the
            // second at 150 px gives a scale of 150 / 100 = 1.5.
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(1.5f, v.m_fScale, 0.001f);
        Bitmap zoomed = render(v);
        // Drawing folds the pending scale into the picture and sets m_fScale back to 1, so the
        // next render shows the same zoomed picture rather than zooming again.
        assertEquals(1.0f, v.m_fScale, 0.001f);
        assertTrue(!zoomed.sameAs(turned) && render(v).sameAs(zoomed));
        // Reset clears the rotation and both flips and undoes the zoom, since the render after it
        // equals the original.
        click(a, R.id.btnreset);
        assertFalse(v.m_nDegree != 0 || v.m_bFlipHorz || v.m_bFlipVert);
        assertTrue(render(v).sameAs(original));
    }

    @Test
    public void sliceLineAndResliceAcrossTheCells() throws Exception {
        ViewerActivity a = open("A2001");
        // m_strThreeDViewerUrl is static, so it is cleared here to keep a value set by another
        // test from changing what btnlay22 does.
        ViewerActivity.m_strThreeDViewerUrl = null;
        click(a, R.id.btnlay22);
        List<DrawImageView> cells = field(a, "DIVSeriesArrayLayout");
        DrawImageView axial = cells.get(0), coronal = cells.get(1);
        click(a, R.id.btnslice);
        // Down and up 20% of the cell apart, with no move between, steps the coronal cell to image
        // index 1.
        drag(a, coronal, 0.4f, 0.5f, 0.6f, 0.5f, false);
        assertEquals(1, coronal.m_Series.m_nImageIndex);
        // coronal slice y = -20 mm cuts the axial image along row 20 (first row at -117.5 mm, 5 mm apart)
        List<Integer> yellow = rows(render(axial), 100, p -> Color.blue(p) < 90 && Color.red(p) > 200);
        // The square axial image is fitted to the cell's width and centred vertically, so its top
        // edge is half the spare height down and each image row is width / 48 px tall. With a 480
        // x 600 cell, top is 60 and fit is 10, so row 20 falls at 260.
        float top = (axial.mScreenHeight - axial.mScreenWidth) / 2f, fit = axial.mScreenWidth / 48f;
        // The line may be a few pixels thick but must span fewer than 8 rows, and its first row
        // must lie within 8 px of row 20.
        assertTrue(yellow.toString(), !yellow.isEmpty() && yellow.get(yellow.size() - 1) - yellow.get(0) < 8);
        assertEquals(top + 20 * fit, yellow.get(0), 8);

        // a tap low in the axial image (y about +95 mm) takes the coronal cell to its nearest slice, y = 20 mm
        click(a, R.id.btnreslice);
        // A point 0.9 of the fitted image's height below its top, given as a fraction of the whole
        // cell for drag.
        float fy = (top + 0.9f * axial.mScreenWidth) / axial.getHeight();
        drag(a, axial, 0.5f, fy, 0.5f, fy, false);
        render(axial);
        assertTrue(coronal.m_bReverseMove);
        assertEquals(coronal.m_Series.local_files.get(3), coronal.m_strImageFile);
        // At least one row in the coronal cell has a strongly red, weakly green pixel after the
        // reslice.
        assertFalse(rows(render(coronal), 1, p -> Color.red(p) > 200 && Color.green(p) < 60).isEmpty());
    }

    @Test
    public void contrastOfTwoStudies() throws Exception {
        // Opening A2002 first leaves its images on the device, so it can be listed among the local
        // studies of the A2001 viewer.
        open("A2002");
        ViewerActivity a = open("A2001");
        click(a, R.id.btnlocalimage);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((CheckBox) popup.findViewById(R.id.cbxcontrast)).setChecked(true);
        idle();
        DrawImageView contrast = field(a, "DIVImage_Contrast");
        // The contrast view is tapped before a list row is chosen, so the choice loads into it.
        drag(a, contrast, 0.5f, 0.5f, 0.5f, 0.5f, false);
        ListView list = popup.findViewById(R.id.listlocal);
        // The list order is not fixed, so the row whose text ends in A2002 is found from the first
        // item.
        int pos = ((String) list.getAdapter().getItem(0)).endsWith("A2002") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        SignInFlow.waitFor("the contrast image", () -> contrast.m_strImageJpg != null);
        assertTrue(contrast.m_strImageFile.contains("A2002") && main(a).m_strImageFile.contains("A2001"));
        click(a, R.id.btnfwl);
        // A preset button also sets the contrast view's window, here btnfwl's 1000 / -650.
        assertEquals(1000, contrast.m_ImagePatInfo.m_nCurWidth);
        assertEquals(-650, contrast.m_ImagePatInfo.m_nCurLevel);

        // a contrast study of two series: a tap on the first slot after the second shows the first
        list.performItemClick(list.getAdapter().getView(1 - pos, null, list), 1 - pos, 1 - pos);
        SignInFlow.waitFor("the second contrast study", () -> contrast.m_strImageFile.contains("A2001"));
        List<DrawImageView> slots = field(a, "DIVSeriesArray_Contrast");
        drag(a, slots.get(1), 0.5f, 0.5f, 0.5f, 0.5f, false);
        drag(a, slots.get(0), 0.5f, 0.5f, 0.5f, 0.5f, false);
        assertEquals(slots.get(0).m_strImageFile, contrast.m_strImageFile);
        // with a report's 3D viewer address, the 2x2 layout opens beside the contrast and closes again
        ViewerActivity.m_strThreeDViewerUrl = "https://images.example/3d/#";
        click(a, R.id.btnlay22);
        // Two clicks toggle the layout on and then off, so m_bLayout ends false.
        click(a, R.id.btnlay22);
        assertFalse((Boolean) field(a, "m_bLayout"));
    }

    @Test
    public void ecgTracesDrawn() throws Exception {
        ViewerActivity a = open("A2004");
        DrawImageView v = main(a);
        // A2004 holds ECG data, so no JPEG is made and twelve channels are loaded instead.
        assertNull(v.m_strImageJpg);
        List<ECGChannel> leads = v.m_aryECGChannel;
        assertEquals(12, leads.size());
        assertEquals("I", leads.get(0).m_strLabel);
        assertEquals("V6", leads.get(11).m_strLabel);
        assertEquals(250f, leads.get(1).m_fFrequency, 0);
        // 750 samples at 250 Hz is three seconds of lead II.
        assertEquals(750, leads.get(1).m_fSamples.length);
        float peak = 0;
        for (float mv : leads.get(1).m_fSamples)
            peak = Math.max(peak, mv);
        assertEquals(1.1f, peak, 0.05f);   // lead II's R wave, in mV
        // imageButton1 is hidden while an ECG study is shown.
        assertEquals(View.GONE, a.findViewById(R.id.imageButton1).getVisibility());
        // twelve green baselines, each across more than a third of the width
        List<Integer> green = rows(render(v), v.getWidth() / 3, p -> Color.green(p) > 200 && Color.red(p) < 120);
        // Adjacent green rows are merged into runs, and a gap of more than one row starts a new
        // one, so a thick baseline counts once: rows 10, 11 and 30 give two runs.
        int runs = 0;
        for (int i = 0; i < green.size(); i++)
            if (i == 0 || green.get(i) > green.get(i - 1) + 1)
                runs++;
        assertEquals(12, runs);
        assertTrue(texts(v, v.getWidth(), v.getHeight()).contains("|V6|"));
    }

    @Test
    public void measuresFollowTheImageAxesAndSpacingAndAnAngleNeedsItsThirdPoint() throws Exception {
        // a 100 x 50 image, columns 0.5 mm and rows 1 mm apart, fitted 2x into a 200 x 100 view
        File jpg = new File(app.getFilesDir(), "g.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // The blank JPEG only gives the view a 100 x 50 image to fit; its pixels are not
            // checked.
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The view is drawn on its own, with no activity, its screen size and fields set by hand.
        DrawImageView v = new DrawImageView(app);
        v.mScreenWidth = 200;
        v.mScreenHeight = 100;
        v.m_strImageJpg = jpg.getPath();
        v.m_ImagePatInfo = new ImagePatInfo();
        v.m_ImagePatInfo.m_dSpacingX = 0.5;
        v.m_ImagePatInfo.m_dSpacingY = 1;
        Line line = new Line();
        line.ptPointA = new Point(20, 20);
        // 120 view px at 2x fit is 60 image columns of 0.5 mm, so 30.0 mm.
        line.ptPointB = new Point(140, 20);
        v.m_aryLines = new ArrayList<>();
        v.m_aryLines.add(line);
        Angles angle = new Angles();
        // A and C coincide, so the angle has no third point yet and no angle text appears between
        // the line's length and the window text.
        angle.ptPointA = angle.ptPointC = new Point(150, 80);
        angle.ptPointB = new Point(50, 80);
        v.m_aryAngles = new ArrayList<>();
        v.m_aryAngles.add(angle);
        assertTrue(texts(v, 200, 100).startsWith("30.0 mm|窗宽"));
        // a quarter turn: across the view is down the rows, fitted 1x
        v.m_nDegree = 90;
        // A lies right of B and C now straight above it, so the angle is 90°; the line's 120 px at
        // 1x fit is 120 rows of 1 mm.
        angle.ptPointC = new Point(50, 20);
        assertTrue(texts(v, 200, 100).startsWith("120.0 mm|90.0°|"));
        v.m_ImagePatInfo.m_dSpacingX = 0;
        // With zero column spacing the length falls back to pixels: 120 view px at 1x fit gives
        // 120.0 px.
        assertTrue(texts(v, 200, 100).startsWith("120.0 px|"));
    }

    @Test
    public void reverseMoveFindsTheSliceWhosePlaneIsNearest() {
        Series series = new Series();
        series.local_imageInfo = new ArrayList<>();
        series.local_files = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            SliceStruct s = new SliceStruct();
            // Four slices 5 mm apart at z 0, 5, 10 and 15, all with the same row and column
            // directions, so their planes differ only in z.
            s.m_dPosition = new double[]{-50, -50, i * 5};
            s.m_dOrientation = new double[]{1, 0, 0, 0, 1, 0};
            series.local_imageInfo.add(s);
            series.local_files.add("f" + i);
        }
        DrawImageView v = new DrawImageView(app);
        // Only the third argument decides here: 7.4 is nearest the plane at 5 (index 1) and 7.6
        // nearest 10 (index 2), for either x and y given.
        assertEquals(1, v.LoadReverseMove(series, 200, -300, 7.4f));
        assertEquals(2, v.LoadReverseMove(series, 0, 0, 7.6f));
        // Depths beyond either end give the last or the first slice: 99 gives 3 and -20 gives 0.
        assertEquals(3, v.LoadReverseMove(series, 0, 0, 99));
        assertEquals(0, v.LoadReverseMove(series, 0, 0, -20));
    }
}
