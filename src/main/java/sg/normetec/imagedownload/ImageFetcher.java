package sg.normetec.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker for image URLs: downloads each into the disk cache and decodes it scaled down to
 * about the given size.
 */
public class ImageFetcher extends ImageWorker {

	private final int imageSize;
	private final File tempDir;

	/** imageSize: the size in pixels the images are shown at (they are decoded no smaller). */
	public ImageFetcher(Context context, int imageSize) {
		super(context);
		this.imageSize = imageSize;
		tempDir = context.getCacheDir();
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File file = mImageCache != null ? mImageCache.getDiskCacheFile(url)
				: new File(tempDir, "fetch_" + url.hashCode());
		try {
			if (!file.exists()) {
				download(url, file);
			}
			Bitmap bitmap = decode(file);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void download(String url, File file) throws Exception {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		part.renameTo(file);
	}

	/** Decodes file, halving it while both sides stay at least imageSize. */
	private Bitmap decode(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(file, options);
		int sample = 1;
		while (imageSize > 0 && options.outWidth / (sample * 2) >= imageSize
				&& options.outHeight / (sample * 2) >= imageSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decodeFile(file, options);
	}

	/** BitmapFactory.decodeStream over the file's bytes. */
	private static Bitmap decodeFile(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
