package com.melvovex.smaetrader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher against the stand-in servers, which run in their own JVM,
 * then prints the screen it settles on and saves a screenshot as target/screen.png. With
 * -Dapp.activity=<class> it starts that exported activity of the app instead, as a device's
 * {@code am start -n} does.
 * Run by run-app.sh (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String activity = System.getProperty("app.activity");
        // Without the property the app starts from its launcher; with it, the named activity
        // starts and the host picks it up at its next step.
        if (activity == null) {
            host.start();
        } else {
            Application app = RuntimeEnvironment.getApplication();
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
            app.startActivity(new Intent().setClassName(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // settle.millis sets the limit; whatever shows when it ends is printed, settled or not.
        Activity top = host.settle(Long.getLong("settle.millis", 20000));
        System.out.println("== Top activity: " + top.getClass().getName());
        System.out.println("== Visible texts:\n" + host.texts());
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileNotFoundException ends the run.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/screen.png");
    }
}
