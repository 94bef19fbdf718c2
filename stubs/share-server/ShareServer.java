// Stand-in for the list-sharing server behind http://share.example/triplist/ (the real one
// cannot be had). JDK only; keeps the lists in memory.
// Run: java stubs/share-server/ShareServer.java <port>   (then point the app at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
package shareserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ShareServer implements HttpHandler {
	private static final String SLUG_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final String TEXT = "text/plain; charset=UTF-8";
	private static final String JSON = "application/json; charset=UTF-8";

	private final Map<String, String> lists = new ConcurrentHashMap<String, String>();
	private final Map<String, String> versions = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Share server on port " + server.getAddress().getPort());
	}

	/** Starts a server on the loopback address; port 0 takes any free port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/triplist/", new ShareServer());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// Through a proxy the request line holds the absolute URI: match on its path.
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/triplist/generate_link")) {
			Map<String, String> form = readForm(exchange.getRequestBody());
			String triplist = form.get("triplist");
			if (triplist == null) {
				reply(exchange, JSON, "{\"success\":false}");
				return;
			}
			String slug = newSlug();
			String version = form.get("version");
			versions.put(slug, version == null ? "" : version);
			lists.put(slug, triplist);
			reply(exchange, JSON, "{\"success\":true,\"uri\":\"" + slug + "\"}");
		} else if (path.startsWith("/triplist/get_version/")) {
			String version = versions.get(path.substring("/triplist/get_version/".length()));
			reply(exchange, TEXT, version == null ? "fail" : version);
		} else if (path.startsWith("/triplist/get_triplist/")) {
			String list = lists.get(path.substring("/triplist/get_triplist/".length()));
			if (list == null) {
				reply(exchange, TEXT, "fail");
			} else {
				reply(exchange, JSON, list);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private synchronized String newSlug() {
		String slug;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(SLUG_CHARS.charAt(random.nextInt(SLUG_CHARS.length())));
			}
			slug = sb.toString();
		} while (lists.containsKey(slug));
		return slug;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
