/*
 * Robolectric tests that drive the top screen and its info screen by clicks, then check view
 * state, stored settings, dialogs and started activities. Every test builds on the TestSupport
 * helpers, and server() runs before each one. Settings written by one activity are read back with
 * settings(), and a second startTop() shows they survive into a new activity. Server accounts made
 * with account(user, pass, days) and credentials put in with store() decide whether registration
 * and Standby succeed, fail or report expiry.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/**
	 * Gives the colour the background currently shows. getCurrent() matters for a state-list
	 * background, whose current drawable follows the selected state. The cast throws
	 * ClassCastException if that drawable is not a plain colour.
	 */
	private static int colour(Button button) {
		return ((ColorDrawable) button.getBackground().getCurrent()).getColor();
	}

	@Test
	public void patternChoiceIsExclusiveStoredAndRestored() throws Exception {
		JHTopActivity top = startTop();
		Button red = top.findViewById(R.id.button_red);
		Button redOrange = top.findViewById(R.id.button_red_orange);
		Button redWhite = top.findViewById(R.id.button_red_white);
		assertTrue("red-orange when none is stored", redOrange.isSelected());
		assertFalse(red.isSelected() || redWhite.isSelected());

		// The colour is read before the click, so the assert below proves selection changes the
		// look as well as the flag.
		int unselected = colour(redWhite);
		click(top, R.id.button_red_white);
		assertTrue(redWhite.isSelected());
		assertFalse(red.isSelected() || redOrange.isSelected());
		assertNotEquals("the selected one looks selected", unselected, colour(redWhite));

		click(top, R.id.button_red);
		assertTrue(red.isSelected());
		assertFalse(redOrange.isSelected() || redWhite.isSelected());
		// The choice is kept as three booleans, and exactly one of them may be true.
		JHCommonUtil.MyAppSetting stored = settings();
		assertTrue(stored.red && !stored.red_orange && !stored.red_white);

		// A new activity has no view state from the first one, so it can only be selected by
		// reading the stored choice back.
		Button restored = startTop().findViewById(R.id.button_red);
		assertTrue(restored.isSelected());
	}

	@Test
	public void musicToggleSwitchesBackgroundAndIsStored() throws Exception {
		JHTopActivity top = startTop();
		Button bgm = top.findViewById(R.id.button_bgm);
		assertFalse(bgm.isSelected());

		click(top, R.id.button_bgm);
		assertTrue(bgm.isSelected());
		// getCreatedFromResId names the resource the background was loaded from, so this checks
		// that the whole selector is swapped, not just the selected flag.
		assertEquals(R.drawable.bgm2_toggle_selector, shadowOf(bgm.getBackground()).getCreatedFromResId());
		assertTrue(settings().bgm);
		assertTrue(((Button) startTop().findViewById(R.id.button_bgm)).isSelected());

		click(top, R.id.button_bgm);
		assertFalse(bgm.isSelected());
		assertEquals(R.drawable.bgm_toggle_selector, shadowOf(bgm.getBackground()).getCreatedFromResId());
		assertFalse(settings().bgm);
	}

	@Test
	public void infoShowsInstructionsAndHelpTextAndBackCloses() throws Exception {
		JHTopActivity top = startTop();
		click(top, R.id.button_info);
		JHInfoActivity info = next(top, JHInfoActivity.class);
		assertEquals(str(R.string.IDS_TITLE_INSTRUCTION), text(info, R.id.textView1));
		// The expected text comes straight from the raw resource as UTF-8, and both sides are
		// trimmed, so leading or trailing whitespace may differ.
		String help = new String(app().getResources().openRawResource(R.raw.help).readAllBytes(), "UTF-8");
		assertEquals(help.trim(), text(info, R.id.textView_help).trim());

		click(info, R.id.button_back);
		assertTrue(info.isFinishing());
	}

	@Test
	public void agreeingHidesTermsEnablesButtonsAndRegistersShowingErrorWhenItFails() throws Exception {
		// Unlike startTop(), start() leaves the terms panel up and Standby disabled, as the next
		// two asserts check.
		JHTopActivity top = start(JHTopActivity.class);
		View terms = top.findViewById(R.id.relative_confirm);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertFalse(top.findViewById(R.id.button_standby).isEnabled());

		click(top, R.id.button_confirm);
		assertEquals(View.GONE, terms.getVisibility());
		assertTrue(top.findViewById(R.id.button_standby).isEnabled());
		assertTrue(settings().confirmationState);
		// Agreeing starts registration behind a progress dialog. With no such account on the
		// server it ends in the network-error alert, which arrives later, hence waitFor.
		assertTrue(showing(ProgressDialog.class));
		waitFor(() -> str(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR).equals(alertMessage()));
		assertFalse(settings().isRegistered);

		// Second case: with no active network, a fresh start must open a new alert, not the one
		// kept in before, carrying the same message.
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		start(JHTopActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& str(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR).equals(alertMessage()));
	}

	@Test
	public void laterStartSkipsTermsAndRegistersTheAccount() throws Exception {
		// The server account and the stored credentials match, so registration at start succeeds,
		// with no error dialog and isRegistered set.
		account("aoi@example.com", "pass1", 15);
		store(s -> {
			s.userID = "aoi@example.com";
			s.password = "pass1";
		});
		JHTopActivity top = startTop();
		assertEquals(View.GONE, top.findViewById(R.id.relative_confirm).getVisibility());
		assertTrue(top.findViewById(R.id.button_standby).isEnabled());
		assertFalse("no error alert", showing(Dialog.class));
		assertTrue(settings().isRegistered);
	}

	@Test
	public void purchaseMenuOpensRegisterWhenNotPurchasedAndRestore() throws Exception {
		JHTopActivity top = startTop();
		click(top, R.id.button_purchase);
		assertEquals(str(R.string.IDS_BTN_PURCHASE), alertMessage());
		// Positive leads to registration, negative to restore, and neutral closes with nothing
		// started.
		clickAlertButton(AlertDialog.BUTTON_POSITIVE);
		next(top, JHRegisterActivity.class);

		click(top, R.id.button_purchase);
		clickAlertButton(AlertDialog.BUTTON_NEGATIVE);
		next(top, JHRestoreActivity.class);

		click(top, R.id.button_purchase);
		clickAlertButton(AlertDialog.BUTTON_NEUTRAL);
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	/** Presses Standby and gives the new alert's title and message, or null if none opened. */
	private static String standby(JHTopActivity top) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(top, R.id.button_standby);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Identity, not equals, tells a new alert from the last one. The result has the form
		// "title: message", to match the strings the test below builds.
		return alert == before ? null : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
	}

	@Test
	public void standbyGateChecksNetworkRegistrationAndEndDate() throws Exception {
		String networkError = str(R.string.IDS_TITLE_CONFIRM) + ": " + str(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR);
		JHTopActivity top = startTop();
		// With no stored credentials, Standby gives the same network-error alert as being offline.
		assertEquals("not registered", networkError, standby(top));

		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		// The connected info is kept and put back so that the later steps run online.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals("offline", networkError, standby(top));
		shadowOf(network).setActiveNetworkInfo(connected);

		// With -2 days the account counts as expired, as the expired alert asserted below shows.
		account("aoi@example.com", "pass1", -2);
		store(s -> {
			s.userID = "aoi@example.com";
			s.password = "pass1";
		});
		assertEquals(str(R.string.IDS_TITLE_EXPIRED) + ": " + str(R.string.IDS_MESSAGE_PURCHASE_EXPIRED_TOP),
				standby(startTop()));

		// The same account is made again with 15 days. Standby then opens no alert and passes
		// remainDay 15; -1 is only the default if the extra is missing.
		account("aoi@example.com", "pass1", 15);
		top = startTop();
		assertNull(standby(top));
		assertEquals(15, next(top, JHStanbyActivity.class).getIntent().getIntExtra("remainDay", -1));
	}
}
