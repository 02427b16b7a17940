package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Notices: the channels of the Messages tab, class and school notices, system messages and score
 * notices, their pages, details, comments and read records. Tables: notices (MainID, MainType "5"
 * notice / "0" message / "1" scores, Class_ID ("" school-wide), GroupID, AddUser, AddUserType,
 * SContent, Title, IsReply, CreateTimelog, Users [{UserID, UserType, SID, ClassID}] its recipients,
 * SourceFile [...], ScoreList [{SID, CourseName, Score}]), noticeReads (MainID, UserID, UserType),
 * noticeComments (CommentID, MainID, User_ID, UserType, CommentContent, AddTime). A class's messages
 * carry the GroupID of the class's group in MessageApi's chatGroups; MessageApi's Messages tab lists
 * the notice channels (channels) with its chats.
 */
class NoticeApi {

	/** The channels' group ids: the class and school notices, the system messages. */
	static final String CLASS_NOTICES = "5", SYSTEM = "4";

	static void install(StubServer s) {
		Store db = s.store;

		// the pictures and voice clips of the notices already there
		for (JsonObject n : db.table("notices")) {
			for (JsonElement f : n.getAsJsonArray("SourceFile")) {
				ProfileApi.serveFile(s, text(f.getAsJsonObject(), "URL").substring(s.url().length()));
			}
		}

		// a channel's notices, a page of 20 at a time, older than CreateTimelog when it is not "0":
		// class notices (the class group's messages are class notices too), or the school's
		s.api("Api_V2/ClassNotice/ApiGetNoticeListInfo", req -> page(db, req, n -> !text(n, "Class_ID").isEmpty()
				&& mainType(n).equals(req.p("MainType"))));
		s.api("Api_V2/ClassNotice/ApiGetSchoolNoticeListInfo", req -> page(db, req, n -> text(n, "Class_ID").isEmpty()
				&& !SYSTEM.equals(text(n, "GroupID")) && mainType(n).equals(req.p("MainType"))));
		// a group's notices: the system messages (each with its page), or a class group's messages
		s.api("Api_V2/ClassNotice/ApiGetClassOrSystemNoticeList", req -> {
			JsonArray list = page(db, req, n -> text(n, "GroupID").equals(req.p("GroupID")));
			for (JsonElement e : list) {
				e.getAsJsonObject().addProperty("intro", "");
				e.getAsJsonObject().addProperty("PageURL", req.baseUrl() + "www/message/messageDetail.html?MainID=" + text(e.getAsJsonObject(), "MainID")
						+ "&sgToken=" + req.token); // a web page carries no header: the page's address names the reader
			}
			return list;
		});

		// a system message's page, as the detail screen loads it; the reader its address names has read it
		s.api("www/message/messageDetail.html", req -> {
			JsonObject n = db.first("notices", "MainID", req.p("MainID"));
			JsonObject session = db.first("sessions", "Token", req.p("sgToken"));
			if (n != null && session != null) {
				markRead(db, n, text(session, "User_ID"), "1".equals(text(session, "UserType")) ? "1" : "2");
			}
			return StubServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>消息详情</title></head><body><h3>" + text(n, "Title")
					+ "</h3><p>" + (n == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(text(n, "CreateTimelog")))))
					+ "</p><p>" + text(n, "SContent") + "</p></body></html>");
		});

		// one notice; a recipient reading it has read it
		s.api("Api_V2/ClassNotice/ApiNoticeDetail", req -> detail(db, req, false));
		// a class group's message, with who has read it and who has not
		s.api("Api_V2/ClassNotice/ApiAppGetClassMessage", req -> detail(db, req, true));

		s.api("Api_V2/ClassNotice/ApiAddNoticeComment", req -> {
			JsonObject user = req.user();
			JsonObject n = notice(db, req, user);
			if (!"1".equals(text(n, "IsReply"))) {
				throw new StubServer.ApiError("该通知不能回复");
			}
			db.insert("noticeComments", obj("CommentID", db.newId(), "MainID", text(n, "MainID"), "User_ID", text(user, "User_ID"),
					"UserType", role(req), "CommentContent", req.need("Comment", "请输入回复内容"),
					"AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.ok("回复成功", null);
		});

		// one's own comment on a notice (CommentView sends the comment's CF_ID, its id here)
		s.api("Api_V2/ClassNotice/ApiDelMsgComment", req -> {
			JsonObject user = req.user();
			JsonObject c = db.first("noticeComments", "CommentID", req.p("CF_ID"));
			if (c == null || !text(c, "User_ID").equals(text(user, "User_ID"))) {
				throw new StubServer.ApiError("只能删除自己的回复");
			}
			db.delete("noticeComments", c);
			return StubServer.ok("删除成功", null);
		});

		// the writer's own notice, gone for its recipients too, with its comments and read records
		s.api("Api_V2/ClassNotice/ApiDeleteMessage", req -> {
			JsonObject user = req.user();
			JsonObject n = notice(db, req, user);
			if (!text(n, "AddUser").equals(text(user, "User_ID"))) {
				throw new StubServer.ApiError("只能删除自己发布的通知");
			}
			for (String table : new String[] { "noticeComments", "noticeReads" }) {
				for (JsonObject r : db.where(table, "MainID", text(n, "MainID"))) {
					db.delete(table, r);
				}
			}
			db.delete("notices", n);
			return StubServer.ok("删除成功", null);
		});

		// all of a channel's notices read at once
		s.api("Api_V2/ClassNotice/ApiMarkAsRead", req -> {
			JsonObject user = req.user();
			for (JsonObject n : seen(db, user, role(req), n -> mainType(n).equals(req.p("MainType")))) {
				markRead(db, n, text(user, "User_ID"), role(req));
			}
			return StubServer.ok("已全部标为已读", null);
		});

		// who has read a notice and who has not, from its recipients and the read records
		s.api("Api_V2/ClassNotice/ApiNoticeReadInfo", req -> {
			JsonObject n = notice(db, req, req.user());
			JsonArray data = new JsonArray();
			data.add(obj("ReadList", readers(db, n, true), "UnReadList", readers(db, n, false)));
			return data;
		});

		// the people a class notice can go to: each of my classes with its teachers, students and parents
		s.api("Api_V2/ClassNotice/ApiGetClassNoticeUserInfo", req -> {
			JsonObject user = req.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : Shapes.classesOf(db, text(user, "User_ID"), role(req))) {
				JsonObject vo = Shapes.classVO(db, c, true);
				for (JsonElement t : vo.getAsJsonArray("ClassUser")) {
					t.getAsJsonObject().addProperty("Type", "1");
				}
				for (JsonElement st : vo.getAsJsonArray("ClassStudent")) {
					for (JsonElement p : st.getAsJsonObject().getAsJsonArray("Parent")) {
						p.getAsJsonObject().addProperty("Type", "2");
					}
				}
				list.add(vo);
			}
			return list;
		});

		// a class notice to the chosen people
		s.api("Api_V2/ClassNotice/ApiAddMsgToUsers", req -> {
			JsonObject user = req.user();
			JsonArray users = JsonParser.parseString(req.p("Users").isEmpty() ? "[]" : req.p("Users")).getAsJsonArray();
			if (users.size() == 0) {
				throw new StubServer.ApiError("请选择通知对象");
			}
			String classId = text(users.get(0).getAsJsonObject(), "ClassID");
			add(s, req, user, obj("MainType", req.p("MainType"), "Class_ID", "5".equals(req.p("MainType")) ? classId : "",
					"GroupID", "", "Users", users));
			return StubServer.ok("发布成功", null);
		});

		// a message to a whole class group: its parents and teachers
		s.api("Api_V2/ClassNotice/ApiAddClassMsg", req -> {
			JsonObject user = req.user();
			JsonObject cls = db.first("classes", "Class_ID", req.p("Class_ID"));
			if (cls == null || !Shapes.classesOf(db, text(user, "User_ID"), role(req)).contains(cls)) {
				throw new StubServer.ApiError("请选择班级");
			}
			JsonArray users = new JsonArray();
			for (JsonObject ct : db.where("classTeachers", "Class_ID", text(cls, "Class_ID"))) {
				if (!text(ct, "User_ID").equals(text(user, "User_ID"))) {
					users.add(obj("UserID", text(ct, "User_ID"), "UserType", "1", "SID", "0", "ClassID", text(cls, "Class_ID")));
				}
			}
			for (JsonObject st : db.where("students", "Class_ID", text(cls, "Class_ID"))) {
				for (JsonObject p : db.where("parents", "SID", text(st, "SID"))) {
					users.add(obj("UserID", text(p, "User_ID"), "UserType", "2", "SID", text(st, "SID"), "ClassID", text(cls, "Class_ID")));
				}
			}
			add(s, req, user, obj("MainType", "0", "Class_ID", text(cls, "Class_ID"),
					"GroupID", text(MessageApi.orMake(db, "class", text(cls, "Class_ID")), "GroupID"), "Users", users));
			return StubServer.ok("发布成功", null);
		});
	}

	/** The user's side: "1" teacher, "2" parent (a parent signs in as "2" or "4"). */
	static String role(Req req) throws StubServer.ApiError {
		return "1".equals(req.userType()) ? "1" : "2";
	}

	private static JsonArray detail(Store db, Req req, boolean classMessage) throws StubServer.ApiError {
		JsonObject user = req.user();
		JsonObject n = notice(db, req, user);
		markRead(db, n, text(user, "User_ID"), role(req));
		JsonObject d = row(db, n, user, role(req));
		JsonObject sender = db.first("users", "User_ID", text(n, "AddUser"));
		d.addProperty("Thumb_Url_60", text(sender, "URL"));
		d.addProperty("CanDel", text(n, "AddUser").equals(text(user, "User_ID")) ? "1" : "0");
		d.add(classMessage ? "ClassNoticeSF" : "SourceFile", n.get("SourceFile"));
		JsonArray comments = new JsonArray();
		for (JsonObject c : db.where("noticeComments", "MainID", text(n, "MainID"))) {
			JsonObject by = db.first("users", "User_ID", text(c, "User_ID"));
			JsonObject vo = Store.pick(c, "CommentID", "User_ID", "UserType", "CommentContent", "AddTime");
			vo.addProperty("CF_ID", text(c, "CommentID"));
			vo.addProperty("AddUser", text(c, "User_ID"));
			vo.addProperty("TrueName", text(by, "TrueName"));
			vo.addProperty("URL", text(by, "URL"));
			vo.addProperty("IsDel", text(c, "User_ID").equals(text(user, "User_ID")) ? 1 : 0);
			comments.add(vo);
		}
		d.add("Comment", comments);
		JsonArray scores = new JsonArray();
		List<JsonObject> mine = Shapes.childrenOf(db, text(user, "User_ID"));
		for (JsonElement e : n.has("ScoreList") ? n.getAsJsonArray("ScoreList") : new JsonArray()) {
			JsonObject student = db.first("students", "SID", text(e.getAsJsonObject(), "SID"));
			if ("1".equals(role(req)) || mine.contains(student)) {
				scores.add(obj("TrueName", text(student, "SName"), "CourseName", text(e.getAsJsonObject(), "CourseName"),
						"Score", text(e.getAsJsonObject(), "Score")));
			}
		}
		d.add("ScoreList", scores);
		if (classMessage) {
			d.add("ReadStudentList", readers(db, n, true));
			d.add("UnreadStudentList", readers(db, n, false));
		}
		JsonArray data = new JsonArray();
		data.add(d);
		return data;
	}

	interface Filter {
		boolean test(JsonObject notice);
	}

	/** The kind a list asks for: a class group's message is a class notice. */
	static String mainType(JsonObject n) {
		return "0".equals(text(n, "MainType")) && !text(n, "Class_ID").isEmpty() ? "5" : text(n, "MainType");
	}

	/** The notices the user sent or is a recipient of, newest first, that pass the filter. */
	static List<JsonObject> seen(Store db, JsonObject user, String type, Filter filter) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : db.table("notices")) {
			boolean mine = text(n, "AddUser").equals(text(user, "User_ID")) && text(n, "AddUserType").equals(type);
			if ((mine || isRecipient(n, text(user, "User_ID"), type)) && filter.test(n)) {
				out.add(n);
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(text(b, "CreateTimelog")), Long.parseLong(text(a, "CreateTimelog"))));
		return out;
	}

	static boolean isRecipient(JsonObject n, String userId, String type) {
		for (JsonElement e : n.getAsJsonArray("Users")) {
			if (text(e.getAsJsonObject(), "UserID").equals(userId) && text(e.getAsJsonObject(), "UserType").equals(type)) {
				return true;
			}
		}
		return false;
	}

	/** The Messages tab's notice channels the user has, each with its latest notice. */
	static List<JsonObject> channels(Store db, Req req) throws StubServer.ApiError {
		JsonObject user = req.user();
		String type = role(req);
		List<JsonObject> list = new ArrayList<JsonObject>();
		List<JsonObject> classNotices = seen(db, user, type, n -> !"1".equals(text(n, "MainType")) && !SYSTEM.equals(text(n, "GroupID")));
		if (!classNotices.isEmpty() || !Shapes.classesOf(db, text(user, "User_ID"), type).isEmpty()) {
			list.add(channel(db, CLASS_NOTICES, "班级通知", classNotices));
		}
		List<JsonObject> system = seen(db, user, type, n -> SYSTEM.equals(text(n, "GroupID")));
		if (!system.isEmpty()) {
			list.add(channel(db, SYSTEM, "系统消息", system));
		}
		return list;
	}

	/** A channel's row: its latest notice by its title, if it has one, else by its text. */
	private static JsonObject channel(Store db, String groupId, String name, List<JsonObject> notices) {
		JsonObject latest = notices.isEmpty() ? null : notices.get(0);
		JsonObject sender = latest == null ? null : db.first("users", "User_ID", text(latest, "AddUser"));
		return obj("FromType", groupId, "GroupID", groupId, "GroupName", name, "IsTop", "0",
				"CreateTimelog", latest == null ? "0" : text(latest, "CreateTimelog"),
				"SContent", text(latest, "Title").isEmpty() ? text(latest, "SContent") : text(latest, "Title"),
				"URL", text(sender, "URL"));
	}

	private static JsonArray page(Store db, Req req, Filter filter) throws StubServer.ApiError {
		JsonObject user = req.user();
		String type = role(req);
		String before = req.p("CreateTimelog");
		JsonArray list = new JsonArray();
		for (JsonObject n : seen(db, user, type, filter)) {
			if (list.size() < 20 && ("0".equals(before) || before.isEmpty() || Long.parseLong(text(n, "CreateTimelog")) < Long.parseLong(before))) {
				list.add(row(db, n, user, type));
			}
		}
		return list;
	}

	/** A notice as a list row: sender, content, time, read counts (to its sender), read or not. */
	private static JsonObject row(Store db, JsonObject n, JsonObject user, String type) {
		JsonObject sender = db.first("users", "User_ID", text(n, "AddUser"));
		JsonObject vo = Store.pick(n, "MainID", "MainType", "GroupID", "SContent", "Title", "IsReply", "CreateTimelog", "Class_ID");
		vo.addProperty("TrueName", sender == null ? text(n, "Title") : text(sender, "TrueName"));
		vo.addProperty("URL", text(sender, "URL"));
		vo.addProperty("AddDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(text(n, "CreateTimelog")))));
		int read = readers(db, n, true).size(), unread = readers(db, n, false).size();
		vo.addProperty("ReadCount", String.valueOf(read));
		vo.addProperty("UnReadCount", String.valueOf(unread));
		vo.addProperty("num", String.valueOf(read));
		if (text(n, "AddUser").equals(text(user, "User_ID"))) {
			vo.addProperty("Read", String.valueOf(read));
			vo.addProperty("UnRead", String.valueOf(unread));
		}
		boolean readByMe = !isRecipient(n, text(user, "User_ID"), type) || hasRead(db, n, text(user, "User_ID"), type);
		vo.addProperty("IsSign", readByMe ? "-1" : "0");
		vo.addProperty("ReadStatus", readByMe ? "1" : "0");
		return vo;
	}

	/** The notice named by MainID, if the user may see it. */
	private static JsonObject notice(Store db, Req req, JsonObject user) throws StubServer.ApiError {
		JsonObject n = db.first("notices", "MainID", req.p("MainID"));
		String type = role(req);
		if (n == null || !(text(n, "AddUser").equals(text(user, "User_ID")) || isRecipient(n, text(user, "User_ID"), type))) {
			throw new StubServer.ApiError("该通知不存在或已删除");
		}
		return n;
	}

	/** The recipients who have read the notice, or those who have not, as the app's Read rows. */
	private static JsonArray readers(Store db, JsonObject n, boolean read) {
		JsonArray out = new JsonArray();
		for (JsonElement e : n.getAsJsonArray("Users")) {
			JsonObject u = db.first("users", "User_ID", text(e.getAsJsonObject(), "UserID"));
			if (hasRead(db, n, text(u, "User_ID"), text(e.getAsJsonObject(), "UserType")) == read) {
				out.add(obj("UserID", text(u, "User_ID"), "TrueName", text(u, "TrueName"), "URL", text(u, "URL"), "Status", read ? "1" : "0"));
			}
		}
		return out;
	}

	static boolean hasRead(Store db, JsonObject n, String userId, String type) {
		for (JsonObject r : db.where("noticeReads", "MainID", text(n, "MainID"))) {
			if (text(r, "UserID").equals(userId) && text(r, "UserType").equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static void markRead(Store db, JsonObject n, String userId, String type) {
		if (isRecipient(n, userId, type) && !hasRead(db, n, userId, type)) {
			db.insert("noticeReads", obj("MainID", text(n, "MainID"), "UserID", userId, "UserType", type));
		}
	}

	/**
	 * Stores a posted notice with its text and files: pictures, and voice clips whose file name
	 * ends in "x" and their length in seconds (as ZonePublishActivity names them).
	 */
	private static void add(StubServer s, Req req, JsonObject user, JsonObject n) throws StubServer.ApiError {
		if (req.p("SContent").trim().isEmpty() && req.uploads.isEmpty()) {
			throw new StubServer.ApiError("描述一下吧");
		}
		String id = s.store.newId();
		JsonArray files = new JsonArray();
		for (Map.Entry<String, byte[]> f : req.uploads) {
			String path = "files/notice/" + id + "-" + files.size() + "-" + f.getKey();
			String url = ProfileApi.keep(s, path, f.getValue());
			int x = f.getKey().lastIndexOf(".mp3x");
			files.add(obj("SF_ID", files.size() + 1, "SF_FileName", x < 0 ? f.getKey() : f.getKey().substring(0, x + 4),
					"URL", url, "Thumb_Url_60", url, "Thumb_Url_100", url,
					"Type", x < 0 ? "1" : "17", "ContentLength", x < 0 ? "" : f.getKey().substring(x + 5)));
		}
		n.addProperty("MainID", id);
		n.addProperty("AddUser", text(user, "User_ID"));
		n.addProperty("AddUserType", role(req));
		n.addProperty("SContent", req.p("SContent"));
		n.addProperty("IsReply", req.p("IsReply"));
		n.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
		n.add("SourceFile", files);
		s.store.insert("notices", n);
	}
}
