/*
 * Checks that ImageDownloader puts a served image into an ImageView through its file and memory
 * caches, and that FileCache and MemoryCache clear. Before each test, a local HttpServer on a free
 * port serves a 40×30 red PNG at /pic.png and counts requests. A download first shows the
 * placeholder, then the bitmap once the background fetch ends and the main looper runs. The
 * request count separates cache hits from fetches. The tests also show that the caches are shared:
 * a new downloader or cache object sees entries, and clears, made through another.
 */
package sg.normetec.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A served image reaches its ImageView through the caches, and the caches clear. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloaderTest {

	private HttpServer server;
	/**
	 * Raised once for each request to /pic.png; a cache hit leaves it unchanged.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private Context context;

	@Before
	public void serveImage() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The PNG is encoded once and served unchanged to every request, so any fetch gives the
		// same 40×30 red image.
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();

		// Port 0 lets the system pick a free port, which url() reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", ex -> {
			requests.incrementAndGet();
			// The body length is known up front, so the response is sent with a fixed length
			// rather than chunked.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, so the next test binds a new one.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Returns null for any drawable that is not a BitmapDrawable, such as the colour placeholder,
	 * so null means no image has arrived yet.
	 */
	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Sleeping gives the download thread time to run, and idling the main looper runs whatever it
	 * posted to set the bitmap; after 10 seconds the wait fails with an AssertionError.
	 */
	private static void idleUntilShown(ImageView view) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (shown(view) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("image never shown");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void servedImageReplacesThePlaceholderAndIsCached() throws Exception {
		ImageDownloader downloader = new ImageDownloader(context);
		// Clearing first stops a file left by an earlier test from answering without a request,
		// which would break the count checks.
		downloader.clearCache();
		ImageView view = new ImageView(context);
		// The placeholder is a colour resource, so the view has a drawable at once, but not a
		// bitmap one.
		downloader.download(url("/pic.png"), android.R.color.darker_gray, view);
		assertNull("placeholder until the image arrives", shown(view));
		assertNotNull(view.getDrawable());

		idleUntilShown(view);
		Bitmap bitmap = shown(view);
		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		// The file cache is keyed by URL, so a fresh FileCache finds the stored image under the
		// same URL.
		assertTrue(new FileCache(context).getFile(url("/pic.png")).exists());

		// another screen's downloader shows it at once from the shared cache, without the server
		ImageView again = new ImageView(context);
		new ImageDownloader(context).download(url("/pic.png"), again);
		// The same Bitmap instance, shown without waiting, means it came from memory shared
		// between downloaders.
		assertSame(bitmap, shown(again));
		assertEquals(1, requests.get());

		// clearing a fresh downloader empties the shared caches
		new ImageDownloader(context).clearCache();
		assertFalse(new FileCache(context).getFile(url("/pic.png")).exists());
		ImageView third = new ImageView(context);
		// The first downloader, cleared through another instance, must fetch again, which makes
		// the count 2.
		downloader.download(url("/pic.png"), third);
		idleUntilShown(third);
		assertEquals(2, requests.get());
	}

	@Test
	public void pathWithNoSchemeIsLoadedFromTheServerOfConfigs() throws Exception {
		// Starts the stub server, which a path with no scheme is loaded from; the test checks only
		// that some image arrives.
		sg.normetec.AppServer.get();
		ImageDownloader downloader = new ImageDownloader(context);
		downloader.clearCache();
		ImageView view = new ImageView(context);
		downloader.download("files/users/alice.png", view);
		idleUntilShown(view);
		assertTrue(shown(view).getWidth() > 0);
	}

	@Test
	public void fileAndMemoryCachesClear() throws Exception {
		FileCache files = new FileCache(context);
		// getFile gives the file for a URL without creating it, so one byte is written to make
		// both files exist.
		File a = files.getFile("http://host/a.png");
		File b = files.getFile("http://host/b.png");
		for (File f : new File[] { a, b }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(1);
			}
		}
		// Removing one URL's file leaves the other in place.
		files.removeFile("http://host/a.png");
		assertFalse(a.exists());
		assertTrue(b.exists());
		// A new FileCache clears the files the first one made, so both work on the same place.
		new FileCache(context).clear();
		assertFalse(b.exists());

		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Separate MemoryCache objects share their entries, so a bitmap put through one is found,
		// and cleared, through the others.
		new MemoryCache().put("http://host/a.png", bitmap);
		assertSame(bitmap, new MemoryCache().get("http://host/a.png"));
		new MemoryCache().clear();
		assertNull(new MemoryCache().get("http://host/a.png"));
	}
}
