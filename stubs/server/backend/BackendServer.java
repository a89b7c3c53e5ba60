/*
 * Stand-in for the app's backend (url_data_server), for tests only: an HTTP server on loopback that
 * answers the requests the app sends ("json=" bodies with a "request" name) from data a test gives it,
 * and serves plain files (the update APK, banner images, social API answers) by path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

	/** The port that url_data_server names. */
	public static final int PORT = 8089;

	/** Country (as the SIM gives it) -> {number, pricePerMinute, currency}. */
	public final Map<String, JSONObject> numbers = new ConcurrentHashMap<String, JSONObject>();
	/** Language -> SMS text. */
	public final Map<String, String> smsTexts = new ConcurrentHashMap<String, String>();
	/** Push message id -> message text. */
	public final Map<String, String> messages = new ConcurrentHashMap<String, String>();
	/** Path -> body, served to GET. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Every request body received, as JSON. */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public volatile String version;
	public volatile String href;

	private final HttpServer server;

	public BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + PORT + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = files.get(exchange.getRequestURI().getPath());
				reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if (body.startsWith("json=")) {
				body = body.substring(5);
			} else if (body.contains("=")) {
				body = formToJson(body);
			}
			JSONObject request = new JSONObject(body);
			received.add(request);
			JSONObject answer = answer(request);
			if (answer == null) {
				reply(exchange, 400, "{\"error\":\"unknown request\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(exchange, 500, new byte[0]);
		}
	}

	private JSONObject answer(JSONObject request) throws Exception {
		String name = request.optString("request");
		if ("numberUpdate".equals(name)) {
			JSONObject number = numbers.get(request.optString("country"));
			return number == null ? new JSONObject() : number;
		} else if ("clientID".equals(name)) {
			return new JSONObject().put("cookie", UUID.randomUUID().toString());
		} else if ("linkSms".equals(name)) {
			String text = smsTexts.get(request.optString("language"));
			return text == null ? new JSONObject() : new JSONObject().put("text", text);
		} else if ("appUpdate".equals(name)) {
			JSONObject update = new JSONObject();
			if (version != null) {
				update.put("version", version).put("href", href);
			}
			return update;
		} else if ("gcmRegister".equals(name)) {
			return new JSONObject().put("regId", request.optString("regId"));
		} else if ("gcmMessage".equals(name)) {
			String text = messages.get(request.optString("messageId"));
			return text == null ? new JSONObject() : new JSONObject().put("text", text);
		}
		return null;
	}

	private static String formToJson(String form) throws Exception {
		JSONObject json = new JSONObject();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			json.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return json.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
