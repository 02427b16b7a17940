package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Small working replacement of the app's backend server, for the start and the tests. It binds
 * 127.0.0.1 on a free port, holds its state in memory (Store, seeded from seed.json beside it) and
 * answers the paths the app calls with the envelope the code parses: HasError, Message, Data,
 * ErrorCode. Each area of the app registers its paths in its own class (AuthApi, ...). Paths are
 * matched without case and with doubled slashes folded, as the app writes them both ways.
 */
public class StubServer {

	/** One path of the backend: returns the envelope's Data, or throws ApiError. */
	public interface Api {
		Object handle(Req req) throws ApiError;
	}

	/** A refusal: HasError true with the message the app shows, and its ErrorCode (0 when none in particular). */
	public static class ApiError extends Exception {
		final int code;

		public ApiError(String message) {
			this(message, 0);
		}

		public ApiError(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	/** An answer written as it is, not in the envelope (pages, pictures, other reply shapes). */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Raw json(JsonElement json) {
			return new Raw("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Raw html(String html) {
			return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private static final Gson GSON = new Gson();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		store = Store.seed(url());
		AuthApi.install(this);
		MenuApi.install(this);
		RegisterApi.install(this);
		ProfileApi.install(this);
		FamilyApi.install(this);
		AccountApi.install(this);
		ClassesApi.install(this);
		NoticeApi.install(this);
		CircleApi.install(this);
		VoteApi.install(this);
		MessageApi.install(this);
		HomeworkApi.install(this);
		OfficeApi.install(this);
		SchoolApi.install(this);
		WebApi.install(this);
		BlogApi.install(this);
	}

	/** Starts a server with fresh state from seed.json. */
	public static StubServer start() {
		try {
			StubServer server = new StubServer();
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's own address, ending in "/", as the app's base URLs do. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void api(String path, Api api) {
		apis.put(key(path), api);
	}

	static String key(String path) {
		return path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase(Locale.ROOT);
	}

	private void serve(HttpExchange ex) throws IOException {
		Raw out;
		try {
			Req req = new Req(this, ex);
			String path = URLDecoder.decode(ex.getRequestURI().toString().replaceFirst("\\?.*", "").replace("+", "%2B"),
					StandardCharsets.UTF_8); // not getPath(): "//Api/..." reads "Api" as a host; a kept file by its decoded name
			Api api = apis.get(key(path));
			if (api == null) {
				out = new Raw("text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				send(ex, 404, out);
				return;
			}
			Object data;
			synchronized (store) {
				data = api.handle(req);
			}
			out = data instanceof Raw ? (Raw) data : Raw.json(envelope(false, "", data, 0));
		} catch (ApiError e) {
			out = Raw.json(envelope(true, e.getMessage(), null, e.code));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new Raw("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
			return;
		}
		send(ex, 200, out);
	}

	/** A success whose Message the app shows. */
	public static Raw ok(String message, Object data) {
		return Raw.json(envelope(false, message, data, 0));
	}

	private static JsonObject envelope(boolean hasError, String message, Object data, int code) {
		JsonObject o = new JsonObject();
		o.addProperty("HasError", hasError);
		o.addProperty("Message", message);
		o.add("Data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		o.addProperty("ErrorCode", code);
		return o;
	}

	private static void send(HttpExchange ex, int status, Raw out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(status, out.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out.body);
		}
	}
}
