/*
 * Runs the app from its launch intent as a manual check with no assertions: the splash, then the
 * activity it starts, then a wait until the catalog dialog closes and Glide fills every visible
 * thumb. Finally it prints the theme names and draws the window into target/grid.png. The catalog
 * server from the README must be running, and native graphics make the saved bitmap hold real
 * pixels.
 */
package com.seltania.callscreen.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does, outside the suite: mvn test -Dtest=AppStart. Start the
 * catalog stand-in first (README). Prints the grid's themes and saves it as target/grid.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Builds whatever activity the intent names, so the launcher's choice and the splash's next
     * screen are followed without being named here.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each step moves the looper clock 100 ms and also sleeps 10 ms of real time, so that network
     * and Glide threads get time to post their work back to the main looper.
     */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * An empty grid counts as not done; otherwise any cell whose image view has no drawable yet
     * keeps the wait going.
     */
    private static boolean allShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.gif_view)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 32 steps make 3.2 s, past the 3.15 s by which ActivitySplashTest expects the next
        // screen.
        run(32);
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The thumbs load on Glide's threads: run until every shown cell has its image.
        GridView grid = main.findViewById(R.id.gv_theme);
        // Capped at 300 steps, so a thumb that never arrives ends the wait instead of looping
        // forever.
        for (int i = 0; i < 300 && !allShown(grid); i++) {
            run(1);
        }
        System.out.println("Themes (* chosen): " + MainActivityTest.names(main));

        View root = main.getWindow().getDecorView();
        // setup has laid out the decor view, so its width and height give the bitmap the full
        // window size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A draw by hand does not advance the thumbs' fade-in: show them as they end.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.gif_view).clearAnimation();
        }
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/grid.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/grid.png");
    }
}
