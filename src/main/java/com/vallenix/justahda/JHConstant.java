/*
 * Holds the preference key names, the settings file name, a raw resource id and the JSON field
 * names that the other classes share, as public static Strings and one int.
 */
package com.vallenix.justahda;

public class JHConstant {

	public static String JH_RED_ORANGE = "RED_ORANGE";
	public static String JH_RED_WHITE = "RED_WHITE";
	public static String JH_RED = "RED";
	public static String JH_BGM = "BGM";
	
	public static String JH_FIRSTTIME = "FIRSTTIME";
	
	
	/**
	 * The single SharedPreferences file that JHCommonUtil uses for both the settings and the
	 * first-run flag.
	 */
	public static String JH_FILENAME = "SELECT";
	
	
	public static int BGM_ENDING_ID = R.raw.ending;
	
	public static String JH_MEDIASTORE_ID = "MEDIASTORE";
	
	public static String JH_REMAIN_DAY = "REMAINDAY";
			
	public static String JH_PURCHASE_CALENDAR = "PURCHASE_CALENDAR";
	public static String JH_PURCHASED_YEAR = "PURCHASED_YEAR";
	public static String JH_PURCHASED_MONTH = "PURCHASED_MONTH";
	public static String JH_PURCHASED_DAY = "PURCHASED_DAY";
	
	public static String MUSIC_ID = "MUSIC_ID";
	public static String PLAY_MUSIC = "PLAYMUSIC";
	
	public static String MUSIC_NAME = "MUSIC_NAME";
	public static String MUSIC_PLAYER = "MUSIC_PLAYER";
	
	public static String USER_ID = "USERID";
	public static String PASSWORD = "PASSWORD";
	
	public static String REG_DATE = "regDate";
	public static String PUR_DATE = "purDate";
	/**
	 * getRemainDay reads this key from the JSON passed to it; the value must be in yyyy-MM-dd
	 * HH:mm:ss form for getInDate to parse it.
	 */
	public static String END_DATE = "endDate";
	public static String CUR_DATE ="curDate";
	
	/** ------- 테스트 용 변수 --------- */
	public static String TEST_ID = "test009";	// 테스트용 아이디
	public static String TEST_PASS = "pass009";
}
