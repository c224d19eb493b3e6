package sg.normetec;

import java.io.IOException;

import sg.normetec.configs.Configs;
import sg.normetec.stubserver.StubServer;

/**
 * The one replacement server of the test run, started on a free port and set in normetec.api.url
 * before any app class reads Configs.
 */
public final class AppServer {
	private static StubServer server;

	private AppServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("normetec.api.url", server.url());
			Configs.API_URL = server.url();
		}
		return server;
	}
}
