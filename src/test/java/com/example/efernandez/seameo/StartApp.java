package com.example.efernandez.seameo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric (not part of the normal test run, its name matches no test pattern):
 * launches the launcher activity of the manifest with its launcher intent, lets it settle and saves
 * the window as a PNG. Run: mvn -B test -Dtest=StartApp [-Dbook=/path/to/book.epub] [-Dpng=file.png]
 * A book given with -Dbook is handed to the app as the FILEPATH extra, so it imports it on start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the app starts with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String book = System.getProperty("book");
        if (book != null && !book.isEmpty()) {
            launch.putExtra("FILEPATH", book);
        }
        // The class comes from the launch intent, so whichever activity the manifest marks as
        // launcher is started, not a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        // With a book, the app starts the file chooser on it: run that screen and hand its result back.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // chooser is null when the app started no activity for a result; then the launcher's
        // window is saved as it is.
        if (book != null && chooser != null) {
            Class<? extends Activity> screen = Class.forName(chooser.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(screen, chooser.intent).setup().get();
            settle();
            // The chooser's code and data go back to the launcher activity as if the chooser had
            // finished on a device.
            shadowOf(activity).receiveResult(chooser.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            settle();
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The default path is relative to the working directory; it is made absolute so the
        // printed path can be found.
        File png = new File(System.getProperty("png", "target/seameo-start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; window saved to " + png);
    }

    private static void settle() throws InterruptedException {
        // 20 rounds of 50 ms looper time and 20 ms real sleep give about 1 s on the main looper
        // and 0.4 s of wall time for background threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
