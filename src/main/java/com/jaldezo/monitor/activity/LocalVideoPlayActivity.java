package com.jaldezo.monitor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.util.ActivityUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a recording (extra "path") from start to end, full screen when extra "isFullScreen" is
 * set. A recording is a sequence of frames, each an int length then a JPEG picture, taken at the
 * camera's rate of 5 frames a second; a background thread decodes them in order, and the screen
 * closes at the end (or when the file cannot be read).
 */
public class LocalVideoPlayActivity extends BaseActivity {
	/**
	 * One frame every 200 ms: 1000 ms / 5 frames a second.
	 */
	private static final int FRAME_MS = 200;
	private ImageView videoView;
	private Thread playThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_video_play);
		ActivityUtil.hideStatusBar(this, getIntent().getBooleanExtra("isFullScreen", false));
		videoView = (ImageView) findViewById(R.id.local_video_view);
		final String path = getIntent().getStringExtra("path");
		playThread = new Thread() {
			@Override
			public void run() {
				try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
					while (true) {
						// readInt reads the frame's 4-byte big-endian length; the frame's bytes
						// come next.
						byte[] jpeg = new byte[in.readInt()];
						in.readFully(jpeg);
						// decodeByteArray gives null for bytes that are not a picture, and a null
						// bitmap clears the view.
						final Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								videoView.setImageBitmap(frame);
							}
						});
						// An interrupt from onDestroy lands here, during the sleep between frames.
						Thread.sleep(FRAME_MS);
					}
				} catch (IOException e) {
					// EOFException: the end of the recording
				} catch (InterruptedException e) {
					return; // the screen was closed
				}
				// This is reached at the end of the file or on any read error, and it closes the
				// screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		playThread.start();
	}

	@Override
	protected void onDestroy() {
		// A frame that is being read or decoded finishes first, and the thread then stops at its
		// next sleep.
		playThread.interrupt();
		super.onDestroy();
	}
}
