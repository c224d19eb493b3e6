package sg.normetec.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.normetec.configs.Configs;

/**
 * Loads images from URLs into ImageViews off the main thread, through the shared memory cache and
 * the file cache. The view shows the placeholder until its image arrives, and keeps it when the
 * download fails. Only the last URL asked for a view is shown in it.
 */
public class ImageDownloader {

	/** Longest side of an image decoded for a list or thumbnail; large images are decoded whole. */
	private static final int THUMBNAIL_SIZE = 512;

	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	private final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int defaultImage = 0;

	public ImageDownloader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		fileCache = new FileCache(this.context);
	}

	/** The placeholder of download(url, view). */
	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void download(String url, ImageView imageView) {
		load(url, defaultImage, imageView, false, false);
	}

	public void download(String url, int placeholderResId, ImageView imageView) {
		load(url, placeholderResId, imageView, false, false);
	}

	/** large: decode the image at full size (detail pictures). */
	public void download(boolean large, String url, int placeholderResId, ImageView imageView) {
		load(url, placeholderResId, imageView, large, false);
	}

	/** As download, with the image as the view's background instead of its content. */
	public void downloadSetBackground(Context context, String url, int placeholderResId, ImageView imageView, boolean large) {
		load(url, placeholderResId, imageView, large, true);
	}

	/** Empties the memory and the file cache, which all downloaders share. */
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	private void load(final String url, int placeholderResId, final ImageView imageView, final boolean large,
			final boolean background) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			views.remove(imageView);
			showPlaceholder(imageView, placeholderResId, background);
			return;
		}
		views.put(imageView, url);
		final String key = large ? url : url + "#thumb";
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			show(imageView, cached, background);
			return;
		}
		showPlaceholder(imageView, placeholderResId, background);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, large);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							show(imageView, bitmap, background);
						}
					}
				});
			}
		});
	}

	private void showPlaceholder(ImageView imageView, int resId, boolean background) {
		if (resId == 0) {
			return;
		}
		if (background) {
			imageView.setBackgroundResource(resId);
		} else {
			imageView.setImageResource(resId);
		}
	}

	@SuppressWarnings("deprecation")
	private void show(ImageView imageView, Bitmap bitmap, boolean background) {
		if (background) {
			imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** The image of url from the file cache, downloaded into it first if missing; null on failure. */
	private Bitmap getBitmap(String url, boolean large) {
		File file = fileCache.getFile(url);
		try {
			if (!file.exists()) {
				downloadTo(url, file);
			}
			Bitmap bitmap = decode(file, large ? 0 : THUMBNAIL_SIZE);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes file, halving it while its longest side is at least twice maxSide (0: whole). */
	private static Bitmap decode(File file, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxSide > 0) {
			options.inJustDecodeBounds = true;
			decodeFile(file, options);
			int side = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			while (side / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return decodeFile(file, options);
	}

	/**
	 * Downloads url into file, through a ".part" file so a broken download leaves no file. A url
	 * with no scheme is a server path (files/...) and is resolved against Configs.API_URL.
	 */
	public static void downloadTo(String url, File file) throws IOException {
		if (!url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			url = Configs.API_URL + url;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		InputStream in = conn.getInputStream();
		File part = File.createTempFile(file.getName() + "-dl", ".part", file.getParentFile());
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			part.renameTo(file);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
			part.delete();
		}
	}

	/** BitmapFactory.decodeStream over the file's bytes. */
	public static Bitmap decodeFile(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
