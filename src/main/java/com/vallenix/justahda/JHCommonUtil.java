/*
 * Stores and loads the app's settings in one private SharedPreferences file through the
 * MyAppSetting holder. It also has small helpers for the first-run flag, network state, days left
 * until a JSON end date, and undoing the system font scale. putMyAppSetting writes every holder
 * field at once, and getMyAppSetting fills a holder that the caller passes in, so callers load,
 * change fields, then save. getRemainDay relies on getInDate to turn both date strings into times.
 */
package com.vallenix.justahda;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ全体で使う共通のメソッドをまとめたクラス。
 *
 */
public class JHCommonUtil {

	/**
	 * Plain holder with no logic: only the fields named in putMyAppSetting and getMyAppSetting are
	 * stored, and their initial values match the defaults those methods read back.
	 */
	public static class MyAppSetting {	// Preference内容を格納したいのでstaticをつけた.
		boolean isRegistered = false;	// registration 확인 or 안 확인 Preference 값.
		
		boolean red_orange = false;	// 赤とオレンジの色	
		boolean red_white = false;	// 赤と白の色
		boolean red = false;		// 赤色
		
		boolean confirmationState = false;
		
		boolean bgm = false;		// vivaldi
		
		public boolean playMusic = false;
		public String music_id = null;
		int remainDay = 0;
		int remain = 0;
		long purchasedTime = 0;
		public String musicName = null;
		public String musicPlayer = null;
		
		int keyNo = 0;
		String tempUserID = null;
		String tempPassword = null;
		
		String userID = null;
		String password = null;
		String jsonString = null;
		
		String currentDate = null;		
		
		/** 현재 시점에서 아이템 구매했는지 하지 않았는지 여부 */
		boolean purchased = false;
	}
	
	
	/**
	 * MyAppSettingというSharedPreferenceの内容に保存
	 */
	public static void putMyAppSetting(Context context, MyAppSetting appSetting) {
		// Every field is written on each call, so a fresh holder with only some fields set would
		// overwrite the stored values with its defaults; fill it with getMyAppSetting first.
		SharedPreferences pref = context.getSharedPreferences(JHConstant.JH_FILENAME,  Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();			/** Editorの取得 */
		editor.putBoolean(JHConstant.JH_RED_ORANGE, appSetting.red_orange);
		editor.putBoolean(JHConstant.JH_RED_WHITE, appSetting.red_white);
		editor.putBoolean(JHConstant.JH_RED, appSetting.red);
		editor.putBoolean(JHConstant.JH_BGM, appSetting.bgm);
		editor.putBoolean(JHConstant.PLAY_MUSIC, appSetting.playMusic);
		editor.putString(JHConstant.MUSIC_ID, appSetting.music_id);
		editor.putInt(JHConstant.JH_REMAIN_DAY, appSetting.remainDay);
		editor.putLong(JHConstant.JH_PURCHASE_CALENDAR, appSetting.purchasedTime);
		editor.putString(JHConstant.MUSIC_NAME, appSetting.musicName);
		editor.putString(JHConstant.MUSIC_PLAYER, appSetting.musicPlayer);
		editor.putString(JHConstant.USER_ID, appSetting.userID);
		editor.putString(JHConstant.PASSWORD, appSetting.password);	
		// These literal keys must match the ones read in getMyAppSetting exactly, or the value is
		// saved but never read back.
		editor.putBoolean("confirm", appSetting.confirmationState);
		editor.putInt("keyNo", appSetting.keyNo);
		editor.putString("JSON_REG", appSetting.jsonString);
		editor.putBoolean("register", appSetting.isRegistered);
		editor.putString("tempUserID", appSetting.tempUserID);
		editor.putString("tempPassword", appSetting.tempPassword);
		
		editor.putBoolean("purchased", appSetting.purchased);	// 상품을 구매 한 후인지 안 한 후인지 default : false
		editor.putString("curDate", appSetting.currentDate);
		

			/** Editorにコミット */
			editor.commit();
	}
	
	/**
	 * Fills the given holder in place rather than returning a new one; a key never saved yields
	 * the same value as the field's initializer.
	 */
	public static void getMyAppSetting(Context context, MyAppSetting appSetting) {
		SharedPreferences pref = context.getSharedPreferences(JHConstant.JH_FILENAME,  Context.MODE_PRIVATE );
		appSetting.red_orange = pref.getBoolean(JHConstant.JH_RED_ORANGE, false);
		appSetting.red_white = pref.getBoolean(JHConstant.JH_RED_WHITE, false);
		appSetting.red = pref.getBoolean(JHConstant.JH_RED, false);
		appSetting.bgm = pref.getBoolean(JHConstant.JH_BGM, false);
		appSetting.playMusic = pref.getBoolean(JHConstant.PLAY_MUSIC, false);
		appSetting.music_id = pref.getString(JHConstant.MUSIC_ID, null);
		appSetting.remainDay = pref.getInt(JHConstant.JH_REMAIN_DAY, 0);
		appSetting.purchasedTime = pref.getLong(JHConstant.JH_PURCHASE_CALENDAR, 0);
		appSetting.musicName = pref.getString(JHConstant.MUSIC_NAME, null);
		appSetting.musicPlayer = pref.getString(JHConstant.MUSIC_PLAYER, null);
		appSetting.userID = pref.getString(JHConstant.USER_ID, null);
		appSetting.confirmationState = pref.getBoolean("confirm", false);
		appSetting.keyNo = pref.getInt("keyNo", 0);
		appSetting.password = pref.getString(JHConstant.PASSWORD, null);
		appSetting.jsonString = pref.getString("JSON_REG", null);
		appSetting.isRegistered = pref.getBoolean("register", false);
		appSetting.tempUserID = pref.getString("tempUserID", null);
		appSetting.tempPassword = pref.getString("tempPassword", null);
		
		appSetting.purchased= pref.getBoolean("purchased", false);
		appSetting.currentDate  = pref.getString("curDate", null);
	}
	

	/**
	 * @param boolean firsttime  アプリの最初の実行後
	 */
	public static void putFirstTime(Context context, boolean firsttime) {

		SharedPreferences pref = context.getSharedPreferences(JHConstant.JH_FILENAME,  Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit(); /** Editorを取得 */
		editor.putBoolean(JHConstant.JH_FIRSTTIME, firsttime); /** map値を書き込み　*/
		editor.commit(); /** Editorにコミット */
	}
	
	/**
	 * @return boolean  アプリの最初の実行か
	 */
	public static boolean chkFirstTime(Context context) {
		// Defaults to true when the key was never written, so every launch counts as the first
		// until putFirstTime stores false.
		SharedPreferences pref = context.getSharedPreferences(JHConstant.JH_FILENAME,  Context.MODE_PRIVATE );
		/** プリファレンス内容を取得 */
		boolean firsttime = pref.getBoolean(JHConstant.JH_FIRSTTIME, true);
		return firsttime;
	}
	
	/**
	 * 인터넷 연결 확인
	 * @return boolean - 인터넷 연결 상태 boolean 값
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		return ((ni != null) ? cm.getActiveNetworkInfo().isConnected() : false);
	
	}
	
	// 남은 기간
	public static int getRemainDay(String jsonStr ,String curDate)	{
		
		
		// Both times start at -1, so if the JSON or its end date key can't be read the difference
		// is 0 and the method returns 0.
		JSONObject jsonObj = null;
		double temp = 0;
		long curDay = -1;
		long endDay = -1;
		int remainDay;
		
		try {
			jsonObj = new JSONObject(jsonStr);
			
			String endDate = jsonObj.getString(JHConstant.END_DATE);
			
			curDay = getInDate(curDate).getTime();
			endDay = (long)getInDate(endDate).getTime();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 86400000 is the number of milliseconds in a day; an end 10 hours after the current time
		// gives about 0.42, which rounds up to 1.
		temp = (double)(endDay - curDay)/86400000.0 ;
		temp = Math.ceil(temp);	// 1.5일 -> 2일로 올림
		
		// The ceiling of a small negative value is -0.0, which is not below 0, so up to one day
		// past the end still yields 0; 25 hours past gives -1.04, ceiling -1, result -1.
		if(temp < 0)	remainDay = -1;
		else			remainDay = (int)temp;

		return remainDay;
	}
	
	/** 引数と同じ書式を持つ(yyyy-MM-dd HH:mm:ss)のDate型のインスタンスを生成 */
	private static Date getInDate(String strDate) {
		// 문자열 날짜 타입을 날짜형 인스턴스로 얻기
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays null when the text doesn't match the pattern, and getRemainDay then calls getTime
		// on it, which throws because only JSONException is caught there.
		Date date = null;
		try {
			date = format.parse(strDate);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 안드로이드 시스템의 Font Size가 View에 적용되지 않도록 글씨 크기를 시스템 font scale로 나누어 다시 설정함.
	 * @param context - 현재 Activity의 context를 사용
	 * @param v - 크기를 적용할 View
	 * @return 적용한 View 객체를 반환
	 */
	public static View fixTextSize(Context context, View v) {
		/** fontScale : 글씨의 scale을 결정하는 변수 */
		float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
		/** scaledSize : font scale을 제외한 글씨 사이즈(px) */
		float scaledSize = ((TextView) v).getTextSize() / fontScale;

		
		((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		
		// v must be a TextView, or the cast throws. getTextSize already includes the font scale,
		// so 26 px at scale 1.3 becomes 20 px; a second call on the same view divides again.
		return v;
	}



}
