package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The "My" tab and profiles: my info and its changes, my avatar, other members' profiles and a
 * chat with them (their posts are CircleApi's), theme pictures, feedback, the share message and its
 * QR code, the app's versions, and the pictures and files the app loads (files/...).
 */
class ProfileApi {

	/** A 1×1 PNG: what a seeded picture address serves until something is uploaded there. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	static void install(StubServer s) {
		Store db = s.store;

		// every address under files/ named by the seed serves its file (table files, or stubs/server/files/...) or a small PNG
		for (String table : new String[] { "users", "students", "themes", "versions", "files" }) {
			for (JsonObject row : db.table(table)) {
				for (Map.Entry<String, JsonElement> f : row.entrySet()) {
					String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
					if (v.startsWith("files/") || v.startsWith(s.url() + "files/")) {
						serveFile(s, v.startsWith("files/") ? v : v.substring(s.url().length()));
					}
				}
			}
		}

		s.api("Api_V2/Personal/ApiGetUserInfo", req -> {
			JsonObject user = req.user();
			JsonObject info = obj("TrueName", text(user, "TrueName"), "CourseName", text(user, "CourseName"));
			info.add("UserBind", binds(db, text(user, "User_ID")));
			return info;
		});

		// the profile form (EditMyActivity) stores its fields; a new password (RegistActivity) only that
		s.api("Api_V2/User/ApiUpUser", req -> {
			JsonObject user = req.user();
			if (!req.p("Password").isEmpty()) {
				user.addProperty("Password", req.p("Password"));
				user.addProperty("IsChangePwd", "0");
				return StubServer.ok("密码修改成功", null);
			}
			user.addProperty("TrueName", req.need("TrueName", "真实姓名不能为空"));
			user.addProperty("Sex", req.p("Sex"));
			user.addProperty("BirthDay", req.p("BirthDay"));
			user.addProperty("Email", req.p("Email"));
			JsonObject course = db.first("courses", "Course_ID", req.p("Course"));
			if (course != null) {
				user.addProperty("Course", text(course, "Course_ID"));
				user.addProperty("CourseName", text(course, "Course_Name"));
			}
			return StubServer.ok("修改成功", null);
		});

		// the school's courses, then those the teacher added (ClassesApi's ApiAddTeacherCourse)
		s.api("Api_V2/Common/ApiGetCourseList", req -> {
			JsonObject user = req.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : db.table("courses")) {
				list.add(Store.pick(c, "Course_ID", "Course_Name"));
			}
			for (JsonObject c : db.where("teacherCourses", "User_ID", text(user, "User_ID"))) {
				list.add(Store.pick(c, "Course_ID", "Course_Name", "SeasonID", "Season_Name"));
			}
			return list;
		});

		// a new avatar: stored under a new address, which the user's profile then names
		s.api("Api_V2/Personal/ApiChangeUserPhoto", req -> {
			JsonObject user = req.user();
			byte[] picture = req.files.get("SourceFile");
			if (picture == null || picture.length == 0) {
				throw new StubServer.ApiError("请选择头像图片");
			}
			String path = "files/avatar/" + text(user, "User_ID") + "-" + db.newId() + ".jpg";
			String url = keep(s, path, picture);
			user.addProperty("URL", url);
			return obj("URL", url, "Thumb_Url_60", url, "Thumb_Url_100", url);
		});

		s.api("Api_V2/User/ApiGetOtherUser", req -> {
			req.user();
			JsonObject other = db.first("users", "User_ID", req.p("UserID"));
			if (other == null) {
				throw new StubServer.ApiError("该用户不存在");
			}
			JsonObject info = Store.pick(other, "User_ID", "UserName", "TrueName", "Sex", "Email", "BirthDay", "URL",
					"Course", "CourseName", "Themes_URL");
			info.addProperty("UserType", req.p("UserType"));
			JsonArray classes = new JsonArray();
			for (JsonObject c : Shapes.classesOf(db, text(other, "User_ID"), req.p("UserType"))) {
				classes.add(Shapes.classVO(db, c, false));
			}
			info.add("UserClass", classes);
			return info;
		});

		// a chat between me and another member: the one we have, else a new one (MessageApi's chatGroups)
		s.api("Api_V2/ClassNotice/ApiForumAddMsgGroup", req -> MessageApi.singleChat(db, req.user(), req.need("UserID", "请选择联系人")));

		s.api("Api_V2/Common/ApiGetThemesList", req -> {
			req.user();
			JsonArray list = new JsonArray();
			for (JsonObject t : db.table("themes")) {
				list.add(t);
			}
			return list;
		});

		s.api("Api_V2/Common/ApiFeedback", req -> {
			JsonObject user = req.user();
			db.insert("feedbacks", obj("User_ID", text(user, "User_ID"), "Content", req.need("Content", "反馈内容不能为空"),
					"AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.ok("感谢您的反馈", null);
		});

		// the share screen's QR code on its host (Constant.QRCODE_URL): a plain square (seed-profile.json)
		serveFile(s, "sourcefile/qrcode/qr.jpg");

		s.api("Api_V2/AppCommon/ApiGetShare", req -> {
			JsonObject share = db.table("share").get(0);
			return Store.pick(share, "Msg", "Url");
		});

		// the update host (Constant.UPDATE_URL): the newest version, and whether the one asking needs it
		s.api("API/Version/GetVersionAndroid", req -> {
			JsonObject latest = null;
			for (JsonObject v : db.table("versions")) {
				if (latest == null || newer(text(v, "VersionNo"), text(latest, "VersionNo"))) {
					latest = v;
				}
			}
			JsonObject data = Store.pick(latest, "VersionNo", "VersionUrl", "IsEnforce");
			data.addProperty("IsNeed", newer(text(latest, "VersionNo"), req.p("sgVersionNO")) ? "1" : "0");
			return data;
		});

		// the web packages newer than the ones the app has: ErrorCode is how many there are
		s.api("API/Version/GetH5Content", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement have : JsonParser.parseString(req.p("H5VersionEdit")).getAsJsonObject().getAsJsonArray("list")) {
				for (JsonObject p : db.where("h5packages", "VersionType", text(have.getAsJsonObject(), "Type"))) {
					if (newer(text(p, "FileVersion"), text(have.getAsJsonObject(), "VersionNo"))) {
						data.add(p);
					}
				}
			}
			return StubServer.Raw.json(obj("HasError", false, "Message", data.size() == 0 ? "" : "有新的数据包", "Data", data,
					"ErrorCode", data.size()));
		});
	}


	/** A user's QQ ("1") and WeChat ("2") sign-ins, as BindVO. */
	static JsonArray binds(Store db, String userId) {
		JsonArray list = new JsonArray();
		for (JsonObject b : db.where("binds", "User_ID", userId)) {
			list.add(Store.pick(b, "OpenID", "OpenType", "NickName"));
		}
		return list;
	}

	/** Whether version a (dotted numbers) is after b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** Serves a file path: the bytes stored for it in table files, else the file of that path under stubs/server, else a small PNG. */
	static void serveFile(StubServer s, String path) {
		s.api(path, req -> {
			JsonObject f = s.store.first("files", "Path", path);
			Path seeded = Paths.get("stubs/server", path);
			byte[] body = f == null ? (Files.isRegularFile(seeded) ? read(seeded) : PNG)
					: f.has("Data") ? Base64.getDecoder().decode(text(f, "Data")) : text(f, "Text").getBytes(StandardCharsets.UTF_8);
			return new StubServer.Raw(path.endsWith(".png") || path.endsWith(".jpg") ? "image/" + path.substring(path.length() - 3)
					: "application/octet-stream", body);
		});
	}

	/** Keeps uploaded bytes under the path (table files) and serves them there; the file's address. */
	static String keep(StubServer s, String path, byte[] data) {
		s.store.insert("files", obj("Path", path, "Data", Base64.getEncoder().encodeToString(data)));
		serveFile(s, path);
		return s.url() + path;
	}

	private static byte[] read(Path file) {
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
