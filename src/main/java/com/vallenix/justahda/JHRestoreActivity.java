/*
 * Restores an account from an email and password. The input is validated and written into the
 * settings as userID and password. JHHttpRequest.register then runs on a worker thread, and the
 * credentials are cleared again if it returns false. A second path sends a password reset request
 * using only the email. Both paths show a non-cancelable spinner, post the result to the main
 * thread after one second and show a dialog; on success, pressing OK closes the screen.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class JHRestoreActivity extends Activity implements View.OnClickListener
{
	private EditText		mMail;
	private EditText		mPassword;
	private Button			mCancelBtn;
	private Button			mRestoreBtn;
	private Button			mSendPasswordBtn;
	private ProgressDialog	mProgress;
	/**
	 * Set by buildAlert; buildAlert must run before show is called on it.
	 */
	private AlertDialog		mAlert;
	/**
	 * Replaced by each new request; either button starts its own thread.
	 */
	private Thread			mThread;
	private JHCommonUtil.MyAppSetting	mAppSetting=new JHCommonUtil.MyAppSetting();
	private Handler		mHandler=new Handler();
	private ProgressDialog	mPassSendProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_jhrestore);
		mCancelBtn=(Button) findViewById(R.id.button1);
		mCancelBtn.setOnClickListener(this);
		mRestoreBtn=(Button) findViewById(R.id.button2);
		mRestoreBtn.setOnClickListener(this);
		mSendPasswordBtn=(Button) findViewById(R.id.button3);
		mSendPasswordBtn.setOnClickListener(this);
		
		mMail=(EditText) findViewById(R.id.editText1);
		mPassword=(EditText) findViewById(R.id.editText2);
	}
	
	/**
	 * Maps an index to a confirm-titled alert message; OK only dismisses it.
	 */
	public void isInput( int inIndex  )
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		
		switch( inIndex )
		{
		case 0:
			{
				builder.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
				builder.setMessage(getResources().getString(R.string.IDS_MESSAGE_INPUT_MAILADDRESS));
			}
			break;
		case 1:
			{
				builder.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
				builder.setMessage(getResources().getString(R.string.IDS_MESSAGE_INPUT_PASSWORD));
			}
			break;
		case 2:
			{
				builder.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
				builder.setMessage(getResources().getString(R.string.IDS_MESSAGE_INPUT_PASSWORD_REGISTERED));
			}
			break;
		}

		
		builder.setPositiveButton("OK", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true only when the email is non-empty and the password is 4 to 16 characters long;
	 * otherwise it shows the matching alert and returns false. An empty password has length 0, so
	 * it fails the same check, and a 3-character password yields index 1.
	 */
	public boolean canRestore()
	{
		//Read mail address and password from the input fields.
		SpannableStringBuilder sp_mail=(SpannableStringBuilder) mMail.getText();
		String mail=sp_mail.toString();


		SpannableStringBuilder sp_pass=(SpannableStringBuilder) mPassword.getText();
		String password=sp_pass.toString();
		
		int index = -1;

		if(mail.length() == 0)
		{
			index = 0;
		}
		else if(password.length() > 16 || password.length() < 4)
		{
			index = 1;
		}
		
		boolean result=false;
		
		switch( index )
		{
		case 0:
		{
			isInput( 0 );
		}
		break;
		case 1:
		{
			isInput( 1 );
		}
		break;
	
		case 2:
		{
		}
		break;
		default:
		{result=true;}
		break;
		}
		return result;
	}

	@Override
	public void onClick(View v) 
	{
		if(v == mCancelBtn)
		{
			finish();
		}
		else if(v == mRestoreBtn)
		{
			if( canRestore() )
			{
				//Mail address and password are stored to AppSetting.
				SpannableStringBuilder sp_mail=(SpannableStringBuilder) mMail.getText();
				String mail=sp_mail.toString();
			
			
				SpannableStringBuilder sp_pass=(SpannableStringBuilder) mPassword.getText();
				String password=sp_pass.toString();
			
				
				// The credentials are stored before the request starts; if register returns false
				// they are reset to null, so a failed restore leaves no userID or password behind.
				JHCommonUtil.getMyAppSetting(this, mAppSetting);
				mAppSetting.userID=mail;
				mAppSetting.password=password;
				JHCommonUtil.putMyAppSetting(this, mAppSetting);
				
				setProgress();
				mProgress.show();
				mThread=new Thread(new Runnable(){
					public void run(){
						JHHttpRequest req=new JHHttpRequest(JHRestoreActivity.this);
						boolean bRet=req.register();
						if(!bRet){
							JHCommonUtil.getMyAppSetting(JHRestoreActivity.this, mAppSetting);
							mAppSetting.userID = null;
							mAppSetting.password = null;
							JHCommonUtil.putMyAppSetting(JHRestoreActivity.this, mAppSetting);
							
							// Posted to the main thread 1000 ms after the request returns, so the
							// spinner closes and the dialog opens on the UI thread.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									mProgress.dismiss();
									completedSend(false);
								}
							},1000);
						}
						else{
							
							mHandler.postDelayed(new Runnable() {
								public void run() {
									mProgress.dismiss();
									completedSend(true);
								}
							},1000);
						}
					}
				});
				mThread.start();
			}
			
		}
		else if(v == mSendPasswordBtn)
		{
			SpannableStringBuilder sp_mail=(SpannableStringBuilder) mMail.getText();
			final String mail=sp_mail.toString();
			// The reset path checks only that the email is non-empty; the password field is
			// ignored.
			if(mail.length() == 0)
			{
				String msg = getResources().getString( R.string.IDS_MESSAGE_INPUT_MAILADDRESS_REGISTERED );
				
				buildAlert( msg );
				
				mAlert.show();
			}
			else
			{
				// Only userID is updated here; the stored password keeps its earlier value.
				JHCommonUtil.getMyAppSetting(this, mAppSetting);
				mAppSetting.userID=mail;
				JHCommonUtil.putMyAppSetting(this, mAppSetting);
				
				mPassSendProgress=new ProgressDialog(this);
				mPassSendProgress.setMessage(getResources().getString(R.string.IDS_MESSAGE_SEND_PASSWORD_RESET_REQ));
				mPassSendProgress.setCancelable(false);
				mPassSendProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				mPassSendProgress.show();
				
				mThread=new Thread(new Runnable(){
					public void run(){
						JHHttpRequest req=new JHHttpRequest(JHRestoreActivity.this);
						
						boolean bRet=req.sendPasswordReset();
						
						if(bRet)
						{
							mHandler.postDelayed(new Runnable() {
								public void run() {
									mPassSendProgress.dismiss();
									completeRequestPassSend(true);
								}
							},1000);
						}
						else
						{
							
							mHandler.postDelayed(new Runnable() {
								public void run() {
									mPassSendProgress.dismiss();
									completeRequestPassSend(false);
								}
							},1000);
						}
					}
				});
				mThread.start();
			}
		}
	}
	
	/**
	 * On success, shows the restore title and message, and OK closes the screen. On failure, shows
	 * the not-found message, and OK leaves the screen open for another try.
	 */
	private void completedSend( boolean result )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(result)
		{
			builder.setTitle( getResources().getString( R.string.IDS_TITLE_RESTORE_PURCHASE_HISTORIES ) );
			builder.setMessage( getResources().getString( R.string.IDS_MESSAGE_RESTORE_PURCHASE_HISTORIES ) );
		}
		else
		{
			builder.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
			builder.setMessage(getResources().getString(R.string.IDS_MSG_CANT_GET_USERINFO_NOT_FOUND));
		}

		if( result )
		{
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface dialog , int which )
				{
					//close this screen.
					finish();
				}
			});

		}
		else
		{
			builder.setPositiveButton("OK", null);
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds the alert into mAlert without showing it; the caller shows it.
	 */
	public void buildAlert( String msg )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
		builder.setMessage(msg);
		
		builder.setPositiveButton("OK", null);
		
		mAlert = builder.create();
	}
	
	/**
	 * Builds the spinner that the restore path shows while register runs.
	 */
	private void setProgress()
	{

		mProgress=new ProgressDialog(this);
		mProgress.setMessage(getResources().getString(R.string.IDS_MESSAGE_GET_USER_INFO));
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Shows an untitled result dialog for the reset request; only the success dialog's OK closes
	 * the screen.
	 */
	private void completeRequestPassSend( boolean result )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(result)
		{
			builder.setTitle( null );
			builder.setMessage( getResources().getString( R.string.IDS_MSG_SUCCEEDED_TO_SEND_PASSWORD_RESET_REQ ) );
		}
		else
		{
			builder.setTitle( null );
			builder.setMessage( getResources().getString( R.string.IDS_MSG_CANT_SEND_PASSWORD_RESET_REQ_NETWORKERR ) );
		}

		if( result )
		{
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface dialog , int which )
				{
					//close this screen.
					finish();
				}
			});

		}
		else
		{
			builder.setPositiveButton("OK", null);
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}

}
