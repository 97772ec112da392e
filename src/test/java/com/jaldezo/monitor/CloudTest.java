package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.GetPwdActivity;
import com.jaldezo.monitor.activity.GetPwdforemaiActivity;
import com.jaldezo.monitor.activity.GetPwdforphoneActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.activity.VerifyAnswerActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.interactive.update.IUpDateApkPresenter;
import com.jaldezo.monitor.interactive.update.PresnenterCallBack;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.pritevo.atcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	@Before
	public void startServers() {
		host.Servers.start();
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (10 s at most). */
	static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	private static String toast(final String prefix) throws Exception {
		return await(() -> {
			String t = ShadowToast.getTextOfLatestToast();
			return t != null && t.startsWith(prefix) ? t : null;
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent extras(Class<?> c, String... kv) {
		Intent i = new Intent(Intent.ACTION_MAIN).setClassName("com.pritevo.atcloud", c.getName());
		for (int n = 0; n < kv.length; n += 2)
			i.putExtra(kv[n], kv[n + 1]);
		return i;
	}

	private static <T extends Activity> T start(Class<T> c, String... kv) {
		return Robolectric.buildActivity(c, extras(c, kv)).setup().get();
	}

	/** A new account on the cloud server, so that edits leave the seeded ones alone. */
	private static String newAccount() {
		BeanCollections.RegisterBean bean = new BeanCollections.RegisterBean();
		bean.ua = "user" + System.nanoTime() + "@example.com";
		bean.up = "secret1";
		bean.securityQu = "Colour?";
		bean.securityAn = "Blue";
		assertEquals(1, ProtocolInteractive.getInstance().register(bean));
		return bean.ua;
	}

	@Test
	public void protocolEncodingRoundTrips() {
		String json = "{\"ua\":\"账号\",\"up\":\"123456\"}";
		assertEquals(json, ProtocolUtil.decoderJson(ProtocolUtil.encoderJson(json)));
		assertEquals(json, ProtocolUtil.decoderJson(ProtocolUtil.encoderJson(json, "<rc4-key>"), "<rc4-key>"));
		// RC4 test vector: key "Key", plaintext "Plaintext" -> BBF316E8D940AF0AD3
		assertEquals("u/MW6NlArwrT", ProtocolUtil.encoderJson("Plaintext", "Key"));
	}

	@Test
	public void getPwdSendsMailForAnEmailAccount() throws Exception {
		GetPwdActivity a = start(GetPwdActivity.class);
		type(a, R.id.et_user_name, "13800000000");
		a.findViewById(R.id.btn_get_pwd).performClick();
		assertEquals(a.getString(R.string.kInputValidEmail), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_user_name, "demo@example.com");
		a.findViewById(R.id.btn_get_pwd).performClick();
		await(a::isFinishing);
	}

	@Test
	public void getPwdByEmailScreen() throws Exception {
		Activity a = start(GetPwdforemaiActivity.class, "username", "demo@example.com");
		a.findViewById(R.id.btn_get_pwd).performClick();
		toast(a.getResources().getStringArray(R.array.get_pwd_result)[1]);

		a = start(GetPwdforemaiActivity.class, "username", "nobody@example.com");
		a.findViewById(R.id.btn_get_pwd).performClick();
		toast("The account does not exist");
	}

	@Test
	public void getPwdByPhoneChecksTheSmsCode() throws Exception {
		Activity a = start(GetPwdforphoneActivity.class, "username", "13800000000");
		a.findViewById(R.id.txt_get_verify).performClick();
		String code = await(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
				Matcher m = Pattern.compile("code is (\\d+)").matcher(item.msg);
				if (m.find())
					return m.group(1);
			}
			return null;
		});
		type(a, R.id.et_verify, code + "1");
		a.findViewById(R.id.btn_get_pwd).performClick();
		toast("Invalid Verify Code");

		a = start(GetPwdforphoneActivity.class, "username", "13800000000");
		type(a, R.id.et_verify, code);
		a.findViewById(R.id.btn_get_pwd).performClick();
		assertTrue(toast("The password was sent").endsWith(":123456"));
	}

	@Test
	public void securityQuestionLeadsToThePassword() throws Exception {
		FindPwdActivity f = start(FindPwdActivity.class);
		type(f, R.id.et_username, "nobody@example.com");
		f.findViewById(R.id.bt_next).performClick();
		toast("The account does not exist");

		f = start(FindPwdActivity.class);
		type(f, R.id.et_username, "13800000000");
		f.findViewById(R.id.bt_next).performClick();
		final FindPwdActivity found = f;
		Intent next = await(() -> shadowOf(found).getNextStartedActivity());
		assertEquals(VerifyAnswerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Name of your first pet?", next.getStringExtra("question"));

		Activity v = Robolectric.buildActivity(VerifyAnswerActivity.class, next).setup().get();
		type(v, R.id.et_answer, "Rex");
		v.findViewById(R.id.bt_verify_answer).performClick();
		toast("The answer is wrong");

		v = Robolectric.buildActivity(VerifyAnswerActivity.class, next).setup().get();
		type(v, R.id.et_answer, "Lucky");
		v.findViewById(R.id.bt_verify_answer).performClick();
		AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals("Password:123456", shadowOf(d).getMessage().toString());
	}

	@Test
	public void reQuestionChangesTheSecurityQuestion() throws Exception {
		String ua = newAccount();
		Activity a = start(ReQuestionActivity.class, "savedName", ua, "savedPwd", "secret1");
		type(a, R.id.et_requestion_pwd, "wrong1");
		type(a, R.id.et_requestion_question, "Pet?");
		type(a, R.id.et_requestion_answer, "Tom");
		a.findViewById(R.id.bt_requestion_commit).performClick();
		assertEquals(a.getString(R.string.NewRestQuestionCurrentpwdIswrong), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_requestion_pwd, "secret1");
		a.findViewById(R.id.bt_requestion_commit).performClick();
		toast("The security question was changed");
		assertTrue(a.isFinishing());
		StringBuilder question = new StringBuilder();
		assertEquals(1, ProtocolInteractive.getInstance().fetchPwdByQuestion(ua, question));
		assertEquals("Pet?", question.toString());
	}

	@Test
	public void updatePasswordNeedsTheOldOne() throws Exception {
		String ua = newAccount();
		Activity a = start(UpdatePasswordActivity.class, "savedName", ua, "savedPwd", "secret1");
		type(a, R.id.et_old_pwd, "wrong1");
		type(a, R.id.et_new_pwd, "654321");
		type(a, R.id.et_new_pwd_confirm, "654321");
		a.findViewById(R.id.bt_update_commit).performClick();
		toast("The old password is wrong");

		a = start(UpdatePasswordActivity.class, "savedName", ua, "savedPwd", "secret1");
		type(a, R.id.et_new_pwd, "654321");
		type(a, R.id.et_new_pwd_confirm, "654321");
		a.findViewById(R.id.bt_update_commit).performClick();
		toast("The password was changed");
		assertTrue(a.isFinishing());
		BeanCollections.LoginBean login = new BeanCollections.LoginBean();
		login.ua = ua;
		login.up = "654321";
		login.token = "t";
		login.stoken = "s";
		assertEquals(1, ProtocolInteractive.getInstance().login(login, a));
	}

	private final List<Object> results = new ArrayList<>();
	private final PresnenterCallBack<Object> callBack = args -> results.add(args[0]);

	@Test
	public void updateCheckDownloadsANewerBuild() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new UpDateApkPresenter(a, callBack).CheckVerson();
		AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		assertEquals(IUpDateApkPresenter.CALLBACKRESULT, results.get(0));

		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void updateCheckOffersNothingWhenCurrent() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
		info.versionCode = 2;
		new UpDateApkPresenter(a, callBack).CheckVerson();
		await(() -> !results.isEmpty());
		assertEquals(IUpDateApkPresenter.NOUPDATERESULT, results.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
