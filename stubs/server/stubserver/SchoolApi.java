package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The school office: school notices (校内公告) and personal notices (个人通知) between the staff,
 * the whole-school bulletins (全校通知), the bureau's documents (局校公文), the principal's mailbox,
 * timetables and the parent home's study menus. Tables:
 * oaNotices (ID, Personal "1"/"0", School_ID, Sender, Title, Content, KindID, Recipients [User_ID],
 * Created ms, Files [NISFujianVO]), oaReads (ID, User_ID), oaReplies (ID, User_ID, Content, Created),
 * oaKinds (KindID, KindName), departments (MessageApi's: School_ID, Name, Members [User_ID]); bulletins (CF_ID, School_ID, Title, content, PublishUserID, CreateTimelog ms,
 * IfPublish, SourceFile [NoticeSourceVO]), bulletinReads (CF_ID, User_ID), bulletinPublishers
 * (School_ID, User_ID); areaNotices (AS_Notice_ID, School_ID, Title, Kind_name, asName, Notice_Rang,
 * Created ms, SRC, Files [AreaSchoolFuJianVO]), areaNoticeReads (AS_Notice_ID, User_ID);
 * mailLetters (TCID, School_ID, Writer, Title, Content, SType, Created ms, Status, RContent,
 * ifPublish), mailboxKeepers (School_ID, User_ID); lessons (Class_ID, Day 1-5, Period, Course,
 * User_ID). Its seed adds the study grid's menus to MenuApi's menus.
 */
class SchoolApi {

	private static final String[] MAIL_KINDS = { "", "咨询", "建议", "投诉" };
	private static final String[] MAIL_STATES = { "待审核", "已通过", "未通过" };

	static void install(StubServer s) {
		Store db = s.store;

		for (String table : new String[] { "oaNotices", "areaNotices", "bulletins" }) {
			for (JsonObject row : db.table(table)) {
				for (JsonElement f : row.getAsJsonArray(table.equals("bulletins") ? "SourceFile" : "Files")) {
					JsonObject file = f.getAsJsonObject();
					ProfileApi.serveFile(s, text(file, file.has("Dizhi") ? "Dizhi" : "URL").substring(s.url().length()));
				}
			}
		}

		// ---- school notices and personal notices, among the staff ----

		s.api("APi/OASchool/GetSXnggKind", req -> {
			req.user();
			JsonArray kinds = new JsonArray();
			for (JsonObject k : db.table("oaKinds")) {
				kinds.add(Store.pick(k, "KindID", "KindName"));
			}
			return obj("dataKindList", kinds);
		});

		// the people a personal notice can go to: by department, by subject (no screen makes groups of one's own)
		s.api("APi_V2/OANotice/GetSGrtzChouseUser", req -> {
			JsonObject me = req.user();
			String school = text(me, "School_ID");
			JsonArray byDept = new JsonArray(), byCourse = new JsonArray(), bySelf = new JsonArray();
			for (JsonObject d : db.where("departments", "School_ID", school)) {
				byDept.add(group(db, text(d, "Name"), ids(d.getAsJsonArray("Members"))));
			}
			Map<String, List<String>> courses = new LinkedHashMap<String, List<String>>();
			for (JsonObject t : staff(db, school)) {
				if (!text(t, "CourseName").isEmpty()) {
					courses.computeIfAbsent(text(t, "CourseName"), c -> new ArrayList<String>()).add(text(t, "User_ID"));
				}
			}
			courses.forEach((course, users) -> byCourse.add(group(db, course, users)));
			return obj("ByDept", obj("Data", byDept), "ByCourse", obj("Data", byCourse), "BySelf", obj("Data", bySelf));
		});

		// inbox (sent to me) and outbox (sent by me), newest first, a page at a time
		s.api("APi_V2/OANotice/GetSGrtzlist", req -> oaPage(db, req, "1", true));
		s.api("APi/OASchool/GetSXngglist", req -> oaPage(db, req, "0", true));
		s.api("APi_V2/OANotice/GetSGrtzfjlist", req -> oaPage(db, req, "1", false));
		s.api("APi/OASchool/GetSXnggfjxlist", req -> oaPage(db, req, "0", false));

		// one notice with its files, replies and who has read it; a recipient reading it has read it
		StubServer.Api detail = req -> {
			JsonObject me = req.user();
			JsonObject n = oaNotice(db, req, me);
			String uid = text(me, "User_ID");
			if (ids(n.getAsJsonArray("Recipients")).contains(uid) && !oaRead(db, n, uid)) {
				db.insert("oaReads", obj("ID", text(n, "ID"), "User_ID", uid));
			}
			JsonObject d = oaRow(db, n, uid);
			d.addProperty("TeacherID", text(n, "Sender"));
			d.addProperty("Neirong", text(n, "Content"));
			d.add("Fujiandata", n.get("Files"));
			JsonArray replies = new JsonArray();
			for (JsonObject r : db.where("oaReplies", "ID", text(n, "ID"))) {
				JsonObject by = db.first("users", "User_ID", text(r, "User_ID"));
				replies.add(obj("Neirong", text(r, "Content"), "Xingming", text(by, "TrueName"), "PicUrl", text(by, "URL"),
						"SDatetime", time(r, "yyyy-MM-dd HH:mm:ss"), "Shijian", time(r, "MM-dd HH:mm")));
			}
			d.add("Huifudata", replies);
			JsonArray states = new JsonArray();
			for (String id : ids(n.getAsJsonArray("Recipients"))) {
				states.add(obj("Xingming", text(db.first("users", "User_ID", id), "TrueName"),
						"Zhuangtai", oaRead(db, n, id) ? "1" : "0"));
			}
			d.add("ZhuangtaiData", states);
			return d;
		};
		s.api("APi_V2/OANotice/GetSGrtzinfo", detail);
		s.api("APi/OASchool/GetSXngginfo", detail);

		// a reply: to a school notice from its page, to a personal notice from the reply screen
		StubServer.Api reply = req -> {
			JsonObject me = req.user();
			JsonObject n = oaNotice(db, req, me);
			db.insert("oaReplies", obj("ID", text(n, "ID"), "User_ID", text(me, "User_ID"),
					"Content", req.need("Content", "请填写内容"), "Created", System.currentTimeMillis()));
			return StubServer.ok("回复成功", null);
		};
		s.api("API/OASchool/AddSXngghf_API", reply);
		s.api("APi_V2/OANotice/AddSGrtzhf_API", reply);

		// a school notice goes to the school's other staff, a personal notice to the chosen people
		s.api("APi/OASchool/AddSXngg_API", req -> {
			JsonObject me = req.user();
			if (db.first("oaKinds", "KindID", req.p("KindID")) == null) {
				throw new StubServer.ApiError("请选择分类");
			}
			List<String> to = new ArrayList<String>();
			for (JsonObject t : staff(db, text(me, "School_ID"))) {
				if (!text(t, "User_ID").equals(text(me, "User_ID"))) {
					to.add(text(t, "User_ID"));
				}
			}
			return oaAdd(s, req, me, "0", to);
		});
		s.api("APi_V2/OANotice/AddSGrtz_API", req -> {
			JsonObject me = req.user();
			List<String> to = new ArrayList<String>();
			for (String id : req.p("RTID").split(",")) {
				if (!id.trim().isEmpty()) {
					to.add(id.trim());
				}
			}
			if (to.isEmpty()) {
				throw new StubServer.ApiError("请先选择通知人员");
			}
			return oaAdd(s, req, me, "1", to);
		});

		// its sender takes a notice back
		StubServer.Api delete = req -> {
			JsonObject me = req.user();
			JsonObject n = oaNotice(db, req, me);
			if (!text(n, "Sender").equals(text(me, "User_ID"))) {
				throw new StubServer.ApiError("只能删除自己发的通知");
			}
			db.delete("oaNotices", n);
			return StubServer.ok("删除成功", null);
		};
		s.api("APi_V2/OANotice/DelSGrtz_API", delete);
		s.api("API/OASchool/DelSXngg_API", delete);

		// everything in my inbox read at once
		s.api("APi_V2/OANotice/AllReadNotice", req -> allRead(db, req.user(), "1"));
		s.api("API/OASchool/AllReadAnnounc", req -> allRead(db, req.user(), "0"));

		// ---- the whole-school bulletins ----

		// newest first, Top at a time, older than PosID when it is not "0"; Quanxian 1 for those who
		// may publish, who also see the bulletins not (or no longer) published
		s.api("APi_V2/SchoolAnnounce/Get_IKHS_SQxggList", req -> {
			JsonObject me = req.user();
			int quanxian = publisher(db, me) ? 1 : 0;
			long before = "0".equals(req.p("PosID")) || req.p("PosID").isEmpty() ? Long.MAX_VALUE : Long.parseLong(req.p("PosID"));
			int top = req.p("Top").isEmpty() ? 20 : Integer.parseInt(req.p("Top"));
			JsonArray list = new JsonArray();
			for (JsonObject b : newestFirst(db.where("bulletins", "School_ID", text(me, "School_ID")), "CreateTimelog")) {
				if (list.size() < top && Long.parseLong(text(b, "CreateTimelog")) < before && (quanxian == 1 || "1".equals(text(b, "IfPublish")))) {
					list.add(bulletin(db, b, me));
				}
			}
			return obj("NewData", list, "Quanxian", quanxian);
		});

		s.api("APi_V2/SchoolAnnounce/Get_IKHS_SQxggInfo", req -> {
			JsonObject me = req.user();
			JsonObject b = bulletinOf(db, req, me);
			if (db.where("bulletinReads", "CF_ID", text(b, "CF_ID")).stream().noneMatch(r -> text(r, "User_ID").equals(text(me, "User_ID")))) {
				db.insert("bulletinReads", obj("CF_ID", text(b, "CF_ID"), "User_ID", text(me, "User_ID")));
			}
			JsonArray data = new JsonArray();
			data.add(bulletin(db, b, me));
			return data;
		});

		s.api("APi_V2/SchoolAnnounce/Add_IKHS_Qxgg", req -> {
			JsonObject me = req.user();
			if (!publisher(db, me)) {
				throw new StubServer.ApiError("您没有发布全校通知的权限");
			}
			String id = db.newId();
			JsonArray files = new JsonArray();
			for (String url : store(s, req, "files/bulletin/" + id)) {
				files.add(obj("SF_ID", files.size() + 1, "SF_FileName", url.substring(url.lastIndexOf('/') + 1), "URL", url,
						"Thumb_Url_60", url, "Thumb_Url_100", url, "Type", "1", "ContentLength", ""));
			}
			db.insert("bulletins", obj("CF_ID", id, "School_ID", text(me, "School_ID"), "Title", req.need("Title", "请填写主题"),
					"content", req.need("Content", "请填写内容"), "PublishUserID", text(me, "User_ID"),
					"CreateTimelog", System.currentTimeMillis(), "IfPublish", "1", "SourceFile", files));
			return StubServer.ok("发布成功", null);
		});

		// published or not, in turn; or taken away
		s.api("APi_V2/SchoolAnnounce/Up_IKHS_Qxgg", req -> {
			JsonObject b = bulletinOf(db, req, mayPublish(db, req));
			b.addProperty("IfPublish", "1".equals(text(b, "IfPublish")) ? "0" : "1");
			return StubServer.ok("修改发布状态成功", null);
		});
		s.api("APi_V2/SchoolAnnounce/Del_IKHS_Qxgg", req -> {
			db.delete("bulletins", bulletinOf(db, req, mayPublish(db, req)));
			return StubServer.ok("删除成功", null);
		});

		// ---- the bureau's documents to the school ----

		s.api("API/OAAsNotice/EXY_Get_OAAsNotice", req -> {
			JsonObject me = req.user();
			List<JsonObject> all = newestFirst(db.where("areaNotices", "School_ID", text(me, "School_ID")), "Created");
			int size = Integer.parseInt(req.p("pageSize")), from = (Integer.parseInt(req.p("pageNo")) - 1) * size;
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				JsonObject n = all.get(i);
				JsonObject o = Store.pick(n, "Title", "Kind_name", "asName", "Notice_Rang");
				o.addProperty("AS_Notice_ID", Integer.parseInt(text(n, "AS_Notice_ID")));
				o.addProperty("Pos", i + 1);
				o.addProperty("if_reader", areaRead(db, n, text(me, "User_ID")) ? 1 : 0);
				o.addProperty("PublicDate", time(n, "yyyy-MM-dd"));
				o.addProperty("PublicTime", publicTime(n));
				list.add(o);
			}
			return obj("dataList", list, "totalRecords", all.size());
		});

		s.api("API/OAAsNotice/EXY_Get_OAAsNoticeInfo", req -> {
			JsonObject me = req.user();
			JsonObject n = db.first("areaNotices", "AS_Notice_ID", req.p("ASNoticeID"));
			if (n == null || !text(n, "School_ID").equals(text(me, "School_ID"))) {
				throw new StubServer.ApiError("该公文不存在或已删除");
			}
			if (!areaRead(db, n, text(me, "User_ID"))) {
				db.insert("areaNoticeReads", obj("AS_Notice_ID", text(n, "AS_Notice_ID"), "User_ID", text(me, "User_ID")));
			}
			JsonObject d = Store.pick(n, "Title", "Kind_name", "asName", "SRC");
			d.addProperty("Notice_Rand", text(n, "Notice_Rang"));
			d.addProperty("PublicDate", time(n, "yyyy-MM-dd"));
			d.addProperty("PublicTime", publicTime(n));
			JsonArray one = new JsonArray();
			one.add(d);
			return obj("dataList", one, "sflist", n.get("Files"));
		});

		// ---- the principal's mailbox ----

		s.api("api/PSMail/WH_AddSuggestion", req -> {
			JsonObject me = req.user();
			String title = req.need("STitle", "请填写主题");
			if (title.length() > 15) {
				throw new StubServer.ApiError("主题不能超过15字");
			}
			int type = req.p("SType").isEmpty() ? 0 : Integer.parseInt(req.p("SType"));
			if (type < 1 || type > 3) {
				throw new StubServer.ApiError("请选择类型");
			}
			db.insert("mailLetters", obj("TCID", db.newId(), "School_ID", text(me, "School_ID"), "Writer", text(me, "User_ID"),
					"Title", title, "Content", req.need("SContent", "描述一下吧"), "SType", String.valueOf(type),
					"Created", System.currentTimeMillis(), "Status", "0", "RContent", "", "ifPublish", "0"));
			return StubServer.ok("留言成功", null);
		});

		// a keeper of the school's mailbox sees its letters; a parent sees his own and those made public
		s.api("api/PSMail/WH_GetTeaSuggestionList", req -> {
			JsonObject me = req.user();
			return letters(db, req, me, l -> keeper(db, me, text(l, "School_ID")));
		});
		s.api("api/PSMail/WH_GetPaSuggestionList", req -> {
			JsonObject me = req.user();
			return letters(db, req, me, l -> text(l, "Writer").equals(text(me, "User_ID"))
					|| "1".equals(text(l, "ifPublish")) && text(l, "School_ID").equals(text(me, "School_ID")));
		});

		s.api("api/PSMail/WH_ReplySuggestion", req -> {
			JsonObject me = req.user();
			JsonObject l = db.first("mailLetters", "TCID", req.p("TCID"));
			if (l == null || !keeper(db, me, text(l, "School_ID"))) {
				throw new StubServer.ApiError("该留言不存在或已删除");
			}
			if ("2".equals(text(l, "Status"))) {
				throw new StubServer.ApiError("该留言已审核");
			}
			l.addProperty("RContent", req.need("RContent", "描述一下吧"));
			l.addProperty("ifPublish", "1".equals(req.p("RType")) ? "1" : "0");
			l.addProperty("Status", "2".equals(req.p("RStatus")) ? "2" : "1");
			return StubServer.ok("审核成功", null);
		});

		// ---- timetables ----

		// a parent's children, each with the class whose timetable he may look at
		s.api("API/PaCurriculum/GetStudentClassList", req -> {
			JsonObject me = req.user();
			JsonArray list = new JsonArray();
			for (JsonObject child : Shapes.childrenOf(db, text(me, "User_ID"))) {
				JsonObject cls = db.first("classes", "Class_ID", text(child, "Class_ID"));
				list.add(obj("ClassYS_ID", Integer.parseInt(text(cls, "Class_ID")), "Pos", list.size() + 1,
						"TrueName", text(child, "SName"), "ClassName", text(cls, "Name")));
			}
			return obj("dataList", list);
		});

		s.api("API/PaCurriculum/GetClassCurriculum", req -> {
			JsonObject me = req.user();
			JsonObject cls = null;
			for (JsonObject c : Shapes.classesOf(db, text(me, "User_ID"), req.userType())) {
				if (text(c, "Class_ID").equals(req.p("ClassYS_ID"))) {
					cls = c;
				}
			}
			if (cls == null) {
				throw new StubServer.ApiError("没有这个班级的课程表");
			}
			return obj("ClassName", text(cls, "Name"), "CurriculumData", week(db.where("lessons", "Class_ID", text(cls, "Class_ID")),
					l -> text(l, "Course")));
		});

		// a teacher's week: what he teaches, and in which class
		s.api("API/TArrangeCourse/GetTArrangeCourseDetail", req -> {
			JsonObject me = req.user();
			return obj("Title", text(me, "TrueName") + "的课程表", "ArrangeData", week(db.where("lessons", "User_ID", text(me, "User_ID")),
					l -> text(l, "Course") + "(" + text(db.first("classes", "Class_ID", text(l, "Class_ID")), "Name") + ")"));
		});
	}

	interface Test {
		boolean test(JsonObject row);
	}

	interface Cell {
		String of(JsonObject lesson);
	}

	/** The school's teachers. */
	static List<JsonObject> staff(Store db, String school) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : db.where("users", "School_ID", school)) {
			if (text(u, "Roles").contains("1")) {
				out.add(u);
			}
		}
		return out;
	}

	private static List<String> ids(JsonArray array) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : array) {
			out.add(e.getAsString());
		}
		return out;
	}

	/** A group of people to choose from, as PiWenDepartVo reads it. */
	private static JsonObject group(Store db, String name, List<String> users) {
		JsonArray list = new JsonArray();
		for (String id : users) {
			list.add(obj("id", Long.parseLong(id), "name", text(db.first("users", "User_ID", id), "TrueName")));
		}
		return obj("name", name, "users", list);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows, String field) {
		rows.sort((a, b) -> Long.compare(Long.parseLong(text(b, field)), Long.parseLong(text(a, field))));
		return rows;
	}

	private static String time(JsonObject row, String pattern) {
		long t = Long.parseLong(text(row, row.has("Created") ? "Created" : "CreateTimelog"));
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	private static boolean today(JsonObject row) {
		return time(row, "yyyy-MM-dd").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	private static String publicTime(JsonObject row) {
		return today(row) ? "今天 " + time(row, "HH:mm") : time(row, "yyyy-MM-dd HH:mm");
	}

	private static Object oaPage(Store db, Req req, String personal, boolean inbox) throws StubServer.ApiError {
		String me = text(req.user(), "User_ID");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject n : db.where("oaNotices", "Personal", personal)) {
			if (inbox ? ids(n.getAsJsonArray("Recipients")).contains(me) : text(n, "Sender").equals(me)) {
				mine.add(n);
			}
		}
		int size = Integer.parseInt(req.p("pageSize")), from = (Integer.parseInt(req.p("pageNo")) - 1) * size;
		JsonArray list = new JsonArray();
		newestFirst(mine, "Created");
		for (int i = from; i < Math.min(mine.size(), from + size); i++) {
			list.add(oaRow(db, mine.get(i), me));
		}
		return obj("dataList", list);
	}

	/** A notice as a list row: title, sender and department, time, read by me or not, counts. */
	private static JsonObject oaRow(Store db, JsonObject n, String me) {
		JsonObject sender = db.first("users", "User_ID", text(n, "Sender"));
		String dept = "";
		for (JsonObject d : db.where("departments", "School_ID", text(n, "School_ID"))) {
			if (dept.isEmpty() && ids(d.getAsJsonArray("Members")).contains(text(n, "Sender"))) {
				dept = text(d, "Name");
			}
		}
		List<String> to = ids(n.getAsJsonArray("Recipients"));
		int read = 0;
		for (String id : to) {
			read += oaRead(db, n, id) ? 1 : 0;
		}
		return obj("ID", Integer.parseInt(text(n, "ID")), "Biaoti", text(n, "Title"), "Xingming", text(sender, "TrueName"),
				"Departname", dept, "DepartName", dept, "PicUrl", text(sender, "URL"), "PubicDate", time(n, "yyyy-MM-dd HH:mm"),
				"Shijian", today(n) ? time(n, "HH:mm") : time(n, "yyyy-MM-dd"), "TimeType", today(n) ? 1 : 2,
				"Zhuangtai", !to.contains(me) || oaRead(db, n, me) ? 1 : 0, "IsReadNum", read, "NoReadNum", to.size() - read,
				"ReplayNum", db.where("oaReplies", "ID", text(n, "ID")).size());
	}

	private static boolean oaRead(Store db, JsonObject n, String userId) {
		for (JsonObject r : db.where("oaReads", "ID", text(n, "ID"))) {
			if (text(r, "User_ID").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** The notice named by ID, if the user sent it or is one it went to. */
	private static JsonObject oaNotice(Store db, Req req, JsonObject me) throws StubServer.ApiError {
		JsonObject n = db.first("oaNotices", "ID", req.p("ID"));
		if (n == null || !(text(n, "Sender").equals(text(me, "User_ID")) || ids(n.getAsJsonArray("Recipients")).contains(text(me, "User_ID")))) {
			throw new StubServer.ApiError("该通知不存在或已删除");
		}
		return n;
	}

	private static Object oaAdd(StubServer s, Req req, JsonObject me, String personal, List<String> to) throws StubServer.ApiError {
		String title = req.need("title", "请填写主题"), content = req.need("Neirong", "请填写内容");
		String id = s.store.newId();
		JsonArray files = new JsonArray(), recipients = new JsonArray();
		for (String url : store(s, req, "files/oa/" + id)) {
			String name = url.substring(url.lastIndexOf('/') + 1);
			files.add(obj("Mingcheng", name, "Dizhi", url, "Tubiao", url, "Thumb_Url_100", url));
		}
		to.forEach(recipients::add);
		s.store.insert("oaNotices", obj("ID", id, "Personal", personal, "School_ID", text(me, "School_ID"), "Sender", text(me, "User_ID"),
				"Title", title, "Content", content, "KindID", req.p("KindID"), "Recipients", recipients,
				"Created", System.currentTimeMillis(), "Files", files));
		return StubServer.ok("发布成功", null);
	}

	private static Object allRead(Store db, JsonObject me, String personal) {
		for (JsonObject n : db.where("oaNotices", "Personal", personal)) {
			if (ids(n.getAsJsonArray("Recipients")).contains(text(me, "User_ID")) && !oaRead(db, n, text(me, "User_ID"))) {
				db.insert("oaReads", obj("ID", text(n, "ID"), "User_ID", text(me, "User_ID")));
			}
		}
		return StubServer.ok("已全部标为已读", null);
	}

	/** Keeps the uploaded files under the prefix, served from there; their addresses in order. */
	private static List<String> store(StubServer s, Req req, String prefix) {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : req.uploads) {
			String path = prefix + "-" + urls.size() + "-" + f.getKey();
			urls.add(ProfileApi.keep(s, path, f.getValue()));
		}
		return urls;
	}

	private static boolean publisher(Store db, JsonObject me) {
		for (JsonObject p : db.where("bulletinPublishers", "User_ID", text(me, "User_ID"))) {
			if (text(p, "School_ID").equals(text(me, "School_ID"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject mayPublish(Store db, Req req) throws StubServer.ApiError {
		JsonObject me = req.user();
		if (!publisher(db, me)) {
			throw new StubServer.ApiError("您没有管理全校通知的权限");
		}
		return me;
	}

	private static JsonObject bulletinOf(Store db, Req req, JsonObject me) throws StubServer.ApiError {
		JsonObject b = db.first("bulletins", "CF_ID", req.p("ID"));
		if (b == null || !text(b, "School_ID").equals(text(me, "School_ID"))
				|| !"1".equals(text(b, "IfPublish")) && !publisher(db, me)) {
			throw new StubServer.ApiError("该通知不存在或已删除");
		}
		return b;
	}

	/** A bulletin as SchoolNoticeVO: its publisher, time, published or not, unread by me or not. */
	private static JsonObject bulletin(Store db, JsonObject b, JsonObject me) {
		JsonObject by = db.first("users", "User_ID", text(b, "PublishUserID"));
		JsonObject o = Store.pick(b, "CF_ID", "Title", "content", "PublishUserID", "CreateTimelog", "SourceFile");
		o.addProperty("PublishUser", text(by, "TrueName"));
		o.addProperty("URL", text(by, "URL"));
		o.addProperty("PublishDate", publicTime(b));
		o.addProperty("IfPublish", Integer.parseInt(text(b, "IfPublish")));
		o.addProperty("AmIIsSign", db.where("bulletinReads", "CF_ID", text(b, "CF_ID")).stream()
				.noneMatch(r -> text(r, "User_ID").equals(text(me, "User_ID"))));
		return o;
	}

	private static boolean areaRead(Store db, JsonObject n, String userId) {
		for (JsonObject r : db.where("areaNoticeReads", "AS_Notice_ID", text(n, "AS_Notice_ID"))) {
			if (text(r, "User_ID").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static boolean keeper(Store db, JsonObject me, String school) {
		for (JsonObject k : db.where("mailboxKeepers", "School_ID", school)) {
			if (text(k, "User_ID").equals(text(me, "User_ID"))) {
				return true;
			}
		}
		return false;
	}

	/** The letters that pass the test, newest first, a page at a time, as XZmailBoxVO. */
	private static Object letters(Store db, Req req, JsonObject me, Test test) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject l : db.table("mailLetters")) {
			if (test.test(l)) {
				all.add(l);
			}
		}
		newestFirst(all, "Created");
		int size = Integer.parseInt(req.p("pageSize")), from = (Integer.parseInt(req.p("pageNo")) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			JsonObject l = all.get(i);
			JsonObject writer = db.first("users", "User_ID", text(l, "Writer"));
			int status = Integer.parseInt(text(l, "Status"));
			list.add(obj("TCID", Integer.parseInt(text(l, "TCID")), "Title", text(l, "Title"), "Content", text(l, "Content"),
					"UserName", text(writer, "TrueName"), "UserTel", text(writer, "UserName"), "SubmitDate", time(l, "yyyy-MM-dd HH:mm"),
					"timelog", Long.parseLong(text(l, "Created")), "RContent", text(l, "RContent"), "Status", status,
					"StatusName", MAIL_STATES[status], "KindName", MAIL_KINDS[Integer.parseInt(text(l, "SType"))],
					"IsReply", keeper(db, me, text(l, "School_ID")) ? 1 : 0, "ifPublish", Integer.parseInt(text(l, "ifPublish")),
					"Pos", i + 1, "TimeType", today(l) ? 1 : 2));
		}
		return obj("dataList", list);
	}

	/** A week as the timetable's rows: one a period, Monday to Friday, what the cell shows. */
	private static JsonArray week(List<JsonObject> lessons, Cell cell) {
		int periods = 0;
		for (JsonObject l : lessons) {
			periods = Math.max(periods, Integer.parseInt(text(l, "Period")));
		}
		JsonArray rows = new JsonArray();
		for (int p = 1; p <= periods; p++) {
			JsonObject row = obj("Index", "第" + p + "节");
			for (int d = 1; d <= 5; d++) {
				row.addProperty("ClassName" + d, "");
			}
			for (JsonObject l : lessons) {
				if (Integer.parseInt(text(l, "Period")) == p) {
					row.addProperty("ClassName" + text(l, "Day"), cell.of(l));
				}
			}
			rows.add(row);
		}
		return rows;
	}
}
