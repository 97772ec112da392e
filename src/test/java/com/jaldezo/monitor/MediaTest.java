package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.activity.LocalVideoPlayActivity;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.interactive.AlarmMessage;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.pritevo.atcloud.R;
import com.tonicartos.widget.langtao.GridItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		MonitorApp.mBeanCollections.alarList.clear();
	}

	private static <T> T await(Callable<T> condition) throws Exception {
		return CloudTest.await(condition);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static Bitmap bitmap(ImageView v) {
		Drawable d = v == null ? null : v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private ActivityController<FragmentActivity> host(Fragment fragment) {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		started.add(c);
		c.get().setContentView(R.layout.frame_content);
		c.get().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static Intent nextStarted(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The live cell of a global-show screen for the camera's channel. */
	private PlayItemContainer play(GlobalShowBean bean) {
		Activity a = start(GlobalShowVideoPlayActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName("com.pritevo.atcloud", GlobalShowVideoPlayActivity.class.getName())
						.putExtra("global", bean));
		idle(1);
		return (PlayItemContainer) ((ViewGroup) a.findViewById(R.id.global_show_container)).getChildAt(0);
	}

	private static void confirmSheet() {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void globalListShowsTheCamerasWithPicturesAndPlaysOne() throws Exception {
		host.Servers.start();
		FragmentActivity a = host(new FragmentGlobal()).get();
		final View list = a.findViewById(R.id.list);
		// each camera's name over the picture the server has for it
		for (final String[] cam : new String[][] { { "Gate", "bv00000001" }, { "Warehouse", "bv00000003" } }) {
			final int colour = 0xff000000 | ("/img/" + cam[1] + ".png").hashCode() & 0xffffff;
			await(() -> {
				ArrayList<View> found = new ArrayList<View>();
				list.findViewsWithText(found, cam[0], View.FIND_VIEWS_WITH_TEXT);
				Bitmap b = found.isEmpty() ? null : bitmap((ImageView) ((View) found.get(0).getParent()).findViewById(R.id.news_pic));
				return b != null && b.getPixel(5, 5) == colour;
			});
		}
		assertEquals("Global show loaded", ShadowToast.getTextOfLatestToast());

		ArrayList<View> gate = new ArrayList<View>();
		list.findViewsWithText(gate, "Gate", View.FIND_VIEWS_WITH_TEXT);
		((View) gate.get(0).getParent()).performClick();
		Intent intent = nextStarted(a, GlobalShowVideoPlayActivity.class);
		GlobalShowBean bean = (GlobalShowBean) intent.getSerializableExtra("global");
		assertEquals("bv00000001", bean.devno);

		PlayItemContainer cell = play(bean);
		assertTrue(cell.isConnected());
		assertEquals(640, cell.getVideoRenderer().getVideoWidth());
		assertTrue(((TextView) cell.findViewById(R.id.window_bottom_textview)).getText().toString()
				.contains("onAuthorized\nresult: 1"));
	}

	@Test
	public void imagesAreListedViewedSharedPlayedAndDeleted() throws Exception {
		GlobalShowBean bean = new GlobalShowBean();
		bean.devno = "bv00000001";
		bean.gidtype = "1";
		bean.devuser = "admin";
		bean.devpwd = "123456";
		bean.chano = "1";
		PlayItemContainer cell = play(bean);
		assertTrue(cell.doCapture());
		CheckBox record = new CheckBox(cell.getContext());
		record.setChecked(true);
		cell.doRecord(record);
		idle(2);
		record.setChecked(false);
		cell.doRecord(record);

		FragmentImageMgr images = new FragmentImageMgr();
		ActivityController<FragmentActivity> hostController = host(images);
		FragmentActivity a = hostController.get();
		final GridView grid = (GridView) a.findViewById(R.id.image_grid);
		assertEquals(2, grid.getCount());
		// newest first: the recording (marked as a video), then the snapshot; both as small pictures
		await(() -> grid.getChildCount() == 2 && bitmap((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image)).getWidth() < 640
				&& bitmap((ImageView) grid.getChildAt(1).findViewById(R.id.grid_item_image)).getWidth() < 640);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_item_video).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.grid_item_video).getVisibility());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = nextStarted(a, ViewPagerActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<GridItem> list = (ArrayList<GridItem>) intent.getSerializableExtra("list");
		String video = list.get(0).getPath(), snapshot = list.get(1).getPath();
		assertTrue(video.endsWith(".mp4") && snapshot.endsWith(".jpg"));
		final ViewPagerActivity viewer = start(ViewPagerActivity.class, intent);
		TextView title = (TextView) viewer.findViewById(R.id.image_view_title);
		assertEquals("2/2", title.getText().toString());
		await(() -> {
			Bitmap b = bitmap((ImageView) viewer.findViewById(R.id.view_pager).findViewWithTag(snapshot));
			return b != null && b.getWidth() == 640;
		});
		((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());

		viewer.findViewById(R.id.image_view_share_btn).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(video, ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// the recording's play button opens the player, which shows its frames and closes at the end
		viewer.findViewById(R.id.view_pager).findViewWithTag(0).performClick();
		final Activity player = start(LocalVideoPlayActivity.class, nextStarted(viewer, LocalVideoPlayActivity.class));
		assertEquals(640, (int) await(() -> bitmap((ImageView) player.findViewById(R.id.local_video_view))).getWidth());
		await(player::isFinishing);

		viewer.findViewById(R.id.image_view_delete_btn).performClick();
		confirmSheet();
		assertTrue(!new File(video).exists() && new File(snapshot).exists());
		assertEquals("1/1", title.getText().toString());

		// back in the grid, the right button picks files to delete
		hostController.pause().resume();
		assertEquals(1, grid.getCount());
		ImageButton right = new ImageButton(a);
		images.onClick(right);
		View delete = a.findViewById(R.id.image_delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(!delete.isEnabled());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(delete.isEnabled());
		delete.performClick();
		confirmSheet();
		assertTrue(!new File(snapshot).exists());
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_empty).getVisibility());
	}

	@Test
	public void alarmListShowsQueuedAlarmsNewestFirst() {
		ActivityController<FragmentActivity> c = host(new FragmentAlarm());
		FragmentActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.alarm_empty_text).getVisibility());

		List<AlarmMessage> queue = MonitorApp.mBeanCollections.alarList;
		queue.add(new AlarmMessage("bv00000001", "0", "Motion", "2024-05-01 10:00:00"));
		queue.add(new AlarmMessage("bv00000003", "2", "Video loss", "2024-05-01 10:05:00"));
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.alarm_list);
		assertEquals(2, list.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.alarm_empty_text).getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Video loss", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("2024-05-01 10:05:00  bv00000003, channel 2",
				((TextView) first.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("Motion", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString());
	}
}
