/*
 * Tests how MainActivity builds its grid: built-ins first, then GIFs already stored, then catalog
 * themes not yet stored, with the stored theme marked as chosen. Other tests cover the offline and
 * bad-catalog fallbacks, the reset of a stored theme that no longer exists, and the rating prompt
 * on back. ActivityCallTest and AppStart reuse names and startAndLoad.
 */
package com.seltania.callscreen.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.seltania.callscreen.flash.dialog.DialogRate;
import com.seltania.callscreen.flash.item.ItemTheme;
import com.seltania.callscreen.flash.srevice.ServiceCall;
import com.seltania.callscreen.flash.until.ShareUntil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    /**
     * Uses the app's "theme" preferences, so values written here are what the activity reads at
     * start.
     */
    private final ShareUntil shareUntil = new ShareUntil(RuntimeEnvironment.getApplication());

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Lists names in grid order and adds "*" to the chosen one, for example "hoaroi*" when nothing
     * else is stored.
     */
    static List<String> names(Activity activity) {
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.gv_theme)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemTheme theme = (ItemTheme) adapter.getItem(i);
            names.add(theme.getName() + (theme.isChoose() ? "*" : ""));
        }
        return names;
    }

    static MainActivity startAndLoad() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup alone is not enough: the catalog loads in the background, and the loading dialog
        // closes only after it succeeds or fails.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void gridListsBuiltInsLocalGifsAndNewCatalogThemesWithTheStoredOneChosen() throws Exception {
        // "mine" is both stored locally and listed in the catalog, yet the grid shows it once, so
        // a catalog entry that is already stored is skipped.
        TestSupport.putGif("mine");
        server = TestSupport.serve(Map.of("/catalog.json", ("[{\"name\":\"mine\",\"thumb\":\"t\",\"gif\":\"g\"},"
                + "{\"name\":\"sky\",\"thumb\":\"" + TestSupport.HOST + "/sky.jpg\",\"gif\":\"" + TestSupport.HOST + "/sky.gif\"}]").getBytes()));
        shareUntil.putNameTheme("mine");

        MainActivity activity = startAndLoad();

        assertEquals(List.of("hoaroi", "hinhnon", "phaohoa", "mine*", "sky"), names(activity));
        // Loading the grid also starts ServiceCall.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceCall.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void offlineOrFailingCatalogKeepsTheLocalThemesAndClosesTheDialog() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, isNetworkAvailable gives false and the catalog is never
        // requested.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(List.of("hoaroi*", "hinhnon", "phaohoa"), names(startAndLoad()));

        shadowOf(manager).setActiveNetworkInfo(online);
        // Invalid JSON makes getItemJson return null, which must leave the same local list as
        // being offline.
        server = TestSupport.serve(Map.of("/catalog.json", "{not json".getBytes()));
        // hoaroi is marked because it is ShareUntil's default name when none is stored.
        assertEquals(List.of("hoaroi*", "hinhnon", "phaohoa"), names(startAndLoad()));
    }

    @Test
    public void unknownStoredThemeIsResetToHoaroiWithAnEmptyLink() throws Exception {
        shareUntil.putNameTheme("gone");
        // A name with no matching theme makes the activity rewrite both values, so ServiceCall is
        // not left pointing at a file that is gone.
        shareUntil.putLink("/nowhere/gone.gif");
        startAndLoad();
        assertEquals("hoaroi", shareUntil.getNameTheme());
        assertEquals("", shareUntil.getLink());
    }

    @Test
    public void backAsksForARatingUntilTheUserHasRated() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogRate && dialog.isShowing());
        // Exit runs the activity's callback, which finishes it.
        dialog.findViewById(R.id.bt_exit).performClick();
        assertTrue(first.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        // The flag set by Rate persists in the "rate" file, so later instances skip the prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_rate).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals("market://details?id=com.seltania.callscreen.flash", store.getDataString());
        // Rating only opens the store; the activity stays open.
        assertFalse(second.isFinishing());
        // Now that the flag is set, back finishes at once with no dialog.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
