package com.dalvovik.eradmicroimage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (patient list) and 7 (licence check) on MyPatientFragment inside ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientListTest {
    private MyApplication app;
    private ActivityMain act;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        app = ModelsSession.signIn();
        act = Robolectric.buildActivity(ActivityMain.class).setup().get();
        list = (XListView) act.findViewById(R.id.mListView);
        ModelsSession.waitFor("today's first page", () -> rows() == 10);
    }

    private int rows() {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private MyPatient.datas row(int i) {
        return (MyPatient.datas) list.getItemAtPosition(i + list.getHeaderViewsCount());
    }

    private ListAdapter page() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Clicks v and waits for a new first page (a query builds a new adapter). */
    private void query(View v) throws Exception {
        final ListAdapter before = page();
        v.performClick();
        ModelsSession.waitFor("the query's answer", () -> page() != before);
    }

    private static String records() {
        try {
            return StubServer.operationRecords().toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private void pick(int popupListId, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView().findViewById(popupListId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            if (((TextView) item.findViewById(R.id.food_name)).getText().toString().equals(text)) {
                lv.performItemClick(item, i, i);
                popup.dismiss();
                return;
            }
        }
        throw new AssertionError(text + " not in the popup");
    }

    @Test
    public void listPagesRefreshesAndStepsByDay() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int i = 0; i < 10; i++) {
            assertTrue(row(i).getStudiesDoneDateTime().startsWith(today));
        }
        ModelsSession.screenshot(act.getWindow().getDecorView(), "patient-list");

        // load more: the footer appends page 2 (three more of today), then an empty page
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        ModelsSession.waitFor("page 2", () -> rows() == 13);
        footer.performClick();
        ModelsSession.waitFor("the empty page", () -> "没有更多患者".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows());

        // pull to refresh reloads page 1
        final ListAdapter before = page();
        drag(50, 500);
        ModelsSession.waitFor("the refresh", () -> page() != before && rows() == 10);

        // day after at today: refused; day before: yesterday's list; two weeks back: refused
        TextView dateShow = (TextView) act.findViewById(R.id.txt_dateshow);
        act.findViewById(R.id.datnext).performClick();
        assertEquals("抱歉已经没有更多的信息", ShadowToast.getTextOfLatestToast());
        query(act.findViewById(R.id.daybefore));
        String yesterday = MyHelp.getDateStr(new MyHelp().getDate().trim(), 1);
        assertEquals(yesterday, dateShow.getText().toString());
        assertEquals(yesterday, ((TextView) act.findViewById(R.id.edt_startdate)).getText().toString());
        String yesterdayDash = yesterday.replace('/', '-');
        assertTrue(rows() > 0);
        for (int i = 0; i < rows(); i++) {
            assertTrue(row(i).getStudiesDoneDateTime().startsWith(yesterdayDash));
        }
        for (int d = 2; d <= 14; d++) {
            query(act.findViewById(R.id.daybefore));
        }
        act.findViewById(R.id.daybefore).performClick();
        assertEquals("抱歉只能查询最近两周内信息", ShadowToast.getTextOfLatestToast());
        assertEquals(MyHelp.getDateStr(new MyHelp().getDate().trim(), 14), dateShow.getText().toString());
    }

    @Test
    public void queriesByEachFilterAndPostsTheQueryRecord() throws Exception {
        act.findViewById(R.id.lay_query).performClick();
        // start date two weeks back, through the date picker
        act.findViewById(R.id.edt_startdate).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -14);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()),
                ((TextView) act.findViewById(R.id.edt_startdate)).getText().toString());

        TextView name = (TextView) act.findViewById(R.id.edt_name);
        name.setText("张三");
        query(act.findViewById(R.id.btn_query));
        assertTrue(rows() > 1);
        for (int i = 0; i < rows(); i++) {
            assertEquals("张三", row(i).getPatientsName());
        }
        name.setText("");

        ((TextView) act.findViewById(R.id.edt_id)).setText("P0002");
        query(act.findViewById(R.id.btn_query));
        assertTrue(rows() > 0);
        for (int i = 0; i < rows(); i++) {
            assertEquals("P0002", row(i).getPatientsID());
        }
        ((TextView) act.findViewById(R.id.edt_id)).setText("");

        ((TextView) act.findViewById(R.id.edt_jch)).setText("A2001");
        query(act.findViewById(R.id.btn_query));
        assertEquals(1, rows());
        assertEquals("A2001", row(0).getAccessionNumber());
        ((TextView) act.findViewById(R.id.edt_jch)).setText("");

        // type, report status and hospital from their popups, together
        act.findViewById(R.id.edt_type).performClick();
        ModelsSession.waitFor("the type popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        pick(R.id.ListView, "超声");
        assertEquals("超声", ((TextView) act.findViewById(R.id.edt_type)).getText().toString());
        act.findViewById(R.id.edt_reportstatus).performClick();
        ModelsSession.waitFor("the status popup", () -> shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.rListView) != null);
        pick(R.id.rListView, "报告");
        act.findViewById(R.id.edt_hospital_cx).performClick();
        ModelsSession.waitFor("the hospital popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ListView_hos) != null);
        String east = ModelsSession.data().getAsJsonArray("Hospitals").get(0).getAsJsonObject()
                .getAsJsonArray("Children").get(0).getAsJsonObject().get("HospitalName").getAsString();
        pick(R.id.ListView_hos, east);
        query(act.findViewById(R.id.btn_query));
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < rows(); i++) {
            assertEquals("US", row(i).getStudiesModalities());
            assertEquals(Integer.valueOf(10), row(i).getReportsStatus());
            assertEquals(Integer.valueOf(11), row(i).getHospital());
            seen.add(row(i).getSID());
        }
        assertFalse(seen.isEmpty());

        // the query record reached the server with the query's keys
        ModelsSession.waitFor("the query record", () -> records().contains("超声"));
        String records = records();
        assertTrue(records.contains("患者检查列表"));
        assertTrue(records.contains("patientsName") && records.contains("张三"));
    }

    @Test
    public void tappingAPatientRunsTheRefusedLicenceCheck() throws Exception {
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(list.isEnabled());
        ModelsSession.waitFor("the refusal dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("临时登录账号已退出，请重新登陆验证。", shadowOf(dialog).getMessage().toString());
        assertEquals(row(0).getRID(), app.getRID());
        ModelsSession.screenshot(dialog.getWindow().getDecorView(), "licence-refused");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
