package sg.normetec.imageloader;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmaps keyed by URL, one store for the whole app (so clearing any instance clears
 * it), holding at most an eighth of the heap; the least recently used go first.
 */
public class MemoryCache {

	private static final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private static final long limit = Runtime.getRuntime().maxMemory() / 8;
	private static long size = 0;

	public Bitmap get(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	public void put(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		synchronized (cache) {
			size += bytes(bitmap) - bytes(cache.put(url, bitmap));
			Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
			while (size > limit && it.hasNext()) {
				size -= bytes(it.next().getValue());
				it.remove();
			}
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
		}
	}

	private static long bytes(Bitmap bitmap) {
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
