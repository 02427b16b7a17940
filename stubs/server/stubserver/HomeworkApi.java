package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Homework: a teacher publishes homework for a day to classes, one entry per course, with pictures
 * and voice clips; parents read it and submit their child's answer; the teacher evaluates it.
 * Own tables: workMains (a class's homework of one day: WorkMain_ID, Class_ID, PublicDate,
 * PublishTimeLog, the list's paging key), works (one course's entry of a day: WorkClassRID, the
 * Work_ID of its answers, WorkMain_ID, Class_ID, Course_ID, Course_Name, SRC, IsSubmit, User_ID of
 * its teacher, SF its files), workReads (WorkMain_ID, SID: a guardian has read it), workSubmits (an
 * answer: Submit_ID, Work_ID, SID, SubmitSRC, SF, AddTime, Status 1 to evaluate / 2 evaluated,
 * EvaluateSRC, EvaluateSF, CommentUserID); its seed adds the homework entries to MenuApi's menus.
 */
class HomeworkApi {

	static void install(StubServer s) {
		Store db = s.store;

		// -- the function grids ------------------------------------------------------------

		// The web homework screen's page: its script asks the app for the sign-in (api_getLoginInfo),
		// lists the homework with it and asks the app for a picture, a photo or a voice clip
		// (api_showOperationMenu), which the app hands back to getFile.
		s.api("www/homework/HomeworkIndex.html", req -> StubServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>作业</title>"
				+ "<script>var login = JSON.parse(Android.api_getLoginInfo());"
				+ "function load() { var x = new XMLHttpRequest(); x.open('GET', '" + s.url() + "Api_V2/AppCloudWork/ApiGetCloudWorkLoadMoreList?Class_ID=0&Top=20&Timelog=0');"
				+ " x.setRequestHeader('sgToken', login.UserToken); x.onload = function() { var d = JSON.parse(x.responseText).Data, h = '';"
				+ " for (var i = 0; i < d.length; i++) h += '<li>' + d[i].PublicDate + ' ' + d[i].ClassName + '</li>';"
				+ " document.getElementById('list').innerHTML = h; }; x.send(); }"
				+ "function getFile(path, index, type) { document.getElementById('files').innerHTML += '<li>' + path + '</li>'; }"
				+ "</script></head><body onload=\"load()\"><h3>作业</h3><ul id=\"list\"></ul>"
				+ "<button onclick=\"Android.api_showOperationMenu(0, 1)\">添加附件</button><ul id=\"files\"></ul></body></html>"));

		// -- publishing --------------------------------------------------------------------

		s.api("Api_V2/AppCloudWork/ApiNewAddCloudWork", req -> {
			JsonObject user = req.user();
			if (!"1".equals(req.userType())) {
				throw new StubServer.ApiError("只有老师可以布置作业");
			}
			String date = req.need("PublicDate", "请选择作业日期");
			JsonObject course = course(db, user, req.need("Course_ID", "请选择学科"));
			if (req.p("SRC").isEmpty() && req.uploads.isEmpty()) {
				throw new StubServer.ApiError("描述一下吧");
			}
			List<JsonObject> mine = Shapes.classesOf(db, text(user, "User_ID"), "1");
			List<JsonObject> classes = new ArrayList<JsonObject>();
			for (String id : req.need("ClassList", "请选择班级").split(",")) {
				JsonObject cls = db.first("classes", "Class_ID", id.trim());
				if (cls == null || !mine.contains(cls)) {
					throw new StubServer.ApiError("只能给自己的班级布置作业");
				}
				classes.add(cls);
			}
			JsonArray sf = files(s, req);
			for (JsonObject cls : classes) {
				JsonObject main = null;
				for (JsonObject m : db.where("workMains", "Class_ID", text(cls, "Class_ID"))) {
					if (text(m, "PublicDate").equals(date)) {
						main = m;
					}
				}
				if (main == null) {
					main = db.insert("workMains", obj("WorkMain_ID", db.newId(), "Class_ID", text(cls, "Class_ID"), "PublicDate", date));
				}
				main.addProperty("PublishTimeLog", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + db.newId());
				db.insert("works", obj("WorkClassRID", db.newId(), "WorkMain_ID", text(main, "WorkMain_ID"), "Class_ID", text(cls, "Class_ID"),
						"Course_ID", text(course, "Course_ID"), "Course_Name", text(course, "Course_Name"), "SRC", req.p("SRC"),
						"IsSubmit", "1".equals(req.p("IsSubmit")) ? "1" : "0", "User_ID", text(user, "User_ID"), "SF", sf));
			}
			return null;
		});

		// -- the lists: a class's homework days, newest published first, Top a page after Timelog --

		s.api("Api_V2/AppCloudWork/ApiGetCloudWorkLoadMoreList", req -> {
			JsonObject user = req.user();
			return page(db, req, Shapes.classesOf(db, text(user, "User_ID"), req.userType()));
		});

		s.api("Api_V2/AppCloudWork/ApiGetSchoolWorkLoadMoreList", req -> {
			JsonObject user = req.user();
			return page(db, req, db.where("classes", "School_ID", text(user, "School_ID")));
		});

		// A parent marks every homework of the children's classes as read.
		s.api("Api_V2/AppCloudWork/ApiWorkAsRead", req -> {
			JsonObject user = req.user();
			for (JsonObject child : Shapes.childrenOf(db, text(user, "User_ID"))) {
				for (JsonObject main : db.where("workMains", "Class_ID", text(child, "Class_ID"))) {
					read(db, main, child);
				}
			}
			return null;
		});

		// -- one class's homework of a day: its course entries, who has read it ---------------

		s.api("Api_V2/AppCloudWork/ApiGetWorkSubmitData", req -> {
			JsonObject user = req.user();
			String userId = text(user, "User_ID");
			boolean teacher = "1".equals(req.userType());
			JsonObject main = db.first("workMains", "WorkMain_ID", req.p("WorkMain_ID"));
			JsonObject cls = main == null ? null : db.first("classes", "Class_ID", text(main, "Class_ID"));
			if (cls == null || !text(cls, "School_ID").equals(text(user, "School_ID"))) {
				throw new StubServer.ApiError("作业不存在");
			}
			List<JsonObject> students = db.where("students", "Class_ID", text(cls, "Class_ID"));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject child : Shapes.childrenOf(db, userId)) {
				if (!teacher && students.contains(child)) {
					read(db, main, child);
					mine.add(child);
				}
			}
			JsonArray details = new JsonArray();
			for (JsonObject work : db.where("works", "WorkMain_ID", text(main, "WorkMain_ID"))) {
				JsonObject d = Store.pick(work, "WorkClassRID", "Course_ID", "Course_Name", "SRC");
				d.addProperty("IsSubmit", Integer.parseInt(text(work, "IsSubmit")));
				d.addProperty("TrueName", text(db.first("users", "User_ID", text(work, "User_ID")), "TrueName"));
				d.addProperty("CanDel", text(work, "User_ID").equals(userId) ? "1" : "0");
				d.add("WorkSF", work.get("SF"));
				int done = 0;
				JsonArray submits = new JsonArray();
				for (JsonObject student : students) {
					JsonObject submit = submit(db, text(work, "WorkClassRID"), text(student, "SID"));
					done += submit == null ? 0 : 1;
					if (teacher || mine.contains(student)) {
						submits.add(obj("SID", text(student, "SID"), "TrueName", text(student, "SName"), "WorkID", text(work, "WorkClassRID"),
								"Status", submit == null ? "0" : text(submit, "Status")));
					}
				}
				d.addProperty("WorkSubmitYCount", String.valueOf(done));
				d.addProperty("WorkSubmitNCount", String.valueOf(students.size() - done));
				d.add("WorkSubmitList", submits);
				details.add(d);
			}
			JsonArray yes = new JsonArray();
			JsonArray no = new JsonArray();
			for (JsonObject student : students) {
				JsonObject vo = Shapes.studentVO(db, student);
				vo.addProperty("TrueName", text(student, "SName"));
				(hasRead(db, main, student) ? yes : no).add(vo);
			}
			JsonArray out = new JsonArray();
			out.add(obj("WorkDetail", details, "WorkYReader", yes, "WorkNReader", no));
			return out;
		});

		// -- answers and evaluations -------------------------------------------------------

		s.api("Api_V2/AppCloudWork/ApiAddSubmitWork", req -> {
			JsonObject user = req.user();
			JsonObject work = db.first("works", "WorkClassRID", req.need("Work_ID", "作业不存在"));
			if (work == null) {
				throw new StubServer.ApiError("作业不存在");
			}
			String sid = req.need("SID", "请选择孩子");
			boolean guardian = false;
			for (JsonObject child : Shapes.childrenOf(db, text(user, "User_ID"))) {
				guardian |= text(child, "SID").equals(sid) && text(child, "Class_ID").equals(text(work, "Class_ID"));
			}
			if (!guardian) {
				throw new StubServer.ApiError("只能提交自己孩子的作业");
			}
			if (!"1".equals(text(work, "IsSubmit"))) {
				throw new StubServer.ApiError("该作业不需要在线提交");
			}
			if (submit(db, text(work, "WorkClassRID"), sid) != null) {
				throw new StubServer.ApiError("该作业已经提交过了");
			}
			if (req.p("SubmitConent").isEmpty() && req.uploads.isEmpty()) {
				throw new StubServer.ApiError("描述一下吧");
			}
			db.insert("workSubmits", obj("Submit_ID", db.newId(), "Work_ID", text(work, "WorkClassRID"), "SID", sid,
					"SubmitSRC", req.p("SubmitConent"), "SF", files(s, req), "AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
					"Status", "1", "EvaluateSRC", "", "EvaluateSF", new JsonArray(), "CommentUserID", ""));
			return null;
		});

		s.api("Api/AppCloudWork/ApiGetWorkSubmitDetail", req -> {
			JsonObject user = req.user();
			JsonObject submit = submit(db, req.p("Work_ID"), req.p("SID"));
			JsonObject student = db.first("students", "SID", req.p("SID"));
			if (submit == null || !mayRead(db, user, student)) {
				throw new StubServer.ApiError("还没有提交作业");
			}
			JsonObject o = Store.pick(submit, "Submit_ID", "Work_ID", "SID", "SubmitSRC", "EvaluateSRC", "Status", "AddTime", "CommentUserID");
			String time = text(submit, "AddTime");
			o.addProperty("AddTimeCN", time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日" + time.substring(10));
			o.addProperty("StuTrueName", text(student, "SName"));
			o.addProperty("TeaTrueName", text(db.first("users", "User_ID", text(submit, "CommentUserID")), "TrueName"));
			o.add("WorkSubmitSource", submit.get("SF"));
			o.add("WorkEvaluateSource", submit.get("EvaluateSF"));
			return o;
		});

		s.api("Api_V2/AppCloudWork/ApiAddWorkComment", req -> {
			JsonObject user = req.user();
			JsonObject submit = db.first("workSubmits", "Submit_ID", req.p("SubmitID"));
			JsonObject work = submit == null ? null : db.first("works", "WorkClassRID", text(submit, "Work_ID"));
			if (work == null) {
				throw new StubServer.ApiError("作业不存在");
			}
			if (!"1".equals(req.userType()) || !Shapes.classesOf(db, text(user, "User_ID"), "1")
					.contains(db.first("classes", "Class_ID", text(work, "Class_ID")))) {
				throw new StubServer.ApiError("只有本班老师可以评价");
			}
			if (req.p("CommentConent").isEmpty() && req.uploads.isEmpty()) {
				throw new StubServer.ApiError("请填写评语！");
			}
			submit.addProperty("EvaluateSRC", req.p("CommentConent"));
			submit.add("EvaluateSF", files(s, req));
			submit.addProperty("CommentUserID", text(user, "User_ID"));
			submit.addProperty("Status", "2");
			return null;
		});
	}


	/** A course of the school's list, or one the teacher added. */
	private static JsonObject course(Store db, JsonObject user, String id) throws StubServer.ApiError {
		JsonObject course = db.first("courses", "Course_ID", id);
		for (JsonObject c : db.where("teacherCourses", "User_ID", text(user, "User_ID"))) {
			if (text(c, "Course_ID").equals(id)) {
				course = c;
			}
		}
		if (course == null) {
			throw new StubServer.ApiError("请选择学科");
		}
		return course;
	}

	/**
	 * The uploaded files, stored and served, as the app reads them (WorkSFVO): a voice clip's file
	 * name is "<name>.mp3x<seconds>" (SourceType 17, ContentLength the seconds), anything else a picture.
	 */
	private static JsonArray files(StubServer s, Req req) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, byte[]> f : req.uploads) {
			String name = f.getKey();
			int x = name.lastIndexOf(".mp3x");
			String file = x < 0 ? name : name.substring(0, x + 4);
			String path = "files/homework/" + s.store.newId() + "-" + file;
			String url = ProfileApi.keep(s, path, f.getValue());
			out.add(obj("SF_FileName", file, "URL", url, "Thumb_Url_60", url, "Thumb_Url_100", url,
					"SourceType", x < 0 ? "1" : "17", "ContentLength", x < 0 ? String.valueOf(f.getValue().length) : name.substring(x + 5)));
		}
		return out;
	}

	/** A page of homework days of the classes: newest first, Top of them published before Timelog. */
	private static JsonArray page(Store db, Req req, List<JsonObject> classes) {
		String timelog = req.p("Timelog");
		List<JsonObject> mains = new ArrayList<JsonObject>();
		for (JsonObject cls : classes) {
			if ("0".equals(req.p("Class_ID")) || req.p("Class_ID").isEmpty() || req.p("Class_ID").equals(text(cls, "Class_ID"))) {
				for (JsonObject m : db.where("workMains", "Class_ID", text(cls, "Class_ID"))) {
					if ("0".equals(timelog) || timelog.isEmpty() || text(m, "PublishTimeLog").compareTo(timelog) < 0) {
						mains.add(m);
					}
				}
			}
		}
		mains.sort((a, b) -> text(b, "PublishTimeLog").compareTo(text(a, "PublishTimeLog")));
		int top = req.p("Top").isEmpty() ? 20 : Integer.parseInt(req.p("Top"));
		JsonArray out = new JsonArray();
		for (JsonObject m : mains.subList(0, Math.min(top, mains.size()))) {
			JsonObject o = Store.pick(m, "WorkMain_ID", "Class_ID", "PublicDate", "PublishTimeLog");
			o.addProperty("ClassName", text(db.first("classes", "Class_ID", text(m, "Class_ID")), "Name"));
			out.add(o);
		}
		return out;
	}

	private static void read(Store db, JsonObject main, JsonObject student) {
		if (!hasRead(db, main, student)) {
			db.insert("workReads", obj("WorkMain_ID", text(main, "WorkMain_ID"), "SID", text(student, "SID")));
		}
	}

	private static boolean hasRead(Store db, JsonObject main, JsonObject student) {
		for (JsonObject r : db.where("workReads", "SID", text(student, "SID"))) {
			if (text(r, "WorkMain_ID").equals(text(main, "WorkMain_ID"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject submit(Store db, String workId, String sid) {
		for (JsonObject sub : db.where("workSubmits", "Work_ID", workId)) {
			if (text(sub, "SID").equals(sid)) {
				return sub;
			}
		}
		return null;
	}

	/** A guardian of the student, or a teacher of the student's class. */
	private static boolean mayRead(Store db, JsonObject user, JsonObject student) {
		String userId = text(user, "User_ID");
		for (JsonObject child : Shapes.childrenOf(db, userId)) {
			if (child == student) {
				return true;
			}
		}
		return student != null && Shapes.classesOf(db, userId, "1").contains(db.first("classes", "Class_ID", text(student, "Class_ID")));
	}
}
