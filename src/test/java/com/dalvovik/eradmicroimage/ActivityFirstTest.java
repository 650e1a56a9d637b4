/*
 * Drives ActivityFirst under Robolectric. launch resumes it, gives it window focus and runs
 * pending main-thread work. The tests then take the latest popup, click its views, and check the
 * stored consent and which activity starts next.
 */
package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent popup on launch (accept, cancel, privacy link). */
@RunWith(RobolectricTestRunner.class)
public class ActivityFirstTest {

    private ActivityFirst launch() {
        ActivityFirst first = Robolectric.buildActivity(ActivityFirst.class).setup().windowFocusChanged(true).get();
        // Idling the main looper runs work posted during start-up before the test looks at the
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
        return first;
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * null means no consent was ever written.
     */
    private String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("isSecretShow", null);
    }

    @Test
    public void acceptStoresConsentAndOpensLoginAndTheNextLaunchSkipsThePopup() {
        ActivityFirst first = launch();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_sok).performClick();
        assertFalse(popup().isShowing());
        assertEquals("1", stored());
        assertTrue(first.isFinishing());
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test sees the stored consent and goes straight to login.
        ActivityFirst again = launch();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelClosesWithoutConsentAndThePolicyLinkOpensThePolicy() {
        ActivityFirst first = launch();
        // The policy link opens SecretActivity and leaves the popup showing.
        popup().getContentView().findViewById(R.id.txt_content2).performClick();
        Intent policy = shadowOf(first).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(popup().isShowing());

        popup().getContentView().findViewById(R.id.btn_scancel).performClick();
        assertFalse(popup().isShowing());
        assertTrue(first.isFinishing());
        assertNull(stored());
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
