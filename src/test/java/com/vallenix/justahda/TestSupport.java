/*
 * Helpers shared by the app's tests, all working on the Robolectric application and its paused
 * main looper. Settings are always read and written through JHCommonUtil's own get and put
 * methods, so tests see exactly what the app stored. Work that a click posts to the main thread
 * runs because click and clickAlertButton call idle. Results from worker threads need waitFor,
 * which alternates short real sleeps with moving the looper clock.
 */
package com.vallenix.justahda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vallenix.justahda.host.Host;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

/** Shared steps of the tests: the host, the stored settings, waiting for worker threads, dialogs. */
class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id, Object... args) {
		// The arguments fill the string's format placeholders; with none given, the plain string
		// comes back.
		return app().getString(id, args);
	}

	static AccountServer server() throws Exception {
		// Both maps are cleared, so each test starts with no accounts and no questionnaires on the
		// shared server.
		AccountServer server = Host.server();
		server.accounts.clear();
		server.questionnaires.clear();
		return server;
	}

	/** An account on the server whose end date lies the given days from now. */
	static void account(String mail, String pass, double days) throws Exception {
		AccountServer.Account account = new AccountServer.Account();
		account.password = pass;
		account.regDate = account.purDate = new Date();
		// days times 86400000 ms, cast after multiplying, so fractions count; for example 10 days
		// lies 864000000 ms ahead.
		account.endDate = new Date(System.currentTimeMillis() + (long) (days * 86400000L));
		// The account goes straight into the server's map, replacing any account with the same
		// mail.
		Host.server().accounts.put(mail, account);
	}

	/** Stores settings as the app would, after the change is applied to the stored ones. */
	static void store(java.util.function.Consumer<JHCommonUtil.MyAppSetting> change) {
		// Read, change, write back: fields the change leaves alone keep their stored values.
		JHCommonUtil.MyAppSetting setting = settings();
		change.accept(setting);
		JHCommonUtil.putMyAppSetting(app(), setting);
	}

	static JHCommonUtil.MyAppSetting settings() {
		JHCommonUtil.MyAppSetting setting = new JHCommonUtil.MyAppSetting();
		JHCommonUtil.getMyAppSetting(app(), setting);
		return setting;
	}

	/** Runs the main looper, letting worker threads post back, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms real sleep plus 500 ms of looper time, that is about 5 s
		// real and 100 s of looper clock. The assert below then fails if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Moving the clock also runs delayed tasks, such as the app's timers, not just posts
			// already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the newest alert that is showing, or null. */
	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed alert counts as none, so tests can assert that nothing is showing.
		return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
	}

	/** Whether a dialog of that type is showing. */
	static boolean showing(Class<? extends Dialog> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The shown-dialogs list also keeps dialogs that were dismissed later, hence the
			// isShowing check.
			if (type.isInstance(dialog) && dialog.isShowing()) return true;
		}
		return false;
	}

	static void clickAlertButton(int which) {
		// An alert must have been shown; idle then runs whatever the button's handler posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the activity that the given one opened last, and checks its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent or one for another class fails, and the message shows what was opened.
		assertTrue("opened " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A top screen after the terms were agreed, with its registration finished. */
	static JHTopActivity startTop() throws InterruptedException {
		// With the terms already agreed, the top screen goes straight to registration; the
		// progress dialog closing marks its end.
		store(s -> s.confirmationState = true);
		JHTopActivity top = start(JHTopActivity.class);
		waitFor(() -> !showing(ProgressDialog.class));
		return top;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
