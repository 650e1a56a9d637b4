/*
 * Each test starts on the sign-in screen, picks the first stub hospital without typing an account,
 * follows the forgotten-password link and builds ActivityFindPwd from the intent that link
 * started. After each test the activity is destroyed. The first test requests a code and checks
 * that the button disables and counts down no faster than once a second. It then submits a wrong
 * code and afterwards the code the stub server recorded. The second test checks the local messages
 * for a missing account and a weak password, the server's refusal of an unknown account, and that
 * an unreachable server leaves the screen open.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forgotten password, from the sign-in screen's link, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {
    /**
     * Kept so that the activity can be destroyed after each test.
     */
    private ActivityController<ActivityFindPwd> controller;
    private ActivityFindPwd screen;
    private EditText user, code, pwd;
    private Button getCode;

    @Before
    public void openFromLogin() throws Exception {
        ActivityLogin login = SignInFlow.open().get();
        SignInFlow.enter(login, SignInFlow.HOSPITAL, "", "", false);   // hospital 1 picked, no account typed
        // Picking the hospital must already have stored its base URL in the application, because
        // the screen's requests go there.
        assertEquals("https://images.example/h1", ((MyApplication) login.getApplication()).getHospitalUrl());
        login.findViewById(R.id.txt_findpwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityFindPwd.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the screen the same extras the link sent.
        controller = Robolectric.buildActivity(ActivityFindPwd.class, next).setup();
        screen = controller.get();
        user = (EditText) screen.findViewById(R.id.edt_username);
        code = (EditText) screen.findViewById(R.id.edt_code);
        pwd = (EditText) screen.findViewById(R.id.edt_newpwd);
        getCode = (Button) screen.findViewById(R.id.btn_getcode);
    }

    /** Stops the countdown's timer thread. */
    @After
    public void close() {
        // Destroying through the controller runs the activity's teardown, which is where its
        // countdown is stopped.
        controller.destroy();
    }

    @Test
    public void codeCountdownAndChange() throws Exception {
        user.setText(SignInFlow.DOCTOR);
        getCode.performClick();
        // The second tap arrives before any reply, and the tick check below then shows that it did
        // not start a second countdown.
        getCode.performClick();   // tapped twice before the reply: still one tick a second
        // A disabled button marks that the server's reply arrived and the countdown began.
        SignInFlow.waitFor("the code", () -> !getCode.isEnabled());
        assertEquals("请求成功，请注意查收", ShadowToast.getTextOfLatestToast());
        // The stub server keeps the code it sent for each account, so the test can submit the real
        // one.
        String sent = StubServer.sentCode(SignInFlow.DOCTOR);
        assertEquals(6, sent.length());
        // the timer ticks every second from a second on: 120 counts down
        SignInFlow.waitFor("the countdown", () -> getCode.getText().toString().contains("剩余11"));
        assertFalse(getCode.isEnabled());
        // The remaining count is read from the button's digits before and after a three-second
        // sleep, and the looper is idled so that pending ticks reach the label.
        long t0 = System.currentTimeMillis();
        int left = Integer.parseInt(getCode.getText().toString().replaceAll("\\D", ""));
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        int ticks = left - Integer.parseInt(getCode.getText().toString().replaceAll("\\D", ""));
        // The ticks may not exceed the elapsed whole seconds plus one; after 3.2 s that allows at
        // most 4, while two timers would give about 6.
        assertTrue(ticks + " ticks", ticks <= (System.currentTimeMillis() - t0) / 1000 + 1);

        // a wrong code is refused by the server and the screen stays
        code.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        pwd.setText("New#2024pw");
        // The code typed above is the sent code plus one, modulo 1000000 and zero-padded, so it
        // always has six digits and never equals the sent code; for example, 999999 becomes
        // 000000.
        screen.findViewById(R.id.btn_ok).performClick();
        SignInFlow.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // the code that was sent changes the password
        code.setText(sent);
        screen.findViewById(R.id.btn_ok).performClick();
        // Finishing the screen is what marks success here.
        SignInFlow.waitFor("the change", screen::isFinishing);
        assertEquals("修改成功，请登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountAndWeakPassword() throws Exception {
        // No account has been typed, so this message comes from the screen's own check and not
        // from a request.
        getCode.performClick();
        assertEquals("请输入工号", ShadowToast.getTextOfLatestToast());

        user.setText("D9999");
        code.setText("123456");
        pwd.setText("abc12345");
        // This password has letters and digits but no symbol, so the local rule rejects it without
        // contacting the server.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不少于8位，由字母、数字和符号组成", ShadowToast.getTextOfLatestToast());

        pwd.setText("Abc#12345");
        screen.findViewById(R.id.btn_ok).performClick();
        SignInFlow.waitFor("the refusal", () -> "工号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays enabled because no code was ever issued in this test.
        assertTrue(getCode.isEnabled());
        assertFalse(screen.isFinishing());

        // the hospital's server can't be reached: no answer, the screen stays
        ((MyApplication) screen.getApplication()).setHospitalUrl("https://images.example:1/h1");
        screen.findViewById(R.id.btn_ok).performClick();
        // Waits for the app's worker threads to end, then idles the looper so that any posted
        // callback runs before the assertion.
        SignInFlow.waitFor("the failed request", () -> !WorkersDone.anyAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
