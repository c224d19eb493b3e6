package sg.normetec.imagedownload;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread through an ImageCache; what an image is made
 * from is up to the subclass (processBitmap). A view shows only the image last asked for it.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Map<ImageView, Task> tasks = Collections.synchronizedMap(new WeakHashMap<ImageView, Task>());

	protected final Resources mResources;
	protected ImageCache mImageCache;
	private boolean fadeIn = true;
	private volatile boolean exitTasksEarly = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/** Makes the bitmap of data (on a worker thread); null when it can't be had. */
	protected abstract Bitmap processBitmap(Object data);

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/** Whether a loaded image fades in over the view's old content. */
	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** While true (the screen is paused), pending loads are dropped. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		cancelWork(imageView);
		Task task = new Task(data, key, imageView);
		tasks.put(imageView, task);
		executor.execute(task);
	}

	/** Stops the load pending for imageView, if any. */
	public static void cancelWork(ImageView imageView) {
		Task task = tasks.remove(imageView);
		if (task != null) {
			task.cancelled = true;
		}
	}

	/** Files of the disk cache are written whole as they download, so nothing is left to write. */
	public void flushCache() {
	}

	/** Frees the memory cache; call when the screen is destroyed. */
	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	private void setImage(ImageView imageView, Bitmap bitmap) {
		if (fadeIn) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class Task implements Runnable {
		final Object data;
		final String key;
		final ImageView imageView;
		volatile boolean cancelled = false;

		Task(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (cancelled || exitTasksEarly) {
				forget();
				return;
			}
			final Bitmap bitmap = processBitmap(data);
			if (bitmap == null) {
				forget();
				return;
			}
			if (mImageCache != null) {
				mImageCache.addBitmapToMemCache(key, bitmap);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled && !exitTasksEarly && tasks.get(imageView) == Task.this) {
						tasks.remove(imageView);
						setImage(imageView, bitmap);
					} else {
						forget();
					}
				}
			});
		}

		private void forget() {
			synchronized (tasks) {
				if (tasks.get(imageView) == this) {
					tasks.remove(imageView);
				}
			}
		}
	}
}
