/*
 * Compresses a bitmap to a JPEG file at quality 90, replacing any file of that name; an I/O
 * failure is printed and then dropped.
 */
package com.jaldezo.monitor.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/** Writes the bitmap as a JPEG file. */
	public static void saveBitmap(Bitmap bitmap, String filename) {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
