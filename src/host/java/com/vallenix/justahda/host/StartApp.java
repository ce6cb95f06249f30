/*
 * Runs the app's launch path once, as a JUnit test under Robolectric, and prints the visible
 * screens as text. main runs the test through JUnitCore, prints each failure's trace and exits
 * with 0 on success and 1 otherwise. start prepares the server and media and builds the splash. It
 * then moves the main looper clock one second forward so the splash's delayed step fires, and
 * builds the top activity from the intent the splash started. print walks each window's view tree
 * depth first.
 */
package com.vallenix.justahda.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.justahda.JHSplashActivity;
import com.vallenix.justahda.JHTopActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches JHSplashActivity, the splash hands over to the
 * top screen after 1 s, and what the top screen shows is printed. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		System.out.println("Account server stand-in: " + Host.server().url());
		Host.prepareMedia(RuntimeEnvironment.getApplication());

		// setup() takes the activity through to visible, which print relies on, since it skips any
		// view that is not shown.
		Activity splash = Robolectric.buildActivity(JHSplashActivity.class).setup().get();
		System.out.println("== splash ==");
		print(splash.getWindow().getDecorView());
		// With a paused main looper, time only passes here; without it the splash has started
		// nothing and next would be null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getNextStartedActivity removes the intent it returns, so it can be read only once.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash closed: " + splash.isFinishing() + ", opens " + next.getComponent().getClassName());

		// Built from the splash's own intent, so any extras it put in reach the top screen.
		Activity top = Robolectric.buildActivity(JHTopActivity.class, next).setup().get();
		System.out.println("== " + top.getTitle() + " (top screen) ==");
		print(top.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) return;
		// Button is tested before TextView because Button extends TextView; in the other order,
		// buttons would print without their state.
		if (view instanceof Button) {
			Button button = (Button) view;
			System.out.println("[" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled")
					+ (button.isSelected() ? ", selected" : ""));
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			// A TextView with no text prints nothing, and since it is not a ViewGroup the walk
			// stops there.
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
