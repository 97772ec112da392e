/*
 * Walks the recovery paths by mail, by texted code and by security question, then changes a new
 * account's password and question. Each step is judged by the toast shown, the activity on top or
 * a dialog's message, and at the end by the question read back through ProtocolInteractive.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaldezo.monitor.activity.GetPwdforphoneActivity;
import com.jaldezo.monitor.activity.VerifyAnswerActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.pritevo.atcloud.R;

import org.junit.Test;

/** Password recovery and the account's password and security question, from the cloud screen. */
public class AccountTest extends PhoneTestBase {
	@Test
	public void forgotPasswordTellsAnUnknownAccountAndMailsAKnownOne() throws Exception {
		launch();
		run("tap tv_ezviz_login_forget", "type et_user_name nobody@example.com", "tap btn_get_pwd");
		// An unknown account is refused with a toast and the screen stays; the known account is
		// then accepted, and the app returns to MainActivity.
		until(() -> toast().equals("The account does not exist"));
		run("type et_user_name demo@example.com", "tap btn_get_pwd");
		until(() -> phone.top() instanceof MainActivity);
	}

	@Test
	public void forgotPasswordOfAMobileNumberComesByTheTextedCode() throws Exception {
		launch();
		run("tap tv_ezviz_login_forget", "type et_user_name 13900000000", "tap btn_get_pwd");
		// A mobile number leads straight to the code screen, with the number already typed in.
		assertTrue(phone.top() instanceof GetPwdforphoneActivity);
		assertEquals("13900000000", text("et_user_name"));
		// the number as corrected on this screen is the one texted and verified
		String code = code("type et_user_name 13800000000", "tap txt_get_verify");
		run("type et_verify " + code, "tap btn_get_pwd");
		until(() -> toast().startsWith("The password was sent"));
		// The text ends with the account's password, the same 123456 this number logs in with in
		// the other tests.
		assertTrue(toast().endsWith(":123456"));
	}

	@Test
	public void forgotPasswordIsGivenForTheRightAnswerToTheQuestion() throws Exception {
		launch();
		run("tap tv_ezviz_login_forget", "tap txt_find_by_question", "type et_username 13800000000", "tap bt_next");
		until(() -> phone.top() instanceof VerifyAnswerActivity);
		assertEquals("Name of your first pet?", text("tv_question"));
		run("type et_answer Rex", "tap bt_verify_answer");
		// A wrong answer only raises a toast; the right answer shows the password in a dialog.
		until(() -> toast().equals("The answer is wrong"));
		run("type et_answer Lucky", "tap bt_verify_answer");
		until(() -> alert() != null);
		assertEquals("Password:123456", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void aChangedPasswordIsTheOneThatChangesTheQuestion() throws Exception {
		BeanCollections.RegisterBean account = new BeanCollections.RegisterBean();
		// nanoTime gives a new name on every run, so the registration cannot clash with an account
		// left from an earlier run.
		account.ua = "user" + System.nanoTime() + "@example.com";
		account.up = "secret1";
		launch();
		assertEquals(1, ProtocolInteractive.getInstance().register(account));
		login(account.ua, "secret1");
		menu(6);
		run("tap password_updatepwd", "type et_old_pwd wrong1", "type et_new_pwd 654321", "type et_new_pwd_confirm 654321",
				"tap bt_update_commit");
		// After this only the old password is typed again; the new password fields keep their
		// text.
		until(() -> toast().equals("The old password is wrong"));
		run("type et_old_pwd secret1", "tap bt_update_commit");
		until(() -> toast().equals("The password was changed") && phone.top() instanceof MainActivity);

		run("tap password_requestion", "type et_requestion_pwd secret1", "type et_requestion_question Pet?",
				"type et_requestion_answer Tom", "tap bt_requestion_commit");
		// The old password must now fail the question change, which shows that the password change
		// took effect.
		assertEquals(phone.top().getString(R.string.NewRestQuestionCurrentpwdIswrong), toast());
		run("type et_requestion_pwd 654321", "tap bt_requestion_commit");
		until(() -> toast().equals("The security question was changed") && phone.top() instanceof MainActivity);
		StringBuilder question = new StringBuilder();
		// fetchPwdByQuestion is expected to return 1 and to put the account's question into the
		// builder.
		assertEquals(1, ProtocolInteractive.getInstance().fetchPwdByQuestion(account.ua, question));
		assertEquals("Pet?", question.toString());
	}
}
