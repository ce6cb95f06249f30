/*
 * Tests JHCommonUtil's day arithmetic, its settings round trip, the first-run flag and the font
 * scale correction, plus JHHttpRequest.purchase against the shared server. remain builds the
 * smallest JSON that getRemainDay reads, holding only endDate, and compares it with a fixed
 * current time at noon.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;

import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	private static int remain(String endDate) {
		return JHCommonUtil.getRemainDay("{\"endDate\":\"" + endDate + "\"}", "2026-01-10 12:00:00");
	}

	@Test
	public void remainingDaysRoundUpAndTurnNegativeOnlyAFullDayPast() {
		// 1.5 days ahead rounds up to 2; the same instant gives 0; twelve hours past still gives
		// 0; a full day past gives -1.
		assertEquals(2, remain("2026-01-12 00:00:00"));
		assertEquals(0, remain("2026-01-10 12:00:00"));
		assertEquals(0, remain("2026-01-10 00:00:00"));
		assertEquals(-1, remain("2026-01-09 12:00:00"));
		// Unparsable JSON gives 0 instead of an exception.
		assertEquals("bad JSON", 0, JHCommonUtil.getRemainDay("not json", "2026-01-10 12:00:00"));
	}

	@Test
	public void settingsReadBackAsStored() {
		JHCommonUtil.MyAppSetting out = new JHCommonUtil.MyAppSetting();
		// The chained assignment sets all five flags to true.
		out.isRegistered = out.red_orange = out.red_white = out.red = out.confirmationState = true;
		out.bgm = out.playMusic = out.purchased = true;
		out.music_id = "7";
		out.remainDay = 3;
		out.purchasedTime = 123456789L;
		out.musicName = "Morning Light";
		out.musicPlayer = "Aoi";
		out.keyNo = 5;
		out.tempUserID = "t@example.com";
		out.tempPassword = "tpass";
		out.userID = "u@example.com";
		out.password = "upass";
		out.jsonString = "{}";
		out.currentDate = "2026-01-10 12:00:00";
		// Every field holds a value other than its default, so a field that is not written or not
		// read back fails an assertion.
		JHCommonUtil.putMyAppSetting(app(), out);

		JHCommonUtil.MyAppSetting in = settings();
		assertTrue(in.isRegistered && in.red_orange && in.red_white && in.red && in.confirmationState);
		assertTrue(in.bgm && in.playMusic && in.purchased);
		assertEquals("7", in.music_id);
		assertEquals(3, in.remainDay);
		assertEquals(123456789L, in.purchasedTime);
		assertEquals("Morning Light", in.musicName);
		assertEquals("Aoi", in.musicPlayer);
		assertEquals(5, in.keyNo);
		assertEquals("t@example.com", in.tempUserID);
		assertEquals("tpass", in.tempPassword);
		assertEquals("u@example.com", in.userID);
		assertEquals("upass", in.password);
		assertEquals("{}", in.jsonString);
		assertEquals("2026-01-10 12:00:00", in.currentDate);
	}

	@Test
	public void firstTimeHoldsUntilStoredFalse() {
		// Nothing is stored yet, so the first-run check answers true.
		assertTrue(JHCommonUtil.chkFirstTime(app()));
		JHCommonUtil.putFirstTime(app(), false);
		assertFalse(JHCommonUtil.chkFirstTime(app()));
	}

	@Test
	public void textSizeIsDividedByTheSystemFontScale() {
		// With a font scale of 1.5, the 30 px text becomes 30 / 1.5 = 20 px.
		Settings.System.putFloat(app().getContentResolver(), Settings.System.FONT_SCALE, 1.5f);
		TextView view = new TextView(app());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		JHCommonUtil.fixTextSize(app(), view);
		assertEquals(20f, view.getTextSize(), 0.01f);
	}

	@Test
	public void purchasePrefersTemporaryCredentialsAndCountsItsKey() throws Exception {
		AccountServer server = server();
		store(s -> {
			s.tempUserID = "t@example.com";
			s.tempPassword = "tpass";
			s.userID = "u@example.com";
			s.password = "upass";
			// Both credential pairs are set, so the server's account map shows which pair purchase
			// used; starting at 98, one purchase leaves keyNo at 1.
			s.keyNo = 98;
		});
		new JHHttpRequest(app()).purchase();
		assertTrue(server.accounts.containsKey("t@example.com"));
		assertFalse(server.accounts.containsKey("u@example.com"));
		assertEquals("the key number wraps to 1", 1, settings().keyNo);
		// A successful purchase stores the server's JSON, which includes endDate.
		assertTrue(settings().jsonString.contains("endDate"));
	}
}
