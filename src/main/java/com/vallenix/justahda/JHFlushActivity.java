package com.vallenix.justahda;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Alternates two background colors every 128 ms while sound plays. It ends after 210 s, when the
 * one-shot BGM completes, or on a touch.
 */
public class JHFlushActivity extends Activity implements MediaPlayer.OnCompletionListener{
	
	/**
	 * chooseColors fills this at the start of onResume, so the bgm and playMusic checks there see
	 * the stored values.
	 */
	JHCommonUtil.MyAppSetting mAppSetting = new JHCommonUtil.MyAppSetting();
	
	private int[]						mColors;
	private View						mFlushView;
	private boolean						mViewChanged;

	private Timer						mTimer;
	
	private MediaPlayer					mBGMPlayer;							/** 音楽再生　*/
	private int							mRestartPosition;
	
	private MediaPlayer mMusicPlayer;	// 사용자가 선택한 음악 플레이어
	private MediaPlayer mEndingPlayer; // endingMusic을 플레이 하는 플레이어
	
	/**
	 * Shared by the BGM and user-music players. Each stop method overwrites it, so a restart
	 * resumes from wherever the last stopped player was.
	 */
	private int mBgmRestartPosition = 0;	// 배경음악의 중지 시점. 다시 시작하면 이 시점부터 플레이된다
	private long mShownTime = 0;	// 일시정지 전까지 화면이 표시된 시간의 합계
	private long mResumeTime;	// 마지막으로 onResume 된 시각
	private Handler mHandler = new Handler();
	private Handler mDeleteHandler = new Handler();
	
	/** 엔딩뮤직 콜백함수
	*  BGM 재생 후에 엔딩뮤직을 재생하고, 100ms 뒤에 엑티비티를 종료한다.
	*/
	private Runnable mEndingCallback = new Runnable() {
		@Override
		public void run() {
			startEndingMusic();	//ending music을 start한다.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					stopAllSoundTimer();	// 모든 플레이어들과 타이머를 중단 시킨다.
				}
				
			}, 100);
			
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_jhflush);
		
		mFlushView = findViewById(R.id.view_flush);
		int color = getResources().getColor(R.color.color_orange);	// default 색
		mFlushView.setBackgroundColor(color);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before the timer starts, because the task indexes mColors. If no color flag
		// is set, both entries stay 0.
		mColors = chooseColors();
		mResumeTime = SystemClock.uptimeMillis();
		mTimer = new Timer(true);
		FlushTimerTask timerTask = new FlushTimerTask(this);
		
		/** タイマーを開始 128ミリ秒毎にタイマーを走行*/
		mTimer.scheduleAtFixedRate(timerTask,0,128);
		
		if(mAppSetting.bgm && mAppSetting.playMusic)	{
			playMusic(mAppSetting.music_id);
			// Subtracting the time already shown keeps the total near 210000 ms across pauses. For
			// example, paused after 60000 ms, the delay becomes 150000 ms. The looping song's
			// position can't tell this once the song has started over.
			mHandler.postDelayed(mEndingCallback, 210000 - mShownTime);	// 3분 30초 = 210000ms
		}
		else if(mAppSetting.bgm) {
			// No ending callback is posted here. The screen ends through onCompletion, since this BGM
			// does not loop.
			startBGM(R.raw.vivaldi_128);
		}	
		
		else if(!mAppSetting.bgm) {
			// This condition is always true at this point.
			startBGM(R.raw.a_16_13up);
			mHandler.postDelayed(mEndingCallback, 210000);	// 3분 30초  = 210000ms
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShownTime += SystemClock.uptimeMillis() - mResumeTime;
		// The sound and timer are rebuilt in onResume, so the ending callback must be removed here too,
		// or it would fire during the pause.
		mHandler.removeCallbacks(mEndingCallback);
		stopAllSoundTimer();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mEndingCallback);
		stopAllSoundTimer();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mEndingCallback);
		
		stopAllSoundTimer();
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mHandler.removeCallbacks(mEndingCallback);	// 터치하면 바로 종료할 수 있도록
		finish();
		return super.onTouchEvent(event);
	}

	/** 全サウンドを停止するメソッド */
	public void stopAllSoundTimer() {
		stopMusic();
		stopTimer();
		stopBGM();
	}

	/** 音楽をストップするメソッド　*/
	public void stopBGM() {
		try {
			if (mBGMPlayer != null) {
				// The position is read before stop and release, which invalidate the player.
				mBgmRestartPosition = mBGMPlayer.getCurrentPosition();
				mBGMPlayer.stop();
				mBGMPlayer.setOnCompletionListener(null);
				mBGMPlayer.reset();
				mBGMPlayer.release();
				mBGMPlayer = null;
			}
		} catch(Exception e) {
		}
	}
	
	/** 音楽をスタートするメソッド */
	public void startBGM(int resId) {
		try {
			/** 前の再生データを停止 */
			stopBGM();
			/** バックグラウンド音楽を再生　*/
			mBGMPlayer = MediaPlayer.create(this, resId);
			mBGMPlayer.setLooping(false); // BGM 을 한번만 재생
			mBGMPlayer.setVolume(1.0f, 1.0f); 
			mBGMPlayer.setOnCompletionListener(this);
			// Resumes at the saved position. That value may come from the other player.
			mBGMPlayer.seekTo(mBgmRestartPosition); // 일시적으로 정지를 시킨 후에 나중에 다시 시작 했을 때 그 시점부터 틀어준다.
			mBGMPlayer.start();				
		} catch(Exception e) {
		}
	}
	
	public void stopMusic()	{	// 사용자가 선택한 음악을 멈추고 중지 시점을 저장한다
		if (mMusicPlayer != null) {
			mBgmRestartPosition = mMusicPlayer.getCurrentPosition();
			mMusicPlayer.stop();
			mMusicPlayer.setOnCompletionListener(null);
			mMusicPlayer.reset();
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
	}
	
	public void playMusic(String music_id)	{
		stopMusic();
		try 
		{
				mMusicPlayer = new MediaPlayer();
				// Any failure, including a null music_id, is swallowed. Then no music plays, but
				// the ending callback still ends the screen.
				mMusicPlayer.setDataSource(getApplicationContext(), Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music_id)); //using the music id of the specific song.
				mMusicPlayer.prepare();
				mMusicPlayer.seekTo(mBgmRestartPosition);
				// Looping means this player never reaches onCompletion, so the posted ending callback is
				// what ends the screen.
				mMusicPlayer.setLooping(true);
				mMusicPlayer.start();	
		}

		catch (Exception e) 
		{			
		}
	}
	
	
	

	/** エンディングミュージック参照ストップするメソッド　*/
	public void stopEndingMusic() {
		try {
			
			if (mEndingPlayer != null) {
				mEndingPlayer.stop();
				mEndingPlayer.setOnCompletionListener(null);
				mEndingPlayer.reset();
				mEndingPlayer.release();
				mEndingPlayer = null;
			}
		} catch(Exception e) {
		}
	}
	
	/** エンディングミュージック参照スタートするメソッド　*/
	public void startEndingMusic() {
		try {
			/** 前の再生データを停止 */
			stopEndingMusic();
			/** エンディングミュージックの再生　*/
			mEndingPlayer = MediaPlayer.create(this, R.raw.ending);
			mEndingPlayer.setLooping(false); 
			mEndingPlayer.setVolume(1.0f, 1.0f); 
			mEndingPlayer.setOnCompletionListener(this);
			mEndingPlayer.seekTo(0); // 처음부터 틀어준다.
			mEndingPlayer.start();				
		} catch(Exception e) {
		}
	}
	
	/** 재생이 끝난 플레이어에 따라 엔딩뮤직 재생 또는 전체 정지
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Compares by identity. stopBGM nulls mBGMPlayer, so it must come after this check.
		if(mp == mBGMPlayer)	{
			
			stopBGM(); // 배경음악은 멈춰줘야 Ending 뮤직이랑 오버랩이 안 생긴다.
			startEndingMusic();
		
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
				
			}, 100);	// 100ms 뒤에 엑티비티를 종료
			
		}
		else if(mp == mMusicPlayer)	{
			
		}
		else if(mp == mEndingPlayer)	{

			stopAllSoundTimer();	// 모든 플레이어들과 타이머를 중단 시킨다.
			stopEndingMusic();	// 끝까지 재생된 엔딩뮤직 플레이어를 해제한다.
		}
	}
	
	/** タイマーストップするメソッド　*/
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**　タイマーのタイマータスクを生成するインナークラス*/
	private class FlushTimerTask extends TimerTask {

		/**
		 * Created on the main thread in onResume, so the posted color change runs on the UI thread
		 * even though the Timer runs on its own thread.
		 */
		private Handler flushHandler = new Handler();
		private Context context;

		  public FlushTimerTask(Context context) {
		    this.context = context;
		  }
		  
		@Override
		public void run() {
			flushHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mViewChanged) {
						
						mFlushView.setBackgroundColor(mColors[0]);
						
						mViewChanged = false;
					} else {
						
						// Each color shows for 128 ms, giving a 256 ms blink cycle.
						mFlushView.setBackgroundColor(mColors[1]);	// 두 색이 번갈아 반복되면서 깜빡거리는 부분
												
						mViewChanged = true;
					}
				}
				
			});

		}

	}
	/**
	 * 色を選択 Preference에서 정보 추출 
	 */
	private int[] chooseColors() {
		int[] colors = new int[2];
		
		//static class 에서 읽은 preference값
		JHCommonUtil.getMyAppSetting(JHFlushActivity.this, mAppSetting);
		
		// red is checked first and wins when several flags are true.
		if(mAppSetting.red) {
			colors[0] = getResources().getColor(R.color.color_white);
			colors[1] = getResources().getColor(R.color.color_orange);
		}
		else if(mAppSetting.red_orange) {
			colors[0] = getResources().getColor(R.color.color_red);
			colors[1] = getResources().getColor(R.color.color_orange);
		}
		else if(mAppSetting.red_white) {
			colors[0] = getResources().getColor(R.color.color_red);
			colors[1] = getResources().getColor(R.color.color_white);
		}		
		return colors;
	}
				

}
