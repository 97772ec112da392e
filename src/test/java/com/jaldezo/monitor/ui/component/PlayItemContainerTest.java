/*
 * Drives the live-view grid under Robolectric: each test builds a bare activity holding a
 * PagedDragDropGrid and its LivePagedDropGridAdapter, and adds camera cells through play. It then
 * advances the paused main looper with idle so queued work runs, before checking a cell's
 * PlayItemContainer state or the grid's scroll. Cells are read back by their index in the order
 * given to play.
 */
package com.jaldezo.monitor.ui.component;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.pritevo.atcloud.R;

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
		// setup() takes the activity through create, start and resume, so the grid set as its
		// content sits in a live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new PagedDragDropGrid(activity);
		activity.setContentView(grid);
		// The adapter takes the grid it serves before the grid is given that adapter.
		adapter = new LivePagedDropGridAdapter(activity, grid);
		grid.setAdapter(adapter);
	}

	private void play(DeviceInfo... cells) {
		// Arrays.asList gives a fixed-size list, so the cells are copied into an ArrayList, the
		// type addChildren takes.
		adapter.addChildren(new ArrayList<DeviceInfo>(Arrays.asList(cells)));
		// One simulated second lets the work the new cells posted to the main looper run before a
		// test reads them.
		idle(1);
	}

	private static void idle(int seconds) {
		// idleFor moves the looper's fake clock ahead and runs each task that falls due on the
		// way; no real time passes.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theQualityBarsHdModeMakesTheCameraSendBiggerPictures() {
		play(new DeviceInfo("bv00000001", "Door", "admin", "123456", 1, "Camera 2", "1"));
		PlayItemContainer cell = adapter.getPlayItemContainer(0);
		// A new cell renders 640 pixels wide; after HD mode and one simulated second it must be
		// 1280, twice that.
		assertEquals(640, cell.getVideoRenderer().getVideoWidth());
		cell.setVideoMode(PlayItemContainer.TLV_VIEWMODE_HD);
		idle(1);
		assertEquals(1280, cell.getVideoRenderer().getVideoWidth());
	}

	@Test
	public void wrongPasswordOrUnknownCameraDoesNotPlay() {
		play(new DeviceInfo("bv00000002", "Hall", "admin", "wrong", 0, "Camera 1", "1"),
				new DeviceInfo("bv00000099", "Gone", "admin", "admin", 0, "Camera 1", "1"));
		// Both cells, the one with the wrong password and the one whose camera is unknown, must
		// stay disconnected, show the refresh icon and refuse a capture.
		for (int i = 0; i < 2; i++) {
			PlayItemContainer cell = adapter.getPlayItemContainer(i);
			assertFalse(cell.isConnected());
			assertEquals(View.VISIBLE, cell.findViewById(R.id.window_refresh_imageview).getVisibility());
			assertFalse(cell.doCapture());
		}
		// Only the first cell's bottom text is checked for an authorization result of 0.
		assertTrue(((TextView) adapter.getPlayItemContainer(0).findViewById(R.id.window_bottom_textview)).getText()
				.toString().contains("onAuthorized\nresult: 0"));
	}

	@Test
	public void playbackMovesOnToTheNextRecordingAtTheEndOfOne() {
		DeviceInfo d = new DeviceInfo("bv00000001", "Door", "admin", "123456", 0, "Camera 1", "1");
		Calendar c = Calendar.getInstance();
		// Start of the playback window; the same Calendar is then moved to hour 12, so the window
		// spans two hours.
		c.set(2024, Calendar.MAY, 1, 10, 0, 0);
		d.setVodStartTime(c.getTime());
		c.set(Calendar.HOUR_OF_DAY, 12);
		d.setVodEndTime(c.getTime());
		play(d);
		PlayItemContainer cell = adapter.getPlayItemContainer(0);

		// one recording an hour (10:10, 11:10, 12:10), sent newest first, kept in start order
		ArrayList<RemoteFile> files = cell.getRemoteFiles();
		assertEquals(3, files.size());
		RemoteFile first = files.get(0), second = files.get(1);
		assertTrue(second.getStartMills() > first.getStartMills());
		// 60 s before the end of the first recording; then the second one plays
		assertTrue(cell.seekRemotePosition(first.getEndMills() - 60000));
		// 70 s of simulated time: the first 60 s finish the first recording, so about 10 s of the
		// second have played, inside the 15000 ms margin checked below.
		idle(70);
		long pos = cell.getCurrentRemotePosition();
		assertTrue(cell.isRemoteFilePlaying());
		assertTrue(pos >= second.getStartMills() && pos < second.getStartMills() + 15000);
	}

	@Test
	public void aSwipeToTheLeftTurnsToTheNextPage() {
		DeviceInfo[] channels = new DeviceInfo[5];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new DeviceInfo("bv00000003", "Shop", "guest", "guest", i, "Camera " + (i + 1), "1");
		}
		play(channels);
		// The grid is asked for two pages and redrawn; idle() then runs only the tasks due now,
		// without moving the clock.
		adapter.resetPages(2);
		grid.notifyDataSetChanged();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, adapter.pageCount());
		int width = grid.getWidth();
		long t = SystemClock.uptimeMillis();
		// A leftward swipe over 60% of the width, from 0.8 to 0.2 of it, in 100 ms.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, 12, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.2f, 12, 0));
		assertEquals(1, grid.currentPage());
		// After turning to page 1 the grid is scrolled by exactly one width, and the first view of
		// page 1 starts one pixel right of that scroll.
		assertEquals(width, grid.getScrollX());
		assertEquals(grid.getView(1, 0).getLeft(), grid.getScrollX() + 1);
	}
}
