/*
 * Reaches the first real screen through the launcher intent and the splash, then draws it to a
 * PNG. Other tests call start to begin on the dashboard.
 */
package com.dorvevel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs it in Robolectric as a phone does. A Bluetooth device joined to the
 * controller stand-in is paired, the launcher starts the manifest's launcher activity, the splash
 * hands over, and what the screen then shows is saved as target/start.png. Kept out of the normal
 * test run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Starts the app from the launcher and gives the screen that the splash hands over to. */
    public static Activity start(AppHost host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric, startActivity only records the intent; launchStarted builds the
        // activity from it.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity splash = host.launchStarted();
        // Waiting until the splash finishes leaves the next screen's intent queued. The wait fails
        // after 5000 ms.
        AppHost.idleUntil(splash::isFinishing, 5000);
        return host.launchStarted();
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        try {
            View screen = start(host).getWindow().getDecorView();
            // The decor view already has its laid-out size from setup, and the native graphics
            // mode makes draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // Writes into the target directory, which must already exist, replacing any picture
            // from an earlier run.
            try (OutputStream out = new FileOutputStream(new File("target", "start.png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            host.stop();
        }
    }
}
