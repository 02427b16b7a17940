package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The Messages tab, chats, group chats and contacts. Tables: "departments" (Class_ID, Name,
 * School_ID, Members: user ids), "chatGroups" (GroupID, Kind single/custom/class/depart, ClassID,
 * GroupName, Members for single and custom groups, Timelog; a class's group is also where NoticeApi
 * files the class's messages, and ProfileApi opens single chats here), "chatMessages" (GroupID,
 * User_ID, UserType, SContent, ContentType 1 text / 2 picture or file / 3 voice, ContentLength,
 * GroupURL, CreateTimelog, AddDate) and "chatFiles" (Id: the message's timelog, Body: the uploaded
 * bytes in Base64, served back at files/chat). The Messages tab's notice channels come from
 * NoticeApi's notices.
 */
class MessageApi {

	private static long lastTimelog;

	static void install(StubServer s) {
		Store db = s.store;

		// The Messages tab: the user's conversations, their notice channels (NoticeApi), votes (VoteApi) and teacher comments (BlogApi).
		s.api("Api_V2/ClassNotice/ApiGetNoticeList", req -> {
			JsonObject me = req.user();
			long since = number(req.p("CreateTimelog"));
			JsonArray list = new JsonArray();
			for (JsonObject g : db.table("chatGroups")) {
				List<JsonObject> messages = db.where("chatMessages", "GroupID", text(g, "GroupID"));
				if (!isMember(db, g, me) || messages.isEmpty()) {
					continue;
				}
				JsonObject last = messages.get(messages.size() - 1);
				if (number(text(last, "CreateTimelog")) <= since) {
					continue;
				}
				JsonObject other = "single".equals(text(g, "Kind")) ? other(db, g, me) : null;
				String fromType = other != null ? (teacher(other) ? "1" : "2")
						: "custom".equals(text(g, "Kind")) ? "21" : "depart".equals(text(g, "Kind")) ? "22" : "23";
				list.add(obj("GroupID", text(g, "GroupID"), "GroupName", other != null ? text(other, "TrueName") : groupName(db, g),
						"FromType", fromType, "SContent", summary(last), "CreateTimelog", text(last, "CreateTimelog"),
						"URL", text(db.first("users", "User_ID", text(other != null ? other : last, "User_ID")), "URL"), "IsTop", "0"));
			}
			for (JsonObject c : NoticeApi.channels(db, req)) {
				if (since == 0 || number(text(c, "CreateTimelog")) > since) {
					list.add(c);
				}
			}
			JsonObject votes = VoteApi.channel(db, me, req.userType());
			if (votes != null) {
				list.add(votes);
			}
			JsonObject comments = BlogApi.commentChannel(db, me, req.userType());
			if (comments != null) {
				list.add(comments);
			}
			return obj("GetDataTime", String.valueOf(System.currentTimeMillis()), "NoticeList", list);
		});

		// A chat with one person (Type 1 a teacher, 2 a parent), or a class's or department's
		// group (Type 3): the group's id, made on first use.
		s.api("Api_V2/ClassNotice/ApiAddMsgGroup", req -> {
			JsonObject me = req.user();
			if ("3".equals(req.p("Type"))) {
				return text(classGroup(db, me, req.userType(), req.p("ClassID")), "GroupID");
			}
			return singleChat(db, me, req.p("UserID"));
		});

		// Messages after CreateTimelog ("0": all), oldest first.
		s.api("Api_V2/ClassNotice/ApiGetUserMessage", req -> {
			JsonObject me = req.user();
			long since = number(req.p("CreateTimelog"));
			JsonArray out = new JsonArray();
			for (JsonObject m : db.where("chatMessages", "GroupID", text(memberGroup(db, req), "GroupID"))) {
				if (number(text(m, "CreateTimelog")) > since) {
					out.add(messageVO(db, m, me));
				}
			}
			return out;
		});

		// The 20 messages before CreateTimelog ("0": the last 20), oldest first.
		s.api("Api_V2/ClassNotice/ApiLoadMoreUserMessage", req -> {
			JsonObject me = req.user();
			long before = number(req.p("CreateTimelog"));
			List<JsonObject> older = new ArrayList<JsonObject>();
			for (JsonObject m : db.where("chatMessages", "GroupID", text(memberGroup(db, req), "GroupID"))) {
				if (before == 0 || number(text(m, "CreateTimelog")) < before) {
					older.add(m);
				}
			}
			JsonArray out = new JsonArray();
			for (JsonObject m : older.subList(Math.max(0, older.size() - 20), older.size())) {
				out.add(messageVO(db, m, me));
			}
			return out;
		});

		// Sending: text (SContent), a picture or file, or a voice clip (ContentType 3, ContentLength
		// in seconds), the file in the part SourceFile.
		s.api("Api_V2/ClassNotice/ApiAddMsgMainInfo", req -> {
			JsonObject me = req.user();
			JsonObject g = memberGroup(db, req);
			byte[] file = req.files.get("SourceFile");
			if (file == null && req.p("SContent").trim().isEmpty()) {
				throw new StubServer.ApiError("请输入内容");
			}
			String time = timelog();
			JsonObject m = obj("GroupID", text(g, "GroupID"), "User_ID", text(me, "User_ID"), "UserType", req.userType(),
					"SContent", req.p("SContent"), "ContentType", "3".equals(req.p("ContentType")) ? 3 : file == null ? 1 : 2,
					"ContentLength", req.p("ContentLength"), "CreateTimelog", time,
					"AddDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(Long.parseLong(time))));
			if (file != null) {
				db.insert("chatFiles", obj("Id", time, "Body", java.util.Base64.getEncoder().encodeToString(file)));
				String url = req.baseUrl() + "files/chat?f=" + time + extension(file, m);
				m.addProperty("GroupURL", url);
				m.addProperty("GroupThumb_Url_100", url);
			}
			db.insert("chatMessages", m);
			return null;
		});

		s.api("files/chat", req -> {
			String id = req.p("f").replaceAll("\\..*", "");
			JsonObject f = db.first("chatFiles", "Id", id);
			if (f == null) {
				throw new StubServer.ApiError("文件不存在");
			}
			return new StubServer.Raw("application/octet-stream", java.util.Base64.getDecoder().decode(text(f, "Body")));
		});

		// Group chats: the user's own groups, and a group for each of their departments and
		// classes (GroupID 0 until it is first opened).
		s.api("Api/ClassNotice/ApiGetChatList", req -> {
			JsonObject me = req.user();
			JsonArray out = new JsonArray();
			for (JsonObject g : db.where("chatGroups", "Kind", "custom")) {
				if (isMember(db, g, me)) {
					out.add(groupChatVo(g, 0, text(g, "GroupName"), "0"));
				}
			}
			for (JsonObject d : departmentsOf(db, me)) {
				out.add(groupChatVo(group(db, "depart", text(d, "Class_ID")), 2, text(d, "Name"), text(d, "Class_ID")));
			}
			for (JsonObject c : Shapes.classesOf(db, text(me, "User_ID"), req.userType())) {
				out.add(groupChatVo(group(db, "class", text(c, "Class_ID")), 1, text(c, "Name"), text(c, "Class_ID")));
			}
			return out;
		});

		s.api("Api/ClassNotice/ApiAddChatGroup", req -> {
			JsonObject g = classGroup(db, req.user(), req.userType(), req.p("ClassID"));
			return obj("GroupID", text(g, "GroupID"), "Timelog", text(g, "Timelog"));
		});

		// A group of the user and the chosen teachers (UserIDs "5,9"), named GroupName.
		s.api("Api_V2/ClassNotice/ApiAddUserChatGroup", req -> {
			JsonObject me = req.user();
			JsonArray members = ids(text(me, "User_ID"));
			addUsers(db, members, req.need("UserIDs", "请选择群聊成员"));
			JsonObject g = db.insert("chatGroups", obj("GroupID", db.newId(), "Kind", "custom", "Timelog", timelog(),
					"GroupName", req.need("GroupName", "群名不能为空"), "Members", members));
			return obj("GroupID", text(g, "GroupID"), "Timelog", text(g, "Timelog"));
		});

		// A member of a group made by users adds teachers to it, renames it, or leaves it.
		s.api("Api_V2/ClassNotice/ApiAddChatGroupUser", req -> {
			addUsers(db, customGroup(db, req).getAsJsonArray("Members"), req.need("UserIDs", "请选择群聊成员"));
			return null;
		});

		s.api("Api_V2/ClassNotice/ApiUpdateChatGroupName", req -> {
			JsonObject g = customGroup(db, req);
			g.addProperty("GroupName", req.need("GroupName", "群名不能为空").trim());
			return null;
		});

		s.api("Api_V2/ClassNotice/ApiExitChatGroup", req -> {
			customGroup(db, req).getAsJsonArray("Members").remove(req.user().get("User_ID"));
			return null;
		});

		// Contacts: the school's departments with their staff, and the user's classes with their
		// teachers, students and parents.
		s.api("Api_V2/Class/ApiTeacherGetUserClassMemberList", req -> contacts(db, req, true));
		s.api("Api_V2/Class/ApiGetUserClassMemberList", req -> contacts(db, req, false));
		s.api("Api_V2/ClassNotice/ApiGetChatUserInfo", req -> contacts(db, req, true));
		s.api("Api_V2/ClassNotice/ApiGetUserMsgClass", req -> classes(db, req));
		s.api("Api_V2/ClassNotice/ApiGetSchoolNoticeUserInfo", req -> departments(db, req.user()));
	}

	/** The chat of the user and another of their school (UserID), made on first use: its GroupID. */
	static String singleChat(Store db, JsonObject me, String userId) throws StubServer.ApiError {
		JsonObject other = db.first("users", "User_ID", userId);
		if (other == null || text(other, "User_ID").equals(text(me, "User_ID")) || !text(other, "School_ID").equals(text(me, "School_ID"))) {
			throw new StubServer.ApiError("没有找到该用户");
		}
		for (JsonObject g : db.where("chatGroups", "Kind", "single")) {
			if (isMember(db, g, me) && isMember(db, g, other)) {
				return text(g, "GroupID");
			}
		}
		return text(db.insert("chatGroups", obj("GroupID", db.newId(), "Kind", "single", "Timelog", timelog(),
				"Members", ids(text(me, "User_ID"), text(other, "User_ID")))), "GroupID");
	}

	private static JsonArray contacts(Store db, Req req, boolean departments) throws StubServer.ApiError {
		JsonObject all = obj("Class", classes(db, req));
		if (departments) {
			all.add("Depart", departments(db, req.user()));
		}
		JsonArray out = new JsonArray();
		out.add(all);
		return out;
	}

	private static JsonArray classes(Store db, Req req) throws StubServer.ApiError {
		JsonArray out = new JsonArray();
		for (JsonObject c : Shapes.classesOf(db, text(req.user(), "User_ID"), req.userType())) {
			JsonObject vo = Shapes.classVO(db, c, true);
			for (JsonElement t : vo.getAsJsonArray("ClassUser")) {
				t.getAsJsonObject().addProperty("UserName", text(db.first("users", "User_ID", text(t.getAsJsonObject(), "User_ID")), "UserName"));
			}
			vo.addProperty("CanSendMsg", "1");
			vo.addProperty("CanCall", "1");
			out.add(vo);
		}
		return out;
	}

	private static JsonArray departments(Store db, JsonObject me) {
		JsonArray out = new JsonArray();
		for (JsonObject d : db.where("departments", "School_ID", text(me, "School_ID"))) {
			JsonArray staff = new JsonArray();
			for (JsonElement id : d.getAsJsonArray("Members")) {
				staff.add(Shapes.teacherVO(db.first("users", "User_ID", id.getAsString()), text(d, "Class_ID")));
			}
			out.add(obj("Class_ID", text(d, "Class_ID"), "Name", text(d, "Name"), "DepartUserInfo", staff));
		}
		return out;
	}

	private static List<JsonObject> departmentsOf(Store db, JsonObject me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : db.where("departments", "School_ID", text(me, "School_ID"))) {
			if (has(d.getAsJsonArray("Members"), text(me, "User_ID"))) {
				out.add(d);
			}
		}
		return out;
	}

	/** The group of a class or department the user belongs to, made on first use. */
	private static JsonObject classGroup(Store db, JsonObject me, String userType, String classId) throws StubServer.ApiError {
		for (JsonObject d : departmentsOf(db, me)) {
			if (text(d, "Class_ID").equals(classId)) {
				return orMake(db, "depart", classId);
			}
		}
		for (JsonObject c : Shapes.classesOf(db, text(me, "User_ID"), userType)) {
			if (text(c, "Class_ID").equals(classId)) {
				return orMake(db, "class", classId);
			}
		}
		throw new StubServer.ApiError("您不属于该班级");
	}

	/** The group of a class ("class") or department ("depart"), made on first use. */
	static JsonObject orMake(Store db, String kind, String classId) {
		JsonObject g = group(db, kind, classId);
		return g != null ? g : db.insert("chatGroups", obj("GroupID", db.newId(), "Kind", kind, "ClassID", classId, "Timelog", timelog()));
	}

	private static JsonObject group(Store db, String kind, String classId) {
		for (JsonObject g : db.where("chatGroups", "ClassID", classId)) {
			if (kind.equals(text(g, "Kind"))) {
				return g;
			}
		}
		return null;
	}

	private static JsonObject groupChatVo(JsonObject g, int type, String name, String classId) {
		return obj("GroupID", g == null ? 0 : Long.parseLong(text(g, "GroupID")), "GroupName", name, "GroupType", type,
				"ClassID", Long.parseLong(classId), "Timelog", g == null ? "0" : text(g, "Timelog"));
	}

	/** The group of the request's GroupID, which the user must belong to. */
	private static JsonObject memberGroup(Store db, Req req) throws StubServer.ApiError {
		JsonObject g = db.first("chatGroups", "GroupID", req.p("GroupID"));
		if (g == null || !isMember(db, g, req.user())) {
			throw new StubServer.ApiError("您不在该群聊中");
		}
		return g;
	}

	private static JsonObject customGroup(Store db, Req req) throws StubServer.ApiError {
		JsonObject g = memberGroup(db, req);
		if (!"custom".equals(text(g, "Kind"))) {
			throw new StubServer.ApiError("只有自定义群可以修改");
		}
		return g;
	}

	private static boolean isMember(Store db, JsonObject g, JsonObject user) {
		String id = text(user, "User_ID");
		String classId = text(g, "ClassID");
		switch (text(g, "Kind")) {
		case "class":
			for (JsonObject ct : db.where("classTeachers", "Class_ID", classId)) {
				if (id.equals(text(ct, "User_ID"))) {
					return true;
				}
			}
			for (JsonObject child : Shapes.childrenOf(db, id)) {
				if (classId.equals(text(child, "Class_ID"))) {
					return true;
				}
			}
			return false;
		case "depart":
			return has(db.first("departments", "Class_ID", classId).getAsJsonArray("Members"), id);
		default:
			return has(g.getAsJsonArray("Members"), id);
		}
	}

	private static JsonObject other(Store db, JsonObject g, JsonObject me) {
		for (JsonElement id : g.getAsJsonArray("Members")) {
			if (!id.getAsString().equals(text(me, "User_ID"))) {
				return db.first("users", "User_ID", id.getAsString());
			}
		}
		return null;
	}

	private static String groupName(Store db, JsonObject g) {
		if ("custom".equals(text(g, "Kind"))) {
			return text(g, "GroupName");
		}
		JsonObject owner = "class".equals(text(g, "Kind")) ? db.first("classes", "Class_ID", text(g, "ClassID"))
				: db.first("departments", "Class_ID", text(g, "ClassID"));
		return text(owner, "Name");
	}

	private static JsonObject messageVO(Store db, JsonObject m, JsonObject me) {
		JsonObject sender = db.first("users", "User_ID", text(m, "User_ID"));
		JsonObject vo = Store.pick(m, "CreateTimelog", "AddDate", "ContentType", "SContent", "GroupURL", "GroupThumb_Url_100",
				"ContentLength", "UserType");
		vo.addProperty("IsMine", text(me, "User_ID").equals(text(m, "User_ID")) ? 1 : 0);
		vo.addProperty("AddUser", text(m, "User_ID"));
		vo.addProperty("URL", text(sender, "URL"));
		return vo;
	}

	private static String summary(JsonObject m) {
		switch (text(m, "ContentType")) {
		case "3":
			return "[语音]";
		case "2":
			return "[图片]";
		default:
			return text(m, "SContent");
		}
	}

	/** The file's kind as its name would tell it: a voice clip, a picture by its first bytes. */
	private static String extension(byte[] file, JsonObject m) {
		if ("3".equals(text(m, "ContentType"))) {
			return ".mp3";
		}
		boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
		boolean jpg = file.length > 1 && (file[0] & 0xff) == 0xFF && (file[1] & 0xff) == 0xD8;
		return png ? ".png" : jpg ? ".jpg" : ".dat";
	}

	private static boolean teacher(JsonObject user) {
		return text(user, "Roles").contains("1");
	}

	/** Adds each existing user of "5,9" not yet in the list. */
	private static void addUsers(Store db, JsonArray members, String userIds) throws StubServer.ApiError {
		for (String id : userIds.split(",")) {
			if (db.first("users", "User_ID", id.trim()) == null) {
				throw new StubServer.ApiError("没有找到该用户");
			}
			if (!has(members, id.trim())) {
				members.add(id.trim());
			}
		}
	}

	private static boolean has(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (e.getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray ids(String... ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) {
			a.add(id);
		}
		return a;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Now in milliseconds, later than every earlier one: messages sort and match by it. */
	private static synchronized String timelog() {
		lastTimelog = Math.max(System.currentTimeMillis(), lastTimelog + 1);
		return String.valueOf(lastTimelog);
	}
}
