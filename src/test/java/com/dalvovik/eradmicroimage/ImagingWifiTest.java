/*
 * Signs in, stores a report's identifiers in MyApplication as a tap on its row would, builds
 * ActivityPatient and waits until the report's evidence has loaded. Robolectric's default network
 * is mobile data, so the first test taps the imaging button and expects a confirmation popup and
 * no started activity. It then picks Wi-Fi and expects the viewer intent with the study and
 * patient extras. The second test switches the shadow connectivity manager to Wi-Fi and broadcasts
 * the change before tapping, so the viewer starts without a popup.
 */
package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;

import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Off Wi-Fi the report's imaging button asks first; the Wi-Fi choice opens the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImagingWifiTest {

    /** Signs in and opens report R1001 (P0001, CT A2001) as a tap on its row sets it up. */
    private ActivityPatient openReport() throws Exception {
        // The session values set below are written after sign-in, so the report opens with these
        // identifiers.
        SignInFlow.signIn(true);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setRID("R1001");
        app.setAccessionNumber("S1001");
        app.setPatientsID("P0001");
        app.setJCH("A2001");
        app.setHospital(1);
        ActivityPatient report = Robolectric.buildActivity(ActivityPatient.class,
                new Intent().putExtra("myText", "S1001")).setup().get();
        final MyApplication session = (MyApplication) report.getApplication();
        // A non-null evidence list marks that the report's reply has been stored in the session.
        SignInFlow.waitFor("the report", () -> session.getReportsEvidences() != null);
        return report;
    }

    private void assertViewerOpened() {
        // Consumes the started intent, so each test checks one viewer launch.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the stored accession value as StudyNO and the patient ID as
        // PatientsID.
        assertEquals("A2001", viewer.getStringExtra("StudyNO"));
        assertEquals("P0001", viewer.getStringExtra("PatientsID"));
    }

    @Test
    public void offWifiTheImagingButtonAsksFirstAndTheWifiChoiceOpensTheViewer() throws Exception {
        ActivityPatient report = openReport();   // Robolectric's network is mobile data
        report.findViewById(R.id.img_image).performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        // Nothing is started while the popup is still asking.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ask.getContentView().findViewById(R.id.btn_wifi).performClick();
        assertTrue(!ask.isShowing());
        assertViewerOpened();
        // Choosing Wi-Fi in the popup records 1 in the session's Wi-Fi flag.
        assertEquals(1, ((MyApplication) report.getApplication()).getIsWifi());
    }

    @Test
    public void joiningWifiLetsTheImagingButtonOpenTheViewerDirectly() throws Exception {
        ActivityPatient report = openReport();
        Context ctx = report;
        // The arguments are: connected, type Wi-Fi, subtype 0, available, and state connected.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // BaseActivity -> onNetChange(1)
        // The broadcast is handled asynchronously, so the test waits for the flag rather than
        // asserting at once.
        SignInFlow.waitFor("onNetChange", () -> ((MyApplication) report.getApplication()).getIsWifi() == 1);
        report.findViewById(R.id.img_image).performClick();
        assertViewerOpened();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Either no popup at all or a hidden earlier one counts as not asking.
        assertTrue(ask == null || !ask.isShowing());
    }
}
