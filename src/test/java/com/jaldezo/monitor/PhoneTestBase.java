package com.jaldezo.monitor;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldezo.monitor.fragment.FragmentPreview;
import com.pritevo.atcloud.R;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import host.PhoneRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as its user does, from the launcher, through the phone runner and the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
	/**
	 * A new runner for each test; see restart.
	 */
	protected PhoneRunner phone;

	@Before
	public void restart() {
		// the app's process starts anew; what the phone stored stays
		stop();
		// Statics outlive the activities and are shared by every test in the JVM, so each one is
		// put back to its starting value here.
		MonitorApp.loginInstance = null;
		MonitorApp.loadingClose = false;
		MonitorApp.mBeanCollections.dlist = null;
		MonitorApp.mBeanCollections.oldlist = null;
		MonitorApp.mBeanCollections.alarList.clear();
		EyeDeviceManager.getInstance().close();
		// Clearing the default bus drops subscribers from earlier tests, so they cannot receive
		// this test's events.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		phone = new PhoneRunner();
	}

	@After
	public void stop() {
		// Null before the first test, because restart calls this before any phone exists.
		if (phone != null)
			phone.stopServices();
	}

	/** Starts the launcher, waits for the main screen and puts the update offer off. */
	protected void launch() throws Exception {
		assertTrue(phone.start(null));
		// Waits for both the main screen and the dialog over it; the negative button puts the
		// offer off.
		until(() -> phone.top() instanceof MainActivity && alert() != null);
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Logs in on the cloud screen. */
	protected void login(String user, String pwd) throws Exception {
		run("type ce_ezviz_login_account " + user, "type ce_ezviz_login_pwd " + pwd, "tap btn_ezviz_login_login");
		// Login counts as done only once the login is stored and the live preview screen is
		// showing.
		until(() -> MonitorApp.loginInstance != null && title().equals("Live preview"));
	}

	/** Signed in as the owner of the Gate camera, watches its channels live. */
	protected void watchGateLive() throws Exception {
		launch();
		login("13800000000", "123456");
		run("tap action_right_bto", "tap channel_listitem_state_imageview", "tap start_liveview");
		until(() -> FragmentPreview.isDevicePlaying("bv00000001"));
	}

	protected void menu(int position) throws Exception {
		run("tap action_left_bto", "item menu_list " + position);
	}

	protected void run(String... commands) throws Exception {
		for (String c : commands)
			phone.command(c);
	}

	/** Lets the phone run until the condition holds, 10 s at most. */
	protected void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each 100 ms of phone time, so one that already holds
		// costs no wait; the 10 s limit is wall-clock time.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); phone.command("wait 100"))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** Runs the commands and waits for the code that a mail or a text then brings (the servers print it). */
	protected String code(String... commands) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each printed line readable from the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			run(commands);
			// Each poll searches the whole output again; the first code printed is the one
			// returned.
			Matcher code = Pattern.compile("code is (\\d+)").matcher("");
			until(() -> code.reset(printed.toString()).find());
			return code.group(1);
		} finally {
			// Output is restored even when the wait times out.
			System.setOut(out);
		}
	}

	/** The alert dialog showing, or null. */
	protected static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed; only one that is still showing counts.
		return d != null && d.isShowing() ? d : null;
	}

	protected static String toast() {
		// Gives "null" when no toast was shown, so comparisons never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected String title() {
		return phone.top().getTitle().toString();
	}

	protected String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	protected int items(String id) {
		return ((AdapterView<?>) phone.find(id)).getCount();
	}

	protected boolean shows(String id) {
		try {
			return phone.find(id).getVisibility() == View.VISIBLE;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	protected Object screen() {
		return ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
