package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelCallback;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCMediaDeviceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the video consultation of a report, through ActivityPatient's own buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @Test
    public void joinTodaysRoomAndLeave() throws Exception {
        SignInFlow.signIn(false);
        // the report of patient P0001, as the patient list's row sets it
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setHistory(false);
        app.setRID("R1001");
        app.setAccessionNumber("S1001");
        app.setPatientsID("P0001");
        app.setHospital(1);
        ActivityPatient patient = Robolectric.buildActivity(ActivityPatient.class,
                new Intent().putExtra("myText", "S1001")).setup().get();
        SignInFlow.waitFor("the report", () -> "张三".contentEquals(((TextView) patient.findViewById(R.id.txt_name)).getText()));

        // a colleague already waits in today's room
        Context ctx = RuntimeEnvironment.getApplication();
        JCClient client = JCClient.create(ctx, "key", noop(JCClientCallback.class), null);
        client.login("colleague", "pwd", new JCClient.LoginParam());
        JCMediaChannel colleague = JCMediaChannel.create(client,
                JCMediaDevice.create(client, noop(JCMediaDeviceCallback.class)), noop(JCMediaChannelCallback.class));
        assertTrue(colleague.join("room_" + new SimpleDateFormat("yyyyMMdd").format(new Date()),
                new JCMediaChannel.JoinParam()));

        patient.findViewById(R.id.btn_video).performClick();
        SignInFlow.waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertTrue(popup.isShowing());
        // our own video sits in the first frame, the colleague's in the second; each sees the other
        assertEquals(1, ((FrameLayout) content.findViewById(R.id.frameLayout_revedio1)).getChildCount());
        SignInFlow.waitFor("the colleague", () -> ((FrameLayout) content.findViewById(R.id.frameLayout_revedio)).getChildCount() == 1);
        assertEquals(2, colleague.getParticipants().size());

        // the popup's back button closes it and leaves the room
        content.findViewById(R.id.btn_back_vedio).performClick();
        SignInFlow.waitFor("the leave", () -> colleague.getParticipants().size() == 1);
        assertFalse(popup.isShowing());
        assertEquals(1f, patient.getWindow().getAttributes().alpha, 0f);
        colleague.leave();
    }

    @SuppressWarnings("unchecked")
    private static <T> T noop(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
    }
}
