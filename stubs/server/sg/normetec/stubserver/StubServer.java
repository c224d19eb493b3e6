/*
 * Replacement of the app's server, for tests and the start (stubs/server, see README.md there):
 * the JDK's HttpServer on a given port. POST /group/action answers the handler of that path (form
 * parameters in, the envelope DataParser reads out); a path without a handler answers the failure
 * envelope. GET /files/... serves back the bytes kept by Store.putFile and the seed's pictures.
 */
package sg.normetec.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** The data file read at start unless the system property normetec.server.data names another. */
	public static final String DATA_FILE = "stubs/server/data.json";

	private final HttpServer http;
	private final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastAnswer;

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		Accounts.register(handlers);
		Ads.register(handlers);
		Profiles.register(handlers);
		Achievements.register(handlers);
		Feeds.register(handlers);
		Inbox.register(handlers);
		FeedActions.register(handlers);
		Nearby.register(handlers);
		Wallet.register(handlers);
		TreatsDeals.register(handlers);
		CalendarEvents.register(handlers);
		ScanSearchShare.register(handlers);
		Community.register(handlers);
		Photos.register(handlers);
		Friends.register(handlers);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				busy.incrementAndGet();
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
				} finally {
					exchange.close();
					lastAnswer = System.currentTimeMillis();
					busy.decrementAndGet();
				}
			}
		});
		http.start();
	}

	/** Starts a server on the port (0: a free one) with the state of the data file. */
	public static StubServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("normetec.server.data", DATA_FILE)));
	}

	public static StubServer start(int port, File data) throws IOException {
		return new StubServer(port, Store.load(data));
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app's Configs.API_URL takes (normetec.api.url), ending with "/". */
	public String url() {
		return "http://localhost:" + port() + "/";
	}

	/** For tests: no request is being answered, and none was for the given time. */
	public boolean quietFor(long millis) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
	}

	public Store store() {
		return store;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		String method = exchange.getRequestMethod();
		if (method.equals("GET")) {
			byte[] bytes = path.startsWith(TreatsDeals.PAY) ? TreatsDeals.page(store, path) : store.file(path);
			if (bytes == null)
				send(exchange, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
			else
				send(exchange, 200, contentType(path), bytes);
		} else if (method.equals("POST")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			Request request = new Request(form(new String(read(exchange.getRequestBody()), "UTF-8")),
					host == null ? url() : "http://" + host + "/");
			Handler handler = handlers.get(path);
			ObjectNode reply;
			synchronized (store) {
				reply = handler == null ? Reply.fail("Unknown request: " + path + ".") : handler.handle(request, store);
			}
			if (reply.has(Reply.REDIRECT)) {
				exchange.getResponseHeaders().set("Location", reply.path(Reply.REDIRECT).asText());
				send(exchange, 302, "text/plain", new byte[0]);
			} else
				send(exchange, 200, "application/json; charset=utf-8", Reply.MAPPER.writeValueAsBytes(reply));
		} else {
			send(exchange, 405, "text/plain", new byte[0]);
		}
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Manual runs: java ... sg.normetec.stubserver.StubServer [port] (default 8080), from the repository root. */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement server at " + server.url());
	}
}
