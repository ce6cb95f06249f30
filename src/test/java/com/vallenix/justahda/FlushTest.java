/*
 * Tests the flashing screen: its background alternates the two colours of the chosen pattern, a
 * touch closes it, and its sound follows the stored bgm, playMusic and music_id settings. setUp
 * registers lengths for every sound and records each MediaPlayer as it is created, oldest first,
 * so playing() can find the newest player for a source. Time moves through idleFor on the main
 * looper, which also brings shadow players to completion at their registered lengths.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.vallenix.justahda.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FlushTest {

	/**
	 * Filled by the create listener; because the newest player is last, playing() searches
	 * backwards.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Host.prepareMedia(app());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static String raw(int id) {
		// The same string form Host registers, so DataSource equality holds.
		return "android.resource://" + app().getPackageName() + "/" + id;
	}

	/** Whether the newest player of that source is playing. */
	private boolean playing(String source) {
		// Only the newest player of a source counts; older ones that have stopped are ignored.
		// With no player of that source the answer is false.
		for (int i = players.size() - 1; i >= 0; i--) {
			if (DataSource.toDataSource(source).equals(shadowOf(players.get(i)).getDataSource())) {
				return players.get(i).isPlaying();
			}
		}
		return false;
	}

	private static void pass(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void eachPatternAlternatesItsTwoColoursAndATouchCloses() throws Exception {
		int red = app().getColor(R.color.color_red);
		int white = app().getColor(R.color.color_white);
		int orange = app().getColor(R.color.color_orange);
		// Row i holds the two colours expected when only pattern i's flag is on: red, red_orange
		// and red_white in that order.
		int[][] expected = { { white, orange }, { red, orange }, { red, white } };
		for (int pattern = 0; pattern < 3; pattern++) {
			final int chosen = pattern;
			store(s -> {
				s.red = chosen == 0;
				s.red_orange = chosen == 1;
				s.red_white = chosen == 2;
			});
			ActivityController<JHFlushActivity> flush = Robolectric.buildActivity(JHFlushActivity.class).setup();
			View view = flush.get().findViewById(R.id.view_flush);
			Set<Integer> seen = new HashSet<Integer>();
			// Each round sleeps 20 ms of real time and then runs what was posted to the main
			// looper. It stops once two colours are seen, or after 200 rounds, about 4 s.
			for (int i = 0; i < 200 && seen.size() < 2; i++) {
				Thread.sleep(20);
				idle();
				seen.add(((ColorDrawable) view.getBackground()).getColor());
			}
			// Exactly the pattern's two colours, with no third one.
			assertEquals(Set.of(expected[pattern][0], expected[pattern][1]), seen);

			long now = SystemClock.uptimeMillis();
			flush.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			assertTrue(flush.get().isFinishing());
			// Each screen is torn down before the next pattern's screen is built.
			flush.pause().stop().destroy();
		}
	}

	@Test
	public void soundFollowsTheMusicSettingAndEndsTheScreen() throws Exception {
		store(s -> s.bgm = false);
		JHFlushActivity flush = start(JHFlushActivity.class);
		assertTrue(playing(raw(R.raw.a_16_13up)));
		// 209000 ms is not yet enough to finish, but 210100 ms is, well before the 215000 ms
		// length registered for a_16_13up. The screen therefore ends on its own timing rather than
		// when the track completes.
		pass(209000);
		assertFalse(flush.isFinishing());
		pass(1100);
		assertTrue(playing(raw(R.raw.ending)));
		assertTrue(flush.isFinishing());
		// Gives the 300 ms ending sound time to complete before the next screen starts.
		pass(400);

		store(s -> s.bgm = true);
		flush = start(JHFlushActivity.class);
		assertTrue(playing(raw(R.raw.vivaldi_128)));
		assertFalse(playing(raw(R.raw.ending)));
		// vivaldi_128 is registered at 500 ms, so 600 ms is past its completion, which starts the
		// ending sound and closes the screen.
		pass(600);
		assertTrue("vivaldi_128 completed", playing(raw(R.raw.ending)));
		assertTrue(flush.isFinishing());

		// Looks up the row id of the song Host inserted, which is what music_id stores.
		Cursor cursor = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, "title=?", new String[] { "Morning Light" }, null);
		cursor.moveToFirst();
		String id = cursor.getString(0);
		cursor.close();
		store(s -> {
			s.playMusic = true;
			s.music_id = id;
		});
		flush = start(JHFlushActivity.class);
		// The source the app plays is the external audio URI with the stored id appended.
		String song = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
		assertTrue(playing(song));
		assertTrue(players.get(players.size() - 1).isLooping());
		// A looping song never completes, yet the screen closes within the same 210 s as with bgm
		// off.
		pass(209000);
		assertFalse(flush.isFinishing());
		pass(1100);
		assertTrue(flush.isFinishing());
		assertTrue(playing(raw(R.raw.ending)));
	}
}
