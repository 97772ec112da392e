package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Stand-in (camera SDK): draws each frame of the stream as a plain picture with the frame's text
 * (camera, channel, time) on it, and shows it in an AView. A frame is "WIDTH HEIGHT TEXT".
 */
public class AViewRenderer implements VideoRenderer {
	private final AView view;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnVideoSizeChangedListener listener;
	private Bitmap frame;
	private int videoWidth, videoHeight;

	public AViewRenderer(Context context, AView view) {
		this.view = view;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		listener = l;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public synchronized Bitmap render(byte[] data) {
		String[] f = new String(data).split(" ", 3);
		int w = Integer.parseInt(f[0]), h = Integer.parseInt(f[1]);
		if (frame == null || w != videoWidth || h != videoHeight) {
			videoWidth = w;
			videoHeight = h;
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if (listener != null) {
				listener.onVideoSizeChanged(this, w, h);
			}
		}
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(0xFF24506E);
		paint.setTextSize(h / 10f);
		canvas.drawText(f[2], w / 2f, h / 2f, paint);
		view.show(frame, matrix);
		return frame;
	}

	@Override
	public synchronized Bitmap getFrame() {
		return frame;
	}
}
