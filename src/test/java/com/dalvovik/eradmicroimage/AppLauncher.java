/*
 * Resolves the launcher activity from the package manager's launch intent, starts it under
 * Robolectric with native graphics and renders its decor view into an ARGB bitmap. Any popup still
 * showing is drawn centred on top, and the result is written as a PNG under the build directory.
 * The main looper is idled after setup so that posted work has run before anything is drawn.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric, the app's host here, launches the manifest's launcher
 * activity against the running stubs and saves a screenshot of what it shows, popups included.
 * Run by name only (`-Dtest=AppLauncher`); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; if there were none, the next
        // line would throw a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Gives the window focus, as a real launch would, before the screen is captured.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            // The popup's content is not part of the decor view, so it is measured and laid out at
            // the popup's exact size before being drawn separately.
            content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
            content.layout(0, 0, popup.getWidth(), popup.getHeight());
            // Centres the popup over the screen; for example, a 1080x1920 root with an 800x600
            // popup shifts the canvas by (140, 660).
            canvas.translate((root.getWidth() - popup.getWidth()) / 2f, (root.getHeight() - popup.getHeight()) / 2f);
            content.draw(canvas);
        }
        // The folder comes from the project.build.directory system property and falls back to a
        // relative "target" folder.
        File out = new File(System.getProperty("project.build.directory", "target"), "screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of " + launcher.getSimpleName() + ": " + out.getAbsolutePath());
    }
}
