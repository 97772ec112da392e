/*
 * Checks managing and viewing devices. Local devices are added by barcode, by address or from the
 * Wi-Fi list, then edited, deleted and kept over restarts. Cloud devices follow their status, live
 * view snapshots, pauses and changes layout, and playback seeks on the time bar. The device list
 * is read back through its row views; some states are set straight in MonitorApp's lists, with a
 * DeviceStatus event posted on EventBus.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.pritevo.atcloud.R;

import de.greenrobot.event.EventBus;

import glnk.client.JNIDataAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends PhoneTestBase {
	/** The names and icons of the device list. */
	private List<String> devices() {
		// Only the rows laid out as list children are read; each gives its name, plus " (offline)"
		// when the icon is not the online drawable.
		ListView list = (ListView) phone.find("list_view_equipment");
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.devicemanager_device_icon);
			// Robolectric's shadow gives the resource id the icon's drawable was made from.
			boolean online = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.list_equipment_online;
			shown.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.devicemanager_device_name)).getText()
					+ (online ? "" : " (offline)"));
		}
		return shown;
	}

	/** Fills the add screen (the GID already in) and saves it. */
	private void save(String name, String user, String pwd) throws Exception {
		run("type deviceedit_device_name_editview " + name, "type deviceedit_username_editview " + user,
				"type deviceedit_password_editview " + pwd, "tap action_right_bto");
	}

	@Test
	public void localDevicesAreAddedEditedAndDeletedAndKeptOverARestart() throws Exception {
		launch();
		run("tap btn_native_login_login", "tap action_right_bto", "tap device_barcode_btn", "type android:edit bv00000005",
				"tap android:button1");
		// The GID typed into the barcode dialog lands in the UID field.
		assertEquals("bv00000005", text("deviceedit_uid_editview"));
		// the channel count comes from the camera, asked for twice
		Map<?, ?> channels = ReflectionHelpers.getStaticField(JNIDataAdapter.class, "listeners");
		int open = channels.size();
		run("type deviceedit_username_editview admin", "type deviceedit_password_editview 123456",
				"tap deviceedit_channel_num_auto_get_txt");
		until(() -> text("deviceedit_channel_num_editview").equals("8"));
		run("tap deviceedit_channel_num_auto_get_txt");
		// Asking a second time must give the same count.
		until(() -> text("deviceedit_channel_num_editview").equals("8"));
		save("Porch", "admin", "123456");
		until(() -> phone.top() instanceof MainActivity);
		assertEquals("[Porch]", devices().toString());
		// the screen's channels are closed with it
		assertEquals(open, channels.size());

		run("tap action_right_bto", "type deviceedit_uid_editview bv00000005");
		save("Porch2", "admin", "123456");
		// The same GID a second time is refused as a duplicate; the form is left with back and a
		// confirming dialog, and the existing entry is opened and renamed instead.
		until(() -> toast().equals("The device has already been added"));
		run("back", "dialog positive", "item list_view_equipment 0", "tap action_right_bto");
		save("Garden", "admin", "123456");
		until(() -> phone.top() instanceof MainActivity);
		assertEquals("[Garden]", devices().toString());

		// After a restart the renamed device is read back with its GID and channel count.
		restart();
		launch();
		run("tap btn_native_login_login");
		assertEquals("[Garden]", devices().toString());
		assertEquals("bv00000005,Channels:8", text("devicemanager_device_info"));
		// A long press with confirmation deletes the device, and the second restart shows that the
		// deletion was kept too.
		run("long list_view_equipment 0", "dialog positive");
		assertEquals(0, items("list_view_equipment"));
		restart();
		launch();
		run("tap btn_native_login_login");
		assertEquals(0, items("list_view_equipment"));
	}

	@Test
	public void localIpCameraIsEditedKeepingItsName() throws Exception {
		launch();
		// Item 0 of the registration type dialog switches the form to an address and a port.
		run("tap btn_native_login_login", "tap action_right_bto", "tap deviceedit_deviceregtype_textview",
				"item android:select_dialog_listview 0", "type deviceedit_ipdomain_address_editview 127.0.0.1",
				"type deviceedit_ipdomain_port_editview 6001");
		save("Office", "admin", "123456");
		until(() -> phone.top() instanceof MainActivity);
		// Only the channel count changes, item 1 giving 4; the name typed at first is kept.
		run("item list_view_equipment 0", "tap action_right_bto", "tap deviceedit_channel_num_editview",
				"item android:select_dialog_listview 1", "tap action_right_bto");
		until(() -> phone.top() instanceof MainActivity);
		assertEquals("127.0.0.1:6001,Channels:4", text("devicemanager_device_info"));
	}

	@Test
	public void localDevicesShowTheirStateBeforeAndAfterALoginAndALogout() throws Exception {
		launch();
		run("tap btn_native_login_login", "tap action_right_bto", "tap device_wifi_btn", "item android:list 0");
		save("Gate", "admin", "123456");
		until(() -> phone.top() instanceof MainActivity);
		// The offline state is set in the stored record and announced by an event; wait 0 lets the
		// main thread handle the event before the list is read.
		MonitorApp.mBeanCollections.oldlist.get(0).status = -1;
		EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus("bv00000001", -1));
		run("wait 0");
		assertEquals("[Gate (offline)]", devices().toString());

		menu(6);
		login("13800000000", "123456");
		menu(6);
		run("tap bt_exit");
		until(() -> MonitorApp.loginInstance == null);
		// After a cloud login and logout, the local list still holds Gate and takes another
		// device.
		run("tap btn_native_login_login", "tap action_right_bto", "tap device_wifi_btn", "item android:list 2");
		save("Store", "guest", "guest");
		until(() -> phone.top() instanceof MainActivity);
		assertEquals("[Gate, Store]", devices().toString());
	}

	@Test
	public void cloudDevicesShowTheirStateAndAreAddedEditedAndDeleted() throws Exception {
		launch();
		login("13800000000", "123456");
		menu(2);
		// These are the logged-in account's two devices.
		assertEquals("[Gate, Shop]", devices().toString());
		// the list follows a camera going offline
		MonitorApp.mBeanCollections.dlist.get(1).status = -1;
		EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus("bv00000002", -1));
		run("wait 0");
		assertEquals("[Gate, Shop (offline)]", devices().toString());

		// The fifth entry in the Wi-Fi list fills in its GID.
		run("tap action_right_bto", "tap device_wifi_btn", "item android:list 4");
		assertEquals("bv00000006", text("deviceedit_uid_editview"));
		save("Yard", "admin", "admin");
		until(() -> phone.top() instanceof MainActivity);
		assertEquals("[Gate, Shop (offline), Yard]", devices().toString());
		run("tap action_right_bto", "tap device_wifi_btn", "item android:list 4");
		save("Yard2", "admin", "admin");
		// As with local devices, adding the same GID a second time is refused.
		until(() -> toast().equals("The device has already been added"));
		run("back", "dialog positive", "item list_view_equipment 2", "tap action_right_bto");
		save("Barn", "admin", "admin");
		until(() -> phone.top() instanceof MainActivity);
		// Editing renames the third entry in place, keeping its position in the account's list.
		assertEquals("Barn", MonitorApp.mBeanCollections.dlist.get(2).devname);

		run("long list_view_equipment 2", "dialog positive");
		// The test waits for the cloud deletion, after which both the list view and MonitorApp's
		// list hold two devices.
		until(() -> items("list_view_equipment") == 2);
		assertEquals(2, MonitorApp.mBeanCollections.dlist.size());
	}

	@Test
	public void liveViewPlaysPickedChannelsSnapsAndChangesLayout() throws Exception {
		watchGateLive();
		// While the Gate channels play, the page indicator has at most one child.
		assertTrue(((ViewGroup) phone.find("liveview_pageindicator")).getChildCount() <= 1);
		// Files in the media folder are counted before the snapshot; after a second of playing,
		// exactly one new file is expected.
		int shots = new File(MonitorApp.LOCAL_MEDIA_PATH).list().length;
		run("wait 1000", "tap liveview_capturepic_selector");
		assertEquals(shots + 1, new File(MonitorApp.LOCAL_MEDIA_PATH).list().length);
		run("rotate");
		// Once turned, the screen hides the action bar.
		assertTrue(phone.top() instanceof MainActivity && !phone.top().getActionBar().isShowing());
		// turned while playing, the stop box shows play; it stops, and a second later plays the channels again
		assertFalse(((CheckBox) phone.find("liveview_stop_selector")).isChecked());
		run("tap liveview_stop_selector");
		assertFalse(FragmentPreview.isDevicePlaying("bv00000001"));
		run("wait 1100", "tap liveview_stop_selector");
		until(() -> FragmentPreview.isDevicePlaying("bv00000001"));
		run("rotate", "tap liveview_page_one_img");
		// Back upright, tapping liveview_page_one_img leaves four children in the page indicator.
		assertEquals(4, ((ViewGroup) phone.find("liveview_pageindicator")).getChildCount());
		// reopened, the picker holds the playing channels, and starting at once keeps them
		run("tap action_right_bto", "tap start_liveview");
		assertTrue(FragmentPreview.isDevicePlaying("bv00000001"));
	}

	@Test
	public void playbackPlaysARecordingAndSeeksOnTheTimeBar() throws Exception {
		launch();
		login("13800000000", "123456");
		menu(3);
		run("tap action_right_bto", "item playback_channel_expandablelistview 3", "tap Camera1", "tap playback_start_btn");
		TimeBar bar = (TimeBar) phone.find("playback_timebar");
		// This is the bar's centre time before playback sets it, so the wait can tell when playing
		// has moved it.
		long unset = bar.getCenterTime();
		until(() -> FragmentPlayback.isDevicePlaying("bv00000002") && bar.getCenterTime() != unset);
		long before = bar.getCenterTime();
		// an hour on (a quarter of the bar) is in the next hour's recording
		run("drag playback_timebar " + -bar.getWidth() / 4);
		run("wait 1000");
		// 3500000 ms is just under an hour, which leaves room for where the playback lands.
		assertTrue(bar.getCenterTime() - before > 3500000);
	}
}
