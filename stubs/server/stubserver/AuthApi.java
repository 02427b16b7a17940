package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/** Choosing a school and signing in. */
class AuthApi {

	static void install(StubServer s) {
		Store db = s.store;

		// The school chooser page: each school calls the screen's JavaScript interface with its
		// city, name, address and id, which a run or a test plays since no page script runs there.
		s.api("web/choseSchool.html", req -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>选择学校</title></head><body>");
			for (JsonObject city : db.table("cities")) {
				html.append("<h3>").append(text(city, "CityName")).append("</h3><ul>");
				for (JsonObject school : db.where("schools", "CityCode", text(city, "CityCode"))) {
					html.append(String.format("<li><a class=\"school\" data-city=\"%1$s\" data-name=\"%2$s\" data-url=\"%3$s\" data-id=\"%4$s\""
							+ " onclick=\"Android.api_SetSelectedSchool('%1$s','%2$s','%3$s','%4$s')\">%2$s</a></li>",
							text(city, "CityName"), text(school, "School_Name"), text(school, "URL"), text(school, "School_ID")));
				}
				html.append("</ul>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		s.api("APi/Authority/CheckSUserLoginAuto", req -> {
			String identity = req.p("identity");
			JsonObject user = db.first("users", "UserName", req.p("UserName"));
			if (user == null) { // a platform account signs in by the phone bound to it too
				user = db.first("users", "Phone", req.p("UserName"));
			}
			if (user == null || !text(user, "Password").equals(req.p("Password"))) {
				throw new StubServer.ApiError("用户名或密码错误");
			}
			if ("1".equals(text(user, "Platform"))) {
				return obj("IsRegister", "1", "DPMAUserID", text(user, "DPMAUserID"), "DPMAUserType", text(user, "DPMAUserType"));
			}
			boolean teacher = "1".equals(identity);
			if (!text(user, "Roles").contains(teacher ? "1" : "2")) {
				throw new StubServer.ApiError(teacher ? "该账号不是老师身份" : "该账号不是家长身份");
			}
			String token = UUID.randomUUID().toString();
			db.insert("sessions", obj("Token", token, "User_ID", text(user, "User_ID"), "UserType", teacher ? "1" : identity));
			return userInfo(db, user, token, teacher ? "1" : identity);
		});
	}

	/** The fields of UserInfo the app reads after signing in. */
	static JsonObject userInfo(Store db, JsonObject user, String token, String userType) {
		JsonObject school = db.first("schools", "School_ID", text(user, "School_ID"));
		JsonObject info = Store.pick(user, "User_ID", "UserName", "TrueName", "Sex", "Email", "BirthDay", "URL",
				"Course", "CourseName", "UserRight", "Themes_URL");
		info.addProperty("Thumb_Url_60", text(user, "URL"));
		info.addProperty("Thumb_Url_100", text(user, "URL"));
		info.addProperty("IsRegister", "0");
		info.addProperty("HtmlVersion", WebApi.htmlVersion(db));
		info.addProperty("UserToken", token);
		info.addProperty("TID", text(user, "User_ID")); // the staff id an outing's owner is compared with
		info.addProperty("School_ID", text(school, "School_ID"));
		info.addProperty("School_Name", text(school, "School_Name"));
		info.addProperty("CityCode", text(school, "CityCode"));
		info.addProperty("CityName", text(school, "CityName"));
		info.add("UserBind", new JsonArray());
		AccountApi.pushOptions(user, info);
		JsonArray classes = new JsonArray();
		for (JsonObject c : Shapes.classesOf(db, text(user, "User_ID"), userType)) {
			classes.add(Shapes.classVO(db, c, false));
		}
		info.add("UserClass", classes);
		return info;
	}
}
