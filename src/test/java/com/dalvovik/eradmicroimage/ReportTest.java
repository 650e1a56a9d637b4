package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.HistoryReports;
import com.dalvovik.eradmicroimage.view.MixtureTextView;
import com.dalvovik.eradmicroimage.view.WaterMarkText;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (report detail), 11 (history reports) and 17 (watermark) on ActivityPatient / ActivityHistory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = ModelsSession.signIn();
    }

    private JsonObject study(String rid) throws Exception {
        for (com.google.gson.JsonElement e : ModelsSession.data().getAsJsonArray("Studies")) {
            if (e.getAsJsonObject().get("RID").getAsString().equals(rid)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(rid);
    }

    /** Opens the report as the list does after the licence check: the row's values in MyApplication. */
    private ActivityPatient open(String rid) throws Exception {
        JsonObject s = study(rid);
        app.setRID(rid);
        app.setAccessionNumber(s.get("SID").getAsString());
        app.setPatientsID(s.get("PatientsID").getAsString());
        app.setHospital(s.get("Hospital").getAsInt());
        Intent intent = new Intent().putExtra("myText", s.get("SID").getAsString());
        return Robolectric.buildActivity(ActivityPatient.class, intent).setup().get();
    }

    @Test
    public void reportDetailShowsPatientTextImagesFilmAndWatermark() throws Exception {
        final ActivityPatient act = open("R1001");
        final TextView name = (TextView) act.findViewById(R.id.txt_name);
        ModelsSession.waitFor("the report", () -> name.getText().toString().equals("张三"));
        JsonObject s = study("R1001");
        assertEquals(s.get("ReportsConclusion").getAsString(), ((TextView) act.findViewById(R.id.txt_zdjl)).getText().toString());
        assertEquals("检查项目：" + s.get("StudiesExamineAlias").getAsString(),
                ((TextView) act.findViewById(R.id.txt_jcxm)).getText().toString());
        MixtureTextView mixture = (MixtureTextView) act.findViewById(R.id.tv_top_left);
        assertEquals(View.VISIBLE, mixture.getVisibility());
        GridView grid = (GridView) act.findViewById(R.id.myGridView);
        assertEquals(s.getAsJsonArray("JPGFilmList").size(), grid.getAdapter().getCount());
        assertEquals(s.getAsJsonArray("JPGFilmList").size(), app.getJPGFilmList().size());
        // the report image comes through the image loader with the session's token
        final ImageView image = (ImageView) act.findViewById(R.id.imgView_top_right);
        ModelsSession.waitFor("the report image", () -> image.getDrawable() instanceof BitmapDrawable);

        // the watermark: three slanted lines of the doctor code and today's date
        String mark = app.getDoctorCode() + " " + new SimpleDateFormat("yyyyMMdd").format(new Date());
        ViewGroup root = (ViewGroup) act.findViewById(android.R.id.content);
        WaterMarkText water = (WaterMarkText) root.findViewById(R.id.txt_water1);
        assertTrue(water.getText().toString().startsWith(mark + " " + mark));
        assertTrue(Color.alpha(water.getCurrentTextColor()) < 128);
        ModelsSession.screenshot(act.getWindow().getDecorView(), "report");
        act.findViewById(R.id.yjp).performClick();
        ModelsSession.screenshot(act.getWindow().getDecorView(), "report-film");

        // the record of the report viewed reached the server
        ModelsSession.waitFor("the report record", () -> MyHelp.GetJson("https://images.example/test/OperationRecords", "")
                .contains("检查报告"));
        assertTrue(StubServer.operationRecords().toString().contains("\"Patient_ID\":\"P0001\""));
    }

    @Test
    public void unfinishedReportCloses() throws Exception {
        final ActivityPatient act = open("R1004");
        ModelsSession.waitFor("the refusal", () -> act.isFinishing());
        assertEquals("报告未完成，请稍后再查询！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsPagedAndOpensAReportInHistoryMode() throws Exception {
        ActivityPatient report = open("R1001");
        final TextView name = (TextView) report.findViewById(R.id.txt_name);
        ModelsSession.waitFor("the report", () -> name.getText().length() > 0);
        report.findViewById(R.id.btn_history).performClick();
        Intent toHistory = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityHistory.class.getName(), toHistory.getComponent().getClassName());

        ActivityHistory act = Robolectric.buildActivity(ActivityHistory.class, toHistory).setup().get();
        final XListView list = (XListView) act.findViewById(R.id.mListView);
        final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        ModelsSession.waitFor("page 1", () -> list.getAdapter().getCount() - extra == 10);
        int total = 0;
        for (com.google.gson.JsonElement e : ModelsSession.data().getAsJsonArray("Studies")) {
            if (e.getAsJsonObject().get("PatientsID").getAsString().equals("P0001")) {
                total++;
            }
        }
        final int all = total;
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ModelsSession.waitFor("page 2", () -> list.getAdapter().getCount() - extra == all);
        ModelsSession.screenshot(act.getWindow().getDecorView(), "history");

        HistoryReports.AppendDatas second = (HistoryReports.AppendDatas) list.getItemAtPosition(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(app.getHistory());
        assertEquals(second.getRID(), app.getRID());
        Intent toReport = shadowOf(act).getNextStartedActivity();
        assertEquals(second.getSID(), toReport.getStringExtra("myText"));

        ActivityPatient again = Robolectric.buildActivity(ActivityPatient.class, toReport).setup().get();
        assertEquals("历史报告详情", ((TextView) again.findViewById(R.id.txt_top)).getText().toString());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_history).getVisibility());
        final TextView name2 = (TextView) again.findViewById(R.id.txt_name);
        ModelsSession.waitFor("the history report", () -> name2.getText().toString().equals("张三"));
    }

    /** The watermark's ink rises to the right: the line is drawn slanted. */
    @Test
    public void watermarkTextIsSlanted() {
        WaterMarkText w = new WaterMarkText(org.robolectric.RuntimeEnvironment.getApplication());
        w.setTextColor(Color.BLACK);
        w.setTextSize(20);
        w.setGravity(android.view.Gravity.CENTER);
        w.setText("D1001 20260101 D1001 20260101");
        w.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        w.layout(0, 0, 400, 200);
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        assertTrue(inkRow(b, 80, 140) > inkRow(b, 260, 320) + 20);
    }

    /** Mean row of the inked pixels in the columns [x0, x1). */
    private static float inkRow(Bitmap b, int x0, int x1) {
        long sum = 0, n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    sum += y;
                    n++;
                }
            }
        }
        assertTrue(n > 0);
        return (float) sum / n;
    }
}
