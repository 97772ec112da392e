/*
 * Covers the settings screen: its rows opening their screens, the application lock, the traffic
 * statistics and the favourite name prompt. Most tests go through the phone runner from the
 * launcher; the favourite name prompt is built alone with Robolectric and driven by direct clicks.
 * The lock state is read back through BlockPreference on the application context, which is the
 * same storage the app uses, so the checks see what the screens saved. Network type and elapsed
 * time are set through Robolectric shadows so traffic is counted under wifi and mobile.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.FavoriteNameActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.PasswordEditActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;
import com.jaldezo.monitor.block.BlockActivity;
import com.jaldezo.monitor.block.BlockPreference;
import com.pritevo.atcloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SettingsTest extends PhoneTestBase {
	/**
	 * The application context for preferences, system services, string lookups and started
	 * intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sets the text directly, for activities built outside the phone runner.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		launch();
		menu(7);
		// Parallel arrays: the row at each index must open the screen class at the same index, and
		// back must return to the settings screen for the next row.
		String[] rows = { "password_config_layout", "data_statistics_layout", "wifi_qr_generate_layout", "help_layout",
				"about_layout" };
		Class<?>[] screens = { PasswordConfigActivity.class, DataStatisticsActivity.class, WifiConfigActivity.class,
				HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			run("tap " + rows[i]);
			assertEquals(screens[i], phone.top().getClass());
			run("back");
		}
		assertTrue(phone.top() instanceof MainActivity);
		// The free version row starts a view intent aimed at a store details page.
		run("tap txt_get_free_version");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("details?id="));
	}

	/**
	 * True only when the lock is on and the password matches, so after the lock is turned off it
	 * is false for any password.
	 */
	private boolean locked(String password) {
		BlockPreference block = new BlockPreference(app);
		return block.isBlock() && block.isPasswordRight(password);
	}

	@Test
	public void lockTurnsOnChangesAndTurnsOff() throws Exception {
		launch();
		menu(7);
		// on: a confirmation that does not match is refused
		run("tap password_config_layout", "tap password_switch", "type password_edittext 1234",
				"type confirm_password_edittext 1235", "tap action_right_bto");
		assertEquals(app.getString(R.string.kErrorApplicationPasswordNotMatch), toast());
		assertTrue(phone.top() instanceof PasswordEditActivity);
		// Only the confirmation is typed again; the password field still holds 1234.
		run("type confirm_password_edittext 1234", "tap action_right_bto");
		assertTrue(phone.top() instanceof PasswordConfigActivity);
		assertTrue(((CheckBox) phone.find("password_switch")).isChecked());
		assertTrue(locked("1234"));

		// change: the old password must be right
		run("tap password_modify_layout", "type old_password_edittext 9999", "type new_password_edittext abcd",
				"type confirm_password_edittext abcd", "tap action_right_bto");
		assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong), toast());
		run("type old_password_edittext 1234", "tap action_right_bto");
		assertTrue(phone.top() instanceof PasswordConfigActivity);
		assertTrue(locked("abcd"));

		// off: with the current password
		run("tap password_switch", "type password_edittext 1234", "tap action_right_bto");
		assertTrue(locked("abcd"));
		run("type password_edittext abcd", "tap action_right_bto");
		assertTrue(phone.top() instanceof PasswordConfigActivity);
		assertFalse(((CheckBox) phone.find("password_switch")).isChecked());
		assertFalse(new BlockPreference(app).isBlock());
	}

	@Test
	public void theLockPromptComesAtStartAndFromHomeAndOpensForTheRightPasswordOnly() throws Exception {
		// The lock is stored before the app starts, so the launcher must send the user to the
		// prompt first.
		BlockPreference block = new BlockPreference(app);
		block.setBlock(true);
		block.setBlockPassword("abcd");
		assertTrue(phone.start(null));
		until(() -> phone.top() instanceof BlockActivity);
		run("type block_password_edittext abcd", "tap block_ok_button");
		assertTrue(phone.top() instanceof MainActivity);

		// Leaving with home and coming back raises the prompt again.
		run("home");
		assertTrue(phone.top() instanceof BlockActivity);
		// The check is case sensitive: ABCD is refused and the prompt stays.
		run("type block_password_edittext ABCD", "tap block_ok_button");
		assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong), toast());
		assertTrue(phone.top() instanceof BlockActivity);
		run("type block_password_edittext abcd", "tap block_ok_button");
		assertTrue(phone.top() instanceof MainActivity);
	}

	/**
	 * Makes the shadowed ConnectivityManager report a connected active network of the given type,
	 * such as ConnectivityManager.TYPE_MOBILE.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Reads a view of an activity built outside the phone runner; the base class's text(String)
	 * reads the runner's top screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void trafficIsRecordedByNetworkShownAndCleared() throws Exception {
		launch();
		login("13800000000", "123456");
		// Advances the main looper clock by 61 seconds so work posted to run within that minute
		// takes place while the network is still wifi.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// From here on traffic is counted as mobile; the global show list below is loaded over it.
		network(ConnectivityManager.TYPE_MOBILE);
		menu(0); // the global show list comes
		until(() -> toast().equals("Global show loaded"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

		menu(7);
		run("tap data_statistics_layout");
		assertNotEquals("0 KB", text("wifi_today_flow_textview"));
		assertNotEquals("0 KB", text("network_today_flow_textview"));
		// All traffic happened today, so wifi history equals today's wifi figure.
		assertEquals(text("wifi_today_flow_textview"), text("wifi_history_flow_textview"));
		// The first entry of the confirmation list clears the counts, both history and today.
		run("tap clear_data_textview", "item android:select_dialog_listview 0");
		assertEquals("0 KB", text("wifi_history_flow_textview"));
		assertEquals("0 KB", text("network_today_flow_textview"));
	}

	@Test
	public void favoriteNameIsReturnedAndAnEmptyOneRefused() {
		Intent intent = new Intent(app, FavoriteNameActivity.class).putExtra("name", "Home");
		// Built alone with the name passed in the intent, which the prompt shows first.
		FavoriteNameActivity prompt = Robolectric.buildActivity(FavoriteNameActivity.class, intent).setup().get();
		assertEquals("Home", text(prompt, R.id.favorite_name));
		// An empty name is refused with a toast and the prompt stays open.
		type(prompt, R.id.favorite_name, "");
		prompt.findViewById(R.id.commit).performClick();
		assertEquals(app.getString(R.string.kUserIsNull), ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isFinishing());
		type(prompt, R.id.favorite_name, "Garden");
		prompt.findViewById(R.id.commit).performClick();
		// A non-empty name is returned in the result intent under the same "name" key with
		// RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
		assertEquals("Garden", shadowOf(prompt).getResultIntent().getStringExtra("name"));
	}
}
