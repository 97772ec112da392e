package com.tonicartos.widget.langtao;

/**
 * Tells media files apart by their names: snapshots are pictures (.jpg), recordings videos (.mp4).
 */
public class FileUtil {
	public static boolean isPicture(String path) {
		// Case-insensitive, so ".JPG" counts. The path must not be null.
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
	}

	public static boolean isVideo(String path) {
		return path.toLowerCase().endsWith(".mp4");
	}
}
