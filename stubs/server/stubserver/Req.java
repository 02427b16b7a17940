package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the stub server: its query and form parameters (names matched without case),
 * uploaded files, a JSON body when the app posts one, and the signed-in user from the sgToken header.
 */
public class Req {

	private final StubServer server;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded files by part name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Every uploaded file in order, by its file name (several parts may share a part name). */
	public final List<Map.Entry<String, byte[]>> uploads = new ArrayList<Map.Entry<String, byte[]>>();
	public final String method;
	public final String token;
	public JsonElement json;

	Req(StubServer server, HttpExchange ex) throws IOException {
		this.server = server;
		method = ex.getRequestMethod();
		token = ex.getRequestHeaders().getFirst("sgToken");
		parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type.startsWith("application/json")) {
			json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parseQuery(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name).toLowerCase(Locale.ROOT), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			if (head.contains("filename=")) {
				files.put(name, content);
				uploads.add(new AbstractMap.SimpleEntry<String, byte[]>(attr(head, "filename"), content));
			} else if (name != null) {
				params.put(name.toLowerCase(Locale.ROOT), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String attr) {
		int i = head.indexOf(attr + "=\"");
		if (i < 0) {
			return null;
		}
		i += attr.length() + 2;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A parameter from the query or the form, or "" when absent. */
	public String p(String name) {
		String v = params.get(name.toLowerCase(Locale.ROOT));
		return v == null ? "" : v;
	}

	/** A parameter that must be there, else the server refuses with the given message. */
	public String need(String name, String message) throws StubServer.ApiError {
		String v = p(name).trim();
		if (v.isEmpty()) {
			throw new StubServer.ApiError(message);
		}
		return v;
	}

	/** The signed-in user, by the sgToken header; ErrorCode 1000 (re-login) when unknown. */
	public JsonObject user() throws StubServer.ApiError {
		JsonObject session = server.store.first("sessions", "Token", token);
		if (token == null || session == null) {
			throw new StubServer.ApiError("认证失效,请重新登录", 1000);
		}
		return server.store.first("users", "User_ID", session.get("User_ID").getAsString());
	}

	/** The identity the user signed in with: "1" teacher, else parent. */
	public String userType() throws StubServer.ApiError {
		user();
		return server.store.first("sessions", "Token", token).get("UserType").getAsString();
	}

	public String baseUrl() {
		return server.url();
	}
}
