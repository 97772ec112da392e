package com.jaldezo.monitor.ui.component;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.pritevo.atcloud.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayItemContainerTest {
	private Activity activity;
	private PagedDragDropGrid grid;
	private LivePagedDropGridAdapter adapter;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new PagedDragDropGrid(activity);
		activity.setContentView(grid);
		adapter = new LivePagedDropGridAdapter(activity, grid);
		grid.setAdapter(adapter);
	}

	private void play(DeviceInfo... cells) {
		adapter.addChildren(new ArrayList<DeviceInfo>(Arrays.asList(cells)));
		idle(1);
	}

	private static void idle(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static File[] media(String suffix) {
		return new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles((d, n) -> n.endsWith(suffix));
	}

	@Test
	public void liveCellPlaysSnapsAndRecords() throws Exception {
		play(new DeviceInfo("bv00000001", "Door", "admin", "123456", 1, "Camera 2", "1"),
				new DeviceInfo("127.0.0.1:6001", "Yard", "admin", "123456", 0, "Camera 1", "2"));
		PlayItemContainer cell = adapter.getPlayItemContainer(0);
		assertTrue(cell.isConnected());
		assertTrue(adapter.getPlayItemContainer(1).isConnected());
		assertTrue(((TextView) cell.findViewById(R.id.window_bottom_textview)).getText().toString()
				.contains("onAuthorized\nresult: 1"));
		assertEquals(View.GONE, cell.findViewById(R.id.window_refresh_imageview).getVisibility());
		assertEquals(640, cell.getVideoRenderer().getVideoWidth());

		assertTrue(cell.doCapture());
		File[] shots = media(".jpg");
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().startsWith("bv00000001-"));
		assertEquals(640, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());

		// the quality bar's HD mode makes the camera send bigger pictures
		cell.setVideoMode(PlayItemContainer.TLV_VIEWMODE_HD);
		idle(1);
		assertEquals(1280, cell.getVideoRenderer().getVideoWidth());

		CheckBox record = new CheckBox(activity);
		record.setChecked(true);
		cell.doRecord(record);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.window_record_frame).getVisibility());
		idle(1);
		record.setChecked(false);
		cell.doRecord(record);
		idle(1);
		File[] videos = media(".mp4");
		assertEquals(1, videos.length);
		try (DataInputStream in = new DataInputStream(new FileInputStream(videos[0]))) {
			byte[] jpeg = new byte[in.readInt()];
			in.readFully(jpeg);
			Bitmap first = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			assertEquals(1280, first.getWidth());
			assertTrue(in.available() > 0);
		}
	}

	@Test
	public void wrongPasswordOrUnknownCameraDoesNotPlay() {
		play(new DeviceInfo("bv00000002", "Hall", "admin", "wrong", 0, "Camera 1", "1"),
				new DeviceInfo("bv00000099", "Gone", "admin", "admin", 0, "Camera 1", "1"));
		for (int i = 0; i < 2; i++) {
			PlayItemContainer cell = adapter.getPlayItemContainer(i);
			assertFalse(cell.isConnected());
			assertEquals(View.VISIBLE, cell.findViewById(R.id.window_refresh_imageview).getVisibility());
			assertFalse(cell.doCapture());
		}
		assertTrue(((TextView) adapter.getPlayItemContainer(0).findViewById(R.id.window_bottom_textview)).getText()
				.toString().contains("onAuthorized\nresult: 0"));
	}

	@Test
	public void playbackFindsPlaysSeeksAndMovesOn() {
		DeviceInfo d = new DeviceInfo("bv00000001", "Door", "admin", "123456", 0, "Camera 1", "1");
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, 1, 10, 0, 0);
		d.setVodStartTime(c.getTime());
		c.set(Calendar.HOUR_OF_DAY, 12);
		d.setVodEndTime(c.getTime());
		play(d);
		PlayItemContainer cell = adapter.getPlayItemContainer(0);

		// one recording an hour (10:10, 11:10, 12:10), sent newest first, kept in start order
		ArrayList<RemoteFile> files = cell.getRemoteFiles();
		assertEquals(3, files.size());
		for (int i = 0; i < 3; i++) {
			c.setTimeInMillis(files.get(i).getStartMills());
			assertEquals(10 + i, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(10, c.get(Calendar.MINUTE));
		}
		assertTrue(cell.isRemoteFilePlaying());
		RemoteFile first = files.get(0);
		long pos = cell.getCurrentRemotePosition();
		assertTrue(pos >= first.getStartMills() && pos < first.getStartMills() + 2000);

		long target = first.getStartMills() + (first.getEndMills() - first.getStartMills()) * 9 / 10;
		assertTrue(cell.seekRemotePosition(target));
		idle(1);
		pos = cell.getCurrentRemotePosition();
		assertTrue(pos >= target - 1000 && pos < first.getEndMills());
		assertFalse(cell.seekRemotePosition(first.getStartMills() - 60000));

		// 60 s are left of the first recording; then the second one plays
		idle(70);
		RemoteFile second = files.get(1);
		pos = cell.getCurrentRemotePosition();
		assertTrue(cell.isRemoteFilePlaying());
		assertTrue(pos >= second.getStartMills() && pos < second.getStartMills() + 15000);
	}

	@Test
	public void gridPagesChannelsIntoOneFourNineAndSixteenCells() {
		DeviceInfo[] channels = new DeviceInfo[10];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new DeviceInfo("bv00000003", "Shop", "guest", "guest", i, "Camera " + (i + 1), "1");
		}
		play(channels);
		int[] pages = { 10, 3, 2, 1 };
		for (int columns = 1; columns <= 4; columns++) {
			adapter.resetPages(columns);
			grid.notifyDataSetChanged();
			assertEquals(pages[columns - 1], adapter.pageCount());
			assertEquals(pages[columns - 1] * columns * columns, grid.getChildCount());
			int perPage = columns * columns;
			assertEquals(channels[Math.min(perPage, 9)].getChannel(),
					((PlayItemContainer) grid.getView(Math.min(perPage, 9) / perPage, Math.min(perPage, 9) % perPage))
							.getItem().getChannel());
		}
		assertEquals(10, adapter.getCurrentPlayChildren().size());

		// a swipe to the left turns to the next page
		adapter.resetPages(2);
		grid.notifyDataSetChanged();
		shadowOf(getMainLooper()).idle();
		int width = grid.getWidth();
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, 12, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.2f, 12, 0));
		assertEquals(1, grid.currentPage());
		assertEquals(width, grid.getScrollX());
		assertEquals(grid.getView(1, 0).getLeft(), grid.getScrollX() + 1);
	}
}
