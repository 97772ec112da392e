/*
 * Tests the live and playback channel pickers alone, each built with Robolectric and run on the
 * main looper until idle. A picker reads devices from MonitorApp.mBeanCollections (oldlist when
 * signed out, or favourites from the servers once logged in) and shows devices or favourites as
 * groups with channels as children. Pressing start posts the checked channels on the default
 * EventBus as one list of DeviceInfo, which the Receiver records. Each test resets the bus
 * registration, the login and the bean collections afterwards, since those are shared statics. A
 * device status change from GlnkClient is checked to reach both pickers at once.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.pritevo.atcloud.R;

import de.greenrobot.event.EventBus;
import glnk.client.GlnkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChannelPickersTest {

	/** Takes the chosen channels as FragmentPreview and FragmentPlayback do. */
	public static class Receiver {
		/**
		 * One entry per post, in order; tests count posts and read the channels of each.
		 */
		final List<ArrayList<DeviceInfo>> got = new ArrayList<>();

		/**
		 * greenrobot EventBus picks this method by its name and delivers each posted list on the
		 * main thread.
		 */
		public void onEventMainThread(ArrayList<DeviceInfo> children) {
			got.add(children);
		}
	}

	private final Receiver receiver = new Receiver();
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		// Registered before each test so nothing posted by a picker is missed.
		EventBus.getDefault().register(receiver);
	}

	@After
	public void tearDown() {
		// Each activity started by the test is destroyed, then the statics the pickers read are
		// reset so the next test starts from empty collections.
		for (ActivityController<?> c : started)
			c.destroy();
		EventBus.getDefault().unregister(receiver);
		MonitorApp.loginInstance = null;
		MonitorApp.mBeanCollections = new BeanCollections();
	}

	private <T extends Activity> T start(Class<T> c, Intent extras) {
		// The class name is set with the app's package so the intent resolves; setup runs the
		// activity through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(c, extras.setClassName("com.pritevo.atcloud", c.getName())).setup();
		started.add(controller);
		// Runs the main looper's queued tasks so lists built after resume are laid out before the
		// test reads them.
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every bean uses admin and 123456 with gidtype "1"; chanums is the channel count and chaname
	 * maps channel indexes to names.
	 */
	private static BeanCollections.DeviceBean bean(String devno, String name, String chanums, String chaname) {
		BeanCollections.DeviceBean b = new BeanCollections.DeviceBean();
		b.devno = devno;
		b.devname = name;
		b.devuser = "admin";
		b.devpwd = "123456";
		b.chanums = chanums;
		b.chaname = chaname;
		b.gidtype = "1";
		return b;
	}

	private static void signedOut(BeanCollections.DeviceBean... beans) {
		// Without a login the pickers list the devices in oldlist.
		MonitorApp.mBeanCollections.oldlist = new ArrayList<>(Arrays.asList(beans));
	}

	/** The shown rows with the view holding the check state: child rows or group rows. */
	private static List<View> rows(ExpandableListView list, int boxId) {
		// Only rows currently laid out are seen; group rows carry the state image view and child
		// rows the check box, so the box id chooses which kind.
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(boxId) != null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.channel_listitem_text_0)).getText().toString();
	}

	private static List<String> names(ExpandableListView list, int boxId) {
		List<String> names = new ArrayList<>();
		for (View row : rows(list, boxId))
			names.add(text(row));
		return names;
	}

	private static View row(ExpandableListView list, int boxId, String name) {
		for (View row : rows(list, boxId))
			if (text(row).equals(name))
				return row;
		// Fails the test rather than returning null when no shown row has that text.
		throw new AssertionError("no row " + name);
	}

	private static void tapChild(ExpandableListView list, String name) {
		row(list, R.id.channel_listitem_state_cbox, name).performClick();
		idle();
	}

	private static void tapGroupBox(ExpandableListView list, String title) {
		row(list, R.id.channel_listitem_state_imageview, title).findViewById(R.id.channel_listitem_state_imageview).performClick();
		idle();
	}

	/**
	 * Renders each channel as devno:channel devname/channelName;, for example "bv00000001:1
	 * Gate/Yard;", so whole posts compare as one string.
	 */
	private static String describe(List<DeviceInfo> infos) {
		StringBuilder b = new StringBuilder();
		for (DeviceInfo i : infos)
			b.append(i.getDevno()).append(':').append(i.getChannel()).append(' ').append(i.getDevname()).append('/').append(i.getChannelName()).append(';');
		return b.toString();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void livePickerPostsExactlyThePickedChannels() {
		// Four channels where index 1 is named Yard; the others get default names from their
		// position.
		signedOut(bean("bv00000001", "Gate", "4", "1:Yard;"));
		ArrayList<DeviceInfo> playing = new ArrayList<>();
		// The currently playing channel is index 3 under an upper-case devno, yet it shows as
		// checked, so the match ignores case.
		playing.add(new DeviceInfo("BV00000001", "Gate", "admin", "123456", 3, "Camera4", "1"));
		ChannelListActivity a = start(ChannelListActivity.class, new Intent().putExtra("beans", playing).putExtra("isStop", false));
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);
		assertEquals(Arrays.asList("Gate"), names(list, R.id.channel_listitem_state_imageview));
		list.expandGroup(0);
		idle();
		assertEquals(Arrays.asList("Camera1", "Yard", "Camera3", "Camera4"), names(list, R.id.channel_listitem_state_cbox));
		assertTrue(((CheckBox) row(list, R.id.channel_listitem_state_cbox, "Camera4").findViewById(R.id.channel_listitem_state_cbox)).isChecked());

		// Yard is ticked, Camera1 ticked and unticked, leaving Yard and the preset Camera4, hence
		// the count of 2 on the start button.
		tapChild(list, "Yard");
		tapChild(list, "Camera1");
		tapChild(list, "Camera1");
		assertEquals(a.getString(R.string.kStartLiveView) + "(2)", ((TextView) a.findViewById(R.id.start_liveview)).getText().toString());
		tap(a, R.id.start_liveview);
		assertEquals(1, receiver.got.size());
		// Exactly one post, in channel order, with the device's lower-case number and names.
		assertEquals("bv00000001:1 Gate/Yard;bv00000001:3 Gate/Camera4;", describe(receiver.got.get(0)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void livePickerRefusesMoreThanSixteenChannels() {
		// 16 plus 4 channels; ticking both groups selects 20.
		signedOut(bean("bv00000003", "Warehouse", "16", ""), bean("bv00000001", "Gate", "4", ""));
		ChannelListActivity a = start(ChannelListActivity.class, new Intent());
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);
		tapGroupBox(list, "Warehouse");
		tapGroupBox(list, "Gate");
		tap(a, R.id.start_liveview);
		// More than sixteen channels is refused with a toast, nothing is posted and the picker
		// stays open.
		assertEquals(a.getString(R.string.kStartMostChannel), ShadowToast.getTextOfLatestToast());
		assertTrue(receiver.got.isEmpty());
		assertFalse(a.isFinishing());

		// Unticking Gate leaves Warehouse's 16, which is accepted and posted.
		tapGroupBox(list, "Gate");
		tap(a, R.id.start_liveview);
		assertEquals(16, receiver.got.get(0).size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void signedInPickerShowsFavouritesAsGroupsOfNamedChannels() {
		host.Servers.start();
		BeanCollections.LoginBean login = new BeanCollections.LoginBean();
		login.ua = "13800000000";
		login.up = "123456";
		login.token = "t";
		login.stoken = "s";
		// Logs in against the servers started above; 1 is the success result expected here.
		assertEquals(1, ProtocolInteractive.getInstance().login(login, RuntimeEnvironment.getApplication()));
		MonitorApp.loginInstance = login;
		// A device in oldlist; it does not appear below, since the signed-in picker lists the
		// favourite groups instead.
		MonitorApp.mBeanCollections.oldlist = new ArrayList<>(Arrays.asList(bean("bv00000009", "Old", "1", "")));

		ChannelListActivity a = start(ChannelListActivity.class, new Intent());
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);
		// The groups are favourites, with channels under the names the servers gave them;
		// Entrance's Yard is channel 1 of the Gate device.
		assertEquals(Arrays.asList("Gate", "Shop", "Entrance"), names(list, R.id.channel_listitem_state_imageview));
		list.expandGroup(2);
		idle();
		assertEquals(Arrays.asList("Door", "Yard"), names(list, R.id.channel_listitem_state_cbox));
		tapChild(list, "Yard");
		tap(a, R.id.start_liveview);
		assertEquals("bv00000001:1 Entrance/Yard;", describe(receiver.got.get(0)));

		// Chosen channels become a new favourite group at the top.
		a = start(ChannelListActivity.class, new Intent());
		list = a.findViewById(R.id.channel_expandablelistview);
		// Saving a favourite with nothing checked is refused with a toast.
		tap(a, R.id.favorite_add_imageview);
		assertEquals(a.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());
		tapGroupBox(list, "Shop");
		tap(a, R.id.favorite_add_imageview);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Night");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The new group named in the dialog goes to the top and the channel checked from Shop
		// stays checked, hence a count of 1.
		assertEquals(Arrays.asList("Night", "Gate", "Shop", "Entrance"), names(list, R.id.channel_listitem_state_imageview));
		assertEquals(a.getString(R.string.kStartLiveView) + "(1)", ((TextView) a.findViewById(R.id.start_liveview)).getText().toString());
		list.expandGroup(0);
		idle();
		assertEquals(Arrays.asList("Camera1"), names(list, R.id.channel_listitem_state_cbox));
	}

	@Test
	public void playbackPickerSetsTheCheckedRangeOnEachChannel() {
		signedOut(bean("bv00000001", "Gate", "2", ""));
		ChannelListPlayBackActivity a = start(ChannelListPlayBackActivity.class, new Intent());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
		Calendar now = Calendar.getInstance();
		CheckBox startBox = a.findViewById(R.id.cbox_time_start), endBox = a.findViewById(R.id.cbox_time_end);
		// The end box defaults to now at hour precision, and the start box to 24 hours earlier.
		String end = a.getString(R.string.kEndTime) + ":  " + f.format(now.getTime());
		assertEquals(end, endBox.getText().toString());
		now.add(Calendar.HOUR_OF_DAY, -24);
		String start = a.getString(R.string.kStartTime) + ":  " + f.format(now.getTime());
		assertEquals(start, startBox.getText().toString());

		// The end moved back a year on the year wheel lies before the start.
		View picker = a.findViewById(R.id.date_time_picker_layout);
		// Checking the end box opens the date and time picker; its first wheel is the year.
		endBox.performClick();
		idle();
		assertEquals(View.VISIBLE, picker.getVisibility());
		View years = ((ViewGroup) ((ViewGroup) picker).getChildAt(0)).getChildAt(0);
		// A downward drag of a third of the wheel's height moves the year back by one, putting the
		// end before the start.
		drag(years, years.getHeight() / 3f);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(endBox.getText().toString().startsWith(a.getString(R.string.kEndTime) + ":  " + (year - 1) + "-"));
		ExpandableListView list = a.findViewById(R.id.playback_channel_expandablelistview);
		list.expandGroup(0);
		idle();
		tapChild(list, "Camera2");
		tap(a, R.id.playback_start_btn);
		// An end before the start is refused with a toast and nothing is posted.
		assertEquals(a.getString(R.string.kStartDateMoreThanEndDate), ShadowToast.getTextOfLatestToast());
		assertTrue(receiver.got.isEmpty());
		assertFalse(a.isFinishing());

		// The start moved back two years makes a good range.
		startBox.performClick();
		idle();
		// Checking the start box unchecks the end box, so the wheels now edit the start.
		assertFalse(endBox.isChecked());
		drag(years, 2 * years.getHeight() / 3f);
		// now was moved back 24 hours above, so its year is the start's year; two thirds of the
		// height moves it back two years.
		assertTrue(startBox.getText().toString().startsWith(a.getString(R.string.kStartTime) + ":  " + (now.get(Calendar.YEAR) - 2) + "-"));
		startBox.performClick();
		idle();
		// Clicking the checked start box again closes the picker.
		assertEquals(View.GONE, picker.getVisibility());
		tap(a, R.id.playback_start_btn);
		DeviceInfo chosen = receiver.got.get(0).get(0);
		assertEquals("bv00000001:1 Gate/Camera2;", describe(receiver.got.get(0)));
		// The posted channel carries the shown range as its VOD start and end times, equal at hour
		// precision.
		assertEquals(startBox.getText().toString(), a.getString(R.string.kStartTime) + ":  " + f.format(chosen.getVodStartTime()));
		assertEquals(endBox.getText().toString(), a.getString(R.string.kEndTime) + ":  " + f.format(chosen.getVodEndTime()));
		assertTrue(a.isFinishing());
	}

	private static void drag(View v, float dy) {
		// Down at y 50, a move by dy and an up at the same place, 10 ms apart, then idle so the
		// wheel settles and the box text updates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 50 + dy, 0));
		idle();
	}

	@Test
	public void onlineChangeReachesBothPickers() {
		// Empty has no channels; Gate's one channel makes it a group with a row.
		signedOut(bean("bv00000002", "Empty", "0", ""), bean("bv00000001", "Gate", "1", ""));
		ChannelListActivity live = start(ChannelListActivity.class, new Intent());
		ChannelListPlayBackActivity playback = start(ChannelListPlayBackActivity.class, new Intent());
		ExpandableListView[] lists = { live.findViewById(R.id.channel_expandablelistview), playback.findViewById(R.id.playback_channel_expandablelistview) };
		for (ExpandableListView list : lists)
			assertEquals(R.drawable.list_equipment, icon(list));

		GlnkClient client = GlnkClient.getInstance();
		// ProtocolInteractive receives the status changes and both open pickers redraw from them.
		client.setOnDeviceStatusChangedListener(ProtocolInteractive.getInstance());
		client.start();
		// Adding the GID reports Gate online; idle delivers the change before the client is
		// released.
		client.addGID("bv00000001");
		idle();
		client.release();
		for (ExpandableListView list : lists)
			assertEquals(R.drawable.list_equipment_online, icon(list));
	}

	private static int icon(ExpandableListView list) {
		ImageView icon = row(list, R.id.channel_listitem_state_imageview, "Gate").findViewById(R.id.channel_listitem_icon);
		// Compares the resource the icon's drawable was created from, through the Robolectric
		// shadow.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
