/*
 * Follows the app's chain of screens from the launcher. Each step idles the main looper for a
 * simulated second, draws the current window's decor view into a PNG named by step number and
 * class, then launches the next intent the app started. The walk stops when no activity was
 * started or after 20 screens.
 */
package com.velrivik.beautyapparatus_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * README's start command: starts the app from its launcher activity, follows each activity that the app starts,
 * prints the screens reached and saves a PNG of each under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        System.out.println("stub server: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int n = 1; activity != null && n <= 20; n++) {
            // The simulated second lets delayed posts run, such as the launcher's half-second
            // start of the login route.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
            Intent next = nextStarted();
            activity = next == null ? null : launch(next);
        }
    }

    private static void save(View view, File file) throws IOException {
        // Width and height are raised to 1 because Bitmap.createBitmap rejects a zero size, as
        // happens for a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
