/*
 * Runs the whole app under Robolectric, with native graphics, against a local backend server.
 * HostApplication must finish its setup before the app's own onCreate, so the app starts with the
 * server's url already stored. launch then starts SplashActivity as the home screen would, builds
 * each activity the app starts in turn until none is left, and reports on the last one.
 */
package ru.quavinia.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.splash.SplashActivity;
import standin.server.BackendServer;

/**
 * The host: starts the backend stand-in, then the app from its launcher activity, follows the
 * activities the app starts, prints what the screen shows and writes a PNG of it. Run with the
 * README's start command (left out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The app's own Application on a device whose admin API setting points at the stand-in. */
    public static class HostApplication extends ru.quavinia.android.Application {
        @Override
        public void onCreate() {
            // The port comes from the launcher.port system property and defaults to 0 when it is
            // unset; the printed url shows where the server listens.
            BackendServer server = BackendServer.start(Integer.getInteger("launcher.port", 0));
            System.out.println("Backend stand-in: " + server.baseUrl());
            // commit writes synchronously, so the value is stored before super.onCreate runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("admin_api_string", server.baseUrl()).commit();
            // Called last so that the app's own start-up already finds the server url in the
            // preference.
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Each started activity is taken from the application's queue and built visible. The loop
        // ends when an activity starts nothing further, and that last activity is the screen
        // reported.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            // Fifty rounds of idling, each with a 20 ms sleep (about one second), give background
            // work time to post results to the main looper before the queue is checked again.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Shows: " + AppTestCase.visibleTexts(root));
        // The bitmap takes the decor view's laid-out size, and native graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path comes from launcher.png and defaults to target/screen.png.
        File png = new File(System.getProperty("launcher.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
