/*
 * Wraps the account server's form-POST API. Each public call builds a UTF-8 form with a 'func'
 * name and an MD5 hex key, posts it to URL with a fresh DefaultHttpClient, and shuts that client
 * down in finally. purchase and register store the raw reply in mAppSetting.jsonString and write
 * the settings back through JHCommonUtil, so callers read results from the saved settings rather
 * than from a return value. register also decides whether the device is registered from the JSON
 * endDate. Every failure, including a non-200 status, is swallowed and reported only as false or a
 * silent return.
 */
package com.vallenix.justahda;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JHHttpRequest {

	// -Djh.server.url points the app at another account server, such as the stand-in on this machine.
	private static final String URL = System.getProperty("jh.server.url", "https://service.example/ipj/");
	private Context mContext;
	/**
	 * Shared working copy of the saved settings; methods that use it refill it with
	 * getMyAppSetting first, so values left from an earlier call are overwritten.
	 */
	private JHCommonUtil.MyAppSetting mAppSetting = new JHCommonUtil.MyAppSetting();
	private String mRegisterInfo = "";

	JHHttpRequest(Context context) {
		mContext = context;

	}
	
	public void purchase(){


		// get device id
		String deviceID = getAndroidID();

		JHCommonUtil.getMyAppSetting(mContext, mAppSetting);
		String userID, password;
		DefaultHttpClient client = null;

		// Credentials in tempUserID take priority; the stored userID and password are used only
		// when tempUserID is null.
		if(mAppSetting.tempUserID != null){
			userID = mAppSetting.tempUserID;
			password = mAppSetting.tempPassword;
		}
		else{
			userID = mAppSetting.userID;
			password = mAppSetting.password;
		}

		// update key no.
		int keyNo = mAppSetting.keyNo;
		// keyNo cycles through 1..98: a saved 5 becomes 6, and a saved 98 becomes 99, which hits
		// the limit and wraps to 1, so the number always fits two digits.
		if (++keyNo >= 99) keyNo = 1;
		mAppSetting.keyNo = keyNo;
		// The new number is saved before the request is sent, so it advances even when the post
		// later fails.
		JHCommonUtil.putMyAppSetting(mContext, mAppSetting);
		// %02d zero-pads, so keyNo 6 puts "06" between the fixed prefix and suffix.
		String key = String.format(
				"KEY_PREFIX%02dKEY_SUFFIX", keyNo);

		MD5 md5 = new MD5();
		// Only the lowercase hex MD5 of that string is sent as the key parameter.
		key = md5.encodePassdigest(key);

		int numDays = 15;

		// Unlike register and postQuestion, no timeouts are set here, so the client's defaults
		// apply.
		try {
			HttpPost httppost = new HttpPost(URL);
			client = new DefaultHttpClient();


			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("func", "purchase"));
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("deviceid", deviceID));
			params.add(new BasicNameValuePair("user", userID));
			params.add(new BasicNameValuePair("pass", password));
			params.add(new BasicNameValuePair("numDays", "" + numDays));

			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// Get response object from HttpClient
			HttpResponse response = client.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			// A non-200 status is turned into an exception so it takes the same silent-return path
			// as network errors.
			if (status != HttpStatus.SC_OK) {
				throw new Exception("");
			}

			// get http entity
			HttpEntity entity = response.getEntity();

			// Convert HttpEntity to String
			String res = EntityUtils.toString(entity);

			// Settings are reloaded after the network call, so jsonString is written onto the
			// latest saved values rather than onto the copy read before the request.
			JHCommonUtil.getMyAppSetting(mContext, mAppSetting);

			mAppSetting.jsonString = res;

			JHCommonUtil.putMyAppSetting(mContext, mAppSetting);
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every exit, including the return inside catch.
			client.getConnectionManager().shutdown();
		}


	}

	/**
	 * Queries the server with the fixed key number 01 and returns true only when a 200 reply
	 * parses as JSON with an endDate other than the text "null"; on that path curDate and
	 * isRegistered=true are saved.
	 */
	public boolean register() {

		JHCommonUtil.getMyAppSetting(mContext, mAppSetting);

		String deviceID = getAndroidID();

		String key = "KEY_PREFIX01KEY_SUFFIX";

		MD5 md5 = new MD5();
		key = md5.encodePassdigest(key);

		DefaultHttpClient httpClient = null;
		try {
			HttpPost httppost = new HttpPost(URL);
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Connect and read each wait at most 5000 ms; a timeout raises an exception, and the
			// method returns false.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("func", "query"));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			// Credentials are sent only if a userID is saved; otherwise the server sees just the
			// key and device id.
			if(mAppSetting.userID != null) {
				nameValuePairs.add(new BasicNameValuePair("user", mAppSetting.userID));
				nameValuePairs.add(new BasicNameValuePair("pass", mAppSetting.password));
			}
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceID));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new Exception("");
			}

			HttpEntity entity = response.getEntity();
			String res = EntityUtils.toString(entity);

			JHCommonUtil.getMyAppSetting(mContext, mAppSetting);

			// jsonString is set before parsing but saved only on the two paths below; a JSON error
			// or a missing field leaves it unsaved.
			mAppSetting.jsonString = res;

			JSONObject jsonobj = new JSONObject(res);
			String endDate = jsonobj.getString("endDate");
			// endDate is compared as the literal text "null"; in that case the saved credentials
			// are cleared and false is returned.
			if (endDate.equals("null")) {
				mAppSetting.userID = null;
				mAppSetting.password = null;
				JHCommonUtil.putMyAppSetting(mContext, mAppSetting);

				return false;
			}

			String curDate = jsonobj.getString("curDate");

			mAppSetting.currentDate = curDate;
			// isRegistered is only ever set true here; the "null" endDate path does not reset it.
			mAppSetting.isRegistered = true;

			JHCommonUtil.putMyAppSetting(mContext, mAppSetting);

			return true;

			
		} catch (Exception ex) {
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends text under func "questionarire" and returns true only when the JSON reply's result
	 * equals "OK"; any other value, a non-200 status, a missing field or a timeout gives false. It
	 * neither reads nor writes the saved settings.
	 */
	public boolean postQuestion(String text) {
		String deviceID = getAndroidID();
		String key = "KEY_PREFIX01KEY_SUFFIX";

		MD5 md5 = new MD5();
		key = md5.encodePassdigest(key);

		DefaultHttpClient httpClient = null;
		try {
			HttpPost httppost = new HttpPost(URL);
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("func", "questionarire"));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceID));
			nameValuePairs.add(new BasicNameValuePair("text", text));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new Exception("");
			}

			HttpEntity entity = response.getEntity();

			String res = EntityUtils.toString(entity);

			JSONObject jsonobj = new JSONObject(res);
			String result = jsonobj.getString("result");

			if (result.equals("OK")) {
				return true;
			}

			return false;

		} catch (Exception ex) {
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Asks the server to handle a reset for the saved userID; success is judged by the HTTP status
	 * alone, and the body is never read.
	 */
	public boolean sendPasswordReset() {
		
		JHCommonUtil.getMyAppSetting(mContext, mAppSetting);
		
		String key = "KEY_PREFIX01KEY_SUFFIX";

		MD5 md5 = new MD5();
		key = md5.encodePassdigest(key);

		String userID = mAppSetting.userID;

		// Get ids on strings
		String ids_language = mContext.getResources().getString(R.string.IDS_LANGUAGE);

		String language = "ja";
		// Any resource language other than exactly "Japanese" is sent as "us".
		if (ids_language.equals("Japanese")) {
			language = "ja";
		} else {
			language = "us";// 米国だけど。
		}

		DefaultHttpClient httpClient = null;
		try {
			HttpPost httppost = new HttpPost(URL);
			httpClient = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("func", "request"));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("user", userID));
			nameValuePairs.add(new BasicNameValuePair("language", language));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				return false;
			}

			// Writes back the settings read at the start, unchanged, only after a 200 status.
			JHCommonUtil.putMyAppSetting(mContext, mAppSetting);

			return true;

		} catch (Exception ex) {
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();

		}
	}

	/**
	 * Shows a one-button confirm dialog titled from IDS_TITLE_CONFIRM; the OK button has no
	 * listener, so it only dismisses the dialog.
	 */
	public void alertShow(String strMessage) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(mContext.getResources().getString(R.string.IDS_TITLE_CONFIRM));
		ab.setMessage(strMessage);
		ab.setPositiveButton("OK", null);
		AlertDialog dg = ab.create();
		dg.show();
	}

	/**
	 * Returns the telephony device id, or "" if the service lookup or call throws; a null from
	 * getDeviceId is passed through as is.
	 */
	private String getAndroidID() {
		String android_id = "";
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			android_id = tm.getDeviceId();
		} catch (Exception e) {
		}

		return android_id;
	}

	/**
	 * Non-static inner helper that turns a string into a lowercase hex MD5 digest.
	 */
	public class MD5 {
		public String encodePassdigest(final String inValue) {
			byte[] enclyptedHash = null;
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// The bytes come from the platform default charset.
				md5.update(inValue.getBytes());
				enclyptedHash = md5.digest();
			} catch (NoSuchAlgorithmException ne) {
				ne.printStackTrace();
			}

			return bytesToHexString(enclyptedHash);
		}
		
		private String bytesToHexString(byte[] fromByte){
			StringBuilder hexStrBuilder = new StringBuilder();
			for(int i = 0; i < fromByte.length; i++){
				// Integer.toHexString drops leading zeros, so byte 0x0a would give "a"; the added
				// "0" keeps every byte at two digits, "0a".
				if((fromByte[i] & 0xff) < 0x10){
					hexStrBuilder.append("0");
				}
				hexStrBuilder.append(Integer.toHexString(fromByte[i] & 0xff));
			}
			return hexStrBuilder.toString();
			
		}
	}

}
