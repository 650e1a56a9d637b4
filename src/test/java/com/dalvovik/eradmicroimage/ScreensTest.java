/*
 * Exercises the screens reached from a report, from the personal page and from the DICOM viewer,
 * run under Robolectric against the stub server. Each test signs in during setUp and builds every
 * further screen from the intent that a tap produced (tap), so each screen receives the extras the
 * app would give it. openReport puts the report, accession, patient and hospital into the shared
 * MyApplication, which the report screen reads. Replies arrive on worker threads, so assertions on
 * server results come after SignInFlow.waitFor, which idles the main looper until its condition
 * holds.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.view.PhotoView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the report, the personal page and the viewer open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The returned intent is not used; only the session the sign-in leaves in the application
        // matters here.
        SignInFlow.signIn(false);
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens a report of hospital 1 as the patient list does, and waits for it. */
    static ActivityPatient openReport(MyApplication app, String rid, String sid, String pid) throws Exception {
        // ActivityPatient reads the report from these application fields; hospital 1 is the stub
        // data's hospital.
        app.setRID(rid);
        app.setAccessionNumber(sid);
        app.setPatientsID(pid);
        app.setHospital(1);
        // The accession number also goes in as the "myText" extra.
        final ActivityPatient act = Robolectric.buildActivity(ActivityPatient.class,
                new Intent().putExtra("myText", sid)).setup().get();
        final TextView name = (TextView) act.findViewById(R.id.txt_name);
        // A non-empty patient name marks the report as loaded from the server.
        SignInFlow.waitFor("the report", () -> name.getText().length() > 0);
        return act;
    }

    /** Taps the view and returns the activity it starts, of the expected class. */
    static Intent tap(android.app.Activity act, int id, Class<?> expected) {
        // If nothing was started, next is null and the class check throws, so tap also asserts
        // that a screen opened.
        act.findViewById(id).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static EditText edit(android.app.Activity act, int id, String text) {
        EditText e = (EditText) act.findViewById(id);
        e.setText(text);
        return e;
    }

    @Test
    public void privacyPolicyShowsItsTextAndGoesBack() throws Exception {
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Text matching finds views whose text contains the phrase; exactly one view must hold it.
        secret.getWindow().getDecorView().findViewsWithText(found, "我们收集的信息", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        secret.findViewById(R.id.btn_back_secret).performClick();
        assertTrue(secret.isFinishing());
    }

    @Test
    public void changePasswordWithTheCodeSentToTheDoctor() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Switches to the personal tab, where the change-password button lives.
        main.findViewById(R.id.tab_personal).performClick();
        Intent intent = tap(main, R.id.btn_revisepwd, ActivityChangPwd.class);
        ActivityController<ActivityChangPwd> screen = Robolectric.buildActivity(ActivityChangPwd.class, intent).setup();
        final ActivityChangPwd act = screen.get();
        final Button getcode = (Button) act.findViewById(R.id.btn_getcode);
        getcode.performClick();
        // The button is disabled once the code request is answered, and that answer's toast is
        // checked next.
        SignInFlow.waitFor("the code", () -> !getcode.isEnabled());
        assertEquals("请求成功，请注意查收", ShadowToast.getTextOfLatestToast());
        // The countdown label must match exactly, including its surrounding spaces.
        SignInFlow.waitFor("the countdown", () -> getcode.getText().toString().equals(" 剩余119秒 "));

        edit(act, R.id.edt_oldpwd, "Abc@1234");
        edit(act, R.id.edt_newpwd, "New@5678");
        // The stub reports the code it sent for D1001, so the change is made with a valid code.
        edit(act, R.id.edt_code, StubServer.sentCode("D1001"));
        act.findViewById(R.id.btn_ok).performClick();
        SignInFlow.waitFor("the change", act::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // the finished screen ends, and its countdown with it, before the next test's Android starts
        screen.pause().stop().destroy();
    }

    @Test
    public void changePasswordRefusesMissingInputWeakPasswordAndWrongCode() throws Exception {
        // The screen is built without sign-in extras; it relies only on the session from setUp.
        final ActivityChangPwd act = Robolectric.buildActivity(ActivityChangPwd.class).setup().get();
        edit(act, R.id.edt_oldpwd, "Abc@1234");
        edit(act, R.id.edt_newpwd, "New@5678");
        act.findViewById(R.id.btn_ok).performClick();
        // The code field is still empty, and this toast is checked without waiting, so it appears
        // on the click itself.
        assertEquals("请补充完整信息", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.edt_code, "000000");
        edit(act, R.id.edt_newpwd, "abcdefgh");
        act.findViewById(R.id.btn_ok).performClick();
        // A letters-only password is refused, again without waiting.
        assertEquals("密码不少于8位，由字母、数字和符号组成", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.edt_newpwd, "New@5678");
        act.findViewById(R.id.btn_ok).performClick();
        // The wrong code is refused by the server asynchronously, so the test waits for the third
        // toast.
        SignInFlow.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    /** Waits until every page the pager holds shows its image from the server. */
    private static void waitForPages(final ViewPager pager) throws Exception {
        SignInFlow.waitFor("the pages", () -> {
            // An empty pager would pass the loop below vacuously, so it counts as not loaded.
            if (pager.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // Only a BitmapDrawable counts as a loaded page; any other drawable means the
                // image has not arrived yet.
                if (!(page instanceof PhotoView) || !(((PhotoView) page).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void reportImagesAndFilmPages() throws Exception {
        ActivityPatient report = openReport(app, "R1001", "S1001", "P0001");
        Intent toPdf = tap(report, R.id.imgView_top_right, ActivityPDF.class);
        ActivityPDF pdf = Robolectric.buildActivity(ActivityPDF.class, toPdf).setup().get();
        ViewPager pager = (ViewPager) pdf.findViewById(R.id.viewPager_pdf);
        // Report R1001 has two report pages in the stub data.
        assertEquals(2, pager.getAdapter().getCount());
        waitForPages(pager);

        // Switches the report to its film tab, which holds the grid.
        report.findViewById(R.id.yjp).performClick();
        GridView grid = (GridView) report.findViewById(R.id.myGridView);
        // The item view comes from the adapter, and position and id are both 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent toFilm = shadowOf(report).getNextStartedActivity();
        // The tapped position travels as "key".
        assertEquals(2, toFilm.getIntExtra("key", -1));
        ActivityFilm film = Robolectric.buildActivity(ActivityFilm.class, toFilm).setup().get();
        ViewPager filmPager = (ViewPager) film.findViewById(R.id.viewPager_pdf);
        // The film viewer holds all four images and opens at the tapped one, index 2.
        assertEquals(4, filmPager.getAdapter().getCount());
        assertEquals(2, filmPager.getCurrentItem());
        waitForPages(filmPager);
    }

    @Test
    public void favouriteShowsAsTheFilledStarWhenTheReportIsOpenedAgain() throws Exception {
        ActivityPatient report = openReport(app, "R1013", "S1013", "P0013");
        Intent toAdd = tap(report, R.id.img_sc, ActivityAddSc.class);
        final ActivityAddSc add = Robolectric.buildActivity(ActivityAddSc.class, toAdd).setup().get();
        // The favourite form shows the report's accession number, A4013.
        assertTrue(((TextView) add.findViewById(R.id.txt_sc_report)).getText().toString().contains("A4013"));
        add.findViewById(R.id.btn_ok_sc).performClick();
        SignInFlow.waitFor("the favourite", add::isFinishing);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // On a second open, the favourite state comes back from the server.
        ActivityPatient again = openReport(app, "R1013", "S1013", "P0013");
        ImageView star = (ImageView) again.findViewById(R.id.img_sc);
        // Drawables loaded from the same resource share one constant state, so this shows the star
        // is the ysc resource.
        assertSame(again.getDrawable(R.drawable.ysc).getConstantState(), star.getDrawable().getConstantState());
    }

    @Test
    public void favouriteOfAnUnknownReportIsRefused() throws Exception {
        // R9999 has no report in the stub data.
        app.setRID("R9999");
        final ActivityAddSc add = Robolectric.buildActivity(ActivityAddSc.class).setup().get();
        add.findViewById(R.id.btn_ok_sc).performClick();
        // The refusal comes from the server, so the test waits for the first toast.
        SignInFlow.waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("收藏失败：未找到该报告", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void shareQrCodeDecodesToTheReportUrl() throws Exception {
        ActivityPatient report = openReport(app, "R1001", "S1001", "P0001");
        Intent toShare = tap(report, R.id.btn_erweima, ActivityShare.class);
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, toShare).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR image is decoded with zxing from its ARGB pixels to recover the text it encodes.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The encoded link names the report ID and the hospital code H001.
        assertEquals("https://images.example/share/#/cfilm/report?rid=R1001&hospitalCode=H001", text);
    }

    @Test
    public void cloudGuideShowsTheReportOnlyWithPrivilege() throws Exception {
        ActivityPatient report = openReport(app, "R1001", "S1001", "P0001");
        Intent toGuide = tap(report, R.id.btn_yzd, ActivityCloudGuide.class);
        ActivityCloudGuide guide = Robolectric.buildActivity(ActivityCloudGuide.class, toGuide).setup().get();
        // These values come from the stub data for R1001.
        assertEquals("患者：张三", ((TextView) guide.findViewById(R.id.txt_guide_name)).getText().toString());
        assertEquals("检查号：A2001", ((TextView) guide.findViewById(R.id.txt_guide_jch)).getText().toString());
        assertEquals("双肺未见明显异常。", ((TextView) guide.findViewById(R.id.txt_guide_conclusion)).getText().toString());

        // Without the privilege, the tap starts nothing and toasts at once, with no server call
        // waited for.
        app.setbPrivilege(false);
        report.findViewById(R.id.btn_yzd).performClick();
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals("没有报告审核权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeDButtonOpensTheWebViewer() throws Exception {
        // ThreeDViewerUrl is passed empty; the 3D button still builds its own address from the
        // study UID and the hospital URL.
        Intent intent = new Intent().putExtra("StudyNO", "A2001").putExtra("StudyUID", "1.2.826.0.1.3680043.8.498.10001")
                .putExtra("HospitalUrl", app.getHospitalUrl()).putExtra("PatientsID", "P0001").putExtra("ThreeDViewerUrl", "");
        final ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        Intent toWeb = tap(viewer, R.id.btnthree, WebActivity.class);
        String url = toWeb.getStringExtra("ThreeDViewerUrl");
        // The part after '#' is the WADO address, Base64-encoded.
        assertTrue(url.startsWith("https://images.example/3d/#"));
        String wado = new String(Base64.decode(url.substring(url.indexOf('#') + 1), Base64.DEFAULT));
        assertTrue(wado.startsWith(app.getHospitalUrl() + "/api/Wado?studyUid="));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // The web screen loads exactly the address it was given, with JavaScript enabled.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // the 2x2 button afterwards only lays out: the 3D address was the 3D button's alone
        viewer.findViewById(R.id.btnlay22).performClick();
        // After the 3D button has been used, the 2x2 layout button still starts no screen.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
