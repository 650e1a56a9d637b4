package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvovik.eradmicroimage.modle.GroupMemberBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test steps on the sign-in screen, as a user drives it, against the stub server. */
public class SignInFlow {
    static final String HOSPITAL = "微影第一人民医院";   // stubs/server/data.json: hospital 1 and its doctor D1001
    static final String DOCTOR = "D1001";
    static final String PASSWORD = "Abc@1234";

    /** Runs the main looper until cond holds (worker threads and the stub answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Opens the sign-in screen and waits for the config server's hospital list. */
    static ActivityController<ActivityLogin> open() throws Exception {
        StubServer.ensureRunning();
        ActivityController<ActivityLogin> c = Robolectric.buildActivity(ActivityLogin.class).setup();
        final ListView list = c.get().findViewById(R.id.lv_hospital);
        waitFor("the hospital list", () -> list.getAdapter().getCount() > 0);
        return c;
    }

    /** Picks the hospital, types work ID and password, sets "kept sign-in", taps the button. */
    static void enter(ActivityLogin login, String hospital, String id, String password, boolean keep) {
        ListView list = login.findViewById(R.id.lv_hospital);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GroupMemberBean) list.getAdapter().getItem(i)).getName().equals(hospital)) {
                list.performItemClick(null, i, i);
            }
        }
        ((EditText) login.findViewById(R.id.edt_username)).setText(id);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_keep)).setChecked(keep);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The next activity the app starts, waited for. */
    static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs D1001 in through the sign-in screen; returns the started main screen (or viewer). */
    public static Intent signIn(boolean keep) throws Exception {
        ActivityController<ActivityLogin> c = open();
        enter(c.get(), HOSPITAL, DOCTOR, PASSWORD, keep);
        Intent next = next();
        c.pause().stop().destroy();
        return next;
    }
}
