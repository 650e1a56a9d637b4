/*
 * Runs sign-in end to end under Robolectric through SignInFlow and StubServer. One test picks a
 * hospital, signs in, checks what MyApplication and the "user" preferences hold, then opens
 * ActivityMain with the resulting intent and reads its patient list. Others cover input errors, an
 * expired deadline that sends the user back to ActivityLogin, and the background countdown that
 * only a temporary sign-in starts. Asynchronous results are awaited with SignInFlow.waitFor on a
 * condition.
 */
package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hospital pick and sign-in, the temporary sign-in ending in the background, the expired session. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Looks for an operation record of a doctor login by this doctor, dated today by the
     * yyyy-MM-dd prefix in local time. Any exception, such as a record not there yet or a missing
     * field, counts as not posted.
     */
    private boolean loginRecordPosted() {
        try {
            for (JsonElement e : StubServer.operationRecords()) {
                JsonObject r = e.getAsJsonObject();
                if ("医生登录".equals(r.get("ELEMENT_CODE").getAsString()) && r.get("OPERATE_TIME").getAsString()
                        .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                        && SignInFlow.DOCTOR.equals(r.get("USER_ID").getAsString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Test
    public void doctorPicksHospitalSignsInAndSeesTodaysPatients() throws Exception {
        ActivityController<ActivityLogin> c = SignInFlow.open();
        ListView hospitals = c.get().findViewById(R.id.lv_hospital);
        // The hospital list holds two entries.
        assertEquals(2, hospitals.getAdapter().getCount());
        // The last argument true ends with shifou stored as 1, checked below, while signIn(false)
        // gives 0 further down.
        SignInFlow.enter(c.get(), SignInFlow.HOSPITAL, SignInFlow.DOCTOR, SignInFlow.PASSWORD, true);
        Intent next = SignInFlow.next();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        MyApplication app = app();
        assertEquals("https://images.example/h1", app.getHospitalUrl());
        assertEquals("H001", app.getHospitalCode());
        assertEquals(1, app.getHospitalID());
        assertEquals("王建国", app.getDoctorName());
        assertEquals(1, app.getDoctorIndex());
        assertTrue(app.getbPrivilege());
        // The token must be set and the deadline must be later than now; an expired deadline sends
        // the user back, as tested below.
        assertFalse(app.getAccess_token().isEmpty());
        assertTrue(app.getDeadline() > System.currentTimeMillis());
        SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(SignInFlow.HOSPITAL, user.getString("name", ""));
        assertEquals(SignInFlow.DOCTOR, user.getString("username", ""));
        assertEquals(1, user.getInt("shifou", -1));
        SignInFlow.waitFor("the login record", this::loginRecordPosted);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        final XListView list = main.findViewById(R.id.mListView);
        // The adapter also counts the XListView header and footer rows, so a count above 2 means
        // patient rows arrived.
        SignInFlow.waitFor("today's patients", () -> list.getAdapter().getCount() > 2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only patient rows are checked; header and footer items are skipped.
            if (row instanceof MyPatient.datas) {
                assertTrue(((MyPatient.datas) row).getStudiesDoneDateTime().startsWith(today));
                rows++;
            }
        }
        assertEquals(10, rows);   // the first page of today's studies of hospital 1
    }

    @Test
    public void emptyFieldAsksForInputAndUnknownIdShowsTheServersMessage() throws Exception {
        ActivityController<ActivityLogin> c = SignInFlow.open();
        SignInFlow.enter(c.get(), SignInFlow.HOSPITAL, SignInFlow.DOCTOR, "", true);
        assertEquals("请输入工号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().findViewById(R.id.btn_login).isEnabled());   // no request started

        SignInFlow.enter(c.get(), SignInFlow.HOSPITAL, "D9999", "Abc@1234", true);
        // The button is enabled again once the answer is handled, which is the signal to check the
        // toast.
        SignInFlow.waitFor("the answer", () -> c.get().findViewById(R.id.btn_login).isEnabled());
        assertEquals("工号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", app().getAccess_token());
    }

    @Test
    public void expiredDeadlineSendsTheUserBackToSignIn() throws Exception {
        // signIn(true) gives an intent for ActivityMain after signing in.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, SignInFlow.signIn(true)).setup();
        final XListView list = main.get().findViewById(R.id.mListView);
        SignInFlow.waitFor("today's patients", () -> list.getAdapter().getCount() > 2);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // One second in the past, so the deadline has already expired.
        app().setDeadline(System.currentTimeMillis() - 1000);
        main.get().findViewById(R.id.btn_query).performClick();   // the next request checks the deadline
        Intent next = SignInFlow.next();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void temporarySignInEndsFiveMinutesInTheBackground() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, SignInFlow.signIn(false)).setup();
        assertEquals(0, app().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("shifou", -1));
        main.pause().stop();   // the app goes to the background: MyApplication's one-second countdown starts
        try {
            // Field i counts seconds in the background; waiting for the first tick shows the
            // countdown is running before it is moved forward.
            SignInFlow.waitFor("the first tick", () -> ReflectionHelpers.<Integer>getField(app(), "i") >= 1);
            ReflectionHelpers.setField(app(), "i", 299);   // fast-forward to the last second of the five minutes
            Intent next = SignInFlow.next();
            assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
            assertTrue(main.get().isFinishing());
        } finally {
            // In finally, so the application's teardown runs even if an assertion fails.
            app().onTerminate();
        }
    }

    @Test
    public void keptSignInStartsNoCountdownInTheBackground() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, SignInFlow.signIn(true)).setup();
        main.pause().stop();
        // No timer object exists, so no countdown was started.
        assertNull(ReflectionHelpers.getField(app(), "mTimer"));
    }
}
