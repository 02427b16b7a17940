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
 * Classes: cities and school stages, creating, editing and quitting a class, searching and applying
 * to join one (the owner approves), inviting by phone, a class's members, choosing a school, a
 * class and a student when adding a child, and a teacher's courses.
 * Own tables: provinceCities, seasons, classRequests (applications: Status 0 waiting, 1 approved,
 * 3 rejected), pendingParents (a parent's relation held until the application is approved),
 * classInvites (invited by phone), teacherCourses.
 */
class ClassesApi {

	static void install(StubServer s) {
		Store db = s.store;

		s.api("Api_V2/Common/ApiGetProvinceCityList", req -> {
			JsonArray provinces = new JsonArray();
			JsonArray hot = new JsonArray();
			for (JsonObject c : db.table("provinceCities")) {
				JsonObject city = Store.pick(c, "CityCode", "CityName");
				if ("1".equals(text(c, "Hot"))) {
					hot.add(city);
				}
				JsonObject province = null;
				for (JsonElement p : provinces) {
					if (text(p.getAsJsonObject(), "ProvinceCode").equals(text(c, "ProvinceCode"))) {
						province = p.getAsJsonObject();
					}
				}
				if (province == null) {
					province = Store.pick(c, "ProvinceCode", "ProvinceName");
					province.add("City", new JsonArray());
					provinces.add(province);
				}
				province.getAsJsonArray("City").add(city);
			}
			return obj("ProvinceCity", provinces, "HotCity", hot);
		});

		s.api("Api_V2/Common/GetCloudSeasonList", req -> seasons(db, req.p("CityCode")));
		s.api("Api_V2/AppCloudWork/ApiGetSeasonList", req -> seasons(db, text(req.user(), "CityCode")));

		s.api("Api_V2/Personal/ApiAppTeacherClassList", req -> classList(db, req.user(), req.userType()));
		s.api("Api_V2/Class/ApiGetUserClassList", req -> classList(db, req.user(), req.userType()));

		s.api("Api_V2/Class/ApiAddClass", req -> {
			JsonObject user = req.user();
			JsonObject cls = newClass(db, user, req);
			db.insert("classTeachers", obj("Class_ID", text(cls, "Class_ID"), "User_ID", text(user, "User_ID"), "Course", text(user, "CourseName")));
			return done("创建成功", Shapes.classVO(db, cls, false));
		});

		s.api("Api_V2/Class/ApiParentAddClass", req -> {
			JsonObject user = req.user();
			String child = req.need("StudentName", "请输入孩子姓名");
			String rela = req.need("Rela", "请选择身份");
			JsonObject cls = newClass(db, user, req);
			String sid = db.newId();
			db.insert("students", obj("SID", sid, "SName", child, "Class_ID", text(cls, "Class_ID"), "URL", ""));
			db.insert("parents", obj("User_ID", text(user, "User_ID"), "SID", sid, "Rela", rela));
			return done("创建成功", Shapes.classVO(db, cls, false));
		});

		s.api("Api_V2/Class/ApiUpClass", req -> {
			JsonObject cls = memberClass(db, req);
			String name = req.need("Name", "请输入班级名称");
			JsonObject season = db.first("seasons", "SeasonID", req.need("SeasonID", "请选择学段"));
			JsonObject city = db.first("provinceCities", "CityCode", req.need("CityCode", "请选择区域"));
			if (season == null || city == null) {
				throw new StubServer.ApiError("学段或区域不存在");
			}
			cls.addProperty("Name", name);
			cls.addProperty("SeasonID", text(season, "SeasonID"));
			cls.addProperty("Season_Name", text(season, "Season_Name"));
			cls.addProperty("CityCode", text(city, "CityCode"));
			cls.addProperty("CityName", text(city, "CityName"));
			return done("修改成功", null);
		});

		s.api("Api_V2/Class/ApiQuitClass", req -> {
			JsonObject cls = memberClass(db, req);
			String userId = text(req.user(), "User_ID");
			if ("1".equals(req.userType())) {
				for (JsonObject ct : db.where("classTeachers", "User_ID", userId)) {
					if (text(ct, "Class_ID").equals(text(cls, "Class_ID"))) {
						db.delete("classTeachers", ct);
					}
				}
			} else {
				for (JsonObject p : db.where("parents", "User_ID", userId)) {
					if (text(db.first("students", "SID", text(p, "SID")), "Class_ID").equals(text(cls, "Class_ID"))) {
						db.delete("parents", p);
					}
				}
			}
			return done("已退出班级", null);
		});

		// Searching by a class's name or number, or the phone of one of its teachers or parents.
		s.api("Api_V2/Class/ApiGetClassList", req -> {
			JsonObject user = req.user();
			String type = req.userType();
			String t = req.p("Text").trim();
			JsonArray out = new JsonArray();
			List<JsonObject> mine = Shapes.classesOf(db, text(user, "User_ID"), type);
			for (JsonObject cls : db.table("classes")) {
				if (t.isEmpty() || !(text(cls, "Name").contains(t) || text(cls, "Class_NO").equals(t) || phones(db, cls).contains(t))) {
					continue;
				}
				JsonObject vo = Shapes.classVO(db, cls, false);
				vo.addProperty("IsJoin", mine.contains(cls) ? "1" : waiting(db, cls, user) != null ? "2" : "0");
				out.add(vo);
			}
			return out;
		});

		// Applying to join: a request the class's owner approves or rejects.
		s.api("Api_V2/Class/ApiAddClassUser", req -> {
			JsonObject user = req.user();
			JsonObject cls = db.first("classes", "Class_ID", req.p("ClassID"));
			if (cls == null) {
				throw new StubServer.ApiError("班级不存在");
			}
			if (inClass(db, cls, user, req.userType())) {
				return null;
			}
			if (waiting(db, cls, user) != null) {
				throw new StubServer.ApiError("已申请加入该班级，请等待验证");
			}
			db.insert("classRequests", obj("CUSRID", db.newId(), "Class_ID", text(cls, "Class_ID"), "User_ID", text(user, "User_ID"),
					"UserType", req.userType(), "Request", req.p("Request"), "Status", "0", "InviteTime", now()));
			return null;
		});

		// A parent's relation to a child of a class: bound at once in a class the parent is in or
		// is invited to, else held until the parent's application is approved.
		s.api("Api_V2/Class/ApiAddUserParent", req -> {
			JsonObject user = req.user();
			String userId = text(user, "User_ID");
			if (req.json == null || !req.json.isJsonArray()) {
				throw new StubServer.ApiError("请选择班级中的孩子");
			}
			for (JsonElement e : req.json.getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject();
				if (text(r, "Rela").isEmpty()) {
					throw new StubServer.ApiError("请选择与孩子的关系");
				}
				JsonObject cls = db.first("classes", "Class_ID", text(r, "Class_ID"));
				JsonObject student = db.first("students", "SID", text(r, "SID"));
				if (cls == null || student == null || !text(student, "Class_ID").equals(text(cls, "Class_ID"))) {
					throw new StubServer.ApiError("请选择班级中的孩子");
				}
				if (inClass(db, cls, user, "2") || invite(db, cls, user) != null) {
					bind(db, userId, text(r, "SID"), text(r, "Rela"));
					JsonObject inv = invite(db, cls, user);
					if (inv != null) {
						db.delete("classInvites", inv);
					}
				} else {
					db.insert("pendingParents", obj("Class_ID", text(cls, "Class_ID"), "User_ID", userId, "SID", text(r, "SID"), "Rela", text(r, "Rela")));
				}
			}
			user.addProperty("IsInitialize", "0");
			return null;
		});

		s.api("Api_V2/Class/ApiGetClassUserCheckList", req -> {
			String userId = text(req.user(), "User_ID");
			JsonArray out = new JsonArray();
			for (JsonObject r : db.where("classRequests", "Status", "0")) {
				JsonObject cls = db.first("classes", "Class_ID", text(r, "Class_ID"));
				if (userId.equals(text(cls, "Creator"))) {
					JsonObject applicant = db.first("users", "User_ID", text(r, "User_ID"));
					JsonObject vo = Store.pick(r, "CUSRID", "Class_ID", "User_ID", "Request", "InviteTime");
					vo.addProperty("ClassName", text(cls, "Name"));
					vo.addProperty("TrueName", text(applicant, "TrueName"));
					vo.addProperty("URL", text(applicant, "URL"));
					out.add(vo);
				}
			}
			return out;
		});

		// The owner's answer: Stauts 1 lets the applicant in, 3 turns the request down.
		s.api("Api_V2/Class/ApiSetClassUser", req -> {
			JsonObject r = db.first("classRequests", "CUSRID", req.p("Cusrid"));
			String status = req.p("Stauts");
			if (r == null || !"0".equals(text(r, "Status"))) {
				throw new StubServer.ApiError("验证已经被处理");
			}
			if (!text(req.user(), "User_ID").equals(text(db.first("classes", "Class_ID", text(r, "Class_ID")), "Creator"))) {
				throw new StubServer.ApiError("只有班级创建者可以审核");
			}
			if (!"1".equals(status) && !"3".equals(status)) {
				throw new StubServer.ApiError("审核状态不正确");
			}
			r.addProperty("Status", status);
			for (JsonObject p : db.where("pendingParents", "User_ID", text(r, "User_ID"))) {
				if (text(p, "Class_ID").equals(text(r, "Class_ID"))) {
					db.delete("pendingParents", p);
					if ("1".equals(status)) {
						bind(db, text(p, "User_ID"), text(p, "SID"), text(p, "Rela"));
					}
				}
			}
			JsonObject cls = db.first("classes", "Class_ID", text(r, "Class_ID"));
			if ("1".equals(status) && "1".equals(text(r, "UserType")) && !inClass(db, cls, db.first("users", "User_ID", text(r, "User_ID")), "1")) {
				db.insert("classTeachers", obj("Class_ID", text(r, "Class_ID"), "User_ID", text(r, "User_ID"), "Course", ""));
			}
			return done("1".equals(status) ? "已同意加入" : "已拒绝加入", null);
		});

		// Inviting by phone: a teacher is in the class at once; a parent is invited, and joins on
		// naming a child of the class (ApiAddUserParent) or turns it down (ApiUpClassUser).
		s.api("Api_V2/Class/ApiAddInviteUser", req -> {
			JsonObject cls = memberClass(db, req);
			String type = req.p("UserType");
			JsonObject invited = db.first("users", "UserName", req.need("Mobile", "请输入手机号"));
			if (invited != null && inClass(db, cls, invited, type)) {
				throw new StubServer.ApiError("该用户已在班级中");
			}
			if (invited != null && "1".equals(type) && text(invited, "Roles").contains("1")) {
				db.insert("classTeachers", obj("Class_ID", text(cls, "Class_ID"), "User_ID", text(invited, "User_ID"), "Course", ""));
			} else {
				db.insert("classInvites", obj("Class_ID", text(cls, "Class_ID"), "Mobile", req.p("Mobile"), "UserType", type,
						"InviteUserID", text(req.user(), "User_ID")));
			}
			return null;
		});

		// Inviting by QQ/WeChat: the message and the link (ProfileApi's share link, naming the class and
		// the role) that the app hands on to the share
		s.api("Api_V2/User/ShareAsUser", req -> {
			JsonObject cls = db.first("classes", "Class_ID", req.p("Class_ID"));
			if (cls == null || !inClass(db, cls, req.user(), req.userType())) {
				throw new StubServer.ApiError("您不在该班级中");
			}
			String role = "1".equals(req.p("UserType")) ? "老师" : "家长";
			return obj("Msg", text(req.user(), "TrueName") + "邀请您以" + role + "身份加入" + text(cls, "Name") + "（班级号" + text(cls, "Class_NO") + "）",
					"Url", text(db.table("share").get(0), "Url") + "?Class_ID=" + text(cls, "Class_ID") + "&UserType=" + req.p("UserType"));
		});

		s.api("Api_V2/Class/ApiGetClassStudentList", req -> {
			req.user();
			JsonObject cls = db.first("classes", "Class_ID", req.p("ClassID"));
			if (cls == null) {
				throw new StubServer.ApiError("班级不存在");
			}
			JsonObject vo = Shapes.classVO(db, cls, true);
			for (JsonElement e : vo.getAsJsonArray("ClassStudent")) {
				JsonObject st = e.getAsJsonObject();
				st.addProperty("TrueName", text(st, "SName"));
				JsonArray parents = st.getAsJsonArray("Parent");
				st.addProperty("ParentPhone", parents.size() == 0 ? "" : text(parents.get(0).getAsJsonObject(), "Phone"));
			}
			return obj("Teacher", vo.get("ClassUser"), "Student", vo.get("ClassStudent"));
		});

		s.api("Api_V2/Class/ApiAddClassStudent", req -> {
			req.user();
			return addStudent(db, req.p("ClassID"), req.p("TrueName"));
		});

		// Choosing a school, a class of it and a student of the class (adding a child).
		s.api("api/Authority/SearchSchools", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject school : db.table("schools")) {
				out.add(obj("SchoolID", text(school, "School_ID"), "SchoolName", text(school, "School_Name")));
			}
			return out;
		});

		s.api("api/Authority/GetKCClassList", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject cls : db.where("classes", "School_ID", req.p("SchoolID"))) {
				if (text(cls, "Name").contains(req.p("ClassName"))) {
					out.add(obj("ClassID", text(cls, "Class_ID"), "ClassName", text(cls, "Name"), "ClassType", "1"));
				}
			}
			return out;
		});

		s.api("api/Authority/GetKCStudentList", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject st : db.where("students", "Class_ID", req.p("ClassID"))) {
				if (text(st, "SName").contains(req.p("SName"))) {
					JsonObject vo = Store.pick(st, "SID", "SName", "URL");
					JsonObject p = db.first("parents", "SID", text(st, "SID"));
					vo.addProperty("Phone", p == null ? "" : text(db.first("users", "User_ID", text(p, "User_ID")), "UserName"));
					out.add(vo);
				}
			}
			return out;
		});

		s.api("api/Authority/AddKCStudent", req -> {
			String sid = addStudent(db, req.p("ClassID"), req.p("SName"));
			return Store.pick(db.first("students", "SID", sid), "SID", "SName");
		});

		s.api("Api_V2/AppCloudWork/ApiAddTeacherCourse", req -> {
			String userId = text(req.user(), "User_ID");
			JsonObject season = db.first("seasons", "SeasonID", req.p("SeasonID"));
			String name = req.need("Course_Name", "学科不能为空");
			if (season == null) {
				throw new StubServer.ApiError("请选择学段");
			}
			for (JsonObject c : db.where("teacherCourses", "User_ID", userId)) {
				if (text(c, "Course_Name").equals(name) && text(c, "SeasonID").equals(text(season, "SeasonID"))) {
					throw new StubServer.ApiError("该学段已有此学科");
				}
			}
			db.insert("teacherCourses", obj("Course_ID", db.newId(), "Course_Name", name, "SeasonID", text(season, "SeasonID"),
					"Season_Name", text(season, "Season_Name"), "User_ID", userId));
			return done("添加成功", null);
		});
	}

	/** A success whose Message the app shows. */
	private static StubServer.Raw done(String message, JsonElement data) {
		return StubServer.Raw.json(obj("HasError", false, "Message", message, "Data", data, "ErrorCode", 0));
	}

	private static JsonArray seasons(Store db, String cityCode) {
		JsonArray out = new JsonArray();
		for (JsonObject season : db.table("seasons")) {
			JsonObject vo = Store.pick(season, "SeasonID", "Season_Name", "Season_Order");
			vo.addProperty("CityCode", cityCode);
			out.add(vo);
		}
		return out;
	}

	private static JsonArray classList(Store db, JsonObject user, String type) {
		JsonArray out = new JsonArray();
		for (JsonObject cls : Shapes.classesOf(db, text(user, "User_ID"), type)) {
			out.add(Shapes.classVO(db, cls, false));
		}
		return out;
	}

	/** A new class in the creator's school, from the CityCode, SeasonID and Name asked for. */
	private static JsonObject newClass(Store db, JsonObject user, Req req) throws StubServer.ApiError {
		JsonObject city = db.first("provinceCities", "CityCode", req.need("CityCode", "请选择区域"));
		JsonObject season = db.first("seasons", "SeasonID", req.need("SeasonID", "请选择学段"));
		String name = req.need("Name", "请输入班级名称");
		if (city == null || season == null) {
			throw new StubServer.ApiError("区域或学段不存在");
		}
		for (JsonObject cls : db.where("classes", "School_ID", text(user, "School_ID"))) {
			if (text(cls, "Name").equals(name) && text(cls, "SeasonID").equals(text(season, "SeasonID"))) {
				throw new StubServer.ApiError("学校已有同名班级");
			}
		}
		String id = db.newId();
		return db.insert("classes", obj("Class_ID", id, "Name", name, "Class_NO", "9" + String.format("%05d", Integer.parseInt(id)),
				"School_ID", text(user, "School_ID"), "SeasonID", text(season, "SeasonID"), "Season_Name", text(season, "Season_Name"),
				"CityCode", text(city, "CityCode"), "CityName", text(city, "CityName"), "Creator", text(user, "User_ID")));
	}

	/** The class of the request's ClassID, which the signed-in user must be in. */
	private static JsonObject memberClass(Store db, Req req) throws StubServer.ApiError {
		JsonObject cls = db.first("classes", "Class_ID", req.p("ClassID"));
		if (cls == null) {
			throw new StubServer.ApiError("班级不存在");
		}
		if (!inClass(db, cls, req.user(), req.userType())) {
			throw new StubServer.ApiError("您不在该班级中");
		}
		return cls;
	}

	private static boolean inClass(Store db, JsonObject cls, JsonObject user, String type) {
		return Shapes.classesOf(db, text(user, "User_ID"), type).contains(cls);
	}

	private static JsonObject waiting(Store db, JsonObject cls, JsonObject user) {
		for (JsonObject r : db.where("classRequests", "User_ID", text(user, "User_ID"))) {
			if (text(r, "Class_ID").equals(text(cls, "Class_ID")) && "0".equals(text(r, "Status"))) {
				return r;
			}
		}
		return null;
	}

	/** The classes a user was invited to by phone and has not yet joined or refused. */
	static List<JsonObject> invitesOf(Store db, JsonObject user) {
		return db.where("classInvites", "Mobile", text(user, "UserName"));
	}

	/** The invitation of the user (by phone) to the class, or null. */
	static JsonObject invite(Store db, JsonObject cls, JsonObject user) {
		for (JsonObject inv : db.where("classInvites", "Mobile", text(user, "UserName"))) {
			if (text(inv, "Class_ID").equals(text(cls, "Class_ID"))) {
				return inv;
			}
		}
		return null;
	}

	private static List<String> phones(Store db, JsonObject cls) {
		List<String> out = new ArrayList<String>();
		for (JsonObject ct : db.where("classTeachers", "Class_ID", text(cls, "Class_ID"))) {
			out.add(text(db.first("users", "User_ID", text(ct, "User_ID")), "UserName"));
		}
		for (JsonObject st : db.where("students", "Class_ID", text(cls, "Class_ID"))) {
			for (JsonObject p : db.where("parents", "SID", text(st, "SID"))) {
				out.add(text(db.first("users", "User_ID", text(p, "User_ID")), "UserName"));
			}
		}
		return out;
	}

	/** The parent's relation to the student, replacing an earlier one. */
	private static void bind(Store db, String userId, String sid, String rela) {
		for (JsonObject p : db.where("parents", "SID", sid)) {
			if (userId.equals(text(p, "User_ID"))) {
				db.delete("parents", p);
			}
		}
		db.insert("parents", obj("User_ID", userId, "SID", sid, "Rela", rela));
	}

	private static String addStudent(Store db, String classId, String name) throws StubServer.ApiError {
		name = name.trim();
		if (db.first("classes", "Class_ID", classId) == null) {
			throw new StubServer.ApiError("班级不存在");
		}
		if (name.isEmpty()) {
			throw new StubServer.ApiError("孩子姓名不能为空");
		}
		for (JsonObject st : db.where("students", "Class_ID", classId)) {
			if (text(st, "SName").equals(name)) {
				throw new StubServer.ApiError("班级中已有该学生，请在名单中选择");
			}
		}
		String sid = db.newId();
		db.insert("students", obj("SID", sid, "SName", name, "Class_ID", classId, "URL", ""));
		return sid;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
