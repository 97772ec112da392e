package com.jaldezo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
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
import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.MenuFragment;
import com.jaldezo.monitor.util.PickTimeUtil;
import com.pritevo.atcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.AppTraffic.class)
public class SettingsTest {
	/** The phone's per-app byte counters. */
	@Implements(TrafficStats.class)
	public static class AppTraffic {
		static long rx, tx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}
	}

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

	private void assertPrompted() {
		Intent intent = nextStarted();
		assertNotNull(intent);
		assertEquals(BlockActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void lockPromptKeepsTheAppLockedUntilTheRightPassword() {
		BlockPreference block = new BlockPreference(app);
		block.setBlock(true);
		block.setBlockPassword("1234");
		BlockService service = Robolectric.buildService(BlockService.class).create().startCommand(0, 1).get();
		assertPrompted();
		Robolectric.setupActivity(HelpActivity.class); // any screen opened while locked is covered
		assertPrompted();

		BlockActivity prompt = Robolectric.setupActivity(BlockActivity.class);
		type(prompt, R.id.block_password_edittext, "4321");
		prompt.findViewById(R.id.block_ok_button).performClick();
		assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong), ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isFinishing());
		Robolectric.setupActivity(HelpActivity.class);
		assertPrompted();

		type(prompt, R.id.block_password_edittext, "1234");
		prompt.findViewById(R.id.block_ok_button).performClick();
		assertTrue(prompt.isFinishing());
		Robolectric.setupActivity(HelpActivity.class);
		assertNull(nextStarted());

		// the app's screens all hidden: it locks again for its return
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		Robolectric.setupActivity(HelpActivity.class);
		assertPrompted();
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
	public void trafficIsShownForTodayTheMonthAndAllTimeAndCleared() {
		AppTraffic.rx = 5000;
		AppTraffic.tx = 0;
		FlowCountService service = Robolectric.setupService(FlowCountService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FlowCountService.class),
				service.onBind(null));

		network(ConnectivityManager.TYPE_WIFI);
		AppTraffic.rx += 1048576 - 1000;
		AppTraffic.tx += 1000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		network(ConnectivityManager.TYPE_MOBILE);
		AppTraffic.tx += 2048;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// a Wi-Fi megabyte from before this month
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("flow.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO flow (time, mobile, bytes) VALUES (?, 0, 1048576)",
				new Object[] { PickTimeUtil.getMonthStart(0).getTimeInMillis() - 3600000 });
		db.close();

		DataStatisticsActivity stats = Robolectric.setupActivity(DataStatisticsActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 KB", text(stats, R.id.network_today_flow_textview));
		assertEquals("1 MB", text(stats, R.id.wifi_today_flow_textview));
		assertEquals("2 KB", text(stats, R.id.network_month_flow_textview));
		assertEquals("1 MB", text(stats, R.id.wifi_month_flow_textview));
		assertEquals("2 KB", text(stats, R.id.network_history_flow_textview));
		assertEquals("2 MB", text(stats, R.id.wifi_history_flow_textview));

		stats.findViewById(R.id.clear_data_textview).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0 KB", text(stats, R.id.wifi_history_flow_textview));
		assertEquals("0 KB", text(stats, R.id.network_today_flow_textview));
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
