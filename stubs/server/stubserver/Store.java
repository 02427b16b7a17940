package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The stub server's state: named tables of JSON records, held in memory. It starts from the data
 * files stubs/server/seed*.json, where ${BASE} stands for the server's own address.
 */
public class Store {

	private final JsonObject tables;
	private long lastId = 1000;

	private Store(JsonObject tables) {
		this.tables = tables;
	}

	/** seed.json, then each area's seed-*.json, whose tables add to those of the same name. */
	static Store seed(String base) {
		try {
			Store store = new Store(new JsonObject());
			List<Path> files = new ArrayList<Path>();
			try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get("stubs/server"), "seed*.json")) {
				dir.forEach(files::add);
			}
			Collections.sort(files);
			for (Path file : files) {
				String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${BASE}", base);
				for (Map.Entry<String, JsonElement> t : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
					for (JsonElement row : t.getValue().getAsJsonArray()) {
						store.insert(t.getKey(), row.getAsJsonObject());
					}
				}
			}
			return store;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** All records of a table (created empty on first use). */
	public List<JsonObject> table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : tables.getAsJsonArray(name)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	/** The records whose field equals the value (compared as text). */
	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (value != null && value.equals(text(row, field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JsonObject first(String table, String field, String value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public JsonObject insert(String table, JsonObject row) {
		table(table);
		tables.getAsJsonArray(table).add(row);
		return row;
	}

	public void delete(String table, JsonObject row) {
		tables.getAsJsonArray(table).remove(row);
	}

	/** A new id, unique in this server's life. */
	public String newId() {
		return String.valueOf(++lastId);
	}

	/** A field as text, "" when absent or null. */
	public static String text(JsonObject row, String field) {
		JsonElement e = row == null ? null : row.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A copy of the record with only the given fields, as the app reads them. */
	public static JsonObject pick(JsonObject row, String... fields) {
		JsonObject out = new JsonObject();
		for (String f : fields) {
			if (row.has(f)) {
				out.add(f, row.get(f));
			}
		}
		return out;
	}

	public static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) keyValues[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) keyValues[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) keyValues[i], (Boolean) v);
			} else {
				o.addProperty((String) keyValues[i], v == null ? null : String.valueOf(v));
			}
		}
		return o;
	}

}
