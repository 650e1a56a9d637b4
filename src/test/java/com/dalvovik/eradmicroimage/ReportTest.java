/*
 * Signs in before each test and opens ActivityPatient the way the list does: it stores a stub
 * study's RID, accession, patient ID and hospital in MyApplication and passes the study's SID as
 * the "myText" extra. The first test checks that an unfinished report closes with a toast, and
 * that a finished one fills its text, film grid and report image and logs a record. The second
 * checks that three faint watermark lines carry the doctor code and today's date and slope upward
 * to the right. The third checks that history paging opens another report in history mode.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.modle.HistoryReports;
import com.dalvovik.eradmicroimage.view.WaterMarkText;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report detail, the history reports and the watermark. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        SignInFlow.signIn(false);
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Searches the stub studies by RID and throws an AssertionError naming the RID if none
     * matches, so a wrong ID fails plainly.
     */
    private static JsonObject study(String rid) throws Exception {
        for (JsonElement e : StubServer.data().getAsJsonArray("Studies")) {
            if (e.getAsJsonObject().get("RID").getAsString().equals(rid)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(rid);
    }

    /** Opens a report as the list does once the licence check passes: the row's values in MyApplication. */
    private ActivityPatient open(String rid) throws Exception {
        JsonObject s = study(rid);
        app.setRID(rid);
        app.setAccessionNumber(s.get("SID").getAsString());
        app.setPatientsID(s.get("PatientsID").getAsString());
        app.setHospital(s.get("Hospital").getAsInt());
        Intent intent = new Intent().putExtra("myText", s.get("SID").getAsString());
        return Robolectric.buildActivity(ActivityPatient.class, intent).setup().get();
    }

    private static String text(ActivityPatient act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void unfinishedReportClosesAndAFinishedOneShowsItsDetail() throws Exception {
        ActivityPatient unfinished = open("R1004");
        // The report closes itself, and its finishing is the signal that the refusal arrived.
        SignInFlow.waitFor("the refusal", unfinished::isFinishing);
        assertEquals("报告未完成，请稍后再查询！", ShadowToast.getTextOfLatestToast());

        // Counts the records present now, so that only those posted after opening the finished
        // report are searched.
        int seen = StubServer.operationRecords().size();
        ActivityPatient act = open("R1001");
        SignInFlow.waitFor("the report", () -> text(act, R.id.txt_name).equals("张三"));
        JsonObject s = study("R1001");
        assertEquals(s.get("ReportsConclusion").getAsString(), text(act, R.id.txt_zdjl));
        assertEquals("检查项目：" + s.get("StudiesExamineAlias").getAsString(), text(act, R.id.txt_jcxm));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_top_left).getVisibility());
        int films = s.getAsJsonArray("JPGFilmList").size();
        // The grid and the session's film list each hold one entry per film of the stub study.
        assertEquals(films, ((GridView) act.findViewById(R.id.myGridView)).getAdapter().getCount());
        assertEquals(films, app.getJPGFilmList().size());
        // the report image comes through the image loader, with the session's token
        ImageView image = (ImageView) act.findViewById(R.id.imgView_top_right);
        // A BitmapDrawable shows that the loader fetched and decoded the image.
        SignInFlow.waitFor("the report image", () -> image.getDrawable() instanceof BitmapDrawable);
        // it has a size on screen, and a tap on it opens the report images
        SignInFlow.waitFor("the report image's size", () -> image.getWidth() > 0 && image.getHeight() > 0);
        image.performClick();
        assertEquals(ActivityPDF.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The record naming patient P0001 is posted asynchronously after the report opens.
        SignInFlow.waitFor("the report record", () -> StubServer.records(seen).contains("\"Patient_ID\":\"P0001\""));
        assertTrue(StubServer.records(seen).contains("检查报告"));
    }

    /** Three translucent lines of the doctor code and today's date over the report, rising to the right. */
    @Test
    public void watermarkLiesOverTheReport() throws Exception {
        ActivityPatient act = open("R1001");
        // One unit is the doctor code, a space and the date as yyyyMMdd; each watermark line
        // repeats it four times, separated by spaces.
        String mark = app.getDoctorCode() + " " + new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (int id : new int[]{R.id.txt_water1, R.id.txt_water2, R.id.txt_water3}) {
            WaterMarkText water = (WaterMarkText) act.findViewById(android.R.id.content).findViewById(id);
            assertEquals(mark + " " + mark + " " + mark + " " + mark, water.getText().toString());
            // An alpha of at most 0x40 is at most about a quarter of full opacity.
            assertTrue(Color.alpha(water.getCurrentTextColor()) <= 0x40);
        }
        WaterMarkText w = (WaterMarkText) act.findViewById(R.id.txt_water2);
        w.setTextColor(Color.BLACK); // opaque only to find the ink
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        // Compares columns [third/2, third) with [2*third, 5*third/2); for example, a width of 900
        // gives [150,300) against [600,750).
        int third = w.getWidth() / 3;
        // A larger mean row on the left means the ink sits lower there, so the line rises to the
        // right by more than 10 px.
        assertTrue(inkRow(b, third / 2, third) > inkRow(b, 2 * third, 5 * third / 2) + 10);
    }

    /** Mean row of the inked pixels in the columns [x0, x1). */
    private static float inkRow(Bitmap b, int x0, int x1) {
        // Adds the y of every pixel with ink and divides by their count; the assertion rules out
        // dividing by zero when a band has no ink.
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

    @Test
    public void historyIsPagedAndOpensAReportInHistoryMode() throws Exception {
        // opened from a scanned QR code, which sets only the report's ID
        app.setRID("R1001");
        // With the accession emptied and no intent extra, the screen has only the RID to find the
        // report by.
        app.setAccessionNumber("");
        ActivityPatient report = Robolectric.buildActivity(ActivityPatient.class).setup().get();
        SignInFlow.waitFor("the report", () -> text(report, R.id.txt_name).length() > 0);
        report.findViewById(R.id.btn_history).performClick();
        Intent toHistory = shadowOf(report).getNextStartedActivity();
        ActivityHistory act = Robolectric.buildActivity(ActivityHistory.class, toHistory).setup().get();
        XListView list = (XListView) act.findViewById(R.id.mListView);
        // Ten history rows plus the header and footer rows.
        SignInFlow.waitFor("page 1", () -> list.getCount() == 12);
        int all = 0;
        for (JsonElement e : StubServer.data().getAsJsonArray("Studies")) {
            all += e.getAsJsonObject().get("PatientsID").getAsString().equals("P0001") ? 1 : 0;
        }
        // Every stub study of patient P0001 appears once, plus the two extra rows.
        int total = all + 2; // header and footer rows
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        SignInFlow.waitFor("page 2", () -> list.getCount() == total);

        // Position 2 is the second data row, after the header.
        HistoryReports.AppendDatas second = (HistoryReports.AppendDatas) list.getItemAtPosition(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(app.getHistory());
        assertEquals(second.getRID(), app.getRID());
        Intent toReport = shadowOf(act).getNextStartedActivity();
        assertEquals(second.getSID(), toReport.getStringExtra("myText"));
        ActivityPatient again = Robolectric.buildActivity(ActivityPatient.class, toReport).setup().get();
        assertEquals("历史报告详情", text(again, R.id.txt_top));
        // In history mode the history button is hidden, so a history report cannot open history
        // again.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_history).getVisibility());
        SignInFlow.waitFor("the history report", () -> text(again, R.id.txt_name).equals("张三"));
    }
}
