package common.file;

import android.content.Context;

import java.io.File;

/**
 * The app's folder on storage, where the databases are kept.
 */
public class FileValues {
	public static String PROJECT_PATH;

	public static void initFileValues(Context context) {
		// Call this before PROJECT_PATH is read; it is null until then.
		File dir = context.getExternalFilesDir(null);
		dir.mkdirs();
		PROJECT_PATH = dir.getAbsolutePath();
	}
}
