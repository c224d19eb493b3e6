package sg.normetec.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

import sg.normetec.imageloader.ImageDownloader;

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
				ImageDownloader.downloadTo(url, file);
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

	/** Decodes file, halving it while both sides stay at least imageSize. */
	private Bitmap decode(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		ImageDownloader.decodeFile(file, options);
		int sample = 1;
		while (imageSize > 0 && options.outWidth / (sample * 2) >= imageSize
				&& options.outHeight / (sample * 2) >= imageSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return ImageDownloader.decodeFile(file, options);
	}
}
