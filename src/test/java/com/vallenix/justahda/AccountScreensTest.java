/*
 * Drives the registration, restore, password reset and questionnaire screens against the shared
 * account server. The tests check the validation alerts in field order, what is stored in
 * settings, and what reaches the server. Before each test, setUp clears the server's accounts and
 * questionnaires. Steps that go over the network are followed by waitFor, which runs the main
 * looper until the worker's result is posted. Input checks are asserted right after the click,
 * because their alert is already showing by then.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.dornemex.billing.util.IabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Its accounts and questionnaires are cleared before each test, so the assertions see only
	 * this test's data.
	 */
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/**
	 * Each call overwrites all three fields before clicking, so no value carries over from the
	 * previous attempt.
	 */
	private static void fillRegister(JHRegisterActivity register, String mail, String pass, String confirm) {
		type(register, R.id.editText1, mail);
		type(register, R.id.editText2, pass);
		type(register, R.id.editText3, confirm);
		click(register, R.id.button_register);
	}

	@Test
	public void registerChecksEachFieldThenClosesWhenUnpaid() {
		JHRegisterActivity register = start(JHRegisterActivity.class);
		// With every field empty, the mail is reported first.
		fillRegister(register, "", "", "");
		assertEquals(str(R.string.IDS_MESSAGE_INPUT_MAILADDRESS), alertMessage());
		// A three-character password gets the password alert, while the four-character one further
		// down passes this check.
		fillRegister(register, "new@example.com", "abc", "abc");
		assertEquals(str(R.string.IDS_MESSAGE_INPUT_PASSWORD), alertMessage());
		fillRegister(register, "new@example.com", "abcd", "abce");
		assertEquals(str(R.string.IDS_MESSAGE_PASSWORD_DIFFERENT), alertMessage());
		assertFalse(register.isFinishing());

		// Without a paid purchase the screen still closes, but it keeps the mail only as
		// tempUserID, stays unpurchased and sends nothing to the server.
		fillRegister(register, "new@example.com", "abcd", "abcd");
		assertTrue(register.isFinishing());
		assertEquals("new@example.com", settings().tempUserID);
		assertFalse(settings().purchased);
		assertTrue(server.accounts.isEmpty());
	}

	@Test
	public void paidPurchaseMovesCredentialsAndBuysFifteenDays() throws Exception {
		JHRegisterActivity register = start(JHRegisterActivity.class);
		// Armed before the click, so registration goes on to a paid purchase; the screen then
		// closes only after the server calls, hence waitFor.
		IabHelper.payNextPurchaseFlow();
		fillRegister(register, "new@example.com", "abcd", "abcd");
		waitFor(register::isFinishing);

		assertEquals("abcd", server.accounts.get("new@example.com").password);
		JHCommonUtil.MyAppSetting stored = settings();
		assertEquals("new@example.com", stored.userID);
		assertNull(stored.tempUserID);
		assertTrue(stored.purchased);
		// Remaining days are counted from the curDate in the stored JSON, so the result does not
		// depend on the test machine's clock.
		String curDate = new JSONObject(stored.jsonString).getString("curDate");
		assertEquals(15, JHCommonUtil.getRemainDay(stored.jsonString, curDate));
		// The toast message is formatted with the product id.
		assertEquals(str(R.string.IDS_MESSAGE_DID_PURCHASE, "jh_purchase"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreFindsTheAccountOrClearsAnUnknownPair() throws Exception {
		// A known account with ten days left on the server.
		account("aoi@example.com", "pass1", 10);
		JHRestoreActivity restore = start(JHRestoreActivity.class);
		// Both fields are still empty, so the mail alert comes first.
		click(restore, R.id.button2);
		assertEquals(str(R.string.IDS_MESSAGE_INPUT_MAILADDRESS), alertMessage());
		type(restore, R.id.editText1, "aoi@example.com");
		type(restore, R.id.editText2, "abc");
		click(restore, R.id.button2);
		assertEquals(str(R.string.IDS_MESSAGE_INPUT_PASSWORD), alertMessage());

		// A wrong password for a known mail gets the not-found message, and neither the user id
		// nor the password is stored.
		type(restore, R.id.editText2, "wrong1");
		click(restore, R.id.button2);
		waitFor(() -> str(R.string.IDS_MSG_CANT_GET_USERINFO_NOT_FOUND).equals(alertMessage()));
		assertNull(settings().userID);
		assertNull(settings().password);

		type(restore, R.id.editText2, "pass1");
		click(restore, R.id.button2);
		// Only a matching pair stores the credentials; the screen closes once the confirming
		// alert's positive button is pressed.
		waitFor(() -> str(R.string.IDS_MESSAGE_RESTORE_PURCHASE_HISTORIES).equals(alertMessage()));
		assertEquals("aoi@example.com", settings().userID);
		assertEquals("pass1", settings().password);
		clickAlertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(restore.isFinishing());
	}

	@Test
	public void passwordResetIsSentForTheTypedMail() throws Exception {
		account("aoi@example.com", "pass1", 10);
		JHRestoreActivity restore = start(JHRestoreActivity.class);
		click(restore, R.id.button3);
		assertEquals(str(R.string.IDS_MESSAGE_INPUT_MAILADDRESS_REGISTERED), alertMessage());

		type(restore, R.id.editText1, "nobody@example.com");
		// For a mail the server does not know, the app shows its network-error message.
		click(restore, R.id.button3);
		waitFor(() -> str(R.string.IDS_MSG_CANT_SEND_PASSWORD_RESET_REQ_NETWORKERR).equals(alertMessage()));

		type(restore, R.id.editText1, "aoi@example.com");
		click(restore, R.id.button3);
		waitFor(() -> str(R.string.IDS_MSG_SUCCEEDED_TO_SEND_PASSWORD_RESET_REQ).equals(alertMessage()));
	}

	private static void select(JHQuestionarireActivity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		// Runs the work posted to the main looper after the selection, before the next step reads
		// it.
		idle();
	}

	@Test
	public void questionnaireAsksForTheFirstMissingItemThenSendsTheText() throws Exception {
		JHQuestionarireActivity questionnaire = start(JHQuestionarireActivity.class);
		// Nothing is filled in, so the first required item, the mail, is reported.
		click(questionnaire, R.id.button_send);
		assertEquals("E-Mailアドレスを入力してください。", alertMessage());
		type(questionnaire, R.id.editText_mail, "aoi@example.com");
		click(questionnaire, R.id.button_send);
		// With the mail given, the next report is the age group, so position 0 of a spinner counts
		// as not chosen.
		assertEquals("年齢層を入力してください", alertMessage());

		select(questionnaire, R.id.spinner_age, 2);
		select(questionnaire, R.id.spinner_sex, 2);
		select(questionnaire, R.id.spinner_area, 13);
		select(questionnaire, R.id.spinner_makeup, 1);
		select(questionnaire, R.id.spinner_skin1, 1);
		// spinner_skin3 is left at position 0, so its item is the one reported.
		select(questionnaire, R.id.spinner_skin2, 3);
		click(questionnaire, R.id.button_send);
		assertEquals("シワの状態を入力してください。", alertMessage());

		select(questionnaire, R.id.spinner_skin3, 4);
		type(questionnaire, R.id.editText_impression, "よく眠れました");
		click(questionnaire, R.id.button_send);
		waitFor(() -> "送信完了しました。".equals(alertMessage()));
		// The sent text holds each item as "label:\n" followed by the chosen entry and a blank
		// line. Age position 2, sex position 2 and area position 13 give the entries asserted
		// below, and skin3 position 4 gives the fourth option with its number prefix.
		String text = server.questionnaires.get(0);
		assertTrue(text, text.contains("年齢:\n２０代\n\n性別:\n女性\n\n地域:\n東京都\n"));
		assertTrue(text, text.contains("シワの状態:\n4.変わらない\n"));
		assertTrue(text, text.contains("E-mailアドレス:\naoi@example.com\n\nお客様の感想:\nよく眠れました\n"));
	}

	@Test
	public void questionnaireSentWhileTheScreenIsRecreatedLeavesTheOldScreenAlone() throws Exception {
		// The controller is kept so that the screen can be recreated while the send is in flight.
		ActivityController<JHQuestionarireActivity> controller = Robolectric.buildActivity(JHQuestionarireActivity.class).setup();
		JHQuestionarireActivity questionnaire = controller.get();
		type(questionnaire, R.id.editText_mail, "aoi@example.com");
		// Position 1 on every spinner passes validation, so the click goes straight to sending.
		for (int id : new int[] { R.id.spinner_age, R.id.spinner_sex, R.id.spinner_area, R.id.spinner_makeup,
				R.id.spinner_skin1, R.id.spinner_skin2, R.id.spinner_skin3 }) {
			select(questionnaire, id, 1);
		}
		click(questionnaire, R.id.button_send);
		// The old activity is destroyed before the server answers; once the text arrives and the
		// progress dialog is gone, no alert may be showing.
		controller.recreate();
		waitFor(() -> !server.questionnaires.isEmpty());
		waitFor(() -> !showing(android.app.ProgressDialog.class));
		assertNull(alertMessage());
	}
}
