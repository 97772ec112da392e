package glnk.media;

import android.graphics.Bitmap;

/**
 * Stand-in (camera SDK): draws the frames that a player hands it.
 */
public interface VideoRenderer {
	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}

	/** Draws one frame of the stream and returns the picture. */
	Bitmap render(byte[] frame);

	/** The last picture drawn, or null. */
	Bitmap getFrame();
}
