/*
 * Shows the distinct album titles of all audio on external storage, sorted by title. A tap opens
 * SearchResultActivity with isArtist false and the chosen title. onCreate fills the adapter once
 * from searchAlbum.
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
import android.widget.ListView;

import com.vallenix.justahda.R;
import com.vallenix.justahda.SearchResultActivity;

import java.util.ArrayList;
import java.util.List;

// アルバム一覧表示画面
public class Tab2Activity extends Activity implements AdapterView.OnItemClickListener {
	// 変数
	private ListView mListView;

	// 画面表示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_list2);

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(this);

		// 配列を使用してListViewに表示する
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		List<String> album_list;
		// The query below has no selection, so albums by every artist come back.
		album_list = searchAlbum(null);
		for (int j = 0; j < album_list.size(); j++) {
			arrayAdapter.add(album_list.get(j));
		}
		mListView.setAdapter(arrayAdapter);

	}

	// アルバム検索
	public List<String> searchAlbum(final String artist) {
		ContentResolver cr;
		Cursor cursor;
		List<String> albumlist = new ArrayList<String>();

		String old_title = "";

		cr = this.getApplicationContext().getContentResolver();
		cursor = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "album", "artist" }, null, null, "album asc ");
		// If the query returns no cursor, the list is empty and the screen shows no rows.
		if (cursor == null) {
			return albumlist;
		}
		// The order is by album only, so equal titles are adjacent and each title is kept once.
		// Two different artists' albums both named X therefore show as one row X.
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex("album"));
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

		Intent intent = new Intent();
		intent.setClass(Tab2Activity.this, SearchResultActivity.class);
		intent.putExtra("isArtist", false);
		// The key "album" and isArtist false are this tab's pair of extras for
		// SearchResultActivity.
		intent.putExtra("album", selected_title);
		startActivity(intent);
	}
}
