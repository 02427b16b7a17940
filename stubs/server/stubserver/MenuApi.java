package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.Store.obj;

/**
 * The menus the home screens show: the teacher's work tab (WorkOffice, Teaching) and the parent's
 * study grid (StuWork). Table "menus": MenuID, MenuName, MenuIcon, MenuUrl, MenuOrder and Group, the
 * grid it belongs to; each area seeds the entries of its own screens.
 */
class MenuApi {

	static void install(StubServer s) {
		Store db = s.store;

		s.api("API/SystemSet/ApiGetMenuList", req -> {
			req.user();
			return obj("WorkOffice", menus(db, "WorkOffice"), "Teaching", menus(db, "Teaching"));
		});

		s.api("API/SystemSet/ApiGetStuMenuList", req -> {
			req.user();
			return obj("StuWork", menus(db, "StuWork"));
		});
	}

	/** A grid's menus in their MenuOrder (those without one first, as seeded). */
	private static JsonArray menus(Store db, String group) {
		JsonArray out = new JsonArray();
		List<JsonObject> menus = db.where("menus", "Group", group);
		menus.sort(Comparator.comparingInt(m -> Integer.parseInt("0" + Store.text(m, "MenuOrder"))));
		for (JsonObject m : menus) {
			out.add(Store.pick(m, "MenuID", "MenuName", "MenuIcon", "MenuUrl", "MenuOrder"));
		}
		return out;
	}
}
