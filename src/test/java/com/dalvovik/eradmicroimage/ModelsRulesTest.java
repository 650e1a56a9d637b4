package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.dalvovik.eradmicroimage.help.CrashHandler;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.dalvovik.eradmicroimage.view.MixtureTextView;
import com.dalvovik.eradmicroimage.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of helper "models"' classes: RSA, HTTP failure, crash log, pull threshold, text flow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelsRulesTest {

    /** The key text may carry line breaks, as the app's own key does; the private key reads the text back. */
    @Test
    public void rsaEncryptsUnderAKeyTextThatThePrivateKeyDecrypts() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        String text = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        text = text.substring(0, 64) + "\r" + text.substring(64);
        RsaEncryptSign rs = new RsaEncryptSign();
        String sealed = rs.encrypt((RSAPublicKey) rs.loadPublicKeyV(text), "Abc@1234");
        assertNotEquals(sealed, rs.encrypt((RSAPublicKey) rs.loadPublicKeyV(text), "Abc@1234"));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("Abc@1234", new String(c.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
    }

    @Test
    public void sendPostAnswersEmptyOnFailure() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals("", HttpUtils.sendPost("http://localhost:" + port + "/x", "{}", "t"));
        StubServer.ensureRunning();
        assertEquals("", HttpUtils.sendPost("https://images.example/h1/no/such/call", "{}", "t"));
    }

    @Test
    public void crashIsWrittenToFilesAndHandedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        IllegalStateException boom = new IllegalStateException("boom-42");
        try {
            CrashHandler.getInstance().init(context);
            CrashHandler.getInstance().init(context);
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), boom);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertSame(boom, handed[0]);
        File[] logs = new File(context.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom-42"));
        assertTrue(log.contains("crashIsWrittenToFilesAndHandedOn"));
    }

    /** A pull shorter than the header row springs back; a longer one refreshes. */
    @Test
    public void onlyAFullPullRefreshes() {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        final int[] calls = new int[2];
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls[0]++; }
            public void onLoadMore() { calls[1]++; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        drag(list, 50, 80);
        assertEquals(0, calls[0]);
        drag(list, 50, 450);
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }

    private static void drag(XListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Text runs beside the image (not over it), and under it across the full width. */
    @Test
    public void mixtureTextFlowsAroundItsImage() {
        Context context = RuntimeEnvironment.getApplication();
        MixtureTextView mix = new MixtureTextView(context);
        View image = new View(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(120, 100);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mix.addView(image, lp);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append("检查所见文字");
        }
        mix.setText(sb.toString());
        // in a window 400 px wide, where the layout passes run as on a device
        android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout frame = new android.widget.FrameLayout(act);
        frame.addView(mix, new android.widget.FrameLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        act.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mix.getHeight() > 200);
        Bitmap b = Bitmap.createBitmap(400, mix.getHeight(), Bitmap.Config.ARGB_8888);
        mix.draw(new Canvas(b));
        assertEquals(0, ink(b, 280, 400, 0, 100));
        assertTrue(ink(b, 0, 270, 0, 100) > 0);
        assertTrue(ink(b, 290, 400, 110, mix.getHeight()) > 0);
    }

    private static int ink(Bitmap b, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
