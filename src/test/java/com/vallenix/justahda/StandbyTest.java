/*
 * Checks the standby screen: it shows bgm as "on", the name of the red-white pattern and the
 * remainDay extra formatted into the days text. Start then opens the flashing screen, and back
 * closes the standby screen.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandbyTest {

	@Test
	public void standbyShowsSettingsAndDaysBackClosesStartOpensFlashing() {
		store(s -> {
			s.bgm = true;
			s.red_white = true;
		});
		// The remaining days come from the intent extra, not from the stored settings.
		Intent intent = new Intent(app(), JHStanbyActivity.class).putExtra("remainDay", 12);
		JHStanbyActivity standby = Robolectric.buildActivity(JHStanbyActivity.class, intent).setup().get();
		assertEquals("on", text(standby, R.id.textView_bgmSetting));
		assertEquals(str(R.string.IDS_TEXT_RED_WHITE), text(standby, R.id.textView_patternName));
		assertEquals(str(R.string.IDS_TITILE_RESTDAYS, 12), text(standby, R.id.textView_day));

		click(standby, R.id.button_start);
		// next() takes the started intent, so the back click that follows starts from a clean
		// record.
		next(standby, JHFlushActivity.class);
		click(standby, R.id.button_back);
		assertTrue(standby.isFinishing());
	}
}
