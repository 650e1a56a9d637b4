/*
 * Drives the path by which another app opens the viewer with Base64-encoded study and patient
 * numbers while nobody is signed in. The first viewer finishes at once and marks the application
 * as opened from another app. The sign-in flow then answers with an intent back to the viewer that
 * carries the same encoded extras, and the mark is cleared. A viewer built from that intent loads
 * the study's two series from the stub server.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;

import com.dalvovik.eradmicroimage.dicomview.Series;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app opens the viewer with a study number: sign in first, then the viewer (a second intent's reload: ViewerActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the sandbox of every test that starts ViewerActivity (native library)
public class ThirdAppViewerTest {

    @Test
    public void anotherAppsStudyNumberLeadsThroughSignInToTheViewer() throws Exception {
        StubServer.ensureRunning();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Both extras are Base64 of the plain numbers. The checks below compare the encoded
        // strings, so the intent after sign-in must carry them unchanged.
        String studyNo = Base64.getEncoder().encodeToString("A2001".getBytes());
        String patient = Base64.getEncoder().encodeToString("P0001".getBytes());
        ActivityController<ViewerActivity> fromApp = Robolectric.buildActivity(ViewerActivity.class,
                new Intent(app, ViewerActivity.class).putExtra("StudyNO", studyNo).putExtra("PatientsID", patient)).create();
        // create() alone is enough here: the viewer finishes during onCreate because nobody is
        // signed in, and the next screen started is the login screen.
        assertTrue(fromApp.get().isFinishing());
        assertTrue(app.m_bThirdApp);
        assertEquals(ActivityLogin.class.getName(), SignInFlow.next().getComponent().getClassName());

        // The intent the sign-in answers with is not the usual next screen but the viewer again,
        // and the application's flag is cleared by then.
        Intent toViewer = SignInFlow.signIn(true);
        assertEquals(ViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        assertEquals(studyNo, toViewer.getStringExtra("StudyNO"));
        assertEquals(patient, toViewer.getStringExtra("PatientsID"));
        assertFalse(app.m_bThirdApp);

        final ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, toViewer).setup().get();
        // The series arrive asynchronously, so the wait polls the viewer's private study UID and
        // series list until both match what the stub server holds.
        SignInFlow.waitFor("the study's series", () -> {
            List<Series> series = ReflectionHelpers.getField(viewer, "seriesArrayList");
            return "1.2.826.0.1.3680043.8.498.10001".equals(ReflectionHelpers.getField(viewer, "m_strStudyUID"))
                    && series != null && series.size() == 2;
        });
        assertFalse(viewer.isFinishing());
    }
}
