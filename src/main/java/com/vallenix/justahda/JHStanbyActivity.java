/*
 * Shows a standby summary of the saved settings: BGM on or off, the lighting pattern name, and the
 * remaining days passed in by the launching intent. Start opens JHFlushActivity and Back closes
 * the screen. Text sizes are adjusted either through JHCommonUtil.fixTextSize or by dividing the
 * view's pixel size by the system font scale.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class JHStanbyActivity extends Activity implements View.OnClickListener
{
	
	private Button		mStartBtn;
	private Button		mBackBtn;
	
	private TextView	mBGMView;
	private TextView	mDayView;
	private TextView	mPatternView;
	private TextView	mInfoView;
	
	private TextView	mTitleBGM;
	private TextView	mPatternDisView;
	
	private JHCommonUtil.MyAppSetting	mAppSetting=new JHCommonUtil.MyAppSetting();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_jhstandby);
		// While this screen is shown, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		JHCommonUtil.getMyAppSetting(this, mAppSetting);
		
		
		
		
		mInfoView=(TextView)findViewById(R.id.textView1);
		JHCommonUtil.fixTextSize(this, mInfoView);
		
		mBackBtn=(Button) findViewById(R.id.button_back);
		mStartBtn=(Button) findViewById(R.id.button_start);
		mBackBtn.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		
		JHCommonUtil.fixTextSize(this, mBackBtn);
		JHCommonUtil.fixTextSize(this, mStartBtn);
		
		mTitleBGM=(TextView)findViewById(R.id.textView_bgm);
		JHCommonUtil.fixTextSize(this, mTitleBGM);
		
		mPatternDisView=(TextView)findViewById(R.id.textView_patternDisp);
		mPatternDisView.setText(getResources().getString(R.string.IDS_TITLE_LIGHTING_PATTERN));
		// Dividing the pixel size by the user's font scale cancels that scaling; for example, 30
		// px at scale 1.5 becomes 20 px. Setting it in COMPLEX_UNIT_PX keeps the result from being
		// scaled again.
		float fFontScale=Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		float	fSize=mPatternDisView.getTextSize();
		fSize/=fFontScale;
		mPatternDisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		mPatternView=(TextView)findViewById(R.id.textView_patternName);
		fSize=mPatternView.getTextSize();
		fSize/=fFontScale;
		mPatternView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		
		mBGMView=(TextView)findViewById(R.id.textView_bgmSetting);
		JHCommonUtil.fixTextSize(this, mBGMView);
		
		mDayView=(TextView)findViewById(R.id.textView_day);
		JHCommonUtil.fixTextSize(this, mDayView);
		
		String disp;
		disp=mAppSetting.bgm?"on":"off";
		mBGMView.setText(disp);
		
		disp="";
		// The first true flag wins, in the order red, red_orange, red_white; if none is set, the
		// pattern text stays empty.
		if(mAppSetting.red)
			disp=getResources().getString(R.string.IDS_TEXT_WHITE_ORANGE);
		else if(mAppSetting.red_orange)
			disp=getResources().getString(R.string.IDS_TEXT_RED_ORANGE);
		else if(mAppSetting.red_white)
			disp=getResources().getString(R.string.IDS_TEXT_RED_WHITE);
		
		mPatternView.setText(disp);
		
		// Falls back to -1 when the intent carries no remainDay extra, and that value is shown as
		// is.
		int remainDay=getIntent().getIntExtra("remainDay", -1);
		String strRemainDay=String.format(getResources().getString(R.string.IDS_TITILE_RESTDAYS),remainDay);
		mDayView.setText(strRemainDay);
	}	
	
	@Override
	public void onClick(View v) 
	{
		if(v == mBackBtn)
		{
			finish();
		}
		else if(v == mStartBtn)
		{
			// This screen is not finished, so Back from JHFlushActivity returns here.
			Intent intent=new Intent(this,JHFlushActivity.class);
			startActivity(intent);
		}
	}
}
