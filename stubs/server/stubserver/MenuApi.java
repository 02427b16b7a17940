package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.Store.obj;

/**
 * The menus the home screens show: the teacher's work tab (WorkOffice, Teaching) and the parent's
 * study grid (StuWork). Table "menus": MenuID, MenuName, MenuIcon, MenuUrl and Group, the grid it
 * belongs to; each area seeds the entries of its own screens.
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

	private static JsonArray menus(Store db, String group) {
		JsonArray out = new JsonArray();
		for (JsonObject m : db.where("menus", "Group", group)) {
			out.add(Store.pick(m, "MenuID", "MenuName", "MenuIcon", "MenuUrl", "MenuOrder"));
		}
		return out;
	}
}
