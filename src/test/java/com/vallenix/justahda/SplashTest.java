/*
 * Checks that the splash stores a start time in purchasedTime when created and opens the top
 * screen exactly at one second: nothing after 900 ms, the top screen's intent after 100 ms more,
 * and the splash finishing.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashStoresStartTimeThenOpensTopAfterOneSecondAndCloses() {
		JHSplashActivity splash = start(JHSplashActivity.class);
		assertTrue(settings().purchasedTime > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// peek leaves the intent in place, unlike the get that next() uses below.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		next(splash, JHTopActivity.class);
		assertTrue(splash.isFinishing());
	}
}
