package sg.normetec.imageloader;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images on disk, one file per URL, in the app's cache directory.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "imageloader");
		cacheDir.mkdirs();
	}

	/** The file that holds (or will hold) the image of url; it may not exist yet. */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void removeFile(String url) {
		getFile(url).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
