/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the ads of the
 * Community screen (getAdResult: status "200", data [{image, image_link}]). The app loads an ad's
 * image as it stands, so the seed's relative path is answered as a full URL of this server.
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Ads {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("ad/list", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode ad : store.section("ads")) {
					ObjectNode item = data.addObject();
					String image = ad.path("image").asText();
					item.put("image", image.length() == 0 || image.startsWith("http") ? image : request.base() + image);
					item.put("image_link", ad.path("image_link").asText());
				}
				ObjectNode reply = Reply.ok("OK", data);
				reply.put("status", "200");
				return reply;
			}
		});
	}
}
