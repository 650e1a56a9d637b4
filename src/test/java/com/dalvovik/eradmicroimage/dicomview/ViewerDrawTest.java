package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.StubServer;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewer jobs 23, 24, 25, 27, 28, 32 on the sample studies the stub server serves, through the viewer's own
 * buttons and touches; each job's view is saved under /tmp/shots-draw/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerDrawTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // the viewer's own "auto download" setting: every image of every series is fetched
        app.getSharedPreferences("SETTING_INFOS", 0).edit().putBoolean("bDownLoad", true).commit();
    }

    // ---- helpers ----

    private static JsonObject study(JsonObject data, String accession) {
        for (JsonElement e : data.getAsJsonArray("Studies"))
            if (e.getAsJsonObject().get("AccessionNumber").getAsString().equals(accession))
                return e.getAsJsonObject();
        throw new AssertionError(accession);
    }

    /** Opens the viewer on a study of stubs/server/data.json and waits until all its images are downloaded and shown. */
    private ViewerActivity open(String accession) throws Exception {
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject();
        JsonObject study = study(data, accession);
        app.setHospitalUrl(data.getAsJsonArray("Hospitals").get(0).getAsJsonObject().get("DataApi").getAsString());
        Intent intent = new Intent(app, ViewerActivity.class)
                .putExtra("StudyNO", accession)
                .putExtra("StudyUID", study.get("StudiesInstUID").getAsString())
                .putExtra("PatientsID", study.get("PatientsID").getAsString());
        final ViewerActivity a = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<Series> list = field(a, "seriesArrayList");
                if (list == null || list.isEmpty())
                    return false;
                for (Series s : list)
                    if (s.url_files == null || s.local_files.size() < s.url_files.size())
                        return false;
                DrawImageView v = main(a);
                return v.m_strImageJpg != null || v.m_aryECGChannel != null;
            }
        });
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = ViewerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static DrawImageView main(ViewerActivity a) throws Exception {
        return field(a, "DIVImage");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** A one-finger gesture inside v from one point to another (fractions of its size); a second apart from the last. */
    private static void drag(Activity a, View v, float fx0, float fy0, float fx1, float fy1, boolean move) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x0 = v.getLeft() + fx0 * v.getWidth(), y0 = v.getTop() + fy0 * v.getHeight();
        float x1 = v.getLeft() + fx1 * v.getWidth(), y1 = v.getTop() + fy1 * v.getHeight();
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        if (move) {
            touch(a, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
            touch(a, MotionEvent.ACTION_MOVE, x1, y1);
        }
        touch(a, MotionEvent.ACTION_UP, x1, y1);
    }

    private static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The texts a view draws. */
    private static List<String> texts(View v) {
        final List<String> texts = new ArrayList<>();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void save(View root, String name) throws Exception {
        File out = new File("/tmp/shots-draw/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            render(root).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void saveScreen(Activity a, String name) throws Exception {
        save(a.getWindow().getDecorView(), name);
    }

    /** Share of pixels that differ clearly. */
    private static double diff(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 60)
                    n++;
            }
        return n / (double) (a.getWidth() * a.getHeight());
    }

    /** Rows of b holding pixels of the colour test (r, g, b lower/upper bounds packed as a predicate). */
    private static List<Integer> rowsWith(Bitmap b, int rMin, int rMax, int gMin, int gMax, int bMin, int bMax) {
        List<Integer> rows = new ArrayList<>();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.red(p) >= rMin && Color.red(p) <= rMax && Color.green(p) >= gMin && Color.green(p) <= gMax
                        && Color.blue(p) >= bMin && Color.blue(p) <= bMax) {
                    rows.add(y);
                    break;
                }
            }
        return rows;
    }

    // ---- jobs ----

    @Test
    public void job23_windowByDragFivePresetsAndThePresetEditorKeptAcrossStarts() throws Exception {
        ViewerActivity a = open("A2001");
        int[][] presets = {{R.id.btnfwl, 1000, -650}, {R.id.btnzgwl, 350, 40}, {R.id.btngwl, 1400, 500},
                {R.id.btnnwl, 100, 35}, {R.id.btnxwl, 350, 35}};
        for (int[] p : presets) {
            click(a, p[0]);
            assertEquals(p[1], main(a).m_ImagePatInfo.m_nCurWidth);
            assertEquals(p[2], main(a).m_ImagePatInfo.m_nCurLevel);
        }
        click(a, R.id.btnwlset);
        View editor = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView list = editor.findViewById(R.id.lvGroup);
        ((EditText) editor.findViewById(R.id.editwlsetname)).setText("软组织窗");
        ((EditText) editor.findViewById(R.id.editlset)).setText("50");
        ((EditText) editor.findViewById(R.id.editwset)).setText("400");
        editor.findViewById(R.id.btnadd).performClick();
        SharedPreferences prefs = app.getSharedPreferences("SETTING_INFOS", 0);
        assertEquals(6, prefs.getInt("WLCount", 0));
        assertEquals("软组织窗", prefs.getString("WLName6", null));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("肺窗", ((EditText) editor.findViewById(R.id.editwlsetname)).getText().toString());
        assertEquals(1000, main(a).m_ImagePatInfo.m_nCurWidth);
        ((EditText) editor.findViewById(R.id.editwlsetname)).setText("宽肺窗");
        ((EditText) editor.findViewById(R.id.editwset)).setText("1500");
        editor.findViewById(R.id.btnedit).performClick();
        assertEquals("宽肺窗", ((TextView) a.findViewById(R.id.txtfwl)).getText().toString());

        View row = list.getAdapter().getView(6, null, list);
        list.performItemClick(row, 6, 6);
        assertEquals(View.VISIBLE, list.getAdapter().getView(6, null, list).findViewById(R.id.btndel).getVisibility());
        row.findViewById(R.id.btndel).performClick();
        assertEquals(5, prefs.getInt("WLCount", 0));
        assertEquals(6, list.getAdapter().getCount());
        editor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 600, 700);
        save(editor, "job23-editor");

        // window by drag: right widens, down raises the level, from the window in use
        int width = main(a).m_ImagePatInfo.m_nCurWidth, level = main(a).m_ImagePatInfo.m_nCurLevel;
        Bitmap before = BitmapFactory.decodeFile(main(a).m_strImageJpg);
        drag(a, main(a), 0.5f, 0.5f, 0.5f + 60f / main(a).getWidth(), 0.5f + 40f / main(a).getHeight(), true);
        assertEquals(width + 60, main(a).m_ImagePatInfo.m_nCurWidth);
        assertEquals(level + 40, main(a).m_ImagePatInfo.m_nCurLevel);
        assertFalse(before.sameAs(BitmapFactory.decodeFile(main(a).m_strImageJpg)));
        saveScreen(a, "job23-window");

        // kept across starts
        ViewerActivity again = open("A2001");
        assertEquals("宽肺窗", ((TextView) again.findViewById(R.id.txtfwl)).getText().toString());
        click(again, R.id.btnfwl);
        assertEquals(1500, main(again).m_ImagePatInfo.m_nCurWidth);
        assertEquals(-650, main(again).m_ImagePatInfo.m_nCurLevel);
    }

    @Test
    public void job24_lineAngleRectangleProbeAndBestWindow() throws Exception {
        ViewerActivity a = open("A2001");
        click(a, R.id.btntools);
        DrawImageView v = main(a);
        click(a, R.id.btnline);
        drag(a, v, 0.3f, 0.4f, 0.7f, 0.4f, true);
        click(a, R.id.btnangle);
        drag(a, v, 0.3f, 0.6f, 0.6f, 0.6f, true);
        drag(a, v, 0.6f, 0.8f, 0.6f, 0.8f, false);
        click(a, R.id.btnrectangle);
        drag(a, v, 0.2f, 0.2f, 0.45f, 0.3f, true);
        click(a, R.id.btnprobe);
        drag(a, v, 0.5f, 0.5f, 0.5f, 0.5f, false);

        assertEquals(1, v.m_aryLines.size());
        assertEquals(1, v.m_aryAngles.size());
        assertEquals(1, v.m_aryRectangles.size());
        assertNotNull(v.m_ptProbe);
        String drawn = texts(v).toString();
        // the line: 40% of the view's width, in the 48-pixel image fitted to the view, 5 mm a pixel
        float fit = Math.min(v.mScreenWidth, v.mScreenHeight) / 48f;
        float length = (v.m_aryLines.get(0).ptPointB.x - v.m_aryLines.get(0).ptPointA.x) / fit * 5;
        Matcher m = Pattern.compile("(\\d+\\.\\d) mm").matcher(drawn);
        assertTrue(drawn, m.find());
        assertEquals(length, Float.parseFloat(m.group(1)), 0.11f);
        assertTrue(drawn, drawn.contains("90.0°"));
        assertTrue(drawn, drawn.matches(".*\\d+\\.\\d x \\d+\\.\\d mm.*"));
        // the middle of the phantom's body is soft tissue: 40 HU
        assertTrue(drawn, drawn.contains("值: 40"));
        saveScreen(a, "job24-measure");

        click(a, R.id.btnbestwl);
        drag(a, v, 0.3f, 0.35f, 0.7f, 0.65f, true);
        render(v);
        assertNull(v.m_pRectPix);
        Series s = v.m_Series;
        assertTrue(s.nWidth > 40);
        assertEquals(s.nWidth, v.m_ImagePatInfo.m_nCurWidth);
        assertEquals(s.nLevel, v.m_ImagePatInfo.m_nCurLevel);
        saveScreen(a, "job24-bestwindow");
    }

    @Test
    public void job25_rotateFlipAndReset() throws Exception {
        ViewerActivity a = open("A2001");
        DrawImageView v = main(a);
        Bitmap original = render(v);
        click(a, R.id.btnrotate90);
        assertEquals(90, v.m_nDegree);
        Bitmap rotated = render(v);
        assertTrue(diff(original, rotated) > 0.02);
        click(a, R.id.btnfliph);
        assertTrue(v.m_bFlipHorz);
        assertTrue(diff(rotated, render(v)) > 0.02);
        saveScreen(a, "job25-rotate-flip");
        // both flips and one more quarter turn: a half turn of a picture flipped both ways is the picture
        click(a, R.id.btnflipv);
        click(a, R.id.btnrotate90);
        assertEquals(180, v.m_nDegree);
        assertTrue(v.m_bFlipToDe);
        assertTrue(diff(original, render(v)) < 0.005);

        click(a, R.id.btnrotate90);
        click(a, R.id.btnreset);
        assertEquals(0, v.m_nDegree);
        assertFalse(v.m_bFlipHorz || v.m_bFlipVert || v.m_bFlipToDe);
        assertTrue(diff(original, render(v)) < 0.005);
    }

    @Test
    public void job27_sliceLineAndResliceAcrossTheTwoByTwoCells() throws Exception {
        ViewerActivity a = open("A2001");
        ViewerActivity.m_strThreeDViewerUrl = null;
        click(a, R.id.btnlay22);
        List<DrawImageView> cells = field(a, "DIVSeriesArrayLayout");
        DrawImageView axial = cells.get(0), coronal = cells.get(1);
        assertTrue(axial.m_bViewSelected);
        click(a, R.id.btnslice);
        assertNotNull(axial.m_psliceScout);
        // page the coronal cell: the axial cell shows where that coronal slice cuts it
        drag(a, coronal, 0.4f, 0.5f, 0.6f, 0.5f, false);
        assertEquals(1, coronal.m_Series.m_nImageIndex);
        assertNotNull(axial.m_pMoveScout);
        Bitmap cut = render(axial);
        List<Integer> yellow = rowsWith(cut, 200, 255, 200, 255, 0, 90);
        assertFalse(yellow.isEmpty());
        assertTrue(yellow.toString(), yellow.get(yellow.size() - 1) - yellow.get(0) < 12);
        // coronal slice y = -20 mm: row 20 of the 48 rows, pixel centres at i + 0.5 (first row at -117.5 mm, 5 mm apart)
        float top = (axial.mScreenHeight - axial.mScreenWidth) / 2f, fit = axial.mScreenWidth / 48f;
        assertEquals(top + 20f * fit, yellow.get(yellow.size() / 2), 8);
        saveScreen(a, "job27-slice");

        // reslice: a tap low in the axial image (y about +95 mm) brings the coronal cell to its nearest slice, y = 20
        click(a, R.id.btnreslice);
        drag(a, axial, 0.5f, (top + 0.9f * axial.mScreenWidth) / axial.getHeight(), 0.5f,
                (top + 0.9f * axial.mScreenWidth) / axial.getHeight(), false);
        assertTrue(coronal.m_bReverseMove);
        assertEquals(coronal.m_Series.local_files.get(3), coronal.m_strImageFile);
        assertFalse(rowsWith(render(coronal), 200, 255, 0, 60, 0, 60).isEmpty());
        saveScreen(a, "job27-reslice");
    }

    @Test
    public void job28_contrastOfTwoStudiesOfOnePatient() throws Exception {
        open("A2002");
        ViewerActivity a = open("A2001");
        click(a, R.id.btnlocalimage);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((CheckBox) popup.findViewById(R.id.cbxcontrast)).setChecked(true);
        idle();
        final DrawImageView contrast = field(a, "DIVImage_Contrast");
        assertNotNull(contrast);
        drag(a, contrast, 0.5f, 0.5f, 0.5f, 0.5f, false);
        assertTrue(contrast.m_bViewSelected);

        ListView list = popup.findViewById(R.id.listlocal);
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((String) list.getAdapter().getItem(i)).endsWith("_A2002"))
                pos = i;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contrast.m_strImageJpg != null;
            }
        });
        assertTrue(contrast.m_strImageFile.contains("A2002"));
        assertTrue(main(a).m_strImageFile.contains("A2001"));
        click(a, R.id.btnfwl);
        assertEquals(1000, main(a).m_ImagePatInfo.m_nCurWidth);
        assertEquals(1000, contrast.m_ImagePatInfo.m_nCurWidth);
        assertEquals(-650, contrast.m_ImagePatInfo.m_nCurLevel);
        saveScreen(a, "job28-contrast");
    }

    @Test
    public void job32_ecgTracesDrawn() throws Exception {
        ViewerActivity a = open("A2004");
        DrawImageView v = main(a);
        assertNull(v.m_strImageJpg);
        assertEquals(12, v.m_aryECGChannel.size());
        assertEquals("I", v.m_aryECGChannel.get(0).m_strLabel);
        // twelve green traces: twelve bands of rows where a flat baseline covers a third of the width
        Bitmap b = render(v);
        int runs = 0;
        boolean prev = false;
        for (int y = 0; y < b.getHeight(); y++) {
            int n = 0;
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.green(b.getPixel(x, y)) > 200 && Color.red(b.getPixel(x, y)) < 120)
                    n++;
            if (n > b.getWidth() / 3 && !prev)
                runs++;
            prev = n > b.getWidth() / 3;
        }
        assertEquals(12, runs);
        assertTrue(texts(v).contains("V6"));
        saveScreen(a, "job32-ecg");
    }
}
