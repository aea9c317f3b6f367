/*
 * Checks that ActivitySplash starts ServiceLove as soon as it is set up and opens MainActivity
 * only once its animations end, between 3.0 s and 3.15 s, then finishes itself. With the
 * choreographer paused, frames advance only as the looper clock is moved.
 */
package com.seltania.callscreen.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.home.lib.service.ServiceLove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void splashStartsServiceLoveAndOpensTheGridAfterItsAnimations() {
        ShadowChoreographer.setPaused(true);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ServiceLove.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Thirty steps of 100 ms bring the clock to 3.0 s, still short of the launch.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // 150 ms more, 3.15 s in all, is enough for MainActivity to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
