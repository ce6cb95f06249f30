package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** A top screen after the terms were agreed, with its registration finished. */
	private JHTopActivity startTop() throws Exception {
		store(s -> s.confirmationState = true);
		JHTopActivity top = start(JHTopActivity.class);
		waitFor(() -> !progressShowing());
		return top;
	}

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

		int unselected = colour(redWhite);
		click(top, R.id.button_red_white);
		assertTrue(redWhite.isSelected());
		assertFalse(red.isSelected() || redOrange.isSelected());
		assertNotEquals("the selected one looks selected", unselected, colour(redWhite));

		click(top, R.id.button_red);
		assertTrue(red.isSelected());
		assertFalse(redOrange.isSelected() || redWhite.isSelected());
		JHCommonUtil.MyAppSetting stored = settings();
		assertTrue(stored.red && !stored.red_orange && !stored.red_white);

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
		String help = new String(app().getResources().openRawResource(R.raw.help).readAllBytes(), "UTF-8");
		assertEquals(help.trim(), text(info, R.id.textView_help).trim());

		click(info, R.id.button_back);
		assertTrue(info.isFinishing());
	}
}
