/*
 * Shows the distinct artist names in the external audio media store, and a tap opens
 * SearchResultActivity for that artist. onCreate fills the list from searchArtist, then calls
 * searchAlbum once per artist and keys each album list by artist name in a local map. The
 * "<unknown>" artist value is shown under a localized label, and onItemClick turns that label back
 * into the raw value before sending it.
 */
package com.dornemex.tab;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallenix.justahda.R;
import com.vallenix.justahda.SearchResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tab1Activity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * onCreate and onItemClick both compare against this raw value, so the swap to the localized
	 * label and back only works while they use the same string.
	 */
	private final static String ARTIST_UNKNOWN = "<unknown>";

	// 変数
	// リストを表示するクラス成
	private ExpandableListView mExListView;
	private ListView mListView;
	private static final String ARTIST_NAME = "artist";
	private static final String ALBUM_TITLE = "album";

	// 画面表示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list1);

		mExListView = (ExpandableListView) findViewById(R.id.list_artist);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(this);

		// 配列を使用してListViewに表示する
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		List<String> artist_list;
		List<String> album_list;
		Map<String, List<String>> item;

		item = new HashMap<String, List<String>>();

		// アーティスト名検索
		artist_list = searchArtist();

		// Adapter rows keep the order of artist_list, and only the text of the unknown entry
		// changes.
		for (int i = 0; i < artist_list.size(); i++) {
			if (artist_list.get(i).equals(ARTIST_UNKNOWN)) {
				arrayAdapter.add(getResources().getString(R.string.IDS_TEXT_UNKNOWN));
			} else {
				arrayAdapter.add(artist_list.get(i));
			}
		}
		mListView.setAdapter(arrayAdapter);

		// Runs one media store query per artist, so the number of queries grows with the artist
		// count.
		for (int j = 0; j < artist_list.size(); j++) {

			// アルバム検索
			album_list = searchAlbum(artist_list.get(j));
			item.put(artist_list.get(j), album_list);
		}
	}

	// アーティスト検索
	public List<String> searchArtist() {
		List<String> artist = new ArrayList<String>();
		String old_title = "";

		ContentResolver cr;
		Cursor cursor;
		cr = this.getApplicationContext().getContentResolver();
		// Sorting by artist puts equal names next to each other, so the loop below only has to
		// compare each row with the one before it; rows A, A, B give [A, B].
		cursor = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { ARTIST_NAME }, null, null, "artist asc ");

		if (cursor == null) {
			return artist;
		}
		// 重複するアーティスト名は除く
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex(ARTIST_NAME));
			if (!(str.equals(old_title))) {
				artist.add(str);
				old_title = str;
			}
		}
		cursor.close();
		return artist;
	}

	// アルバム検索
	public List<String> searchAlbum(final String artist) {
		ContentResolver cr;
		Cursor cursor;
		List<String> albumlist = new ArrayList<String>();

		String old_title = "";

		cr = this.getApplicationContext().getContentResolver();
		// The "?" placeholder is bound to the artist argument, so only that artist's tracks are
		// returned, whatever characters the name holds.
		cursor = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { ALBUM_TITLE },
				ARTIST_NAME + "=?", new String[] { artist }, "album asc ");

		if (cursor == null) {
			return albumlist;
		}
		// Sorting by album puts equal titles together, so the check below keeps one of each.
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex(ALBUM_TITLE));
			if (!(str.equals(old_title))) {
				albumlist.add(str);
				old_title = str;
			}
		}
		cursor.close();
		return albumlist;
	}

	public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
		String selected_title = (String) list.getItemAtPosition(pos);

		// This undoes the label swap from onCreate, so the extra carries the value stored in the
		// media store, not the localized text.
		if (selected_title.equals(this.getResources().getString(R.string.IDS_TEXT_UNKNOWN))) {
			selected_title = ARTIST_UNKNOWN;
		}

		Intent intent = new Intent();
		intent.setClass(Tab1Activity.this, SearchResultActivity.class);
		// Sends isArtist true with the name under the "artist" key. Tab2Activity sends false with
		// an "album" key.
		intent.putExtra("isArtist", true);
		intent.putExtra(ARTIST_NAME, selected_title);
		startActivity(intent);
	}
}
