/*
 * Walks the app's launch path under Robolectric. After the StubServer is started, it builds
 * SplashActivity; then each round waits for the activity the current screen started, builds it
 * from that intent, gives its replies 1.5 seconds to arrive, and saves a 720 by 1280 PNG of it.
 * The walk ends at MainActivity. On WelcomeActivity it clicks the start button so that the next
 * screen gets launched. The configured shadows let the real tab code run, so MainActivity's tabs
 * are built.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.newjowinway.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start (README): the backend stand-in comes up, SplashActivity is launched as a device
 * launches it, each activity it starts is launched in turn up to MainActivity and its tabs,
 * and a PNG of each screen goes to screens/ in the build directory (target/screens/ by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TabHostShadow.class, TabSpecShadow.class, TabActivityShadow.class, LocalActivityManagerShadow.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.server();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            // A one-element array, because the lambda can only assign through an effectively final
            // reference.
            final Intent[] next = new Intent[1];
            // Each started intent is taken off the application's queue; Host.until fails the test
            // if none arrives within its time limit.
            Host.until(() -> (next[0] = app.getNextStartedActivity()) != null);
            screen = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            long shown = System.currentTimeMillis() + 1500; // replies, then the images they name
            Host.until(() -> System.currentTimeMillis() > shown);
            save(screen);
            if (screen.getClass().getSimpleName().equals("MainActivity")) return;
            if (screen.getClass().getSimpleName().equals("WelcomeActivity")) {
                screen.findViewById(com.example.newjowinway.R.id.welcome_start).performClick();
            }
        }
    }

    private static void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        dir.mkdirs();
        // The file is named by the activity's simple class name, so a screen seen twice overwrites
        // its earlier image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
