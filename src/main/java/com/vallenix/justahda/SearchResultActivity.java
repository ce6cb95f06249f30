/*
 * Lists the songs in the device media store whose artist or album exactly matches a key passed in
 * the launching intent, and on a tap stores the chosen song in the app settings and opens the top
 * screen. onCreate reads the extras, calls searchMusic to build mList, then fills the list view
 * with titles in the same order. onItemClick depends on that shared order, since a tapped position
 * indexes mList directly.
 */
package com.vallenix.justahda;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity  extends Activity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	/**
	 * One map per matching song, keyed by title, _id and artist; entry i matches row i of the list
	 * view.
	 */
	private List<Map<String,String>> mList;

	private static final String _ID = "_id";
	private final static String TITLE = "title";
	private JHCommonUtil.MyAppSetting mAppSetting = new JHCommonUtil.MyAppSetting();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list3);
		mListView = (ListView)findViewById(R.id.listView1);
		String searchKey;
		boolean isArtist = false;
		Intent intent = getIntent();
		// Without the isArtist extra the album extra is used as the key.
		if(intent.getBooleanExtra("isArtist", false)){
			searchKey = intent.getStringExtra("artist");
			isArtist = true;
		}else{
			searchKey = intent.getStringExtra("album");
		}
		//検索キーワードに完全一致する曲を取得する
		mList = this.searchMusic(searchKey, isArtist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
		(this, android.R.layout.simple_list_item_1);
		// Titles are added in mList order so list positions and mList indexes stay aligned.
		for (int i = 0; i < mList.size(); ++i)
		{
			adapter.add(mList.get(i).get(TITLE));
		}
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public List<Map<String, String>> searchMusic(String inSearchKey, boolean isArtist)
	{
		String selection;
		String sort_order;

		// The key is bound to the ? placeholder, so only exact matches are returned, sorted by the
		// column that was matched.
		if(isArtist){
			selection = MediaStore.Audio.Media.ARTIST+"=?";
			sort_order = MediaStore.Audio.Media.ARTIST+" asc";
		}else{
			selection = MediaStore.Audio.Media.ALBUM+"=?";
			sort_order = MediaStore.Audio.Media.ALBUM+" asc";
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		ContentResolver cr = getApplicationContext().getContentResolver();
		Cursor cursor = cr.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				// 取得する列
				new String[]{MediaStore.Audio.Media.ARTIST,TITLE,_ID},
				// 取得条件
				selection,
				new String[]{inSearchKey},
				// ソート順番
				sort_order
				);
		// A null cursor gives an empty list and so an empty list view.
		if (cursor == null)
		{
			return list;
		}
		while (cursor.moveToNext())
		{
			Map<String, String> map = new HashMap<String, String>();
			String name = cursor.getString(cursor.getColumnIndex(
					MediaStore.Audio.Media.ARTIST)
				);
			String title = cursor.getString(cursor.getColumnIndex(
					TITLE
					)
				);
			String _id = cursor.getString(cursor.getColumnIndex(
					// _id番号
					_ID
					)
				);

			map.put(TITLE, title);
			map.put(_ID, _id);
			map.put(MediaStore.Audio.Media.ARTIST, name);
			list.add(map);
		}
		cursor.close();

		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	{
		String media_id = mList.get(pos).get(_ID);
		String artist = mList.get(pos).get(MediaStore.Audio.Media.ARTIST);
		// Current settings are loaded first so the fields not set below keep their saved values
		// when written back.
		JHCommonUtil.getMyAppSetting(this, mAppSetting);
		mAppSetting.music_id = media_id;
		mAppSetting.playMusic = true;
		mAppSetting.musicPlayer = artist;
		mAppSetting.musicName = (String)parent.getItemAtPosition(pos);
		JHCommonUtil.putMyAppSetting(this, mAppSetting);

		Intent intent = new Intent(this,JHTopActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack after the top screen opens.
		finish();
	}
}
