/*
 * Tests ActivityCall from a grid tap to Apply under Robolectric. TestSupport serves a one-theme
 * catalog, MainActivity loads it, and tapping cell 3 gives the intent that builds ActivityCall.
 * The tests watch the download overlay and its percent text, the file left in the theme folder,
 * what Apply stores in ShareUntil and sends to ServiceCall, and how a built-in effect holds while
 * paused. Each test sets server and main, and stopServer shuts the server down after it.
 */
package com.seltania.callscreen.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seltania.callscreen.flash.custom.MyKon;
import com.seltania.callscreen.flash.srevice.ServiceCall;
import com.seltania.callscreen.flash.until.ShareUntil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ActivityCallTest {

    /**
     * Stays null in the built-in effect test, which is why stopServer checks for null.
     */
    private HttpServer server;
    private MainActivity main;
    /**
     * Kept so that ActivityCall's result can later be handed back to MainActivity for this same
     * request.
     */
    private Intent tapped;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves a catalog of one theme whose GIF lies at gifPath, and taps it on the grid. */
    private ActivityController<ActivityCall> openOnlineTheme(String gifPath, boolean withLength) throws Exception {
        // The thumb's /sky.jpg is not served: only the catalog and the GIF path are exercised
        // here. withLength is false only in the test whose response sends no length.
        server = TestSupport.serve(Map.of(
                "/catalog.json", ("[{\"name\":\"sky\",\"thumb\":\"" + TestSupport.HOST + "/sky.jpg\",\"gif\":\""
                        + TestSupport.HOST + gifPath + "\"}]").getBytes(),
                "/sky.gif", TestSupport.GIF), withLength);
        main = MainActivityTest.startAndLoad();
        GridView grid = main.findViewById(R.id.gv_theme);
        // The grid starts with the three built-ins, as the last assertion shows, so sky is the
        // cell at position 3.
        grid.performItemClick(null, 3, 3);
        tapped = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityCall.class, tapped).create();
    }

    /** Collects each text that the view shows from now on. */
    private static List<String> shown(TextView view) {
        List<String> shown = new ArrayList<>();
        // Attached before start and resume, so it records every intermediate percentage the
        // download writes and not only the last one.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    @Test
    public void onlineThemeDownloadsShowsItsGifAndApplyMarksItOnTheGrid() throws Exception {
        ActivityController<ActivityCall> controller = openOnlineTheme("/sky.gif", true);
        ActivityCall call = controller.get();
        View overlay = call.findViewById(R.id.rl_download);
        TextView percent = call.findViewById(R.id.tv_down);
        // Checked right after create: the overlay is already up before start and resume let the
        // download run.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        List<String> shown = shown(percent);
        controller.start().resume();
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);

        File gif = new File(TestSupport.themeDir(), "sky.gif");
        assertTrue(gif.isFile());
        assertTrue(shown.toString(), shown.contains("100%"));
        assertTrue(((ImageView) call.findViewById(R.id.gif_view)).getDrawable() instanceof GifDrawable);

        // Older service starts are dropped so that getNextStartedService returns the one Apply
        // sends.
        shadowOf(call).clearStartedServices();
        call.findViewById(R.id.tv_apply).performClick();
        ShareUntil shareUntil = new ShareUntil(call);
        assertEquals("sky", shareUntil.getNameTheme());
        // Apply stores the downloaded file's path, not the catalog URL.
        assertEquals(gif.getPath(), shareUntil.getLink());
        Intent service = shadowOf(call).getNextStartedService();
        assertEquals(ServiceCall.class.getName(), service.getComponent().getClassName());
        assertEquals("action_change_bg", service.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());

        // Handing RESULT_OK back makes MainActivity rebuild the grid behind its dialog, and "sky*"
        // shows the applied theme is now marked as chosen.
        shadowOf(main).receiveResult(tapped, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("hoaroi", "hinhnon", "phaohoa", "sky*"), MainActivityTest.names(main));
    }

    @Test
    public void downloadWithoutALengthShowsNoNegativePercentAndCompletes() throws Exception {
        ActivityController<ActivityCall> controller = openOnlineTheme("/sky.gif", false);
        View overlay = controller.get().findViewById(R.id.rl_download);
        List<String> shown = shown(controller.get().findViewById(R.id.tv_down));
        controller.start().resume();
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertTrue(new File(TestSupport.themeDir(), "sky.gif").isFile());
        // getContentLength gives -1 when no length is sent, so a percentage computed from it would
        // carry a minus sign; no shown text may contain one.
        assertFalse(shown.toString(), shown.toString().contains("-"));
    }

    @Test
    public void failedDownloadShowsTheToastAndHidesTheOverlay() throws Exception {
        ActivityController<ActivityCall> controller = openOnlineTheme("/missing.gif", true);
        View overlay = controller.get().findViewById(R.id.rl_download);
        controller.start().resume();
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, overlay.getVisibility());
        // An error response must leave no file behind.
        assertFalse(new File(TestSupport.themeDir(), "sky.gif").exists());
        // startsWith keeps the check valid whatever detail follows the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error downloading files"));
    }

    @Test
    public void builtInEffectPlaysOverTheBackgroundOnlyWhileResumed() throws Exception {
        main = MainActivityTest.startAndLoad();
        ((GridView) main.findViewById(R.id.gv_theme)).performItemClick(null, 1, 1);
        ActivityController<ActivityCall> controller =
                Robolectric.buildActivity(ActivityCall.class, shadowOf(main).getNextStartedActivity()).setup();
        MyKon myKon = controller.get().findViewById(R.id.my_kon);
        KonfettiView konfetti = (KonfettiView) myKon.getChildAt(0);
        // Running the posted work starts the effect, leaving exactly one particle system.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, konfetti.getActiveSystems().size());

        controller.pause();
        // Five seconds is longer than hinhnon's 4 s period from MyKonTest, yet no new system
        // appears while the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, konfetti.getActiveSystems().size());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming starts the effect again at once, so the count rises to two.
        assertEquals(2, konfetti.getActiveSystems().size());
    }
}
