/*
 * Tests music choice: the top screen's setting dialog and the search tabs for artist, album and
 * all songs, down to the song that then shows on the top screen and in settings. setUp clears the
 * server and fills the media library from Host, so every list comes from its four songs. Tabs are
 * never shown through the TabHost. tab() reads the intent behind a tab and builds its activity
 * directly, and choose() clicks a row and builds the activity that row started.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TabHost;

import com.dornemex.tab.JHSearchMediaActivity;
import com.vallenix.justahda.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Before
	public void setUp() throws Exception {
		server();
		Host.prepareMedia(app());
	}

	@Test
	public void settingDialogOpensSearchOrStorageAlertDefaultForgetsSongBackCloses() throws Exception {
		store(s -> {
			s.playMusic = true;
			s.musicName = "Morning Light";
			s.musicPlayer = "Aoi";
		});
		JHTopActivity top = startTop();
		// The stored song name appears on the top screen.
		assertEquals("Morning Light", text(top, R.id.textView2));

		click(top, R.id.button_setting);
		// While storage is mounted, the positive button opens the search screen.
		clickAlertButton(AlertDialog.BUTTON_POSITIVE);
		next(top, JHSearchMediaActivity.class);

		// With storage removed, the same button shows the storage alert instead and starts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(top, R.id.button_setting);
		clickAlertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SDカードの確認", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(top).getNextStartedActivity());

		click(top, R.id.button_setting);
		// The neutral button goes back to the default name and player texts, clears playMusic and
		// forgets the song name.
		clickAlertButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(str(R.string.IDS_TEXT_BGM_NAME), text(top, R.id.textView2));
		assertEquals(str(R.string.IDS_TEXT_BGM_PLAYER), text(top, R.id.textView3));
		assertFalse(settings().playMusic);
		assertNull(settings().musicName);

		click(top, R.id.button_setting);
		// The negative button only dismisses the dialog.
		clickAlertButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	private static Activity tab(JHSearchMediaActivity search, String tag, String label) throws Exception {
		TabHost.TabSpec spec = shadowOf(search.getTabHost()).getSpecByTag(tag);
		// The label is checked, so a tab opened under the wrong tag fails here.
		assertEquals(label, shadowOf(spec).getIndicatorLabel());
		return open(shadowOf(spec).getContentAsIntent());
	}

	private static Activity open(Intent intent) throws Exception {
		// The intents used here name their component, which gives the class to build.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static List<String> items(Activity activity) {
		ListView list = activity.findViewById(R.id.listView1);
		List<String> items = new ArrayList<String>();
		// Every list here holds String items; the cast would fail otherwise.
		for (int i = 0; i < list.getCount(); i++) items.add((String) list.getItemAtPosition(i));
		return items;
	}

	/** Clicks the item and starts the screen it opens. */
	private static Activity choose(Activity activity, String item) throws Exception {
		ListView list = activity.findViewById(R.id.listView1);
		int position = items(activity).indexOf(item);
		// The click passes no view, with the position also used as the row id.
		list.performItemClick(null, position, position);
		// Reading the started intent removes it, so each click gives exactly one screen.
		return open(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void searchListsArtistsAlbumsAndSongsAndChosenSongShowsOnTop() throws Exception {
		JHSearchMediaActivity search = start(JHSearchMediaActivity.class);
		String unknown = str(R.string.IDS_TEXT_UNKNOWN);

		Activity artists = tab(search, "tab1", "artist");
		// The "<unknown>" artist is listed first, under the app's unknown label.
		assertEquals(List.of(unknown, "Aoi", "Kenji"), items(artists));
		Activity songs = choose(artists, "Aoi");
		// The order of an artist's songs is not fixed, so they are sorted before comparing.
		assertEquals(List.of("Evening Rain", "Morning Light"), items(songs).stream().sorted().toList());
		songs = choose(artists, unknown);
		assertEquals(List.of("Quiet Night"), items(songs));
		// Choosing a song closes the list, and the top screen shows the unknown label. Settings
		// keep the raw "<unknown>" string.
		Activity top = choose(songs, "Quiet Night");
		assertTrue(songs.isFinishing());
		assertEquals("Quiet Night", text(top, R.id.textView2));
		assertEquals(unknown, text(top, R.id.textView3));
		assertEquals("<unknown>", settings().musicPlayer);
		assertTrue(settings().playMusic);

		Activity albums = tab(search, "tab2", "album");
		// The album "Unknown Album" is listed as it is stored, not replaced by the unknown label.
		assertEquals(List.of("First Album", "Second Album", "Unknown Album"), items(albums));
		assertEquals(List.of("Blue River", "Morning Light"), items(choose(albums, "First Album")).stream().sorted().toList());

		Activity music = tab(search, "music", "music");
		assertEquals(List.of("Blue River", "Evening Rain", "Morning Light", "Quiet Night"), items(music));
		top = choose(music, "Blue River");
		assertEquals("Blue River", text(top, R.id.textView2));
		assertEquals("Kenji", text(top, R.id.textView3));
		// Choosing from the all-songs tab also stores the song's id.
		assertNotNull(settings().music_id);
	}

	@Test
	public void searchScreensOpenEmptyWhenTheMediaLibraryGivesNoCursor() throws Exception {
		// as when storage is unavailable: the provider answers every query with null
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		JHSearchMediaActivity search = start(JHSearchMediaActivity.class);
		assertEquals(List.of(), items(tab(search, "tab1", "artist")));
		assertEquals(List.of(), items(tab(search, "tab2", "album")));
		assertEquals(List.of(), items(tab(search, "music", "music")));
		// The result screen opened by album gets no cursor either, and lists nothing.
		assertEquals(List.of(), items(open(new Intent(app(), SearchResultActivity.class).putExtra("album", "First Album"))));
	}
}
