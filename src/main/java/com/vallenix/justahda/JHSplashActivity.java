/*
 * Shows a splash layout, stamps the current time into the purchasedTime setting, and after one
 * second opens JHTopActivity and closes itself, so Back does not return to the splash.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Date;

public class JHSplashActivity extends Activity 
{
	private JHCommonUtil.MyAppSetting	mAppSetting=new JHCommonUtil.MyAppSetting();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		//for purchase
		JHCommonUtil.getMyAppSetting(this, mAppSetting);
    	Date d=new Date();
   		// Overwritten on every launch with the current time in epoch milliseconds.
   		mAppSetting.purchasedTime=d.getTime();
    	JHCommonUtil.putMyAppSetting(this, mAppSetting);
		
		
	    //Duration setting
    	Handler hand=new Handler();
    	hand.postDelayed(new Runnable(){
            public void run() 
            {
            	Intent intent=new Intent(JHSplashActivity.this,JHTopActivity.class);
            	startActivity(intent);
            	finish();
            }
    	},1000);

	}
}
