/*
 * Runs three separate checks of helper and view classes. RsaEncryptSign gets a freshly generated
 * public key with a carriage return inside its Base64 text, and a standard PKCS#1 RSA cipher
 * holding the private key must decrypt its Base64 output. HttpUtils.sendPost must return an empty
 * string both when nothing listens on the port and when the stub is called with a token it did not
 * issue. MixtureTextView is laid out 400 px wide with a 120x100 child at the right, and pixel
 * counts show where its text is drawn.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.dalvovik.eradmicroimage.view.MixtureTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the help and view classes: RSA, HTTP failure, text flow. */
@RunWith(RobolectricTestRunner.class)
public class ModelsRulesTest {

    /** A key text with a line break, as the app's own; the private key reads the result back. */
    @Test
    public void rsaEncryptsSoThePrivateKeyDecrypts() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation fast and gives a 128-byte ciphertext.
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        // Inserts a carriage return after the first 64 characters, which loadPublicKeyV has to
        // tolerate.
        key = key.substring(0, 64) + "\r" + key.substring(64);
        RsaEncryptSign rs = new RsaEncryptSign();
        String sealed = rs.encrypt((RSAPublicKey) rs.loadPublicKeyV(key), "Abc@1234");
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with the same transformation and getting the plaintext back shows that
        // padding and encoding agree.
        assertEquals("Abc@1234", new String(c.doFinal(Base64.getDecoder().decode(sealed)), "UTF-8"));
    }

    @Test
    public void sendPostAnswersEmptyOnFailure() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing it at once leaves that port most likely
        // unused when the POST is sent.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals("", HttpUtils.sendPost("http://localhost:" + port + "/x", "{}", "t"));
        StubServer.ensureRunning();
        // The stub answers this path, but with a token it did not issue the call still yields an
        // empty string.
        assertEquals("", HttpUtils.sendPost("https://images.example/h1/Api/User/OperationRecords", "{}", "no-token"));
    }

    /** Text runs beside the image, not over it, and under it across the full width. */
    @Test
    public void mixtureTextFlowsAroundItsImage() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        MixtureTextView mix = new MixtureTextView(act);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(120, 100);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mix.addView(new View(act), lp);
        // new char[240] is filled with '\0', so the replace turns it into 240 copies of one
        // character.
        mix.setText(new String(new char[240]).replace('\0', '检'));
        FrameLayout frame = new FrameLayout(act);
        frame.addView(mix, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        act.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // A height above 200 shows that the text wrapped well past the child's 100 px.
        assertTrue(mix.getHeight() > 200);
        Bitmap b = Bitmap.createBitmap(400, mix.getHeight(), Bitmap.Config.ARGB_8888);
        mix.draw(new Canvas(b));
        // Columns 280 to 400 over rows 0 to 100 lie inside the child's area, and the bare View
        // paints nothing, so any ink there would be text drawn over it.
        assertEquals(0, ink(b, 280, 400, 0, 100));
        // Text appears to the left of the child.
        assertTrue(ink(b, 0, 270, 0, 100) > 0);
        // Below the child, text reaches the right-hand columns, so the lines there use the full
        // width.
        assertTrue(ink(b, 290, 400, 110, mix.getHeight()) > 0);
    }

    /**
     * Counts the pixels with non-zero alpha in the half-open rectangle [x0,x1) by [y0,y1); the
     * bounds must lie inside the bitmap or getPixel throws.
     */
    private static int ink(Bitmap b, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }
}
