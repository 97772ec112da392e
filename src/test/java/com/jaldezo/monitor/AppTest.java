/*
 * Runs the app's main flows from the start: a login from stored settings, the update offered at
 * start, switching screens from the menu, cloud login and logout with the remember option,
 * registering, and pushed alarms. Every step goes through PhoneTestBase helpers. The results are
 * read from toasts, titles, dialogs, the preferences file, and MonitorApp's static login and
 * lists.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.jaldezo.monitor.activity.MessageActivity;
import com.jaldezo.monitor.activity.NewRegisterActivity;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.util.AppPreferences;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends PhoneTestBase {
	/**
	 * This is the preferences file the app keeps its login in; each call makes a new wrapper, but
	 * all of them read and write the same file.
	 */
	private static AppPreferences settings() {
		return AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
	}

	@Test
	public void aStoredUserIsLoggedInAtStart() throws Exception {
		settings().saveStringPreferences("user", "demo@example.com");
		settings().saveStringPreferences("pwd", "abc123");
		// With autoSave on and both values stored, the app is expected to log in by itself when
		// launched.
		settings().saveBooleanPreferences("autoSave", true);
		launch();
		// A stored login makes the app open on the live preview; this is checked before the login
		// itself has finished.
		assertEquals("Live preview", title());
		until(() -> MonitorApp.loginInstance != null);
		assertEquals("demo@example.com", MonitorApp.loginInstance.ua);
		// Logging in also loads the account's device list, whose first entry is named Warehouse.
		assertEquals("Warehouse", MonitorApp.mBeanCollections.dlist.get(0).devname);
		assertEquals("Login succeeded", toast());
	}

	@Test
	public void theUpdateOfferedAtStartIsDownloadedForInstalling() throws Exception {
		assertTrue(phone.start(null));
		until(() -> phone.top() instanceof MainActivity && alert() != null);
		assertTrue(shadowOf(alert()).getMessage().toString().contains("1.1"));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds; the started activities
		// are taken one by one until a view intent appears.
		until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent points at the downloaded package file, which must not be empty.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void noUpdateIsOfferedToTheCurrentVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Raising the installed versionCode to 2 makes the app current, so no update dialog is
		// expected even after two seconds.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertTrue(phone.start(null));
		until(() -> phone.top() instanceof MainActivity);
		run("wait 2000");
		assertEquals(null, alert());
	}

	@Test
	public void theMenuSwitchesScreensAndBackAsksFirst() throws Exception {
		launch();
		assertTrue(screen() instanceof FragmentCloud);
		menu(6); // the screen shown, chosen again, keeps its content
		assertTrue(shows("rl_login_first"));
		// Menu indices 0 to 7 map, in this order, to these screens and to the titles in
		// nav_drawer_items.
		Class<?>[] screens = { FragmentGlobal.class, FragmentPreview.class, FragmentEquipment.class, FragmentPlayback.class,
				FragmentAlarm.class, FragmentImageMgr.class, FragmentCloud.class, FragmentSet.class };
		String[] titles = phone.top().getResources().getStringArray(com.pritevo.atcloud.R.array.nav_drawer_items);
		for (int i = 0; i < 8; i++) {
			menu(i);
			assertEquals(screens[i], screen().getClass());
			assertEquals(titles[i], title());
		}
		// The first back asks before leaving; declining the question keeps the activity running.
		run("back", "dialog negative");
		assertFalse(phone.top().isFinishing());
		run("back");
		assertEquals(phone.top().getString(com.pritevo.atcloud.R.string.kLogoutApp), shadowOf(alert()).getMessage().toString());
		// confirmed, the app closes (its last screen's end stops the process, so it is not ended here)
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the confirmation posted, after which the activity
		// is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(phone.top().isFinishing());
	}

	@Test
	public void cloudLoginRemembersTheAccountLogsOutAndLocalLoginOpensDevices() throws Exception {
		launch();
		run("type ce_ezviz_login_account 13800000000", "type ce_ezviz_login_pwd wrong1", "tap btn_ezviz_login_login");
		// A wrong password only raises a toast and leaves no account logged in.
		until(() -> toast().equals("Wrong account or password"));
		assertEquals(null, MonitorApp.loginInstance);

		// This tap turns remembering on, so the login below stores the password and sets autoSave.
		run("tap iv_ezviz_login_auto");
		login("13800000000", "123456");
		assertEquals("123456", settings().getStringPreferences("pwd", ""));
		assertTrue(settings().getBooleanPreferences("autoSave", false));

		menu(6);
		// Once logged in, the cloud screen hides its login-first panel and offers the exit button.
		assertFalse(shows("rl_login_first"));
		run("tap bt_exit");
		until(() -> MonitorApp.loginInstance == null && shows("rl_login_first"));
		run("tap iv_ezviz_login_auto"); // not remembered, the password is not kept
		login("13800000000", "123456");
		assertEquals("", settings().getStringPreferences("pwd", ""));
		menu(6);
		run("tap bt_exit");
		until(() -> MonitorApp.loginInstance == null && shows("rl_login_first"));

		// With no cloud account, local login leads straight to the device screen.
		run("tap btn_native_login_login");
		assertTrue(screen() instanceof FragmentEquipment);
		assertEquals("Devices", title());
	}

	@Test
	public void aRegisteredAccountIsOfferedTheLoginAtOnce() throws Exception {
		launch();
		run("tap ll_ezviz_login_reg");
		assertTrue(phone.top() instanceof NewRegisterActivity);
		String user = "new" + System.nanoTime() + "@example.com";
		// a refused request (no name yet) leaves no code that an empty field matches
		run("tap btn_reg_reget", "type et_user_name " + user, "type et_password secret1", "type et_password_confirm secret1",
				"tap bto_regist");
		until(() -> toast().equals(phone.top().getString(com.pritevo.atcloud.R.string.kVerifyCodeError)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // "Get code" is offered again
		String code = code("tap btn_reg_reget");
		run("type et_verify " + code, "tap bto_regist");
		until(() -> phone.top() instanceof MainActivity && alert() != null);
		// After registering, the app returns to MainActivity and offers to log in; accepting the
		// offer logs the new account in.
		assertEquals(phone.top().getString(com.pritevo.atcloud.R.string.kRegisterSucc_LoginNow), shadowOf(alert()).getMessage().toString());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> MonitorApp.loginInstance != null && MonitorApp.loginInstance.ua.equals(user));
	}

	/**
	 * Pushes an alarm for a device, channel and type through host.Servers, then waits until the
	 * app's alarm list grows and MessageActivity is on top.
	 */
	private void alarm(String gid, String channel, String type) throws Exception {
		int queued = MonitorApp.mBeanCollections.alarList.size();
		assertTrue(host.Servers.alarm(gid, channel, type).startsWith("alarm sent"));
		until(() -> MonitorApp.mBeanCollections.alarList.size() > queued && phone.top() instanceof MessageActivity);
	}

	@Test
	public void pushedAlarmsRingShowOneAfterAnotherOpenTheCameraLiveAndAreListed() throws Exception {
		launch();
		login("13800000000", "123456");
		// The first push is repeated until it is accepted; its screen then shows the type and the
		// sending device.
		until(() -> host.Servers.alarm("bv00000001", "1", "motion").startsWith("alarm sent"));
		until(() -> phone.top() instanceof MessageActivity);
		assertEquals("motion", text("JBInfo_type"));
		assertEquals("From bv00000001", text("JBInfo_device"));
		// alarmAudio is a private field, read by reflection to check that the alarm sound is
		// playing.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(phone.top(), "alarmAudio")).isPlaying());
		// alarms raised while it shows come next, one at each "ignore"; the last ignore closes it
		alarm("bv00000001", "0", "tamper");
		alarm("bv00000001", "2", "video loss");
		run("tap caneJB");
		assertEquals("tamper", text("JBInfo_type"));
		run("tap caneJB");
		assertEquals("video loss", text("JBInfo_type"));
		run("tap caneJB");
		assertTrue(phone.top() instanceof MainActivity);

		// the shop's alarms are off
		assertTrue(host.Servers.alarm("bv00000002", "0", "motion").startsWith("no signed-in account"));
		alarm("bv00000001", "0", "tamper");
		alarm("bv00000001", "1", "motion");
		// Ignoring the first alarm brings up the second; choosing to see it opens the live preview
		// playing that camera.
		run("tap caneJB", "tap seeJB");
		until(() -> phone.top() instanceof MainActivity && FragmentPreview.isDevicePlaying("bv00000001"));
		assertEquals("Live preview", title());

		// one put off by "back" while another waits: the waiting one is listed
		alarm("bv00000001", "0", "tamper");
		alarm("bv00000001", "2", "video loss");
		phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(phone.top().isFinishing()); // a volume key keeps the alarm shown
		// Back puts off the tamper alarm, so the alarm list then holds only the waiting video
		// loss.
		run("back");
		menu(4);
		assertEquals(1, items("alarm_list"));
		assertEquals("video loss", text("android:text1"));
	}
}
