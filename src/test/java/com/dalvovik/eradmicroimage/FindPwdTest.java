package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.modle.GroupMemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the forgotten password, from the sign-in screen's link, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {
    /** Hospital 1 and its doctor D1001 in stubs/server/data.json. */
    static final String HOSPITAL = "微影第一人民医院";
    static final String DOCTOR = "D1001";

    private ActivityController<ActivityFindPwd> controller;
    private ActivityFindPwd screen;
    private EditText user, code, pwd;
    private Button getCode;

    @Before
    public void openFromLogin() throws Exception {
        StubServer.ensureRunning();
        ActivityLogin login = loginWithHospital();
        login.findViewById(R.id.txt_findpwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityFindPwd.class.getName(), next.getComponent().getClassName());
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
        controller.destroy();
    }

    /** ActivityLogin with hospital 1 picked from the config server's list, as a user picks it. */
    static ActivityLogin loginWithHospital() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).setHospitalUrl("");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        final ListView list = (ListView) login.findViewById(R.id.lv_hospital);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GroupMemberBean) list.getAdapter().getItem(i)).getName().equals(HOSPITAL)) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals("https://images.example/h1",
                ((MyApplication) login.getApplication()).getHospitalUrl());
        return login;
    }

    @Test
    public void codeCountdownAndChange() throws Exception {
        user.setText(DOCTOR);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        assertEquals("请求成功，请注意查收", ShadowToast.getTextOfLatestToast());
        String sent = StubServer.sentCode(DOCTOR);
        assertEquals(6, sent.length());
        // the timer ticks every second from a second on: 120 counts down
        waitFor(() -> getCode.getText().toString().contains("剩余11"));
        assertFalse(getCode.isEnabled());

        // a wrong code is refused by the server and the screen stays
        code.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        pwd.setText("New#2024pw");
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // the code that was sent changes the password
        code.setText(sent);
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("修改成功，请登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountAndWeakPassword() throws Exception {
        getCode.performClick();
        assertEquals("请输入工号", ShadowToast.getTextOfLatestToast());

        user.setText("D9999");
        code.setText("123456");
        pwd.setText("abc12345");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不少于8位，由字母、数字和符号组成", ShadowToast.getTextOfLatestToast());

        pwd.setText("Abc#12345");
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "工号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
        assertFalse(screen.isFinishing());
    }

    static void waitFor(BooleanSupplier cond) throws Exception {
        SignInFlow.waitFor("the screen's state", cond);
    }
}
