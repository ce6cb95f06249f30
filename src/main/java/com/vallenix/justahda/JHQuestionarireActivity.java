/*
 * Collects a skin-condition survey from spinners and two text fields, checks it, formats it as
 * plain text and sends it off the main thread. Each spinner selection is written into
 * mSelectedData by onItemSelected. The send button runs canPost, which adds the mail text and
 * checks the map in a fixed order, and then makeSendMessage builds mMessage from the map. A worker
 * thread passes mMessage to JHHttpRequest.postQuestion and posts the result back through mHandler
 * one second later. There the progress dialog is closed and a result dialog is shown, unless the
 * screen was destroyed first.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance listens for clicks on both buttons and the mail field, and for selections on all
 * eight spinners; the handlers tell sources apart by comparing view identity.
 */
public class JHQuestionarireActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner mAreaSpinner; // 地域
	private Spinner mSexSpinner; // 性別
	private Spinner mAgeSpinner; // 年齢層
	private Spinner mMakeupSpinner; // 化粧
	private Spinner mSkin1Spinner; // 肌の状態1
	private Spinner mSkin2Spinner; // 肌の状態2
	private Spinner mSkin3Spinner; // 肌の状態3
	private Spinner mAnswerSpinner; // アンケート回答
	private EditText mMail; // メールアドレス
	private EditText mImpression; // アンケート感想
	private Button mCancelBtn; // アンケート中止ボタン
	private Button mSendBtn; // アンケート送信ボタン

	private ProgressDialog mProgress; // メール発信中ダイアログ
	private String mMessage = null; // メール本文
	/**
	 * Keys are the KEY_* constants and values are the displayed item text. onItemSelected and
	 * canPost write to it; canPost and makeSendMessage read it.
	 */
	private Map<String, String> mSelectedData = new HashMap<String, String>(); // 選択されたアイテムを保持するマップ
	private Thread mThread;
	// マップキー
	private final String KEY_AREA = "area";
	private final String KEY_SEX = "sex";
	private final String KEY_AGE = "age";
	private final String KEY_MAKEUP = "makeup";
	private final String KEY_SKIN1 = "skin1";
	private final String KEY_SKIN2 = "skin2";
	private final String KEY_SKIN3 = "skin3";
	private final String KEY_ANSWER = "answer";
	private final String KEY_MAIL = "mail";
	private final String KEY_IMPRESSION = "impression";
	// 選択したアイテムの判定
	enum NoneItem {
		/**
		 * Each constant names one check in canPost, and errorDialog maps each to its own message.
		 */
		AREA_NONE, SEX_NONE, AGE_NONE, MAKEUP_NONE, SKIN1_NONE, SKIN2_NONE, SKIN3_NONE, ANSWER_NONE, EMAIL_NONE
	};

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker run
	 * there, where the dialogs can be touched.
	 */
	private Handler mHandler = new Handler();
	private boolean mDestroyed; // 画面破棄後は送信結果を表示しない

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhquestion);
		// The keyboard starts hidden; the mail field's focus listener shows it only when that
		// field gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Spinnerの関連付け
		mAreaSpinner = (Spinner) findViewById(R.id.spinner_area);
		mAreaSpinner.setPrompt("地域を選択してください");

		mCancelBtn = (Button) findViewById(R.id.button_cancel);
		mCancelBtn.setOnClickListener(this);

		mSendBtn = (Button) findViewById(R.id.button_send);
		mSendBtn.setOnClickListener(this);

		// Position 0 of each list is a label that also stands for nothing chosen yet; canPost
		// compares the stored value against that same label. The 47 prefectures follow it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.new_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("地域");
		adapter.add("北海道");
		adapter.add("青森県");
		adapter.add("岩手県");
		adapter.add("宮城県");
		adapter.add("秋田県");
		adapter.add("山形県");
		adapter.add("福島県");
		adapter.add("茨城県");
		adapter.add("栃木県");
		adapter.add("群馬県");
		adapter.add("埼玉県");
		adapter.add("千葉県");
		adapter.add("東京都");
		adapter.add("神奈川県");
		adapter.add("新潟県");
		adapter.add("富山県");
		adapter.add("石川県");
		adapter.add("福井県");
		adapter.add("山梨県");
		adapter.add("長野県");
		adapter.add("岐阜県");
		adapter.add("静岡県");
		adapter.add("愛知県");
		adapter.add("三重県");
		adapter.add("滋賀県");
		adapter.add("京都府");
		adapter.add("大阪府");
		adapter.add("兵庫県");
		adapter.add("奈良県");
		adapter.add("和歌山県");
		adapter.add("鳥取県");
		adapter.add("島根県");
		adapter.add("岡山県");
		adapter.add("広島県");
		adapter.add("山口県");
		adapter.add("徳島県");
		adapter.add("香川県");
		adapter.add("愛媛県");
		adapter.add("高知県");
		adapter.add("福岡県");
		adapter.add("佐賀県");
		adapter.add("長崎県");
		adapter.add("熊本県");
		adapter.add("大分県");
		adapter.add("宮崎県");
		adapter.add("鹿児島県");
		adapter.add("沖縄県");

		mAreaSpinner.setAdapter(adapter);
		mAreaSpinner.setOnItemSelectedListener(this);

		mSexSpinner = (Spinner) findViewById(R.id.spinner_sex);
		mSexSpinner.setPrompt("性別を入力してください");
		adapter = new ArrayAdapter<String>(this, R.layout.new_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("性別");
		adapter.add("男性");
		adapter.add("女性");
		mSexSpinner.setAdapter(adapter);
		mSexSpinner.setOnItemSelectedListener(this);

		mAgeSpinner = (Spinner) findViewById(R.id.spinner_age);
		mAgeSpinner.setPrompt("年齢を入力してください");
		adapter = new ArrayAdapter<String>(this, R.layout.new_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("年齢");
		adapter.add("１０代");
		adapter.add("２０代");
		adapter.add("３０代");
		adapter.add("４０代");
		adapter.add("５０代");
		adapter.add("６０代");
		adapter.add("７０代以上");
		mAgeSpinner.setAdapter(adapter);
		mAgeSpinner.setOnItemSelectedListener(this);

		// The index picks the header label for the list, e.g. 0 gives 化粧の乗り, which canPost later
		// uses as this spinner's placeholder.
		adapter = createConditionAdapter(0);
		mMakeupSpinner = (Spinner) findViewById(R.id.spinner_makeup);
		mMakeupSpinner.setPrompt("化粧の乗り");
		mMakeupSpinner.setAdapter(adapter);
		mMakeupSpinner.setOnItemSelectedListener(this);

		adapter = createConditionAdapter(1);
		mSkin1Spinner = (Spinner) findViewById(R.id.spinner_skin1);
		mSkin1Spinner.setPrompt("肌のハリ");
		mSkin1Spinner.setAdapter(adapter);
		mSkin1Spinner.setOnItemSelectedListener(this);

		adapter = createConditionAdapter(2);
		mSkin2Spinner = (Spinner) findViewById(R.id.spinner_skin2);
		mSkin2Spinner.setPrompt("肌の色艶");
		mSkin2Spinner.setAdapter(adapter);
		mSkin2Spinner.setOnItemSelectedListener(this);

		adapter = createConditionAdapter(3);
		mSkin3Spinner = (Spinner) findViewById(R.id.spinner_skin3);
		mSkin3Spinner.setPrompt("シワの状態");
		mSkin3Spinner.setAdapter(adapter);
		mSkin3Spinner.setOnItemSelectedListener(this);

		mAnswerSpinner = (Spinner) findViewById(R.id.spinner_answer);
		// This list has no placeholder entry, so whatever onItemSelected stores for it is
		// accepted; canPost only checks that the key exists.
		adapter = new ArrayAdapter<String>(this, R.layout.new_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("はい");
		adapter.add("いいえ");
		mAnswerSpinner.setAdapter(adapter);
		mAnswerSpinner.setOnItemSelectedListener(this);

		// EditTextの関連付け
		mMail = (EditText) findViewById(R.id.editText_mail);
		mMail.setFocusable(true);
		mMail.setFocusableInTouchMode(true);
		mMail.setOnClickListener(this);
		mMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputMethodManager = (InputMethodManager) JHQuestionarireActivity.this
						.getSystemService(JHQuestionarireActivity.INPUT_METHOD_SERVICE);
				// フォーカスを得た時にソフトキーボードを開く
				if (hasFocus) {
					// The keyboard is forced open because the window was set to keep it hidden;
					// losing focus closes it again through the window token.
					inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					// フォーカスを失ったときにソフトキーボードを閉じる
				} else {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		mImpression = (EditText) findViewById(R.id.editText_impression);

	}

	///
	/// 状態選択用のアダプタを作成する.
	///
	/// @param inIndex インデックス番号
	/// @return 状態選択用のアダプタ
	///
	private ArrayAdapter<String> createConditionAdapter(int inIndex) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.new_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String word0 = "";
		String word1 = "1.かなり良くなった";
		String word2 = "2.良くなった";
		String word3 = "3.少し良くなった";
		String word4 = "4.変わらない";
		String word5 = "5.悪くなった";

		// Only the header differs between lists. Index 2 gives 肌の色艶 followed by the five grades
		// from 1.かなり良くなった to 5.悪くなった. Any other index leaves the header empty.
		switch (inIndex) {
		case 0:
			word0 = "化粧の乗り";
			break;
		case 1:
			word0 = "肌のハリ";
			break;
		case 2:
			word0 = "肌の色艶";
			break;
		case 3:
			word0 = "シワの状態";
			break;
		default:
			break;
		}
		adapter.add(word0);
		adapter.add(word1);
		adapter.add(word2);
		adapter.add(word3);
		adapter.add(word4);
		adapter.add(word5);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		if (v == mCancelBtn) {
			finish();
		} else if (v == mSendBtn) {
			// On failure canPost has already shown its error dialog, so nothing else happens.
			// makeSendMessage must come after canPost, because canPost is what puts the mail text
			// into the map.
			if (canPost()) {
				makeSendMessage();
				// A new dialog is built for each send and assigned to mProgress, which the posted
				// runnables and onDestroy close.
				setProgress();

				mProgress.show();
				// The request runs on a separate thread, and both outcomes are passed back through
				// mHandler so the dialogs are only touched on the main thread.
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 投げる
						JHHttpRequest request = new JHHttpRequest(JHQuestionarireActivity.this);
						if (request.postQuestion(mMessage)) {
							// The result is shown one second after the request returns, so the
							// progress dialog stays up for the request time plus that second.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (mDestroyed) {
										return;
									}
									mProgress.dismiss();
									completeSend(true);
								}
							}, 1000);
						} else {
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (mDestroyed) {
										return;
									}
									mProgress.dismiss();
									completeSend(false);
								}
							}, 1000);
						}
					}
				});
				mThread.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A send still running finds mDestroyed set and leaves this screen's dialogs alone.
		mDestroyed = true;
		// Drops result runnables still queued. One posted after this point still runs, but it
		// returns early on the mDestroyed check.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}

	///
	/// プログレスダイアログの初期設定.
	///
	private void setProgress() {
		mProgress = new ProgressDialog(this);
		mProgress.setTitle("送信中");
		mProgress.setMessage("アンケート送信中です...");
		// The dialog cannot be dismissed by the user, so it stays up until the worker's posted
		// runnable or onDestroy closes it.
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	///
	/// アンケートの送信結果をダイアログで表示.
	///
	/// @param result アンケートの送信結果
	///
	private void completeSend(boolean result) {

		// A null listener on OK means the button only closes the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		if (result) {
			ab.setTitle("送信完了");
			ab.setMessage("送信完了しました。");
		} else {
			ab.setTitle("送信失敗");
			ab.setMessage("送信出来ませんでした");
		}
		ab.setPositiveButton("OK", null);
		AlertDialog alert = ab.create();
		alert.show();
	}

	///
	/// メッセージの形式を整える.
	///
	private void makeSendMessage() {

		String impression = mImpression.getText().toString();

		// Each section is a label line, a value line and a blank line, in the order age, sex,
		// area, makeup, three skin items, answer and mail. For example, age ２０代 and sex 女性 start
		// the text as "\n年齢:\n２０代\n\n性別:\n女性\n\n地域:\n…". All keys are present here because canPost
		// passed.
		mMessage = "\n年齢:\n" + mSelectedData.get(KEY_AGE) + "\n\n性別:\n" + mSelectedData.get(KEY_SEX) + "\n\n地域:\n"
				+ mSelectedData.get(KEY_AREA) + "\n\n化粧の乗り:\n" + mSelectedData.get(KEY_MAKEUP) + "\n\n肌のハリ:\n" + mSelectedData.get(KEY_SKIN1)
				+ "\n\n肌の色艶:\n" + mSelectedData.get(KEY_SKIN2) + "\n\nシワの状態:\n" + mSelectedData.get(KEY_SKIN3) + "\n\n"
				+ "2色の光の点滅の方が効果ありましたか？" + ":\n" + mSelectedData.get(KEY_ANSWER) + "\n\nE-mailアドレス:\n"
				+ mSelectedData.get(KEY_MAIL);

		// The impression section is added only when the field is non-empty; text made only of
		// spaces still counts and is sent.
		if (impression.length() != 0) {
			mMessage += "\n\nお客様の感想:\n" + impression + "\n";
		}
		// 点線で区切り
		mMessage += "\n" + " --------------------------------- " + "\n\n";

	}

	///
	/// アンケートが送信出来る状態かどうか判断.
	///
	/// @return 送信出来る場合:true,それ以外:false
	///
	private boolean canPost() {

		// The mail text is stored in the map first, even if the checks then fail. Mail emptiness
		// is tested, then age, sex, area, makeup and the three skin items. Each of these needs its
		// key present and its value tested against its placeholder label with !=. The answer comes
		// last. The first failing item shows its dialog and result stays false, so the user sees
		// one problem at a time.
		boolean result = false;

		String mail = mMail.getText().toString();
		mSelectedData.put(KEY_MAIL, mail);

		if (mail.length() == 0) {
			errorDialog(NoneItem.EMAIL_NONE);
		} else if (mSelectedData.containsKey(KEY_AGE)
				&& mSelectedData.get(KEY_AGE) != "年齢") {
			if (mSelectedData.containsKey(KEY_SEX)
					&& mSelectedData.get(KEY_SEX) != "性別") {
				if (mSelectedData.containsKey(KEY_AREA)
						&& mSelectedData.get(KEY_AREA) != "地域") {
					if (mSelectedData.containsKey(KEY_MAKEUP)
							&& mSelectedData.get(KEY_MAKEUP) != "化粧の乗り") {
						if (mSelectedData.containsKey(KEY_SKIN1)
								&& mSelectedData.get(KEY_SKIN1) != "肌のハリ") {
							if (mSelectedData.containsKey(KEY_SKIN2)
									&& mSelectedData.get(KEY_SKIN2) != "肌の色艶") {
								if (mSelectedData.containsKey(KEY_SKIN3)
										&& mSelectedData.get(KEY_SKIN3) != "シワの状態") {
									if (!mSelectedData.containsKey(KEY_ANSWER)) {
										errorDialog(NoneItem.ANSWER_NONE);
									} else {
										result = true;
									}
								} else {
									errorDialog(NoneItem.SKIN3_NONE);
								}
							} else {
								errorDialog(NoneItem.SKIN2_NONE);
							}
						} else {
							errorDialog(NoneItem.SKIN1_NONE);
						}
					} else {
						errorDialog(NoneItem.MAKEUP_NONE);
					}
				} else {
					errorDialog(NoneItem.AREA_NONE);
				}
			} else {
				errorDialog(NoneItem.SEX_NONE);
			}
		} else {
			errorDialog(NoneItem.AGE_NONE);
		}
		return result;
	}

	///
	/// エラーダイアログの表示.
	///
	/// @param noneItem アンケートのエラーアイテム名
	///
	private void errorDialog(NoneItem noneItem) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// The title comes from a string resource and the message from noneItem; every constant has
		// a case, so the message is never left empty by the switch.
		ab.setTitle(getResources().getString(R.string.IDS_TITLE_CONFIRM));
		String message = "";

		switch (noneItem) {
		case AREA_NONE:
			message = "地域を入力してください。";
			break;
		case SEX_NONE:
			message = "性別を入力してください。";
			break;
		case AGE_NONE:
			message = "年齢層を入力してください";
			break;
		case MAKEUP_NONE:
			message = "化粧の乗りを入力してください。";
			break;
		case SKIN1_NONE:
			message = "肌のハリを入力してください。";
			break;
		case SKIN2_NONE:
			message = "肌の色艶を入力してください。";
			break;
		case SKIN3_NONE:
			message = "シワの状態を入力してください。";
			break;
		case ANSWER_NONE:
			message = "２色点滅の交換について入力してください。";
			break;
		case EMAIL_NONE:
			message = "E-Mailアドレスを入力してください。";
			break;
		default:
			break;
		}

		ab.setMessage(message);
		ab.setPositiveButton("OK", null);

		// Creating dialog box
		AlertDialog dialog = ab.create();
		dialog.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		Spinner spinner = (Spinner) parent;
		// The display text is stored rather than the position, so choosing position 0 stores the
		// placeholder label. Each change overwrites the previous value for that spinner's key.
		String item = (String) spinner.getSelectedItem();

		if (spinner == mAreaSpinner) {
			mSelectedData.put(KEY_AREA, item);
		} else if (spinner == mSexSpinner) {
			mSelectedData.put(KEY_SEX, item);
		} else if (spinner == mAgeSpinner) {
			mSelectedData.put(KEY_AGE, item);
		} else if (spinner == mMakeupSpinner) {
			mSelectedData.put(KEY_MAKEUP, item);
		} else if (spinner == mSkin1Spinner) {
			mSelectedData.put(KEY_SKIN1, item);
		} else if (spinner == mSkin2Spinner) {
			mSelectedData.put(KEY_SKIN2, item);
		} else if (spinner == mSkin3Spinner) {
			mSelectedData.put(KEY_SKIN3, item);
		} else if (spinner == mAnswerSpinner) {
			mSelectedData.put(KEY_ANSWER, item);
		}
	}

	/**
	 * The map is left as it is, so the last stored value for that spinner stays in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
