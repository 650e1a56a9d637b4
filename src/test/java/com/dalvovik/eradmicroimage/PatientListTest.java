/*
 * Signs in, builds ActivityMain and waits until the XListView of MyPatientFragment shows a first
 * page of ten rows from the stub server. Helpers read data rows past the header view, notice a new
 * page by comparing the wrapped adapter by identity, and drive the filter popups. The tests cover
 * paging through the footer, pull-to-refresh, and stepping back by day up to a two-week limit.
 * They also cover each query filter and the record the stub receives, a query left behind by
 * destroying the activity, and a row tap whose licence check is refused and returns to sign-in.
 */
package com.dalvovik.eradmicroimage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient list and the licence check, MyPatientFragment in ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class PatientListTest {
    private MyApplication app;
    private ActivityController<ActivityMain> main;
    private ActivityMain act;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        Intent toMain = SignInFlow.signIn(false);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(ActivityMain.class, toMain).setup();
        act = main.get();
        list = (XListView) act.findViewById(R.id.mListView);
        // The first page from the stub holds ten patients dated today.
        SignInFlow.waitFor("today's first page", () -> rows() == 10);
    }

    /**
     * Counts only data rows: the adapter count minus header and footer views, or 0 before any
     * adapter is set; for example, 12 entries with one header and one footer give 10.
     */
    private int rows() {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private MyPatient.datas row(int i) {
        // Shifts by one for the header view, so row(0) is the first patient.
        return (MyPatient.datas) list.getItemAtPosition(i + 1);
    }

    private ListAdapter page() {
        // The query helper and the refresh step compare this by identity, so they rely on each
        // loaded page replacing the wrapped adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Clicks a view, waits for a new first page. */
    private void query(int id) throws Exception {
        ListAdapter before = page();
        act.findViewById(id).performClick();
        // Waits until the wrapped adapter differs from the one held before the click.
        SignInFlow.waitFor("the query", () -> page() != before);
    }

    /**
     * Sets the field's text directly, without typing events.
     */
    private void text(int id, String s) {
        ((TextView) act.findViewById(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Opens a filter's popup and ticks the row showing s. */
    private void pick(int field, int listId, String s) throws Exception {
        act.findViewById(field).performClick();
        // Waits until the latest popup is the one that holds the expected list.
        SignInFlow.waitFor("the popup", () -> popup() != null && popup().getContentView().findViewById(listId) != null);
        ListView lv = (ListView) popup().getContentView().findViewById(listId);
        for (int i = 0; i < lv.getCount(); i++) {
            // Builds each row's view from the adapter, so rows that are not on screen can be
            // matched too.
            View item = lv.getAdapter().getView(i, null, lv);
            if (((TextView) item.findViewById(R.id.food_name)).getText().toString().equals(s)) {
                // Every row whose name matches is clicked; if none matches, nothing is ticked.
                lv.performItemClick(item, i, i);
            }
        }
        // Dismissing the popup leaves the filter field showing the choice.
        popup().dismiss();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void listPagesRefreshesAndStepsByDay() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(row(9).getStudiesDoneDateTime().startsWith(today));
        // The last adapter position is the footer, and clicking it loads the next page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // Page two adds three rows, for 13 in total.
        SignInFlow.waitFor("page 2", () -> rows() == 13);
        footer.performClick();
        // The third page comes back empty, and the only sign of this is the toast.
        SignInFlow.waitFor("the empty page 3", () -> "没有更多患者".equals(ShadowToast.getTextOfLatestToast()));
        // pull to refresh: page 1 again
        ListAdapter before = page();
        // Presses at y 50 and moves to 150, 250, 350 and 450 before releasing, a 400 px downward
        // drag that starts the refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 150; y <= 450; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        // The refresh reloads page one, so ten rows again.
        SignInFlow.waitFor("the refresh", () -> page() != before && rows() == 10);

        // Today is the latest day, so stepping forward is refused at once.
        act.findViewById(R.id.datnext).performClick();
        assertEquals("抱歉已经没有更多的信息", ShadowToast.getTextOfLatestToast());
        query(R.id.daybefore);
        // Yesterday as a slash-separated date; the rows' date-times use dashes, which is why the
        // slashes are replaced before comparing.
        String yesterday = MyHelp.getDateStr(new MyHelp().getDate().trim(), 1);
        assertEquals(yesterday, text(R.id.edt_startdate));
        assertTrue(rows() > 0 && row(rows() - 1).getStudiesDoneDateTime().startsWith(yesterday.replace('/', '-')));
        // Thirteen more steps make fourteen days back, the limit.
        for (int d = 2; d <= 14; d++) {
            query(R.id.daybefore);
        }
        // A fifteenth step is refused, and the shown date stays fourteen days back.
        act.findViewById(R.id.daybefore).performClick();
        assertEquals("抱歉只能查询最近两周内信息", ShadowToast.getTextOfLatestToast());
        assertEquals(MyHelp.getDateStr(new MyHelp().getDate().trim(), 14), text(R.id.txt_dateshow));
    }

    @Test
    public void queriesByEachFilterAndPostsTheQueryRecord() throws Exception {
        // Only the records posted after this count are inspected, so those from earlier tests are
        // ignored.
        int seen = StubServer.operationRecords().size();
        act.findViewById(R.id.lay_query).performClick();
        act.findViewById(R.id.edt_startdate).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -14);
        // Fourteen days back is the earliest date the two-week limit allows.
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()), text(R.id.edt_startdate));

        text(R.id.edt_name, "张三");
        query(R.id.btn_query);
        assertTrue(rows() > 1);
        for (int i = 0; i < rows(); i++) {
            assertEquals("张三", row(i).getPatientsName());
        }
        text(R.id.edt_name, "");
        text(R.id.edt_id, "P0002");
        query(R.id.btn_query);
        assertEquals("P0002", row(rows() - 1).getPatientsID());
        text(R.id.edt_id, "");
        text(R.id.edt_jch, "A2001");
        query(R.id.btn_query);
        // The accession filter narrows the result to a single row.
        assertEquals(1, rows());
        assertEquals("A2001", row(0).getAccessionNumber());
        text(R.id.edt_jch, "");

        pick(R.id.edt_type, R.id.ListView, "超声");
        assertEquals("超声", text(R.id.edt_type));
        pick(R.id.edt_reportstatus, R.id.rListView, "报告");
        // The first child hospital of the first hospital in the stub data; its name is what the
        // popup row shows.
        String east = StubServer.data().getAsJsonArray("Hospitals").get(0).getAsJsonObject()
                .getAsJsonArray("Children").get(0).getAsJsonObject().get("HospitalName").getAsString();
        pick(R.id.edt_hospital_cx, R.id.ListView_hos, east);
        query(R.id.btn_query);
        assertTrue(rows() > 0);
        // Every row must match all three popup filters at once.
        for (int i = 0; i < rows(); i++) {
            assertEquals("US", row(i).getStudiesModalities());
            assertEquals(Integer.valueOf(10), row(i).getReportsStatus());
            assertEquals(Integer.valueOf(11), row(i).getHospital());
        }
        // The record is posted asynchronously, so the test waits until one posted since the
        // earlier count mentions the chosen type.
        SignInFlow.waitFor("the query record", () -> StubServer.records(seen).contains("超声"));
        String records = StubServer.records(seen);
        assertTrue(records.contains("患者检查列表") && records.contains("patientsName") && records.contains("张三"));

        // a query that finds nobody, and the user leaves before its empty page comes
        text(R.id.edt_name, "无此人");
        act.findViewById(R.id.btn_query).performClick();
        // The activity is torn down before the empty reply can arrive.
        main.pause().stop().destroy();
        // Waits for the workers, then idles the looper so the late reply's callback runs against
        // the destroyed activity without failing the test.
        SignInFlow.waitFor("the empty page", () -> !WorkersDone.anyAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAPatientRunsTheRefusedLicenceCheck() throws Exception {
        // Position 1 is the first data row, because position 0 is the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The list is disabled while the check is running, which blocks a second tap.
        assertFalse(list.isEnabled());
        SignInFlow.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("临时登录账号已退出，请重新登陆验证。", shadowOf(dialog).getMessage().toString());
        // The tapped row's RID is stored in the session before the check answers.
        assertEquals(row(0).getRID(), app.getRID());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
