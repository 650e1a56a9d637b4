/*
 * Signs in through the shared sign-in helper, builds the main activity and walks its personal tab
 * from start to end. Switching tabs hides the patient list, and the profile fields show the stub
 * doctor's values. The share popup opens with a single page and closes again, and the privacy link
 * starts SecretActivity. Quit starts the sign-in activity and finishes the main one. Tab switches
 * are asynchronous, so each one is followed by a wait on a view becoming shown rather than an
 * immediate assertion.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal page (doctor info, share image popup, privacy, quit back to sign-in). */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Casts the found view to TextView, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void personalPageShowsTheDoctorSharesPolicyAndQuitsToSignIn() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, SignInFlow.signIn(true)).setup().get();
        View personal = main.findViewById(R.id.btn_quit);
        // The quit button belongs to the personal page, so its being hidden here proves the
        // activity opens on another tab.
        assertFalse(personal.isShown());
        main.findViewById(R.id.tab_personal).performClick();
        SignInFlow.waitFor("the personal page", personal::isShown);
        assertFalse(main.findViewById(R.id.mListView).isShown());

        assertEquals("工号：D1001", text(main, R.id.txt_jobid));
        assertEquals("王建国", text(main, R.id.txt_docotorname));
        assertEquals("微影第一人民医院", text(main, R.id.txt_hospital));
        assertEquals("放射科", text(main, R.id.txt_department));

        main.findViewById(R.id.btn_sharewy).performClick();
        // Robolectric's shadow of the application records the most recently shown PopupWindow,
        // which here is the share popup.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // An adapter count of one means the share popup offers exactly one image page.
        assertEquals(1, ((ViewPager) share.getContentView().findViewById(R.id.viewPager)).getAdapter().getCount());
        share.getContentView().findViewById(R.id.btn_backw).performClick();
        assertFalse(share.isShowing());

        main.findViewById(R.id.txt_secret).performClick();
        assertEquals(SecretActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Leaving the tab and coming back checks that the personal page can be shown again before
        // quit is tested on it.
        main.findViewById(R.id.tab_patient).performClick();   // and back
        SignInFlow.waitFor("the patient list", () -> main.findViewById(R.id.mListView).isShown());
        main.findViewById(R.id.tab_personal).performClick();
        SignInFlow.waitFor("the personal page", personal::isShown);
        main.findViewById(R.id.btn_quit).performClick();
        // getNextStartedActivity removes each intent it returns, so the SecretActivity intent was
        // already consumed above and this one comes from quit.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
