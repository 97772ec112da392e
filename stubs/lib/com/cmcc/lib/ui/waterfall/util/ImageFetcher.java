package com.cmcc.lib.ui.waterfall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (waterfall library): loads a picture from its URL on a background thread, scaled down to
 * about the image size, and shows it in the view on the main thread; keeps the last pictures.
 */
public class ImageFetcher {
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * This cache counts entries, so it holds 32 pictures of any size; the library's memory cache
	 * is sized in bitmap bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	/** The URL each view waits for; touched on the main thread only. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final int imageSize;
	private int loadingImage;
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setExitTasksEarly(boolean exitEarly) {
		exitTasksEarly = exitEarly;
	}

	public void loadImage(Object data, final ImageView view) {
		final String url = String.valueOf(data);
		wanted.put(view, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (exitTasksEarly)
					return;
				final Bitmap bitmap = fetch(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null)
							return;
						cache.put(url, bitmap);
						// This stub lets a superseded download finish and drops its result here,
						// while the library cancels the view's earlier task.
						if (url.equals(wanted.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} finally {
				c.disconnect();
			}
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
			o.inSampleSize = 1;
			while (o.outWidth / (o.inSampleSize * 2) >= imageSize && o.outHeight / (o.inSampleSize * 2) >= imageSize)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
