package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Teachers' blogs, teacher comments about a student and teacher words (appraisals).
 * Own tables: blogColumns (BlogTypeID, BlogTypeName, BlogType 1 area / 2 school / 3 personal, with
 * CityCode, School_ID or User_ID), blogs (CF_ID, Title, Content, PublishUserID, School_ID, ifPublish
 * "0" only the writer / "1" all / "3" area / "4" school, ifComment, AreaSetID, SchoolSetID,
 * PresonSetID, PublishDate), blogComments (CF_ID, User_ID, UserType, CommentContent, AddTime);
 * teaWords (YMT_ID, SID, AddUser, TWord, AddDate, CreateTimelog, ReadBy: the parents who opened it),
 * teaWordReplies (YMTR_ID, YMT_ID, ReplyUser, ReplyType 1 teacher / 2 parent, TWordReply, AddDate);
 * appraisals (WHA_ID, SID, CID: the class, TID: the teacher, AType 1 平时评语 / 2 期末评语, AContent,
 * IsSend, Status 1 under review / 2 approved / 3 refused, AuditRemark, AddDate, Timelog). A teacher
 * whose UserRight has bit 8 reviews the appraisals of the school.
 */
class BlogApi {

	private static final String[] TYPES = { "", "平时评语", "期末评语" };
	private static final String[] STATES = { "", "审核中", "审核通过", "审核驳回" };
	private static final int[] COLOURS = { 0, 2, 1, 3 };
	private static long lastTimelog;

	static void install(StubServer s) {
		Store db = s.store;

		// -- blogs ---------------------------------------------------------------------------

		// "0" when the user's city has area columns (the area column shows), else "1"
		s.api("APi_V2/TeacherBlog/GetAreaOrSchool", req -> columns(db, req.user(), "1").isEmpty() ? "1" : "0");

		s.api("APi_V2/TeacherBlog/GetSBlogSet", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : columns(db, req.user(), req.p("BlogType"))) {
				list.add(Store.pick(c, "BlogTypeID", "BlogTypeName"));
			}
			return list;
		});

		s.api("APi_V2/TeacherBlog/AddSBlog_API", req -> {
			JsonObject me = req.user();
			String title = req.need("title", "请填写主题");
			String content = req.need("Neirong", "请填写内容");
			String[][] sets = { { "AreaSetID", "1" }, { "SchoolSetID", "2" }, { "PresonSetID", "3" } };
			boolean any = false;
			for (String[] set : sets) {
				if (!req.p(set[0]).isEmpty()) {
					JsonObject column = db.first("blogColumns", "BlogTypeID", req.p(set[0]));
					if (column == null || !columns(db, me, set[1]).contains(column)) {
						throw new StubServer.ApiError("请选择一项栏目");
					}
					any = true;
				}
			}
			if (!any) {
				throw new StubServer.ApiError("请选择一项栏目");
			}
			db.insert("blogs", obj("CF_ID", db.newId(), "Title", title, "Content", content, "PublishUserID", text(me, "User_ID"),
					"School_ID", text(me, "School_ID"), "ifPublish", req.p("ifPublish"), "ifComment", req.p("ifComment"),
					"AreaSetID", req.p("AreaSetID"), "SchoolSetID", req.p("SchoolSetID"), "PresonSetID", req.p("PresonSetID"),
					"PublishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.ok("发布成功", null);
		});

		// the school's blogs filed in a school column (those not hidden from others), newest first
		s.api("APi/TeacherBlog/GetBlogSchoolList_Index", req -> {
			JsonObject me = req.user();
			List<JsonObject> blogs = new ArrayList<JsonObject>();
			for (JsonObject b : db.where("blogs", "School_ID", text(me, "School_ID"))) {
				if (!text(b, "SchoolSetID").isEmpty() && (!"0".equals(text(b, "ifPublish")) || mine(b, me))) {
					blogs.add(b);
				}
			}
			return page(db, blogs, req);
		});

		// my own blogs
		s.api("APi/TeacherBlog/ApiGetBlogList", req -> page(db, db.where("blogs", "PublishUserID", text(req.user(), "User_ID")), req));

		// one blog, its title and content as the detail's page shows them; CF_ID "0" when it is gone or hidden from the user
		s.api("APi/TeacherBlog/GetBlogInfo", req -> {
			JsonObject me = req.user();
			JsonObject b = db.first("blogs", "CF_ID", req.p("ID"));
			JsonArray data = new JsonArray();
			if (b == null || "0".equals(text(b, "ifPublish")) && !mine(b, me)) {
				data.add(obj("CF_ID", "0"));
				return data;
			}
			JsonObject cf = blog(db, b);
			cf.addProperty("Title", "<h3>" + text(b, "Title") + "</h3><p>" + text(b, "Content") + "</p>");
			cf.addProperty("ClassName", "");
			cf.add("Good", new JsonArray());
			data.add(cf);
			return data;
		});

		s.api("Api_V2/TeacherBlog/AddSCommentNew", req -> {
			JsonObject me = req.user();
			JsonObject blog = db.first("blogs", "CF_ID", req.p("ID"));
			if (blog == null) {
				throw new StubServer.ApiError("该博文已被删除");
			}
			db.insert("blogComments", obj("CF_ID", text(blog, "CF_ID"), "User_ID", text(me, "User_ID"), "UserType", req.userType(),
					"CommentContent", req.need("NeiRong", "请输入评论内容"),
					"AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return obj("TrueName", text(me, "TrueName"));
		});

		// -- teacher comments ----------------------------------------------------------------

		// a teacher's classes with their students, or a parent's children by class
		s.api("APi_V2/YmTeaWords/Api_IKHS_GetStudentList", req -> students(db, req));

		s.api("APi_V2/YmTeaWords/Api_IKHS_AddTeaWords", req -> {
			JsonObject me = req.user();
			JsonObject student = db.first("students", "SID", req.p("Sid"));
			if (student == null || !"1".equals(req.userType()) || db.where("classTeachers", "Class_ID", text(student, "Class_ID")).stream()
					.noneMatch(t -> text(t, "User_ID").equals(text(me, "User_ID")))) {
				throw new StubServer.ApiError("请选择学生");
			}
			String words = req.need("Words", "描述一下吧");
			db.insert("teaWords", obj("YMT_ID", db.newId(), "SID", text(student, "SID"), "AddUser", text(me, "User_ID"), "TWord", words,
					"AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "CreateTimelog", timelog(),
					"ReadBy", new JsonArray()));
			return StubServer.ok("发布成功", null);
		});

		// a teacher's comments, or those about a parent's children; newest first, Top older than Timelog
		s.api("APi_V2/YmTeaWords/Api_IKHS_GetTeaWords_list", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			long before = "0".equals(req.p("Timelog")) ? Long.MAX_VALUE : Long.parseLong(req.p("Timelog"));
			List<JsonObject> words = new ArrayList<JsonObject>();
			for (JsonObject w : db.table("teaWords")) {
				if (seen(db, w, me, type) && Long.parseLong(text(w, "CreateTimelog")) < before) {
					words.add(w);
				}
			}
			words.sort((a, b) -> Long.compare(Long.parseLong(text(b, "CreateTimelog")), Long.parseLong(text(a, "CreateTimelog"))));
			JsonArray list = new JsonArray();
			for (JsonObject w : words.subList(0, Math.min(words.size(), Integer.parseInt(req.p("Top"))))) {
				list.add(comment(db, w, me));
			}
			return list;
		});

		// one comment and its replies; a parent opening it has read it
		s.api("APi_V2/YmTeaWords/Api_IKHS_GetTeaWords", req -> {
			JsonObject me = req.user();
			JsonObject w = teaWord(db, req.p("YMT_ID"), me, req.userType());
			if (!"1".equals(req.userType()) && !w.getAsJsonArray("ReadBy").toString().contains("\"" + text(me, "User_ID") + "\"")) {
				w.getAsJsonArray("ReadBy").add(text(me, "User_ID"));
			}
			JsonObject vo = comment(db, w, me);
			vo.addProperty("IsAddOption", 0);
			JsonArray replies = new JsonArray();
			for (JsonObject r : db.where("teaWordReplies", "YMT_ID", text(w, "YMT_ID"))) {
				JsonObject user = db.first("users", "User_ID", text(r, "ReplyUser"));
				replies.add(obj("YMTR_ID", Integer.parseInt(text(r, "YMTR_ID")), "TWordReply", text(r, "TWordReply"), "ReplyType", Integer.parseInt(text(r, "ReplyType")),
						"ReplyUser", Integer.parseInt(text(r, "ReplyUser")), "ReplyTrueName", text(user, "TrueName"),
						"ReplyTime", shortTime(text(r, "AddDate")), "URL", text(user, "URL"), "IsAddOption", 0));
			}
			vo.add("TeaReplys", replies);
			JsonArray data = new JsonArray();
			data.add(vo);
			return data;
		});

		s.api("APi_V2/YmTeaWords/Api_IKHS_AddTeaWords_Reply", req -> {
			JsonObject me = req.user();
			String type = req.userType();
			JsonObject w = teaWord(db, req.p("YMT_ID"), me, type);
			db.insert("teaWordReplies", obj("YMTR_ID", db.newId(), "YMT_ID", text(w, "YMT_ID"), "ReplyUser", text(me, "User_ID"),
					"ReplyType", "1".equals(type) ? "1" : "2", "TWordReply", req.need("Words", "请输入回复内容"),
					"AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.ok("回复成功", null);
		});

		s.api("APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords", req -> {
			JsonObject me = req.user();
			JsonObject w = teaWord(db, req.p("YMT_ID"), me, req.userType());
			if (!text(w, "AddUser").equals(text(me, "User_ID"))) {
				throw new StubServer.ApiError("只能删除自己的评语");
			}
			for (JsonObject r : db.where("teaWordReplies", "YMT_ID", text(w, "YMT_ID"))) {
				db.delete("teaWordReplies", r);
			}
			db.delete("teaWords", w);
			return StubServer.ok("删除成功", null);
		});

		s.api("APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords_Reply", req -> {
			JsonObject me = req.user();
			JsonObject r = db.first("teaWordReplies", "YMTR_ID", req.p("YMTR_ID"));
			if (r == null || !text(r, "ReplyUser").equals(text(me, "User_ID"))) {
				throw new StubServer.ApiError("只能删除自己的回复");
			}
			db.delete("teaWordReplies", r);
			return StubServer.ok("删除成功", null);
		});

		// -- teacher words (appraisals) -----------------------------------------------------

		// the classes of my appraisals' filter: my own classes
		s.api("api/WHAppraise/WH_GetAppraiseClass", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : Shapes.classesOf(db, text(req.user(), "User_ID"), req.userType())) {
				list.add(obj("ClassID", Integer.parseInt(text(c, "Class_ID")), "ClassName", text(c, "Name")));
			}
			return obj("dataList", list);
		});

		// the classes of the review list's filter: the school's, for a reviewer
		s.api("api/WHAppraise/WH_GetAppraiseAuditClass", req -> {
			JsonObject me = req.user();
			JsonArray list = new JsonArray();
			if (reviewer(me)) {
				for (JsonObject c : db.where("classes", "School_ID", text(me, "School_ID"))) {
					list.add(obj("ClassID", Integer.parseInt(text(c, "Class_ID")), "ClassName", text(c, "Name")));
				}
			}
			return obj("dataList", list);
		});

		s.api("api/WHAppraise/WH_GetStudentList", req -> students(db, req));

		s.api("api/WHAppraise/WH_AddAppraise", req -> {
			JsonObject me = req.user();
			JsonObject student = db.first("students", "SID", req.p("Sid"));
			boolean teaches = db.where("classTeachers", "Class_ID", req.p("ClassYSID")).stream()
					.anyMatch(t -> text(t, "User_ID").equals(text(me, "User_ID")));
			if (student == null || !teaches || !text(student, "Class_ID").equals(req.p("ClassYSID"))) {
				throw new StubServer.ApiError("请选择学生");
			}
			if (!"1".equals(req.p("AType")) && !"2".equals(req.p("AType"))) {
				throw new StubServer.ApiError("请选择类型");
			}
			db.insert("appraisals", obj("WHA_ID", db.newId(), "SID", text(student, "SID"), "CID", text(student, "Class_ID"),
					"TID", text(me, "User_ID"), "AType", req.p("AType"), "AContent", req.need("AContent", "描述一下吧"),
					"IsSend", req.p("IsSend"), "Status", "1", "AuditRemark", "",
					"AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "Timelog", timelog()));
			return StubServer.ok("新增成功", null);
		});

		// my appraisals, newest first, pageSize a page, of one class unless ClassYSID is 0
		s.api("api/WHAppraise/WH_GetAppraiseList", req -> {
			JsonObject me = req.user();
			return appraisalPage(db, req, db.where("appraisals", "TID", text(me, "User_ID")), me);
		});

		// the school's appraisals, for a reviewer
		s.api("api/WHAppraise/WH_GetAppraiseAuditList", req -> {
			JsonObject me = req.user();
			if (!reviewer(me)) {
				throw new StubServer.ApiError("没有审核权限");
			}
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject a : db.table("appraisals")) {
				if (text(db.first("classes", "Class_ID", text(a, "CID")), "School_ID").equals(text(me, "School_ID"))) {
					all.add(a);
				}
			}
			return appraisalPage(db, req, all, me);
		});

		// approves one under review, with the reviewer's corrections, unless it changed meanwhile
		s.api("api/WHAppraise/WH_AuditAppraiseYes", req -> {
			JsonObject a = underReview(db, req);
			if (!text(a, "AContent").equals(req.p("AContentOld"))) {
				throw new StubServer.ApiError("评语已被修改，请刷新后再审核");
			}
			a.addProperty("AContent", req.need("AContentNew", "描述一下吧"));
			a.addProperty("Status", "2");
			return StubServer.ok("审核成功", null);
		});

		s.api("api/WHAppraise/WH_AuditAppraiseNo", req -> {
			JsonObject a = underReview(db, req);
			a.addProperty("AuditRemark", req.need("Remark", "描述一下吧"));
			a.addProperty("Status", "3");
			return StubServer.ok("驳回成功", null);
		});

		s.api("api/WHAppraise/WH_DelAppraise", req -> {
			JsonObject me = req.user();
			JsonObject a = db.first("appraisals", "WHA_ID", req.p("WHAID"));
			if (a == null || deletable(a, me) == 0) {
				throw new StubServer.ApiError("不能删除该评语");
			}
			db.delete("appraisals", a);
			return StubServer.ok("删除成功", null);
		});

		// a child's approved appraisals, for its parents, by school year and term, the latest first
		s.api("api/WHAppraise/WH_GetPaAppraise", req -> {
			JsonObject me = req.user();
			if (db.where("parents", "SID", req.p("SID")).stream().noneMatch(p -> text(p, "User_ID").equals(text(me, "User_ID")))) {
				throw new StubServer.ApiError("只能查看自己孩子的评语");
			}
			List<JsonObject> approved = new ArrayList<JsonObject>();
			for (JsonObject a : db.where("appraisals", "SID", req.p("SID"))) {
				if ("2".equals(text(a, "Status"))) {
					approved.add(a);
				}
			}
			approved.sort((x, y) -> text(y, "AddDate").compareTo(text(x, "AddDate")));
			Map<String, JsonObject> terms = new LinkedHashMap<String, JsonObject>();
			for (JsonObject a : approved) {
				String[] term = term(text(a, "AddDate"));
				JsonObject group = terms.computeIfAbsent(term[0] + term[1],
						k -> obj("ClassYear", term[0], "Semester", term[1], "Children", new JsonArray()));
				group.getAsJsonArray("Children").add(appraisal(db, a, me));
			}
			JsonArray data = new JsonArray();
			terms.values().forEach(data::add);
			return data;
		});
	}

	/** The Messages tab's channel of teacher comments (FromType 10): the newest one the user sees. */
	static JsonObject commentChannel(Store db, JsonObject me, String type) {
		JsonObject newest = null;
		for (JsonObject w : db.table("teaWords")) {
			if (seen(db, w, me, type) && (newest == null
					|| Long.parseLong(text(w, "CreateTimelog")) > Long.parseLong(text(newest, "CreateTimelog")))) {
				newest = w;
			}
		}
		if (newest == null) {
			return null;
		}
		JsonObject teacher = db.first("users", "User_ID", text(newest, "AddUser"));
		return obj("FromType", "10", "GroupID", "10", "GroupName", "教师评语", "SContent", text(newest, "TWord"),
				"CreateTimelog", text(newest, "CreateTimelog"), "URL", text(teacher, "URL"), "IsTop", "0");
	}

	private static boolean mine(JsonObject row, JsonObject me) {
		return text(row, "PublishUserID").equals(text(me, "User_ID"));
	}

	/** The columns of a level open to the user: the city's, the school's or the user's own. */
	private static List<JsonObject> columns(Store db, JsonObject me, String level) {
		JsonObject school = db.first("schools", "School_ID", text(me, "School_ID"));
		String[] owner = "1".equals(level) ? new String[] { "CityCode", text(school, "CityCode") }
				: "2".equals(level) ? new String[] { "School_ID", text(me, "School_ID") } : new String[] { "User_ID", text(me, "User_ID") };
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : db.where("blogColumns", "BlogType", level)) {
			if (text(c, owner[0]).equals(owner[1])) {
				out.add(c);
			}
		}
		return out;
	}

	/** Top blogs, newest first, after the blog blogID unless it is "0", as CFVO reads them. */
	private static JsonObject page(Store db, List<JsonObject> blogs, Req req) {
		blogs.sort((a, b) -> text(b, "PublishDate").compareTo(text(a, "PublishDate")));
		boolean after = "0".equals(req.p("blogID"));
		JsonArray list = new JsonArray();
		for (JsonObject b : blogs) {
			if (after && list.size() < Integer.parseInt(req.p("Top"))) {
				list.add(blog(db, b));
			}
			after |= text(b, "CF_ID").equals(req.p("blogID"));
		}
		return obj("GetDataTime", String.valueOf(System.currentTimeMillis()), "NewData", list);
	}

	/** A blog as CFVO reads it: its writer, its kind (the detail's title) and its comments. */
	private static JsonObject blog(Store db, JsonObject b) {
		JsonObject user = db.first("users", "User_ID", text(b, "PublishUserID"));
		JsonObject cf = Store.pick(b, "CF_ID", "Title", "PublishUserID", "PublishDate");
		cf.addProperty("PublishUser", text(user, "TrueName"));
		cf.addProperty("PublishUserType", "1");
		cf.addProperty("URL", text(user, "URL"));
		cf.addProperty("Class_ID", "");
		cf.addProperty("ClassKindName", "博文");
		JsonArray comments = new JsonArray();
		for (JsonObject c : db.where("blogComments", "CF_ID", text(b, "CF_ID"))) {
			JsonObject vo = Store.pick(c, "User_ID", "UserType", "CommentContent", "AddTime");
			vo.addProperty("TrueName", text(db.first("users", "User_ID", text(c, "User_ID")), "TrueName"));
			comments.add(vo);
		}
		cf.add("Comment", comments);
		return cf;
	}

	/** A teacher's classes with their students, or a parent's children by class (TeacherCommentStudentClassVO). */
	private static JsonArray students(Store db, Req req) throws StubServer.ApiError {
		JsonObject me = req.user();
		boolean teacher = "1".equals(req.userType());
		List<JsonObject> children = Shapes.childrenOf(db, text(me, "User_ID"));
		JsonArray data = new JsonArray();
		for (JsonObject c : Shapes.classesOf(db, text(me, "User_ID"), req.userType())) {
			JsonArray names = new JsonArray();
			for (JsonObject st : db.where("students", "Class_ID", text(c, "Class_ID"))) {
				if (teacher || children.contains(st)) {
					names.add(obj("SID", Long.parseLong(text(st, "SID")), "StuName", text(st, "SName")));
				}
			}
			data.add(obj("ClassYS_ID", Integer.parseInt(text(c, "Class_ID")), "ClassName", text(c, "Name"), "ClassStuName", names));
		}
		return data;
	}

	/** Whether the user sees a comment: its teacher, or a parent of its student. */
	private static boolean seen(Store db, JsonObject w, JsonObject me, String type) {
		if ("1".equals(type)) {
			return text(w, "AddUser").equals(text(me, "User_ID"));
		}
		return db.where("parents", "SID", text(w, "SID")).stream().anyMatch(p -> text(p, "User_ID").equals(text(me, "User_ID")));
	}

	private static JsonObject teaWord(Store db, String id, JsonObject me, String type) throws StubServer.ApiError {
		JsonObject w = db.first("teaWords", "YMT_ID", id);
		if (w == null || !seen(db, w, me, type)) {
			throw new StubServer.ApiError("该评语已被删除");
		}
		return w;
	}

	/** A comment as TeacherCommentVO reads it. */
	private static JsonObject comment(Store db, JsonObject w, JsonObject me) {
		JsonObject student = db.first("students", "SID", text(w, "SID"));
		JsonObject teacher = db.first("users", "User_ID", text(w, "AddUser"));
		return obj("YMT_ID", Integer.parseInt(text(w, "YMT_ID")), "CreateTimelog", Long.parseLong(text(w, "CreateTimelog")),
				"AddTime", shortTime(text(w, "AddDate")), "TWord", text(w, "TWord"),
				"IsRead", w.getAsJsonArray("ReadBy").toString().contains("\"" + text(me, "User_ID") + "\"") ? 1 : 0,
				"ClassStuName", text(db.first("classes", "Class_ID", text(student, "Class_ID")), "Name") + " " + text(student, "SName"),
				"TeaTrueName", text(teacher, "TrueName"), "AddUser", Integer.parseInt(text(w, "AddUser")));
	}

	/** "今天 HH:mm" for today, else the date and time to the minute. */
	private static String shortTime(String date) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return date.startsWith(today) ? "今天 " + date.substring(11, 16) : date.substring(0, 16);
	}

	/** A new timelog in milliseconds, later than every one made before. */
	private static synchronized String timelog() {
		lastTimelog = Math.max(System.currentTimeMillis(), lastTimelog + 1);
		return String.valueOf(lastTimelog);
	}

	private static boolean reviewer(JsonObject user) {
		String right = text(user, "UserRight");
		return !right.isEmpty() && (Long.parseLong(right) & 8) == 8;
	}

	private static JsonObject underReview(Store db, Req req) throws StubServer.ApiError {
		if (!reviewer(req.user())) {
			throw new StubServer.ApiError("没有审核权限");
		}
		JsonObject a = db.first("appraisals", "WHA_ID", req.p("WHAID"));
		if (a == null || !"1".equals(text(a, "Status"))) {
			throw new StubServer.ApiError("该评语已审核");
		}
		return a;
	}

	/** The writer deletes an appraisal until it is approved. */
	private static int deletable(JsonObject a, JsonObject me) {
		return text(a, "TID").equals(text(me, "User_ID")) && !"2".equals(text(a, "Status")) ? 1 : 0;
	}

	private static JsonObject appraisalPage(Store db, Req req, List<JsonObject> rows, JsonObject me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : rows) {
			if ("0".equals(req.p("ClassYSID")) || text(a, "CID").equals(req.p("ClassYSID"))) {
				list.add(a);
			}
		}
		list.sort((x, y) -> Long.compare(Long.parseLong(text(y, "Timelog")), Long.parseLong(text(x, "Timelog"))));
		int size = Integer.parseInt(req.p("pageSize"));
		int from = (Integer.parseInt(req.p("pageNo")) - 1) * size;
		JsonArray page = new JsonArray();
		for (JsonObject a : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
			page.add(appraisal(db, a, me));
		}
		return obj("dataList", page);
	}

	/** An appraisal as TeacherWordsListVO reads it. */
	private static JsonObject appraisal(Store db, JsonObject a, JsonObject me) {
		int status = Integer.parseInt(text(a, "Status"));
		return obj("WHA_ID", Integer.parseInt(text(a, "WHA_ID")), "SName", text(db.first("students", "SID", text(a, "SID")), "SName"),
				"CName", text(db.first("classes", "Class_ID", text(a, "CID")), "Name"), "TName", text(db.first("users", "User_ID", text(a, "TID")), "TrueName"),
				"AddDate", text(a, "AddDate").substring(0, 10), "AppraiseContent", text(a, "AContent"),
				"AType", TYPES[Integer.parseInt(text(a, "AType"))], "Status", status, "AStatus", STATES[status], "SColor", COLOURS[status],
				"AuditRemark", text(a, "AuditRemark"), "IsAbleDel", deletable(a, me),
				"Timelog", Long.parseLong(text(a, "Timelog")));
	}

	/** The school year ("2023-2024学年") and term of a date: the first term from September to January. */
	private static String[] term(String date) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int start = month >= 9 ? year : year - 1;
		return new String[] { start + "-" + (start + 1) + "学年", month >= 9 || month == 1 ? "第一学期" : "第二学期" };
	}
}
