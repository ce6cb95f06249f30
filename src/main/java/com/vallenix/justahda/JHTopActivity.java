/*
 * Drives the app's top screen. It binds the buttons and labels, keeps them disabled until the user
 * agrees once, registers with the server on a background thread, and saves the heart-colour and
 * BGM toggles through JHCommonUtil's MyAppSetting. Each resume reloads the settings and, after
 * agreement, starts a registration whose result sets the shared connectState flag that the standby
 * button checks. Billing runs as a chain: setup, inventory query, purchase flow, consume, then a
 * server purchase call on a worker thread. Worker results reach the UI thread through
 * mDialogHandler, and onActivityResult must forward to mHelper so the purchase flow can finish.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.billing.util.IabHelper;
import com.dornemex.billing.util.IabResult;
import com.dornemex.billing.util.Inventory;
import com.dornemex.billing.util.Purchase;
import com.dornemex.tab.JHSearchMediaActivity;

import java.util.Calendar;
import java.util.Date;

public class JHTopActivity extends Activity implements View.OnClickListener {
	/**
	 * Working copy of the stored settings. Handlers reload it with getMyAppSetting before reading
	 * and write it back with putMyAppSetting, so values changed on other screens are not
	 * overwritten with stale ones.
	 */
	private JHCommonUtil.MyAppSetting mAppSetting = new JHCommonUtil.MyAppSetting();
	
	private TextView mConfirmText;

	private Button mConfirmBtn;
	private Button mInfoBtn;
	private Button mBgmSettingBtn;
	private Button mHeartRedBtn;
	private Button mHeartRedOrangeBtn;
	private Button mHeartRedWhiteBtn;
	private Button mBgmBtn;
	private Button mStandbyBtn;
	private Button mPurchaseBtn;

	private TextView mBGM;
	private TextView mBGMName;
	private TextView mPlayerName;
	private TextView mRed;
	private TextView mRedOrange;
	private TextView mRedWhite;	

	private ProgressDialog mProgress;
    private AlertDialog mAlert;
	/**
	 * Static, so the result of the last registration survives a new instance of this activity. It
	 * becomes true only after register() succeeds, is set false on failure, and gates the standby
	 * button.
	 */
	private static boolean connectState = false;
	RelativeLayout mConfirmLayout;
	private int mRemainDay = -1;

    /**
     * Holds whichever worker was started last, either registration or the server purchase call.
     * The progress dialog's cancel listener stops this thread.
     */
    private Thread mThread = null;
    /**
     * Created in a field initializer on the UI thread, so runnables posted to it from worker
     * threads run where dialogs and toasts may be touched.
     */
    private Handler mDialogHandler = new Handler();
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhtop);
                        
		mConfirmText = (TextView) findViewById(R.id.textView4);
		JHCommonUtil.fixTextSize(this, mConfirmText);

		mRedOrange = (TextView) findViewById(R.id.textView_red_orange);
		JHCommonUtil.fixTextSize(this, mRedOrange);
		
		mRed = (TextView) findViewById(R.id.textView_red);
		JHCommonUtil.fixTextSize(this, mRed);
		mRed.setText(getResources().getString(R.string.IDS_TEXT_WHITE_ORANGE));
		
		mRedWhite = (TextView) findViewById(R.id.textView_red_white);
		JHCommonUtil.fixTextSize(this, mRedWhite);
				
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.IDS_MESSAGE_GET_USER_INFO));
        // Not cancelable, so the spinner stays until a registration callback or an error dialog's
        // OK button dismisses it.
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {                                           
            @Override
            public void onCancel(DialogInterface dialog) {
    			mThread.stop();
            }
        });		
       	
		mConfirmBtn = (Button) findViewById(R.id.button_confirm);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setText(getResources().getString(R.string.IDS_BTN_AGREE));
		mConfirmLayout = (RelativeLayout) findViewById(R.id.relative_confirm);

		mInfoBtn = (Button) findViewById(R.id.button_info);
		JHCommonUtil.fixTextSize(this, mInfoBtn);
		mInfoBtn.setOnClickListener(this);

		mPurchaseBtn = (Button) findViewById(R.id.button_purchase);

		mPurchaseBtn.setOnClickListener(this);

		mStandbyBtn = (Button) findViewById(R.id.button_standby);
		mStandbyBtn.setOnClickListener(this);
		JHCommonUtil.fixTextSize(this, mStandbyBtn);

		mBgmSettingBtn = (Button) findViewById(R.id.button_setting);
		mBgmSettingBtn.setOnClickListener(this);
		mBgmSettingBtn.setText(getResources().getString(R.string.IDS_BTN_BGMSETTING));
		JHCommonUtil.fixTextSize(this, mBgmSettingBtn);

		mHeartRedBtn = (Button) findViewById(R.id.button_red);
		mHeartRedBtn.setOnClickListener(this);
		
		mHeartRedOrangeBtn = (Button) findViewById(R.id.button_red_orange);
		mHeartRedOrangeBtn.setOnClickListener(this);

		mHeartRedWhiteBtn = (Button) findViewById(R.id.button_red_white);
		mHeartRedWhiteBtn.setOnClickListener(this);

		mBgmBtn = (Button) findViewById(R.id.button_bgm);
		mBgmBtn.setOnClickListener(this);
		
		mBGMName = (TextView) findViewById(R.id.textView2);
		JHCommonUtil.fixTextSize(this, mBGMName);

		mPlayerName = (TextView) findViewById(R.id.textView3);
		JHCommonUtil.fixTextSize(this, mPlayerName);

		mBGM = (TextView) findViewById(R.id.textView1);
		JHCommonUtil.fixTextSize(this, mBGM);
		mBGM.setText(getResources().getString(R.string.IDS_TEXT_BGM));
		
		// Billing setup starts on every onCreate. The inventory is queried only when setup
		// succeeds; a failed setup returns silently and leaves purchases unavailable.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }

                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
       });		
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // An owned SKU is consumed at once, which leads into mConsumeFinishedListener and the
        // server purchase call. A purchase that was never consumed is therefore completed here on
        // the next start. Otherwise updateUi is called.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }

            if (inventory.hasPurchase(SKU)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU), mConsumeFinishedListener);
                return;
            }
            else{
            	// not consumed
            	updateUi();
            }           
        }
    };

	IabHelper mHelper;
	/**
	 * Request code passed to launchPurchaseFlow. The helper uses it in handleActivityResult to
	 * recognise the billing result.
	 */
	static final int RC_REQUEST = 10001;
    private String TAG = "JHPurchaseActivity";
    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Product id that the inventory check, the purchase result and the success toast all use.
     */
    private String SKU = "jh_purchase";

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }           
            // Only purchases of SKU are consumed; a result for any other product is ignored.
            if (purchase.getSku().equals(SKU)) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
	
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
				// The server call must run off the UI thread. The success toast is posted to
				// mDialogHandler 2000 ms later, so it shows on the UI thread after pr.purchase()
				// returns.
				mThread = new Thread(new Runnable() {
					public void run() {
						JHHttpRequest pr = new JHHttpRequest(JHTopActivity.this);
						pr.purchase();
						mDialogHandler.postDelayed(new Runnable() {
							public void run() {
								String message = String.format(getResources().getString(R.string.IDS_MESSAGE_DID_PURCHASE), SKU);
						    	Toast.makeText(JHTopActivity.this, message, Toast.LENGTH_LONG).show();
							}
						}, 2000);
					}
				});
				mThread.start(); 
							
            } else {
                // complain has an empty body, so a failed consume produces no visible message.
                complain("Error while consuming: " + result);
            }
        }
    };

    @Override
	protected void onResume() {
    	super.onResume();
    	
    	// Reloaded on every resume so that changes made by screens opened from here, such as the
    	// BGM picker, show up.
    	JHCommonUtil.getMyAppSetting(this,mAppSetting);
    	
    	// Every button starts disabled and is re-enabled only when confirmationState is stored.
    	// Before agreement, only the agree button in the confirm layout is usable.
    	mInfoBtn.setEnabled(false);
		mHeartRedOrangeBtn.setEnabled(false);
		mHeartRedWhiteBtn.setEnabled(false);
		mHeartRedBtn.setEnabled(false);
		mBgmBtn.setEnabled(false);
		mStandbyBtn.setEnabled(false);
		mBgmSettingBtn.setEnabled(false);
		mPurchaseBtn.setEnabled(false);
    	
    	if (mAppSetting.confirmationState == true) {
    		mConfirmLayout.setVisibility(View.GONE);
			mPurchaseBtn.setEnabled(true);
			mInfoBtn.setEnabled(true);
			mHeartRedOrangeBtn.setEnabled(true);
			mHeartRedWhiteBtn.setEnabled(true);
			mHeartRedBtn.setEnabled(true);
			mBgmBtn.setEnabled(true);
			mStandbyBtn.setEnabled(true);
			mBgmSettingBtn.setEnabled(true);
			// Registration runs on each resume after agreement. The spinner is shown right after
			// the thread starts, and the thread's posted callback or the error dialog dismisses
			// it.
			httpRegister();
			mProgress.show();
    	}
    	if(JHCommonUtil.chkFirstTime(this))
    	{
    		JHCommonUtil.putFirstTime(this, false);
    	}
   
    	// Red takes precedence over red_orange, and red_orange over red_white. When no colour is
    	// stored, red-orange is selected as the default.
    	if(mAppSetting.red == true){
    		mHeartRedBtn.setSelected(true);
    	}
    	else if(mAppSetting.red_orange == true){
    		mHeartRedOrangeBtn.setSelected(true);
    	}
    	else if(mAppSetting.red_white == true){
    		mHeartRedWhiteBtn.setSelected(true);
    	}
    	else{
    		mHeartRedOrangeBtn.setSelected(true);
    	}
    	
    	if(mAppSetting.bgm == true){
    		mBgmBtn.setSelected(true);
    	}
    	
    	// A null stored name or player leaves the label's layout text unchanged.
    	if (mAppSetting.musicName != null) {
			mBGMName.setText(mAppSetting.musicName);
    	}
    	
    	if (mAppSetting.musicPlayer != null) {
    		String player;
    		
			player = mAppSetting.musicPlayer;
			// The stored marker "<unknown>" is shown as the localized unknown text instead.
			if (mAppSetting.musicPlayer.equals("<unknown>")) {
				player = getResources().getString(R.string.IDS_TEXT_UNKNOWN);
			}
    		
    		mPlayerName.setText(player);
		}
	}
    
    /*
     * Registers the user with the server; shows an error dialog when it fails.
     */
	public void httpRegister() {
		// The error dialog is built before the connectivity check so the offline path and the
		// failed-register path share it. Its OK button also dismisses the non-cancelable spinner.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
		ab.setMessage(getResources().getString(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR));
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mProgress.dismiss();
			}
		});
		mAlert = ab.create();

		// When offline, no thread starts and connectState keeps its previous value. The alert is
		// shown after 2000 ms.
		if (JHCommonUtil.isConnected(this) == false) {//network error?
			mDialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlert.show();
                }
            }, 2000);
			return;
		}
		
		// register() runs on the worker. Its outcome is posted 1000 ms later to the UI thread,
		// which sets connectState, dismisses the spinner and, only on failure, shows the alert.
		mThread = new Thread(new Runnable() {
			public void run() {
				JHHttpRequest pr = new JHHttpRequest(JHTopActivity.this);   
				if (pr.register()) {
					mDialogHandler.postDelayed(new Runnable() {
		                @Override
                        public void run() {
		                	connectState = true;
		                	mProgress.dismiss();
		                }
		            }, 1000);
					
				} 
				else {
					mDialogHandler.postDelayed(new Runnable() {
	                   @Override
					   public void run() {
	                	   connectState = false;
	                	   mProgress.dismiss();
	                	   mAlert.show();
	                   }
	                }, 1000);
					
				}
			}
		});

		mThread.start(); // Start the thread
	
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// Releases the billing helper's service connection. mHelper is null afterwards.
    	if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
   
    @Override
    protected void onPause() {
    	super.onPause();
		// Only the dialog mAlert currently references is dismissed. Each dialog built in onClick
		// reassigns it.
		if (mAlert != null) mAlert.dismiss();
    }

	@Override
	public void onClick(View v) {
		// Reloaded before handling the click, so the save at the end writes the latest stored
		// values plus this click's changes.
		JHCommonUtil.getMyAppSetting(this, mAppSetting);

		// The agree branch is separate from the else-if chain that follows. It falls through to
		// the common save, which stores confirmationState as true, so later resumes hide the
		// confirm layout and register automatically.
		if(v == mConfirmBtn){
    		mConfirmLayout.setVisibility(View.GONE);
			httpRegister();
			mProgress.show();
			mPurchaseBtn.setEnabled(true);
			mInfoBtn.setEnabled(true);
			mHeartRedOrangeBtn.setEnabled(true);
			mHeartRedWhiteBtn.setEnabled(true);
			mHeartRedBtn.setEnabled(true);
			mBgmBtn.setEnabled(true);
			mStandbyBtn.setEnabled(true);
			mBgmSettingBtn.setEnabled(true);
    		mAppSetting.confirmationState = true;
    	}
			
		if (v == mInfoBtn) {
			Intent intent = new Intent(this, JHInfoActivity.class);
			startActivity(intent);
		} else if (v == mPurchaseBtn) {
	        AlertDialog.Builder build = new AlertDialog.Builder(this);
	        build.setMessage(getResources().getString(R.string.IDS_BTN_PURCHASE));
	        build.setNeutralButton(getResources().getString(R.string.IDS_BTN_NO), null);
	        build.setPositiveButton(getResources().getString(R.string.IDS_BTN_YES), new DialogInterface.OnClickListener() {
	        	
	            public void onClick(DialogInterface dialog, int which) {
	            	// If purchased is still false, the user is sent to the registration screen.
	            	// Otherwise the billing purchase flow starts, and its result returns through
	            	// onActivityResult to mPurchaseFinishedListener.
	            	if (mAppSetting.purchased == false) {
	    				Intent intent = new Intent(JHTopActivity.this, JHRegisterActivity.class);
	    				startActivity(intent);
	            	} else {
                    	mHelper.launchPurchaseFlow(JHTopActivity.this, SKU, RC_REQUEST,
                                mPurchaseFinishedListener);
	            	}
	            }
	        });
	        
	        build.setNegativeButton(getResources().getString(R.string.IDS_TITLE_RESTORE_PURCHASE_HISTORIES), new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(JHTopActivity.this, JHRestoreActivity.class);
					startActivity(intent);
	            }
	        });
	        mAlert = build.create();
	        mAlert.setCancelable(true);
	        mAlert.show();
	        
			// The dialog's button views can be looked up only after show(). button1, button2 and
			// button3 are the platform ids of the positive, negative and neutral buttons.
			Button positive = (Button) mAlert.findViewById(android.R.id.button1);
	        JHCommonUtil.fixTextSize(this, positive);
	        
	        Button neutral = (Button) mAlert.findViewById(android.R.id.button3);
	        neutral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        
	        Button negative = (Button) mAlert.findViewById(android.R.id.button2);
	        negative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        
		} else if (v == mStandbyBtn) {
			// Checks connectivity first. Offline, the user gets the network error dialog and the
			// click returns before the final save.
			if (JHCommonUtil.isConnected(this) == false) {
		        AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
				ab.setMessage(getResources().getString(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR));
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProgress.dismiss();
					}
				});
				mAlert = ab.create();
				mAlert.show();
				return;
			}

			JHCommonUtil.getMyAppSetting(this, mAppSetting);

			// Standby requires the last registration to have succeeded. Remaining days come from
			// the stored JSON and current date. A negative count shows the expired dialog; zero or
			// more opens JHStanbyActivity with the count as the "remainDay" extra.
			if (connectState == true){
				int day = JHCommonUtil.getRemainDay(mAppSetting.jsonString, mAppSetting.currentDate);
				if (day < 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.IDS_TITLE_EXPIRED));
					builder.setMessage(getResources().getString(R.string.IDS_MESSAGE_PURCHASE_EXPIRED_TOP));
					builder.setNegativeButton("ok", null);
					AlertDialog dlg = builder.create();
					dlg.show();
				} else {
				
					Intent i = new Intent(this, JHStanbyActivity.class);
					
					i.putExtra("remainDay", day);
					startActivity(i);
				}
			}
			else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
				ab.setMessage(getResources().getString(R.string.IDS_MSG_CANT_GET_USERINFO_NETWORKERR));
				ab.setPositiveButton("OK", null);
				mAlert = ab.create();
				mAlert.show();
			}
		} else if (v == mHeartRedBtn) { 
			// The three heart buttons act as a radio group. The chosen state reaches the settings
			// through changeButtonState at the end of onClick.
			mHeartRedBtn.setSelected(true);
			mHeartRedOrangeBtn.setSelected(false);
			mHeartRedWhiteBtn.setSelected(false);
			
		} else if (v == mHeartRedOrangeBtn) { 
			mHeartRedOrangeBtn.setSelected(true);
			mHeartRedBtn.setSelected(false);
			mHeartRedWhiteBtn.setSelected(false);
			
		} else if (v == mHeartRedWhiteBtn) { 
			mHeartRedWhiteBtn.setSelected(true);
			mHeartRedBtn.setSelected(false);
			mHeartRedOrangeBtn.setSelected(false);
			
		}
		else if (v == mBgmBtn) { 
			// Toggling also swaps the background selector, so the pressed look matches the new BGM
			// state.
			if(mBgmBtn.isSelected()){
				mBgmBtn.setSelected(false);
				mBgmBtn.setBackgroundResource(R.drawable.bgm_toggle_selector);
			}
			else{
				mBgmBtn.setSelected(true);
				mBgmBtn.setBackgroundResource(R.drawable.bgm2_toggle_selector);
			}
		} else if (v == mBgmSettingBtn) {    //BGM Settings
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle(getResources().getString(R.string.IDS_DIALOG_SETTING_TITLE));
			builder.setMessage(getResources().getString(R.string.IDS_DIALOG_SETTING_MESSAGE));
			builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SELECT), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
            			// The media picker opens when external storage is mounted, including
            			// read-only. Otherwise showOkDialog tells the user to check the card.
            			String status = Environment.getExternalStorageState();
            			if(!(status.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)))
            				showOkDialog();
            			else{
    						Intent intent = new Intent(JHTopActivity.this, JHSearchMediaActivity.class);
    						startActivity(intent);
            			}
                }
            });
			builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_BACK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        // none act.
                }
            });			
			// Resets the BGM choice by clearing playMusic, the name and the player, restoring the
			// default labels and saving immediately. The save must happen here because this
			// callback runs after onClick has already saved.
			builder.setNeutralButton(R.string.IDS_BTN_DEFAULT, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	JHCommonUtil.getMyAppSetting(JHTopActivity.this, mAppSetting);
				    mAppSetting.playMusic = false;
                	mAppSetting.musicName = null;
                	mAppSetting.musicPlayer = null;
                	mBGMName.setText(getResources().getString(R.string.IDS_TEXT_BGM_NAME));
                	mPlayerName.setText(getResources().getString(R.string.IDS_TEXT_BGM_PLAYER));

				JHCommonUtil.putMyAppSetting(JHTopActivity.this, mAppSetting);
                }
            });
			mAlert = builder.create();
			mAlert.show();
		}
		
		// Runs for every click, including info and purchase, so the colour and BGM flags are
		// always rewritten from the buttons' current selected state.
		changeButtonState();		
		JHCommonUtil.putMyAppSetting(this,mAppSetting);
	}
	
	/**
	 * The button views are the source of truth here. This copy must run before putMyAppSetting, or
	 * the saved flags would lag behind the screen.
	 */
	private void changeButtonState() {
		mAppSetting.red = mHeartRedBtn.isSelected();
		mAppSetting.red_orange = mHeartRedOrangeBtn.isSelected();
		mAppSetting.red_white = mHeartRedWhiteBtn.isSelected();
		mAppSetting.bgm = mBgmBtn.isSelected();
	}
	
	/**
	 * Assigned to mAlert so that onPause dismisses this dialog like the others.
	 */
	public void showOkDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("SD\u30ab\u30fc\u30c9\u306e\u78ba\u8a8d");
		builder.setMessage("SD\u30ab\u30fc\u30c9\u306e\u78ba\u8a8d\u3092\u3057\u3066\u304f\u3060\u3055\u3044");
		builder.setNeutralButton("ok", null);
		mAlert = builder.create();
		mAlert.show();	
	}	
	
    void complain(String message) {
    }

	public void updateUi() {
    }//updateUI

	/**
	 * Counts only whole days elapsed since purchasedTime and subtracts them from the stored
	 * remainDay.
	 */
	private float getRemainDay(JHCommonUtil.MyAppSetting appSetting) {	
	// Setting
	final Date now = new Date();
    final long nowMillis = now.getTime();
    JHCommonUtil.getMyAppSetting(this,mAppSetting);
   
    long startTime =appSetting.purchasedTime;
    
    final Calendar c = Calendar.getInstance();
    final long currentTime = c.getTimeInMillis();
    // Integer division by 86,400,000 ms per day truncates partial days. For example, a purchase
    // 2.5 days ago gives dayCount 2, so a remainDay of 30 returns 28.
    int dayCount=(int) ((currentTime - startTime)/(24L*60*60*1000));
    return appSetting.remainDay-dayCount;
	}
	
    /**
     * The helper handles only results carrying its own request code, RC_REQUEST. Any other result
     * falls through to the default handling.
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
}
