package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Stand-in (camera SDK): the view that shows a renderer's pictures through its matrix.
 */
public class AView extends View {
	private Bitmap frame;
	private Matrix matrix;

	public AView(Context context) {
		super(context);
	}

	void show(Bitmap frame, Matrix matrix) {
		this.frame = frame;
		this.matrix = matrix;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			canvas.drawBitmap(frame, matrix, null);
		}
	}
}
