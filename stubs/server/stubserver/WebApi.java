package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Store.text;

/**
 * The office web pages (www/...) the web screens load, and the guide page of the login screen.
 * Table "webPages": Path, Title, Text (a paragraph) and Links ([label, call] pairs: the calls the
 * page's script makes on the app's JavaScript interface "Android", which a run or a test plays since
 * no page script runs there). Table "webApp": HtmlVersion, the pages' version, which the login
 * reply hands the app to ask for them by.
 */
class WebApi {

	static void install(StubServer s) {
		Store db = s.store;
		for (JsonObject page : db.table("webPages")) {
			String path = text(page, "Path");
			s.api(path, req -> page(db.first("webPages", "Path", path), htmlVersion(db)));
		}
	}

	static String htmlVersion(Store db) {
		List<JsonObject> app = db.table("webApp");
		return app.isEmpty() ? "" : text(app.get(0), "HtmlVersion");
	}

	private static StubServer.Raw page(JsonObject page, String version) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"version\" content=\"")
				.append(version).append("\"><title>").append(text(page, "Title")).append("</title></head><body><h3>")
				.append(text(page, "Title")).append("</h3>");
		if (!text(page, "Text").isEmpty()) {
			html.append("<p>").append(text(page, "Text")).append("</p>");
		}
		if (page.has("Links")) {
			html.append("<ul>");
			for (JsonElement link : page.getAsJsonArray("Links")) {
				html.append("<li><a onclick=\"Android.").append(link.getAsJsonArray().get(1).getAsString()).append("\">")
						.append(link.getAsJsonArray().get(0).getAsString()).append("</a></li>");
			}
			html.append("</ul>");
		}
		return StubServer.Raw.html(html.append("</body></html>").toString());
	}
}
