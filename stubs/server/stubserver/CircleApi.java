package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The class circle: posts to one or more classes (the feed of my classes, the whole school's,
 * a member's own), publishing with pictures and voice, likes, comments, reports, deleting, and the
 * sign-ups of an activity post.
 * Own tables: circleKinds (the kinds of post; Forum "1" for those the 发表动态 screen offers),
 * photoKinds (the album kinds of a photo post), posts (Class_ID the classes' ids joined by ",",
 * SourceFile its pictures and voice, Deleted "1" once deleted, ChangeTimelog when its likes,
 * comments or sign-ups last changed), goods, comments, enters (sign-ups: a teacher's, or a parent's
 * for a child, SID), exposes (reports).
 * Times: CreateTimelog and ChangeTimelog are stamps (yyyyMMddHHmmss, made unique); a feed answer's
 * GetDataTime is the stamp the app asks from next, for what was added, changed or deleted since.
 */
class CircleApi {

	static void install(StubServer s) {
		Store db = s.store;
		long[] last = { 0 };

		// the seeded pictures are served like the other seeded files
		for (JsonObject p : db.table("posts")) {
			for (JsonElement f : sources(p)) {
				ProfileApi.serveFile(s, text(f.getAsJsonObject(), "URL").substring(s.url().length()));
			}
		}

		s.api("Api_V2/AppCloudForum/ApiGetForumClassKind", req -> {
			req.user();
			JsonArray list = new JsonArray();
			for (JsonObject k : db.where("circleKinds", "Forum", "1")) {
				list.add(Store.pick(k, "ClassKindID", "ClassKindName"));
			}
			return list;
		});

		s.api("Api_V2/ClassPhoto/ApiGetClassPhotoKind", req -> {
			req.user();
			JsonArray list = new JsonArray();
			for (JsonObject k : db.where("photoKinds", "ClassKindID", req.p("ClassKindID"))) {
				list.add(Store.pick(k, "KindID", "KindName", "ClassKindID"));
			}
			return list;
		});

		// the feed of my classes: the newest Top, or what changed since the stamp TimeLog
		s.api("Api_V2/APPCloudForum/ApiGetForumFreshList", req -> fresh(db, req, myClasses(db, req), stamp(last)));
		s.api("Api_V2/APPCloudForum/ApiGetForumLoadMoreList", req -> older(db, req, myClasses(db, req), stamp(last)));
		// the whole school's feed
		s.api("Api_V2/APPCloudForum/ApiGetForumFreshSchoolList", req -> fresh(db, req, schoolClasses(db, req), stamp(last)));
		s.api("Api_V2/APPCloudForum/ApiGetForumLoadMoreSchoolList", req -> older(db, req, schoolClasses(db, req), stamp(last)));

		// a member's posts, newest first, Top at a time, older than Timelog when it is not "0"
		s.api("Api_V2/APPCloudForum/ApiGetPersonalForumList", req -> {
			JsonObject me = req.user();
			List<JsonObject> posts = new ArrayList<JsonObject>();
			for (JsonObject p : db.where("posts", "PublishUserID", req.p("User_ID"))) {
				if (!deleted(p) && text(p, "PublishUserType").equals(req.p("User_Type"))
						&& ("0".equals(req.p("Timelog")) || text(p, "CreateTimelog").compareTo(req.p("Timelog")) < 0)) {
					posts.add(p);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : newest(posts, req.p("Top").isEmpty() ? 20 : Integer.parseInt(req.p("Top")))) {
				list.add(shape(db, p, me));
			}
			return obj("GetDataTime", stamp(last), "NewData", list);
		});

		s.api("Api_V2/AppCloudForum/ApiAddForumInfo", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			List<String> classes = Arrays.asList(req.need("ClassList", "请选择班级").split(","));
			List<String> mine = new ArrayList<String>();
			for (JsonObject c : Shapes.classesOf(db, text(me, "User_ID"), type)) {
				mine.add(text(c, "Class_ID"));
			}
			if (!mine.containsAll(classes)) {
				throw new StubServer.ApiError("只能发布到自己的班级");
			}
			JsonObject kind = db.first("circleKinds", "ClassKindID", req.need("ClassKindID", "请选择分类"));
			if (kind == null) {
				throw new StubServer.ApiError("请选择分类");
			}
			if (req.p("Title").trim().isEmpty() && req.uploads.isEmpty()) {
				throw new StubServer.ApiError("描述一下吧");
			}
			String id = db.newId();
			JsonArray files = new JsonArray();
			for (Map.Entry<String, byte[]> f : req.uploads) {
				String name = f.getKey();
				String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
				String path = "files/circle/" + id + "-" + (files.size() + 1) + "." + ext;
				String url = ProfileApi.keep(s, path, f.getValue());
				files.add(obj("URL", url, "Thumb_Url_100", url, "Thumb_Url_60", url, "SF_FileName", name, "Type", ext,
						"ContentLength", String.valueOf(f.getValue().length)));
			}
			String now = stamp(last);
			JsonObject post = obj("CF_ID", id, "Title", req.p("Title"), "PublishUserID", text(me, "User_ID"),
					"PublishUserType", type, "Class_ID", String.join(",", classes), "ClassKindID", text(kind, "ClassKindID"),
					"KindID", req.p("KindID"), "PublishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"CreateTimelog", now, "ChangeTimelog", now, "SourceFile", files);
			if ("1".equals(text(kind, "Enter"))) {
				post.addProperty("IsShowEnter", "1");
				post.addProperty("EnterDate", req.p("EnterDate"));
				post.addProperty("EnterEDate", req.p("EnterEDate"));
			}
			db.insert("posts", post);
			return StubServer.ok("发布成功", null);
		});

		// one post with its classes (Season); a deleted post answers CF_ID "0"
		s.api("Api_V2/AppCloudForum/ApiGetForumInfo", req -> {
			JsonObject me = req.user();
			JsonObject p = db.first("posts", "CF_ID", req.p("CF_ID"));
			JsonArray data = new JsonArray();
			if (p == null || deleted(p)) {
				data.add(obj("CF_ID", "0"));
				return data;
			}
			JsonObject cf = shape(db, p, me);
			JsonArray seasons = new JsonArray();
			for (String c : text(p, "Class_ID").split(",")) {
				seasons.add(Store.pick(db.first("classes", "Class_ID", c), "Class_ID", "Name", "SeasonID", "Season_Name"));
			}
			cf.add("Season", seasons);
			data.add(cf);
			return data;
		});

		// Type "1" likes, "0" takes the like back; the answer names who liked
		s.api("Api_V2/Common/ApiAddGood", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			JsonObject p = live(db, req.p("CF_ID"));
			JsonObject good = null;
			for (JsonObject g : db.where("goods", "CF_ID", text(p, "CF_ID"))) {
				if (text(g, "User_ID").equals(text(me, "User_ID")) && text(g, "UserType").equals(type)) {
					good = g;
				}
			}
			if ("1".equals(req.p("Type")) && good == null) {
				db.insert("goods", obj("CF_ID", text(p, "CF_ID"), "User_ID", text(me, "User_ID"), "UserType", type));
			} else if ("0".equals(req.p("Type")) && good != null) {
				db.delete("goods", good);
			}
			p.addProperty("ChangeTimelog", stamp(last));
			return obj("TrueName", text(me, "TrueName"));
		});

		s.api("Api_V2/Common/ApiAddComment", req -> {
			JsonObject me = req.user();
			JsonObject p = live(db, req.p("CF_ID"));
			db.insert("comments", obj("CommentID", Long.parseLong(db.newId()), "CF_ID", text(p, "CF_ID"),
					"User_ID", text(me, "User_ID"), "UserType", req.userType(), "CommentContent", req.need("Comment", "请输入评论内容"),
					"AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			p.addProperty("ChangeTimelog", stamp(last));
			return obj("TrueName", text(me, "TrueName"));
		});

		// a comment is found by its post and time; only its writer deletes it
		s.api("API/AppCloudForum/ApiDelForumComment", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			for (JsonObject c : db.where("comments", "CF_ID", req.p("CF_ID"))) {
				if (text(c, "AddTime").equals(req.p("AddTime")) && text(c, "User_ID").equals(text(me, "User_ID"))
						&& text(c, "UserType").equals(type)) {
					db.delete("comments", c);
					live(db, req.p("CF_ID")).addProperty("ChangeTimelog", stamp(last));
					return StubServer.ok("删除成功", null);
				}
			}
			throw new StubServer.ApiError("只能删除自己的评论");
		});

		s.api("Api_V2/Common/ApiDelCloudForum", req -> {
			JsonObject me = req.user();
			JsonObject p = live(db, req.p("CF_ID"));
			if (!text(p, "PublishUserID").equals(text(me, "User_ID")) || !text(p, "PublishUserType").equals(req.userType())) {
				throw new StubServer.ApiError("只能删除自己发布的动态");
			}
			p.addProperty("Deleted", "1");
			p.addProperty("ChangeTimelog", stamp(last));
			return StubServer.ok("删除成功", null);
		});

		s.api("Api_V2/Common/ApiAddExpose", req -> {
			JsonObject me = req.user();
			db.insert("exposes", obj("CF_ID", text(live(db, req.p("CF_ID")), "CF_ID"), "User_ID", text(me, "User_ID"),
					"UserType", req.userType()));
			return StubServer.ok("举报成功", null);
		});

		// who signed up for an activity: its initiator, the teachers, the children (with how many
		// of their parents), and whether I signed up
		s.api("Api_V2/AppCloudForum/ApiGetEnterNamePerson", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			JsonObject p = live(db, req.p("CF_ID"));
			JsonObject initiator = db.first("users", "User_ID", text(p, "PublishUserID"));
			JsonArray teachers = new JsonArray();
			JsonArray students = new JsonArray();
			int parents = 0;
			boolean joined = false;
			for (JsonObject e : db.where("enters", "CF_ID", text(p, "CF_ID"))) {
				joined |= text(e, "User_ID").equals(text(me, "User_ID")) && text(e, "UserType").equals(type);
				if ("1".equals(text(e, "UserType"))) {
					teachers.add(Store.pick(db.first("users", "User_ID", text(e, "User_ID")), "User_ID", "TrueName", "URL"));
					continue;
				}
				parents++;
				JsonObject student = null;
				for (JsonElement st : students) {
					if (text(st.getAsJsonObject(), "SID").equals(text(e, "SID"))) {
						student = st.getAsJsonObject();
					}
				}
				if (student == null) {
					JsonObject row = db.first("students", "SID", text(e, "SID"));
					student = obj("SID", text(row, "SID"), "TrueName", text(row, "SName"), "URL", text(row, "URL"), "EnterParentCount", 0);
					students.add(student);
				}
				student.addProperty("EnterParentCount", student.get("EnterParentCount").getAsInt() + 1);
			}
			JsonObject vo = Store.pick(initiator, "User_ID", "TrueName", "URL");
			vo.addProperty("PublishUserType", text(p, "PublishUserType"));
			vo.addProperty("IsInitiator", text(p, "PublishUserID").equals(text(me, "User_ID")) && text(p, "PublishUserType").equals(type) ? "1" : "0");
			vo.addProperty("JoinEnterName", joined ? "1" : "0");
			vo.addProperty("TeaCount", String.valueOf(teachers.size()));
			vo.addProperty("ParCount", String.valueOf(parents));
			vo.addProperty("StuCount", String.valueOf(students.size()));
			vo.add("EnterTeacher", teachers);
			vo.add("EnterStudent", students);
			JsonArray data = new JsonArray();
			data.add(vo);
			return data;
		});

		// Type "1" signs me up (a parent for each child in the post's classes), "0" takes it back
		s.api("Api_V2/Common/ApiAddEnterName", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			JsonObject p = live(db, req.p("CF_ID"));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject e : db.where("enters", "CF_ID", text(p, "CF_ID"))) {
				if (text(e, "User_ID").equals(text(me, "User_ID")) && text(e, "UserType").equals(type)) {
					mine.add(e);
				}
			}
			if ("0".equals(req.p("Type"))) {
				if (mine.isEmpty()) {
					throw new StubServer.ApiError("您还没有报名");
				}
				mine.forEach(e -> db.delete("enters", e));
			} else {
				if (!"1".equals(text(p, "IsShowEnter"))) {
					throw new StubServer.ApiError("该动态不是活动报名");
				}
				if (!mine.isEmpty()) {
					throw new StubServer.ApiError("您已报名");
				}
				if (new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).compareTo(text(p, "EnterEDate")) > 0) {
					throw new StubServer.ApiError("报名已截止");
				}
				if ("1".equals(type)) {
					db.insert("enters", obj("CF_ID", text(p, "CF_ID"), "User_ID", text(me, "User_ID"), "UserType", type));
				}
				for (JsonObject child : "1".equals(type) ? new ArrayList<JsonObject>() : Shapes.childrenOf(db, text(me, "User_ID"))) {
					if (Arrays.asList(text(p, "Class_ID").split(",")).contains(text(child, "Class_ID"))) {
						db.insert("enters", obj("CF_ID", text(p, "CF_ID"), "User_ID", text(me, "User_ID"), "UserType", type,
								"SID", text(child, "SID")));
					}
				}
			}
			p.addProperty("ChangeTimelog", stamp(last));
			return StubServer.ok("", null);
		});

		// the initiator takes a child (UserType "2", ID its SID) or a teacher ("1", ID) off the list
		s.api("Api_V2/AppCloudForum/ApiRemoveEnterName", req -> {
			JsonObject me = req.user();
			JsonObject p = live(db, req.p("CF_ID"));
			if (!text(p, "PublishUserID").equals(text(me, "User_ID")) || !text(p, "PublishUserType").equals(req.userType())) {
				throw new StubServer.ApiError("只有发起人可以取消报名");
			}
			for (JsonObject e : db.where("enters", "CF_ID", text(p, "CF_ID"))) {
				if ("2".equals(req.p("UserType")) ? text(e, "SID").equals(req.p("ID"))
						: "1".equals(text(e, "UserType")) && text(e, "User_ID").equals(req.p("ID"))) {
					db.delete("enters", e);
				}
			}
			p.addProperty("ChangeTimelog", stamp(last));
			return StubServer.ok("", null);
		});
	}

	/** A new stamp, later than every one made before. */
	private static String stamp(long[] last) {
		long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		last[0] = Math.max(now, last[0] + 1);
		return String.valueOf(last[0]);
	}

	private static boolean deleted(JsonObject post) {
		return "1".equals(text(post, "Deleted"));
	}

	/** A post that is still there, else the refusal the app shows. */
	private static JsonObject live(Store db, String id) throws StubServer.ApiError {
		JsonObject p = db.first("posts", "CF_ID", id);
		if (p == null || deleted(p)) {
			throw new StubServer.ApiError("该动态已被删除");
		}
		return p;
	}

	private static JsonArray sources(JsonObject post) {
		return post.has("SourceFile") ? post.getAsJsonArray("SourceFile") : new JsonArray();
	}

	private static List<String> myClasses(Store db, Req req) throws StubServer.ApiError {
		List<String> ids = new ArrayList<String>();
		for (JsonObject c : Shapes.classesOf(db, text(req.user(), "User_ID"), req.userType())) {
			ids.add(text(c, "Class_ID"));
		}
		return ids;
	}

	private static List<String> schoolClasses(Store db, Req req) throws StubServer.ApiError {
		List<String> ids = new ArrayList<String>();
		for (JsonObject c : db.where("classes", "School_ID", text(req.user(), "School_ID"))) {
			ids.add(text(c, "Class_ID"));
		}
		return ids;
	}

	/** The posts to any of these classes. */
	private static List<JsonObject> inClasses(Store db, List<String> classes) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : db.table("posts")) {
			for (String c : text(p, "Class_ID").split(",")) {
				if (classes.contains(c) && !out.contains(p)) {
					out.add(p);
				}
			}
		}
		return out;
	}

	private static List<JsonObject> newest(List<JsonObject> posts, int top) {
		posts.sort((a, b) -> text(b, "CreateTimelog").compareTo(text(a, "CreateTimelog")));
		return posts.subList(0, Math.min(top, posts.size()));
	}

	/**
	 * A feed from the stamp TimeLog: from "0", the newest Top posts; else the posts added since
	 * (NewData), those whose likes, comments or sign-ups changed since (UpdateData) and those
	 * deleted since (DeleteData, their ids as "[a,b]").
	 */
	private static JsonObject fresh(Store db, Req req, List<String> classes, String now) throws StubServer.ApiError {
		JsonObject me = req.user();
		String since = req.p("TimeLog");
		List<JsonObject> added = new ArrayList<JsonObject>();
		JsonArray changed = new JsonArray();
		List<String> gone = new ArrayList<String>();
		for (JsonObject p : inClasses(db, classes)) {
			boolean isNew = "0".equals(since) || text(p, "CreateTimelog").compareTo(since) > 0;
			boolean isChanged = text(p, "ChangeTimelog").compareTo(since) > 0;
			if (deleted(p)) {
				if (!isNew && isChanged) {
					gone.add(text(p, "CF_ID"));
				}
			} else if (isNew) {
				added.add(p);
			} else if (isChanged) {
				changed.add(shape(db, p, me));
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject p : newest(added, req.p("Top").isEmpty() ? 20 : Integer.parseInt(req.p("Top")))) {
			list.add(shape(db, p, me));
		}
		JsonObject data = obj("GetDataTime", now, "NewData", list, "UpdateData", changed);
		if (!gone.isEmpty()) {
			data.add("DeleteData", obj("CF_IDS", "[" + String.join(",", gone) + "]"));
		}
		return data;
	}

	/** The next 20 posts older than the stamp Timelog. */
	private static JsonObject older(Store db, Req req, List<String> classes, String now) throws StubServer.ApiError {
		JsonObject me = req.user();
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : inClasses(db, classes)) {
			if (!deleted(p) && text(p, "CreateTimelog").compareTo(req.p("Timelog")) < 0) {
				posts.add(p);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject p : newest(posts, 20)) {
			list.add(shape(db, p, me));
		}
		return obj("GetDataTime", now, "NewData", list);
	}

	/** A post as CFVO reads it, with its pictures, likes and comments, seen by me. */
	static JsonObject shape(Store db, JsonObject p, JsonObject me) {
		JsonObject cf = Store.pick(p, "CF_ID", "Title", "PublishUserID", "PublishUserType", "Class_ID", "ClassKindID",
				"PublishDate", "CreateTimelog", "IsShowEnter", "EnterDate", "EnterEDate");
		JsonObject publisher = db.first("users", "User_ID", text(p, "PublishUserID"));
		cf.addProperty("PublishUser", text(publisher, "TrueName"));
		cf.addProperty("URL", text(publisher, "URL"));
		cf.addProperty("ClassKindName", text(db.first("circleKinds", "ClassKindID", text(p, "ClassKindID")), "ClassKindName"));
		List<String> names = new ArrayList<String>();
		for (String c : text(p, "Class_ID").split(",")) {
			names.add(text(db.first("classes", "Class_ID", c), "Name"));
		}
		cf.addProperty("ClassName", String.join("、", names));
		cf.addProperty("EnterNameCount", String.valueOf(db.where("enters", "CF_ID", text(p, "CF_ID")).size()));
		cf.addProperty("CanDel", text(p, "PublishUserID").equals(text(me, "User_ID")) ? "1" : "0");
		cf.add("SourceFile", sources(p));
		JsonArray goods = new JsonArray();
		for (JsonObject g : db.where("goods", "CF_ID", text(p, "CF_ID"))) {
			JsonObject vo = Store.pick(g, "User_ID", "UserType");
			vo.addProperty("TrueName", text(db.first("users", "User_ID", text(g, "User_ID")), "TrueName"));
			goods.add(vo);
		}
		cf.add("Good", goods);
		JsonArray comments = new JsonArray();
		for (JsonObject c : db.where("comments", "CF_ID", text(p, "CF_ID"))) {
			JsonObject user = db.first("users", "User_ID", text(c, "User_ID"));
			JsonObject vo = Store.pick(c, "CommentID", "User_ID", "UserType", "CommentContent", "AddTime");
			vo.addProperty("TrueName", text(user, "TrueName"));
			vo.addProperty("URL", text(user, "URL"));
			comments.add(vo);
		}
		cf.add("Comment", comments);
		return cf;
	}
}
