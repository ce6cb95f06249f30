/*
 * Collects an email address and password, checks them, stores them as temporary credentials in the
 * app settings and then runs an in-app billing purchase of SKU through IabHelper. The billing
 * result comes back through onActivityResult to mPurchaseFinishedListener, which consumes the
 * purchase. mConsumeFinishedListener then promotes the temporary credentials to the real ones and
 * marks the app as purchased. It then calls the server's purchase request on a worker thread and
 * closes the screen two seconds after it returns. At startup, once helper setup succeeds, the
 * inventory is queried and any unconsumed purchase of SKU goes down the same consume path.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornemex.billing.util.IabHelper;
import com.dornemex.billing.util.IabResult;
import com.dornemex.billing.util.Inventory;
import com.dornemex.billing.util.Purchase;

public class JHRegisterActivity extends Activity implements View.OnClickListener
{
	private EditText	mMail;
	private EditText	mPassword;
	private EditText	mPasswordConfirm;
	private Button		mCancelBtn;
	private Button		mRegisterBtn;
	/**
	 * Shared holder for settings. Every change first reloads it with getMyAppSetting and then
	 * writes it back with putMyAppSetting, so the stored copy stays the source of truth.
	 */
	private JHCommonUtil.MyAppSetting	mAppSetting=new JHCommonUtil.MyAppSetting();
	private Thread			mThread=null;
	private ProgressDialog	mProgress;
	private boolean			mPayed=false;
	/**
	 * Created during construction on the main thread, so runnables posted from the worker thread
	 * run on the main thread, where the dialog and toast calls are made.
	 */
	private Handler		mHandler=new Handler();
	
	private String TAG ="JHPurchaseActivity";
	
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	
	// The helper object
	IabHelper mHelper;
	
	private String base64EncodedPublicKey      = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Single product id used for the purchase, the inventory check, the consume step and the
	 * completion message.
	 */
	private String SKU  = "jh_purchase";
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		// If the inventory still holds a purchase of SKU, it is consumed here, so a purchase left
		// over from an earlier run also promotes credentials and contacts the server; a failed
		// query does nothing.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			if (result.isFailure()) 
			{
			}
			else 
			{
				// is there an unconsumed purchase left?
				if (inventory.hasPurchase(SKU)) 
				{
					mHelper.consumeAsync(inventory.getPurchase(SKU), mConsumeFinishedListener);
				}
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			// A failed purchase closes the screen; a successful purchase of any other SKU is
			// ignored.
			if (result.isFailure()) 
			{
				finish();
			}
			else if (purchase.getSku().equals(SKU)) 
			{
				// consume the purchase
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		// Runs only after the purchase has been consumed; anything other than success goes to
		// complain with the result text.
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if (result.isSuccess()) 
			{
				JHCommonUtil.getMyAppSetting(JHRegisterActivity.this, mAppSetting);
				// tempUserID is set only by checkText. When it is null, for example when a
				// leftover purchase is consumed without new input, the stored credentials stay as
				// they are, but the settings are still written and the server is still called.
				if(mAppSetting.tempUserID != null)
				{
					mAppSetting.userID=mAppSetting.tempUserID;
					mAppSetting.password=mAppSetting.tempPassword;
					mAppSetting.tempUserID=null;
					mAppSetting.tempPassword=null;
					mAppSetting.purchased=true;
				}
				
				JHCommonUtil.putMyAppSetting(JHRegisterActivity.this, mAppSetting);

				mPayed=true;
				// Builds a fresh dialog each time, so it must run before mProgress is used.
				setDia();
				mProgress.show();
				// Runs JHHttpRequest.purchase off the main thread; its outcome is not checked, so
				// the message and finish always follow once it returns.
				mThread=new Thread(new Runnable(){
					public void run(){

							JHHttpRequest req=new JHHttpRequest(JHRegisterActivity.this);
							
							req.purchase();
							
							// completion notice
							mHandler.postDelayed(new Runnable() {
								public void run() {
									// Inserts SKU into the format string from resources.
									String msg=String.format(getResources().getString(R.string.IDS_MESSAGE_DID_PURCHASE),SKU);
									mProgress.dismiss();
									Toast.makeText(JHRegisterActivity.this, msg, Toast.LENGTH_LONG).show();
									
									// to close activity
									finish();
								}
							},2000);
						}
					});
				mThread.start();
			}
			else 
			{
				complain("Error while consuming: " + result);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhregister);
		mMail=(EditText) findViewById(R.id.editText1);
		mPassword=(EditText) findViewById(R.id.editText2);
		mPasswordConfirm=(EditText) findViewById(R.id.editText3);
		mCancelBtn=(Button) findViewById(R.id.button1);
		mCancelBtn.setOnClickListener(this);
		
		mRegisterBtn=(Button) findViewById(R.id.button_register);
		mRegisterBtn.setOnClickListener(this);
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		 
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(false);
		 
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			// Setup finishes asynchronously; the inventory query starts only after setup succeeds,
			// and a failed setup skips it.
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
				}
				else
				{
					
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the billing helper created in onCreate.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}


	@Override
	public void onClick(View v) 
	{
		if(v == mCancelBtn)
		{
			finish();
		}
		else if(v == mRegisterBtn)
		{
			// checkText both validates the input and, when it passes, saves the temporary
			// credentials, so the purchase flow always starts with them already stored.
			if(checkText())
			{
				mHelper.launchPurchaseFlow(this, SKU, RC_REQUEST, mPurchaseFinishedListener);
			}
		}
	}
	
	public void setDia()
	{
		// Non-cancelable spinner, so the user cannot back out while the server request runs.
		mProgress=new ProgressDialog(this);
		mProgress.setMessage(getResources().getString(R.string.IDS_MSG_CONFIRM_INPURCHASING));
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * Checks the fields in a fixed order and reports only the first failure: 0 for an empty email,
	 * 1 for a password length outside 4..16, 2 for a confirmation mismatch. For example, an empty
	 * email together with a 2-character password yields 0.
	 */
	private boolean checkText()
	{
		SpannableStringBuilder sp_mail=(SpannableStringBuilder) mMail.getText();
		String mail=sp_mail.toString();

		SpannableStringBuilder sp_pass=(SpannableStringBuilder) mPassword.getText();
		String pass=sp_pass.toString();

		SpannableStringBuilder sp_passConfirm=(SpannableStringBuilder) mPasswordConfirm.getText();
		String pass_confirm=sp_passConfirm.toString();

		int index = -1;
		
		//Is mail address input?
		if(mail.length() == 0)
		{
			index = 0;
		}
		//Is password length within range?
		else if(pass.length() == 0 || pass.length() > 16 || pass.length() < 4)
		{
			index = 1;
		}
		//is password equal to confirm password?
		else if( !pass.equals(pass_confirm) )
		{
			index = 2;
		}
		
		if(index == -1)
		{
			// Saved before any payment, so isRegistered is already true even if the purchase later
			// fails or is cancelled.
			JHCommonUtil.getMyAppSetting(this, mAppSetting);
			mAppSetting.tempUserID=mail;
			mAppSetting.tempPassword=pass;
			
			mAppSetting.isRegistered=true;
			JHCommonUtil.putMyAppSetting(this, mAppSetting);
		}
		

		if(index != -1)
		{
			isInput( index );
		}

		if(index == -1)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	
	/**
	 * Shows a confirm-titled alert whose message is picked by the index from checkText; OK only
	 * dismisses it.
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
				builder.setMessage(getResources().getString(R.string.IDS_MESSAGE_PASSWORD_DIFFERENT));
			}
			break;
		}

		builder.setPositiveButton("OK", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The helper must see the billing activity's result, or mPurchaseFinishedListener is never
	 * called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	void complain(String message) {
		
	}
}
