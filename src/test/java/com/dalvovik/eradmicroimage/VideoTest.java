/*
 * Exercises the video consultation popup of a report screen, with colleagues who join the same
 * room through their own JCClient instances. The test signs in, stores the report's identifiers on
 * the application, waits for the report to show and opens the popup with the screen's video button
 * via openVideo(). The colleague() clients join "room_" plus today's date. frame() counts the
 * children of the popup's frame layouts to see who is on screen. Whether this screen's user left
 * the room is read from the other side, as a colleague's participant count.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.view.KeyEvent;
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

/** The video consultation of a report, through ActivityPatient's own buttons. */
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
        // The report loads asynchronously. The patient name appearing in txt_name shows it has
        // arrived before the video button is used.
        SignInFlow.waitFor("the report", () -> "张三".contentEquals(((TextView) patient.findViewById(R.id.txt_name)).getText()));

        // a colleague already waits in today's room
        JCMediaChannel colleague = colleague("colleague");

        PopupWindow popup = openVideo(patient);
        View content = popup.getContentView();
        // our own video sits in the first frame, the colleague's in the second; each sees the other
        assertEquals(1, frame(content, R.id.frameLayout_revedio1));
        SignInFlow.waitFor("the colleague", () -> frame(content, R.id.frameLayout_revedio) == 1);
        // Two participants: the colleague and this screen's user.
        assertEquals(2, colleague.getParticipants().size());

        // a second colleague comes, the first leaves, a third takes the freed frame
        JCMediaChannel second = colleague("second");
        // The first remote frame is taken, so the second colleague goes into revedio2.
        SignInFlow.waitFor("the second", () -> frame(content, R.id.frameLayout_revedio2) == 1);
        colleague.leave();
        SignInFlow.waitFor("the first's leave", () -> frame(content, R.id.frameLayout_revedio) == 0);
        JCMediaChannel third = colleague("third");
        // The third colleague reuses the frame the first one freed rather than a new one, and the
        // second colleague stays in revedio2.
        SignInFlow.waitFor("the third", () -> frame(content, R.id.frameLayout_revedio) == 1);
        assertEquals(1, frame(content, R.id.frameLayout_revedio2));

        // the back key closes the popup and leaves the room too
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both halves of a key press go to the popup's root view, which is the window that
            // receives keys while the popup is showing.
            content.getRootView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // Before the back key the second colleague counted three participants: itself, the third
        // colleague and this screen's user. Two means this user left while the third colleague is
        // still in the room.
        SignInFlow.waitFor("the back key's leave", () -> second.getParticipants().size() == 2);
        assertFalse(popup.isShowing());
        third.leave();

        // joined again with the second colleague, the popup's back button closes it and leaves the room
        popup = openVideo(patient);
        assertEquals(1, frame(content, R.id.frameLayout_revedio1));
        SignInFlow.waitFor("the second", () -> frame(content, R.id.frameLayout_revedio) == 1);
        content.findViewById(R.id.btn_back_vedio).performClick();
        // Only the second colleague is left in the room, so its count drops to one.
        SignInFlow.waitFor("the leave", () -> second.getParticipants().size() == 1);
        assertFalse(popup.isShowing());
        // The activity window is fully opaque again once the popup has closed.
        assertEquals(1f, patient.getWindow().getAttributes().alpha, 0f);
        second.leave();
    }

    /** A colleague's client, joined to today's room. */
    private static JCMediaChannel colleague(String name) {
        // Each colleague has its own client with no-op callbacks, so its state is read only
        // through the channel's getParticipants().
        JCClient client = JCClient.create(RuntimeEnvironment.getApplication(), "key", noop(JCClientCallback.class), null);
        client.login(name, "pwd", new JCClient.LoginParam());
        JCMediaChannel channel = JCMediaChannel.create(client,
                JCMediaDevice.create(client, noop(JCMediaDeviceCallback.class)), noop(JCMediaChannelCallback.class));
        // The room name is "room_" plus today's date as yyyyMMdd, which is the room the report
        // screen's user meets them in. A refused join fails the test here.
        assertTrue(channel.join("room_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), new JCMediaChannel.JoinParam()));
        return channel;
    }

    /** Taps the video button; the popup, shown. */
    private static PopupWindow openVideo(ActivityPatient patient) throws Exception {
        // The latest popup is remembered before the tap so the wait can tell the new video popup
        // from any earlier one, such as the first video popup when the test opens it again.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        patient.findViewById(R.id.btn_video).performClick();
        SignInFlow.waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static int frame(View content, int id) {
        // 1 when a participant's view sits in the frame, 0 when it is empty.
        return ((FrameLayout) content.findViewById(id)).getChildCount();
    }

    @SuppressWarnings("unchecked")
    private static <T> T noop(Class<T> type) {
        // Every method of the proxy returns null. This suits callbacks that return void or an
        // object, but a method with a primitive return type would throw a NullPointerException on
        // unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
    }
}
