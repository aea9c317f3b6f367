/*
 * Checks that MyKon replays each effect on its own period and stops replaying once its activity is
 * destroyed. Both tests count the particle systems active in the KonfettiView that is MyKon's
 * first child.
 */
package com.seltania.callscreen.flash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.seltania.callscreen.flash.custom.MyKon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class MyKonTest {

    /** Starts mode, then gives the number of particle systems at start and after each period. */
    private static String replays(String mode, long period) {
        // The digits come out as "112": one system after start, still one 1 ms before the period
        // ends, two exactly at the period.
        MyKon myKon = new MyKon(RuntimeEnvironment.getApplication());
        KonfettiView konfetti = (KonfettiView) myKon.getChildAt(0);
        myKon.setup(360, mode);
        myKon.start();
        Looper looper = Looper.getMainLooper();
        shadowOf(looper).idle();
        String counts = "" + konfetti.getActiveSystems().size();
        // One millisecond short, so a replay that came even slightly early would already show as a
        // second system.
        shadowOf(looper).idleFor(Duration.ofMillis(period - 1));
        counts += konfetti.getActiveSystems().size();
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        return counts + konfetti.getActiveSystems().size();
    }

    @Test
    public void eachModeReplaysItsEffectOnItsOwnPeriod() {
        // The periods 4000, 5000 and 3000 ms match the durations given in OtherUntil's particle
        // comments.
        assertEquals("112", replays("hinhnon", 4000));
        assertEquals("112", replays("hoaroi", 5000));
        assertEquals("112", replays("phaohoa", 3000));
    }

    @Test
    public void effectStopsWhenItsScreenCloses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        MyKon myKon = new MyKon(controller.get());
        controller.get().setContentView(myKon);
        KonfettiView konfetti = (KonfettiView) myKon.getChildAt(0);
        myKon.setup(360, "phaohoa");
        myKon.start();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a full 3 s phaohoa period passes with no second system, so the replay has
        // been cancelled.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, konfetti.getActiveSystems().size());
    }
}
