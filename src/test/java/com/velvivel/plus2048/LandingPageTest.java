/*
 * Checks that LandingPage starts MainActivity and finishes itself only once 999 ms of main-looper
 * time have passed since just before it was created.
 */
package com.velvivel.plus2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    @Test
    public void splashOpensMainActivityAfter999ms() {
        long created = SystemClock.uptimeMillis();
        LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
        // Subtracts the time already spent in setup, so the looper stops 1 ms short of the 999 ms
        // mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(998 - (SystemClock.uptimeMillis() - created)));
        assertNull(shadowOf(page).getNextStartedActivity());

        // The last millisecond is what triggers the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
