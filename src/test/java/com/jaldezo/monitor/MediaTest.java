/*
 * Drives the media screens through the shared phone helpers: the global show list and its player,
 * then the local gallery of snapshots and recordings. Each test starts from the launcher, moves
 * between screens by menu position and runner commands, and polls with until for pictures or
 * screens that load asynchronously. Pictures are checked through the bitmap helper, by pixel
 * colour or by width, which tells thumbnails (narrower than 640) from full frames. Files are read
 * from MonitorApp.LOCAL_MEDIA_PATH, so the deletion checks look at the disk as well as at the
 * views.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.activity.LocalVideoPlayActivity;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.pritevo.atcloud.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaTest extends PhoneTestBase {
	/**
	 * Returns null instead of throwing when the view is not an ImageView or holds no bitmap, so
	 * the polling conditions below can ask again until a picture arrives.
	 */
	private static Bitmap bitmap(View v) {
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void globalShowListsTheCamerasWithPicturesAndPlaysOne() throws Exception {
		launch();
		menu(0);
		// each camera's name over the picture the server has for it
		for (String[] cam : new String[][] { { "Gate", "bv00000001" }, { "Warehouse", "bv00000003" } }) {
			// The & binds before the |, so the low 24 bits come from the hash of the picture's
			// path and the alpha is forced to fully opaque. That is the colour this test expects
			// the served picture for each camera to have.
			int colour = 0xff000000 | ("/img/" + cam[1] + ".png").hashCode() & 0xffffff;
			until(() -> {
				// shows is checked first because find throws on a missing view, which shows turns
				// into false. The picture is looked up in the name's parent, the row that holds
				// both name and picture.
				Bitmap b = shows(cam[0]) ? bitmap(((View) phone.find(cam[0]).getParent()).findViewById(R.id.news_pic)) : null;
				return b != null && b.getPixel(5, 5) == colour;
			});
		}
		assertEquals("Global show loaded", toast());

		run("tap Gate");
		assertTrue(phone.top() instanceof GlobalShowVideoPlayActivity);
		PlayItemContainer cell = (PlayItemContainer) ((ViewGroup) phone.find("global_show_container")).getChildAt(0);
		// The cell must report a connection and a decoded 640-wide video before the log line below
		// is checked.
		until(() -> cell.isConnected() && cell.getVideoRenderer().getVideoWidth() == 640);
		assertTrue(text("window_bottom_textview").contains("onAuthorized\nresult: 1"));
	}

	@Test
	public void snapshotsAndRecordingsAreListedViewedSharedPlayedAndDeleted() throws Exception {
		// Opens the Gate camera live, then takes one snapshot and a recording of about two
		// seconds, so the gallery holds exactly two files.
		watchGateLive();
		run("wait 1000", "tap liveview_capturepic_selector", "tap liveview_record_selector", "wait 2000",
				"tap liveview_record_selector");
		menu(5);
		GridView grid = (GridView) phone.find("image_grid");
		assertEquals(2, grid.getCount());
		// newest first: the recording (marked as a video), then the snapshot; both as small pictures
		until(() -> grid.getChildCount() == 2 && bitmap(grid.getChildAt(0).findViewById(R.id.grid_item_image)).getWidth() < 640
				&& bitmap(grid.getChildAt(1).findViewById(R.id.grid_item_image)).getWidth() < 640);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_item_video).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.grid_item_video).getVisibility());

		// Position 1 is the older item, the snapshot, so the viewer opens on its second and last
		// page.
		run("item image_grid 1");
		assertTrue(phone.top() instanceof ViewPagerActivity);
		assertEquals("2/2", text("image_view_title"));
		File[] media = new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles();
		// listFiles gives no order, so each file is picked by its extension; this relies on the
		// folder holding just these two files.
		String video = (media[0].getName().endsWith(".mp4") ? media[0] : media[1]).getPath();
		String snapshot = (media[0].getName().endsWith(".jpg") ? media[0] : media[1]).getPath();
		until(() -> {
			// Pager pages are found by a tag equal to the file path; a full 640-wide bitmap shows
			// the page loaded the whole image, not a thumbnail.
			Bitmap b = bitmap(phone.find("view_pager").findViewWithTag(snapshot));
			return b != null && b.getWidth() == 640;
		});
		((ViewPager) phone.find("view_pager")).setCurrentItem(0);
		assertEquals("1/2", text("image_view_title"));

		// The current page is now the recording, so the share intent must carry the video's path.
		run("tap image_view_share_btn");
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(video, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// the recording's play button opens the player, which shows its frames and closes at the end
		phone.find("view_pager").findViewWithTag(0).performClick();
		// A zero wait lets the runner process the queued start of the player.
		run("wait 0");
		assertTrue(phone.top() instanceof LocalVideoPlayActivity);
		until(() -> bitmap(phone.find("local_video_view")) != null);
		assertEquals(640, bitmap(phone.find("local_video_view")).getWidth());
		// The player finishes by itself at the end of the clip, bringing the viewer back on top.
		until(() -> phone.top() instanceof ViewPagerActivity);

		// Picks the first entry of the confirmation list to delete the current file, the
		// recording; the snapshot must survive.
		run("tap image_view_delete_btn", "item android:select_dialog_listview 0");
		assertTrue(!new File(video).exists() && new File(snapshot).exists());
		assertEquals("1/1", text("image_view_title"));

		// back in the grid, the right button picks files to delete
		run("back");
		// The grid reference taken before the viewer opened still reflects the folder, now holding
		// one file.
		assertEquals(1, grid.getCount());
		run("tap action_right_bto");
		// In selection mode the delete button stays disabled until some item is picked.
		assertFalse(phone.find("image_delete_btn").isEnabled());
		run("item image_grid 0");
		assertTrue(phone.find("image_delete_btn").isEnabled());
		run("tap image_delete_btn", "item android:select_dialog_listview 0");
		assertFalse(new File(snapshot).exists());
		assertEquals(0, grid.getCount());
		assertTrue(shows("image_empty"));
	}

	@Test
	public void theViewerEmptiedByDeletingLeavesShareAndDeleteIdle() throws Exception {
		launch();
		// Writes a 64 by 48 JPEG straight into the media folder, creating the folder first, so the
		// gallery has one file without a camera.
		File shot = new File(MonitorApp.LOCAL_MEDIA_PATH, "shot.jpg");
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		menu(5);
		run("item image_grid 0", "tap image_view_delete_btn", "item android:select_dialog_listview 0");
		assertFalse(shot.exists());
		// With no page left, share and delete must do nothing and the viewer must stay on top.
		run("tap image_view_share_btn", "tap image_view_delete_btn");
		assertTrue(phone.top() instanceof ViewPagerActivity);
	}
}
