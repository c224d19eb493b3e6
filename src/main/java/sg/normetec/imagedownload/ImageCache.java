package sg.normetec.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * The memory cache (a share of the app's memory) and the disk cache directory of an ImageWorker.
 * One cache per activity, kept across configuration changes in a retained fragment.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	/**
	 * How big the memory cache is, and where the disk cache lies (a directory of the app's cache).
	 */
	public static class ImageCacheParams {
		int memCacheSizeKb = 5 * 1024;
		final File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/** The memory cache's share of the app's maximum memory (0.25f: a quarter). */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
	}

	/** The cache kept by fragmentManager's retained fragment, made with params the first time. */
	static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	/** The disk cache file of key; it may not exist yet. */
	File getDiskCacheFile(String key) {
		diskCacheDir.mkdirs();
		return new File(diskCacheDir, String.valueOf(key.hashCode()));
	}

	/** Frees the memory cache; the disk cache stays for the next time. */
	void close() {
		memoryCache.evictAll();
	}

	/**
	 * Keeps the cache of an activity across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
