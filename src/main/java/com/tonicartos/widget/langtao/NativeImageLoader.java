package com.tonicartos.widget.langtao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pictures of media files on a background thread and keeps the last ones. A load returns
 * the kept picture, or null and hands the picture (null when unreadable) with its path to the
 * callback on the main thread. A recording's picture is its first frame: a recording is a sequence
 * of frames, each an int length then a JPEG picture.
 */
public class NativeImageLoader {
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static final NativeImageLoader instance = new NativeImageLoader();
	/**
	 * One worker thread, so loads run one at a time in request order.
	 */
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	/**
	 * The budget is 16 MB of bitmap bytes, since sizeOf counts bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/** The picture at full size. */
	public Bitmap loadNativeImageOriginal(String path, NativeImageCallBack callBack) {
		return load(path, null, false, callBack);
	}

	/** The picture scaled down to about size (full size when size is null). */
	public Bitmap loadNativeImage(String path, Point size, NativeImageCallBack callBack) {
		return load(path, size, false, callBack);
	}

	/** The first frame of a recording, scaled down to about size (full size when size is null). */
	public Bitmap loadNativeVideo(String path, Point size, NativeImageCallBack callBack) {
		return load(path, size, true, callBack);
	}

	private Bitmap load(final String path, final Point size, final boolean video, final NativeImageCallBack callBack) {
		// The size is part of the key, so one file kept at two sizes gets two entries, e.g.
		// "a.jpg@200x150".
		final String key = size == null ? path : path + "@" + size.x + "x" + size.y;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null)
			return bitmap;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = decode(path, size, video);
				// Failed decodes are not cached, so the next request tries again.
				if (loaded != null)
					cache.put(key, loaded);
				// The callback is called on the main thread for every load, with null when the
				// decode failed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(loaded, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, Point size, boolean video) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			// DataInputStream reads the length as a big-endian int. Only the first frame is read.
			byte[] data = new byte[video ? in.readInt() : (int) new File(path).length()];
			in.readFully(data);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// This pass only reads the dimensions; nothing is allocated.
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			o.inSampleSize = 1;
			// Doubles while half the next sample size still covers size on both sides. 1600x1200
			// for 200x150 gives 8, decoding 200x150.
			while (size != null && o.outWidth / (o.inSampleSize * 2) >= size.x && o.outHeight / (o.inSampleSize * 2) >= size.y)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
