package com.torritro.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: waiting for the back end's answers, which Volley delivers on the
 * main looper, and saving a screen as a PNG.
 */
public final class Robo {

    private Robo() {
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is thirty seconds from the first check.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after the condition, so a condition that holds at the
            // very end still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Volley posts its answers to the main looper, which runs nothing until it is idled;
            // without this the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives Volley's network threads real time to finish their work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // One more idle runs work queued by the same answer, such as a layout pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a request to the back-end stand-in's test paths (POST /test/reset, POST /test/hours with
     * hours=closed), as a person would from the command line, and answers the body.
     */
    public static String backend(String path, String form) throws IOException {
        // Always a POST, even with an empty form.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here when the status is 400 or above, so an error
        // answer fails the caller.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before layout the window measures 0 by 0, and createBitmap rejects a zero size, so it is
        // at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
