package com.jaldezo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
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
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.MenuFragment;
import com.pritevo.atcloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SettingsTest extends PhoneJobs {
	/** Holds a fragment as MainActivity does and records what the menu reports. */
	public static class Host extends FragmentActivity implements MenuFragment.SLMenuListOnItemClickListener {
		static final int FRAME = 1;
		int position = -1;
		String title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(Host.FRAME);
			setContentView(frame);
		}

		public void selectItem(int position, String title) {
			this.position = position;
			this.title = title;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private Host host(android.support.v4.app.Fragment fragment) {
		Host host = Robolectric.setupActivity(Host.class);
		host.getSupportFragmentManager().beginTransaction().replace(Host.FRAME, fragment).commit();
		return host;
	}

	private static View bar(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		Host host = host(new FragmentSet());
		shadowOf(Looper.getMainLooper()).idle();
		int[] rows = { R.id.password_config_layout, R.id.data_statistics_layout, R.id.wifi_qr_generate_layout,
				R.id.help_layout, R.id.about_layout };
		Class<?>[] screens = { PasswordConfigActivity.class, DataStatisticsActivity.class, WifiConfigActivity.class,
				HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		host.findViewById(R.id.txt_get_free_version).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("details?id="));
		assertEquals("Help", ((TextView) bar(Robolectric.setupActivity(HelpActivity.class), R.id.action_title_text)).getText());
	}

	private PasswordEditActivity editor(Activity config, int row) {
		config.findViewById(row).performClick();
		Intent intent = nextStarted();
		assertEquals(PasswordEditActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PasswordEditActivity.class, intent).setup().get();
	}

	private void save(PasswordEditActivity edit) {
		bar(edit, R.id.action_right_bto).performClick();
	}

	@Test
	public void lockTurnsOnChangesAndTurnsOff() {
		BlockPreference block = new BlockPreference(app);
		org.robolectric.android.controller.ActivityController<PasswordConfigActivity> config =
				Robolectric.buildActivity(PasswordConfigActivity.class).setup();
		CheckBox lockSwitch = (CheckBox) config.get().findViewById(R.id.password_switch);

		// on: a confirmation that does not match is refused
		PasswordEditActivity edit = editor(config.get(), R.id.password_switch);
		assertEquals(View.GONE, edit.findViewById(R.id.old_password_tablerow).getVisibility());
		type(edit, R.id.password_edittext, "1234");
		type(edit, R.id.confirm_password_edittext, "1235");
		save(edit);
		assertEquals(app.getString(R.string.kErrorApplicationPasswordNotMatch), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertFalse(block.isBlock());
		type(edit, R.id.confirm_password_edittext, "1234");
		save(edit);
		assertTrue(edit.isFinishing());
		assertTrue(block.isBlock());
		config.pause().resume();
		assertTrue(lockSwitch.isChecked());

		// change: the old password must be right
		edit = editor(config.get(), R.id.password_modify_layout);
		assertEquals(View.GONE, edit.findViewById(R.id.password_tablerow).getVisibility());
		type(edit, R.id.old_password_edittext, "9999");
		type(edit, R.id.new_password_edittext, "abcd");
		type(edit, R.id.confirm_password_edittext, "abcd");
		save(edit);
		assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.old_password_edittext, "1234");
		save(edit);
		assertTrue(edit.isFinishing());
		assertTrue(block.isPasswordRight("abcd"));
		assertFalse(block.isPasswordRight("1234"));

		// off: with the current password
		edit = editor(config.get(), R.id.password_switch);
		assertEquals(View.GONE, edit.findViewById(R.id.confirm_password_tablerow).getVisibility());
		type(edit, R.id.password_edittext, "1234");
		save(edit);
		assertTrue(block.isBlock());
		type(edit, R.id.password_edittext, "abcd");
		save(edit);
		assertTrue(edit.isFinishing());
		assertFalse(block.isBlock());
		config.pause().resume();
		assertFalse(lockSwitch.isChecked());
	}

	@Test
	public void theLockPromptComesAtStartAndFromHomeAndOpensForTheRightPasswordOnly() throws Exception {
		BlockPreference block = new BlockPreference(app);
		block.setBlock(true);
		block.setBlockPassword("abcd");
		assertTrue(phone.start(null));
		until(() -> phone.top() instanceof BlockActivity);
		run("type block_password_edittext abcd", "tap block_ok_button");
		assertTrue(phone.top() instanceof MainActivity);

		run("home");
		assertTrue(phone.top() instanceof BlockActivity);
		run("type block_password_edittext ABCD", "tap block_ok_button");
		assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong), toast());
		assertTrue(phone.top() instanceof BlockActivity);
		run("type block_password_edittext abcd", "tap block_ok_button");
		assertTrue(phone.top() instanceof MainActivity);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void trafficIsRecordedByNetworkShownAndCleared() throws Exception {
		launch();
		login("13800000000", "123456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		network(ConnectivityManager.TYPE_MOBILE);
		menu(0); // the global show list comes
		until(() -> toast().equals("Global show loaded"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

		menu(7);
		run("tap data_statistics_layout");
		assertNotEquals("0 KB", text("wifi_today_flow_textview"));
		assertNotEquals("0 KB", text("network_today_flow_textview"));
		assertEquals(text("wifi_today_flow_textview"), text("wifi_history_flow_textview"));
		run("tap clear_data_textview", "item android:select_dialog_listview 0");
		assertEquals("0 KB", text("wifi_history_flow_textview"));
		assertEquals("0 KB", text("network_today_flow_textview"));
	}

	@Test
	public void favoriteNameIsReturnedAndAnEmptyOneRefused() {
		Intent intent = new Intent(app, FavoriteNameActivity.class).putExtra("name", "Home");
		FavoriteNameActivity prompt = Robolectric.buildActivity(FavoriteNameActivity.class, intent).setup().get();
		assertEquals("Home", text(prompt, R.id.favorite_name));
		type(prompt, R.id.favorite_name, "");
		prompt.findViewById(R.id.commit).performClick();
		assertEquals(app.getString(R.string.kUserIsNull), ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isFinishing());
		type(prompt, R.id.favorite_name, "Garden");
		prompt.findViewById(R.id.commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
		assertEquals("Garden", shadowOf(prompt).getResultIntent().getStringExtra("name"));
	}
}
