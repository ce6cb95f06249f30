/*
 * Lists every audio track on external storage by title. A tap saves the track's id, artist and
 * title with a play flag into the app settings, then opens the top screen and closes this one.
 * searchMusic turns each cursor row into a map keyed by MediaStore column names. onItemClick reads
 * those maps by list position, so the adapter rows must stay in the same order as mList.
 */
package com.dornemex.tab;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.justahda.JHCommonUtil;
import com.vallenix.justahda.JHTopActivity;
import com.vallenix.justahda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 音楽一覧表示画面
public class Tab3Activity extends Activity implements AdapterView.OnItemClickListener {
	// 変数
	private JHCommonUtil.MyAppSetting mAppSetting = new JHCommonUtil.MyAppSetting();

	/** listview */
	private ListView mListView;
	/**
	 * Index i holds the track shown in adapter row i. It is set in onCreate before any click can
	 * arrive.
	 */
	private List<Map<String, String>> mList;

	// 画面表示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list3);
		mListView = (ListView) findViewById(R.id.listView1);

		// 配列を使用してListViewに表示する
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		// Kept in a field because the adapter holds only titles, while a click also needs _ID and
		// ARTIST.
		mList = searchMusic();
		for (int j = 0; j < mList.size(); j++) {
			arrayAdapter.add(mList.get(j).get(MediaStore.Audio.Media.TITLE));
		}

		mListView.setAdapter(arrayAdapter);
		mListView.setOnItemClickListener(this);
	}

	// 音楽検索
	public List<Map<String, String>> searchMusic() {
		// 収納用リスト/
		List<Map<String, String>> list_data = new ArrayList<Map<String, String>>();

		// ソート用クエリ
		String asort = MediaStore.Audio.Media.TITLE + " asc";

		// コンテントリゾルバ作成
		ContentResolver cr = this.getApplicationContext().getContentResolver();
		// カーソル
		Cursor cursor = cr.query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { // 何の情報が欲しいのかの配列
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ARTIST }, null,
				null /* 所望の情報のみを取得させるフィルタ */, asort /* ソートする際に指定するカラム名 */);
		// A missing cursor gives an empty list, and onCreate then shows no rows.
		if (cursor == null) {
			return list_data;
		}
		// 検索結果をmap化してリストへ
		while (cursor.moveToNext()) {
			// Each row gets a fresh map. Unlike the other tabs there is no de-duplication, so
			// every track appears even when titles repeat.
			Map<String, String> map = new HashMap<String, String>();
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String music_id = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			String music_player = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			map.put(MediaStore.Audio.Media.TITLE, title);
			map.put(MediaStore.Audio.Media._ID, music_id);
			map.put(MediaStore.Audio.Media.ARTIST, music_player);
			// ＃リストへ
			list_data.add(map);
		}
		cursor.close();
		return list_data;
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// MediaStore.Audio.Media._IDのIDを引っ張る
		final String media_id = mList.get(pos).get(MediaStore.Audio.Media._ID);
		final String music_player = mList.get(pos).get(MediaStore.Audio.Media.ARTIST);
		// mAppSetting is filled from the stored settings before the four fields below are set, so
		// those fields hold the new values when putMyAppSetting receives it.
		JHCommonUtil.getMyAppSetting(this, mAppSetting);
		mAppSetting.music_id = media_id;
		mAppSetting.playMusic = true;
		mAppSetting.musicPlayer = music_player;
		// This is the same title as mList.get(pos) under TITLE, since the adapter was built from
		// that value.
		mAppSetting.musicName = (String) parent.getItemAtPosition(pos);
		JHCommonUtil.putMyAppSetting(this, mAppSetting);

		// トップ画面の表示
		Intent intent = new Intent(this, JHTopActivity.class);
		startActivity(intent);
		// finish removes this list from the back stack after the top screen starts.
		this.finish();
	}
}
