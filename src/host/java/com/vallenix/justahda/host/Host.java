/*
 * Sets up what the app finds around it under Robolectric: one shared account server, whose url()
 * goes into the jh.server.url system property, and mounted storage holding four songs in the
 * external audio table. Every inserted song and three raw resources are registered with
 * ShadowMediaPlayer under the exact source string the app passes to its player, so those players
 * report a length and complete. server() must run before the app reads the property. Tests that
 * need media call prepareMedia in their own setup.
 */
package com.vallenix.justahda.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.vallenix.justahda.R;

import java.io.IOException;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import accountserver.AccountServer;

/**
 * What the app's host gives it under Robolectric: the account server stand-in on 127.0.0.1 (the
 * app is pointed at it with jh.server.url), mounted storage with a few songs in the media library,
 * and each sound's length for the media player. Used by the start and by the tests.
 */
public class Host {

	/** Songs put in the media library: title, artist, album. */
	private static final String[][] SONGS = {
			{ "Morning Light", "Aoi", "First Album" },
			{ "Evening Rain", "Aoi", "Second Album" },
			{ "Blue River", "Kenji", "First Album" },
			{ "Quiet Night", "<unknown>", "Unknown Album" } };

	/**
	 * Null until the first server() call; after that, every call returns this same instance.
	 */
	private static AccountServer sServer;

	/** Starts the account server stand-in once and points the app at it. */
	public static synchronized AccountServer server() throws IOException {
		// The null check sits inside a synchronized method, so two threads can never start two
		// servers.
		if (sServer == null) {
			sServer = AccountServer.start(0);
			// Set only after start returns, so the property always holds the url of a server that
			// was started.
			System.setProperty("jh.server.url", sServer.url());
		}
		return sServer;
	}

	/** Mounts storage, puts the songs in the media library and gives every sound its length. */
	public static void prepareMedia(Context context) {
		// The app checks this state before searching; MusicTest later switches it to removed to
		// reach the storage alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String[] song : SONGS) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, song[0]);
			values.put(MediaStore.Audio.Media.ARTIST, song[1]);
			values.put(MediaStore.Audio.Media.ALBUM, song[2]);
			// The display name is taken from the title, for example "Morning Light.mp3".
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, song[0] + ".mp3");
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			// 180000 ms is three minutes, the same value given to the player below, so the library
			// and the player agree.
			values.put(MediaStore.Audio.Media.DURATION, 180000);
			// insert returns the new row's content URI, the external audio URI with the row id
			// appended, which is the string the app plays.
			Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			addSound(uri.toString(), 180000);
		}
		String res = "android.resource://" + context.getPackageName() + "/";
		addSound(res + R.raw.a_16_13up, 215000);
		// These two lengths are short so that their completion arrives within a few hundred
		// milliseconds of looper time.
		addSound(res + R.raw.vivaldi_128, 500);
		addSound(res + R.raw.ending, 300);
	}

	/**
	 * The entry is keyed by the DataSource built from the string, so a player matches it only when
	 * it is given the identical string.
	 */
	private static void addSound(String source, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}
}
