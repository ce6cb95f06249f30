/*
 * Builds a three-tab search screen where each tab runs its own activity: artists, albums and
 * tracks. Each tab spec gets an explicit Intent for its activity class and a text label. The specs
 * are added in order, which fixes the order of the tabs.
 */
package com.dornemex.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

//検索画面
public class JHSearchMediaActivity extends TabActivity implements TabHost.TabContentFactory {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タブホスト用のレイアウトのルートを返す
		TabHost host;
		host = getTabHost();

		// ここで、個々にタブを生成して、ホストに追加する
		TabHost.TabSpec spec1 = host.newTabSpec("tab1");
		// An explicit class Intent as tab content makes the TabHost launch that activity inside
		// the tab instead of asking this class for a View.
		Intent intent1 = new Intent();
		intent1.setClass(this, Tab1Activity.class);
		spec1.setContent(intent1);
		spec1.setIndicator("artist");

		TabHost.TabSpec spec2 = host.newTabSpec("tab2");
		Intent intent2 = new Intent();
		intent2.setClass(this, Tab2Activity.class);
		spec2.setContent(intent2);
		spec2.setIndicator("album");

		TabHost.TabSpec spec3 = host.newTabSpec("music");
		Intent intent3 = new Intent();
		intent3.setClass(this, Tab3Activity.class);
		spec3.setContent(intent3);
		spec3.setIndicator("music");

		// 作成したタブを登録
		host.addTab(spec1);
		host.addTab(spec2);
		host.addTab(spec3);

		// ＃タブの変更を確認するためのリスナ
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
			}
		});

	}

	// ＃タブが新しく開かれるとき何か表示するなら（Viewなら）return それ以外はnull
	public View createTabContent(String tag) {
		return null;
	}

}
