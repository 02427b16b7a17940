/*
 * Registers HTTP handlers for leave requests, outings, repairs and approval documents, in that
 * order. Every handler closes over the shared Store, and updates rewrite the stored JsonObject
 * rows in place. Permission checks read the current user's officeStaff row through staff and
 * handles. List handlers keep the rows the caller may see and sort them newest first on a
 * "yyyy-MM-dd HH:mm:ss" text time, whose string order matches time order. They then cut one page
 * by pageNo and pageSize. Approval-document attachments are written through ProfileApi.keep, which
 * stores the bytes and serves them at the returned address, while the other uploads keep only
 * their file names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The school's office work: leave requests, outings, repairs and approval documents (批文); its seed
 * adds the work tab menus that open them to MenuApi's menus. Tables: officeDepts (DeptID, Name, School_ID, Repair "1" when it takes repairs),
 * officeStaff (User_ID, DeptID, Handler "1" handles the repairs sent to the department, Approver "1"
 * approves leave and sees every document), leaves (ID, UserID, LeaveType, LeaveDays, LeaveDate,
 * Reasons, Substitute, Status "0" asked / "1" approved / "2" refused, Opinion, ApplyTime, Files),
 * outs (ID, UserID, Biaoti, Kaishitime, Fanxiaotime, Daike, Shiyou, ReturnTime, AddTime), repairs
 * (Baoxiuid, UserID, Zhuti, Neirong, DeptID, ApplyDeptID, Status "0" asked / "1" in hand / "2" done,
 * Opinion, Manyidu, AddTime, Files), archives (ArchivesID, IssuerID, HostID, Title, Content,
 * HostReply, Status "0" in hand / "1" closed, AddTime, Files and HostFiles [ApprovalAttachment]: the
 * issuer's and the host's, Undertakers [{UserID, Reply}], Readers [{UserID, Read, Reply}]).
 */
class OfficeApi {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final Map<String, String> LEAVE_TYPES = new LinkedHashMap<String, String>();

	static {
		LEAVE_TYPES.put("1", "公假");
		LEAVE_TYPES.put("2", "事假");
		LEAVE_TYPES.put("3", "病假");
		LEAVE_TYPES.put("4", "其他");
		LEAVE_TYPES.put("5", "对调假");
	}

	static void install(StubServer s) {
		Store db = s.store;

		installLeave(s, db);
		installOut(s, db);
		installRepair(s, db);
		installArchives(s, db);
	}

	// -- leave ------------------------------------------------------------------------------------

	private static void installLeave(StubServer s, Store db) {
		// a page of leave requests, newest first: all the school's for an approver, else one's own
		s.api("API/AskLeave/GetSQjgllist", req -> {
			JsonObject user = req.user();
			boolean approver = staff(db, user, "Approver");
			List<JsonObject> rows = sorted(db.table("leaves"), "ApplyTime", l -> approver
					? sameSchool(db, user, text(l, "UserID")) : text(l, "UserID").equals(id(user)));
			JsonArray list = new JsonArray();
			for (JsonObject l : page(rows, req)) {
				JsonObject asker = db.first("users", "User_ID", text(l, "UserID"));
				LocalDateTime applied = LocalDateTime.parse(text(l, "ApplyTime"), TIME);
				list.add(obj("ID", Integer.parseInt(text(l, "ID")), "UserID", text(l, "UserID"), "Xingming", text(asker, "TrueName"),
						"PicUrl", text(asker, "URL"), "Biaoti", text(l, "Reasons"), "ApplyDate", applied.toLocalDate().toString(),
						"Leixing", Integer.parseInt(text(l, "LeaveType")), "Lxname", LEAVE_TYPES.get(text(l, "LeaveType")),
						"Tianshu", Double.parseDouble(text(l, "LeaveDays")), "Zhuangtai", Integer.parseInt(text(l, "Status")),
						"TimeType", today(applied) ? 1 : 0, "CreateTimelog", applied.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
			}
			return obj("quanxian", approver ? 1 : 0, "dataList", list);
		});

		s.api("API/AskLeave/GetSQjglinfo_YS", req -> {
			JsonObject user = req.user();
			JsonObject l = leave(db, req.p("ID"));
			if (!text(l, "UserID").equals(id(user)) && !staff(db, user, "Approver")) {
				throw new StubServer.ApiError("无权查看该请假");
			}
			String date = text(l, "LeaveDate");
			JsonArray data = new JsonArray();
			data.add(obj("IsBenRen", text(l, "UserID").equals(id(user)) ? "1" : "0", "Zhuangtai", text(l, "Status"),
					"Xingming", text(db.first("users", "User_ID", text(l, "UserID")), "TrueName"),
					"Riqi", date.substring(0, 10) + (date.endsWith("08:00:00") ? " 上午" : " 下午"), "Tianshu", text(l, "LeaveDays"),
					"Leixing", text(l, "LeaveType"), "LeiXingMing", LEAVE_TYPES.get(text(l, "LeaveType")),
					"Shiyou", text(l, "Reasons"), "Daike", text(l, "Substitute"), "Yijian", text(l, "Opinion")));
			return data;
		});

		s.api("API/AskLeave/AddSQjgl_YS", req -> {
			JsonObject user = req.user();
			JsonObject l = obj("ID", db.newId(), "UserID", id(user), "Status", "0", "Opinion", "",
					"ApplyTime", LocalDateTime.now().format(TIME), "Files", files(req));
			fillLeave(db, req, l);
			db.insert("leaves", l);
			return obj();
		});

		// the asker changes a request not yet answered
		s.api("API/AskLeave/UpSQjglxg_YS", req -> {
			JsonObject user = req.user();
			JsonObject l = leave(db, req.p("ID"));
			if (!text(l, "UserID").equals(id(user)) || !"0".equals(text(l, "Status"))) {
				throw new StubServer.ApiError("只能修改自己待审批的请假");
			}
			fillLeave(db, req, l);
			return obj();
		});

		// the approver's answer: Status 1 approves, 2 refuses, Content is the opinion
		s.api("API/AskLeave/UpSQjgl_YS", req -> {
			JsonObject user = req.user();
			JsonObject l = leave(db, req.p("ID"));
			if (!staff(db, user, "Approver")) {
				throw new StubServer.ApiError("没有审批权限");
			}
			if (!"0".equals(text(l, "Status"))) {
				throw new StubServer.ApiError("该请假已审批");
			}
			if (!req.p("Status").matches("[12]")) {
				throw new StubServer.ApiError("请选择是否批准");
			}
			l.addProperty("Status", req.p("Status"));
			l.addProperty("Opinion", req.p("Content"));
			return obj();
		});

		s.api("API/AskLeave/DelSQjgl", req -> {
			JsonObject user = req.user();
			JsonObject l = leave(db, req.p("ID"));
			boolean own = text(l, "UserID").equals(id(user)) && "0".equals(text(l, "Status"));
			if (!own && !staff(db, user, "Approver")) {
				throw new StubServer.ApiError("不能删除已审批的请假");
			}
			db.delete("leaves", l);
			return StubServer.ok("删除成功", null);
		});
	}

	/** The asked fields of a leave request, checked; one half day can be asked for once. */
	private static void fillLeave(Store db, Req req, JsonObject l) throws StubServer.ApiError {
		String type = req.p("LeaveType");
		if (!LEAVE_TYPES.containsKey(type)) {
			throw new StubServer.ApiError("请选择请假类型");
		}
		double days;
		LocalDateTime date;
		try {
			days = Double.parseDouble(req.p("LeaveDays"));
			date = LocalDateTime.parse(req.p("LeaveDate"), TIME);
		} catch (NumberFormatException | DateTimeParseException e) {
			throw new StubServer.ApiError("请假日期或天数不正确");
		}
		if (days <= 0) {
			throw new StubServer.ApiError("请假日期或天数不正确");
		}
		for (JsonObject other : db.where("leaves", "UserID", text(l, "UserID"))) {
			if (other != l && !"2".equals(text(other, "Status")) && text(other, "LeaveDate").equals(date.format(TIME))) {
				throw new StubServer.ApiError("该时段已有请假申请");
			}
		}
		l.addProperty("LeaveType", type);
		l.addProperty("LeaveDays", req.p("LeaveDays"));
		l.addProperty("LeaveDate", date.format(TIME));
		l.addProperty("Reasons", req.p("Reasons"));
		l.addProperty("Substitute", req.p("Substitute"));
	}

	private static JsonObject leave(Store db, String id) throws StubServer.ApiError {
		JsonObject l = db.first("leaves", "ID", id);
		if (l == null) {
			throw new StubServer.ApiError("该请假不存在");
		}
		return l;
	}

	// -- outings ----------------------------------------------------------------------------------

	private static void installOut(StubServer s, Store db) {
		// one's own outings, newest first
		s.api("APi_V2/Out/GetSOutlist", req -> {
			JsonObject user = req.user();
			List<JsonObject> rows = sorted(db.where("outs", "UserID", id(user)), "AddTime", o -> true);
			JsonArray list = new JsonArray();
			int pos = 0;
			for (JsonObject o : page(rows, req)) {
				LocalDateTime added = LocalDateTime.parse(text(o, "AddTime"), TIME);
				list.add(obj("ID", Integer.parseInt(text(o, "ID")), "UserID", Long.parseLong(id(user)), "Xingming", text(user, "TrueName"),
						"PicUrl", text(user, "URL"), "Biaoti", text(o, "Biaoti"), "Kaishitime", text(o, "Kaishitime"),
						"Fanxiaotime", text(o, "Fanxiaotime"), "daike", text(o, "Daike"), "Zhuangtai", outState(o),
						"SDatetime", added.toString(), "TimeType", today(added) ? 1 : 0, "Pos", pos++));
			}
			return obj("dataList", list);
		});

		s.api("APi_V2/Out/GetSOutDetail", req -> {
			JsonObject user = req.user();
			JsonObject o = out(db, req, user);
			JsonArray data = new JsonArray();
			data.add(obj("ID", Integer.parseInt(text(o, "ID")), "UserID", text(o, "UserID"), "Shiyou", text(o, "Shiyou"),
					"Daike", text(o, "Daike"), "Waichutime", text(o, "Kaishitime"), "Zhuangtai", outState(o),
					"FanxiaoTime", text(o, "ReturnTime").isEmpty() ? text(o, "Fanxiaotime") : text(o, "ReturnTime")));
			return data;
		});

		s.api("APi_V2/Out/AddSOut_API", req -> {
			JsonObject user = req.user();
			String title = req.need("Biaoti", "请填写主题");
			LocalDateTime start, back;
			try {
				start = minute(req.p("Kaishitime"));
				back = minute(req.p("Fanxiaotime"));
			} catch (DateTimeParseException e) {
				throw new StubServer.ApiError("请选择外出和返校时间");
			}
			if (!back.isAfter(start)) {
				throw new StubServer.ApiError("返校时间应晚于外出时间");
			}
			db.insert("outs", obj("ID", db.newId(), "UserID", id(user), "Biaoti", title, "Kaishitime", start.format(MINUTE),
					"Fanxiaotime", back.format(MINUTE), "Daike", req.p("Daike"), "Shiyou", req.p("Shiyou"), "ReturnTime", "",
					"AddTime", LocalDateTime.now().format(TIME)));
			return StubServer.ok("登记成功", null);
		});

		// back at school: the return time is now
		s.api("APi_V2/Out/UpSWcdjfx_API", req -> {
			JsonObject o = out(db, req, req.user());
			if (outState(o) != 0) {
				throw new StubServer.ApiError("该外出不在进行中");
			}
			o.addProperty("ReturnTime", LocalDateTime.now().format(MINUTE));
			return StubServer.ok("已确认返校", null);
		});

		s.api("APi_V2/Out/DelSOut_API", req -> {
			JsonObject o = out(db, req, req.user());
			if (outState(o) != 2) {
				throw new StubServer.ApiError("只能删除尚未开始的外出");
			}
			db.delete("outs", o);
			return StubServer.ok("删除成功", null);
		});
	}

	/** 0 out now, 1 back at school, 2 not yet started. */
	private static int outState(JsonObject o) {
		return !text(o, "ReturnTime").isEmpty() ? 1 : LocalDateTime.now().isBefore(minute(text(o, "Kaishitime"))) ? 2 : 0;
	}

	private static JsonObject out(Store db, Req req, JsonObject user) throws StubServer.ApiError {
		JsonObject o = db.first("outs", "ID", req.p("ID"));
		if (o == null || !text(o, "UserID").equals(id(user))) {
			throw new StubServer.ApiError("该外出记录不存在");
		}
		return o;
	}

	private static LocalDateTime minute(String time) {
		return LocalDateTime.parse(time, MINUTE);
	}

	// -- repairs ----------------------------------------------------------------------------------

	private static void installRepair(StubServer s, Store db) {
		// the departments that take repairs
		s.api("API/Repair/GetSRepairslbm", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject d : db.where("officeDepts", "Repair", "1")) {
				list.add(obj("ID", Integer.parseInt(text(d, "DeptID")), "Bumen", text(d, "Name")));
			}
			return list;
		});

		// one's own repairs and those sent to the department one handles them for, newest first
		s.api("APi/Repair/GetSRepairlist", req -> {
			JsonObject user = req.user();
			List<JsonObject> rows = sorted(db.table("repairs"), "AddTime", r -> text(r, "UserID").equals(id(user)) || handles(db, user, r));
			JsonArray list = new JsonArray();
			int pos = 0;
			for (JsonObject r : page(rows, req)) {
				JsonObject vo = repairVO(db, r);
				vo.addProperty("Pos", pos++);
				list.add(vo);
			}
			return obj("dataList", list, "quanxian", staff(db, user, "Handler") ? 1 : 0, "totalRecords", rows.size());
		});

		s.api("API/Repair/GetSRepairxx_YS", req -> {
			JsonObject user = req.user();
			JsonObject r = repair(db, req);
			if (!text(r, "UserID").equals(id(user)) && !handles(db, user, r)) {
				throw new StubServer.ApiError("无权查看该报修");
			}
			JsonObject vo = repairVO(db, r);
			vo.addProperty("Baoxiubumeng", text(vo, "ApplyDepart"));
			vo.addProperty("Shoulibumeng", text(vo, "AcceptDepart"));
			vo.addProperty("ShoulibumengID", Integer.parseInt(text(r, "DeptID")));
			vo.addProperty("Shengqingriqi", text(vo, "Baoxiushijian"));
			vo.addProperty("Neirong", text(r, "Neirong"));
			vo.addProperty("Shengheyijian", text(r, "Opinion"));
			vo.addProperty("IsBenRen", text(r, "UserID").equals(id(user)) ? 1 : 0);
			vo.addProperty("pingjia", text(r, "Manyidu"));
			JsonArray data = new JsonArray();
			data.add(vo);
			return data;
		});

		s.api("API/Repair/AddSRepair_YS", req -> {
			JsonObject user = req.user();
			JsonObject r = obj("Baoxiuid", db.newId(), "UserID", id(user), "Status", "0", "Opinion", "", "Manyidu", "",
					"ApplyDeptID", text(db.first("officeStaff", "User_ID", id(user)), "DeptID"),
					"AddTime", LocalDateTime.now().format(TIME), "Files", files(req));
			fillRepair(db, req, r);
			db.insert("repairs", r);
			return StubServer.ok("报修成功", null);
		});

		s.api("API/Repair/UpSRepair_YS", req -> {
			JsonObject user = req.user();
			JsonObject r = repair(db, req);
			if (!text(r, "UserID").equals(id(user)) || !"0".equals(text(r, "Status"))) {
				throw new StubServer.ApiError("只能修改自己未受理的报修");
			}
			fillRepair(db, req, r);
			return StubServer.ok("修改成功", null);
		});

		// the receiving department's answer: Status 1 in hand, 2 done
		s.api("API/Repair/UpSRepairsh_YS", req -> {
			JsonObject r = repair(db, req);
			if (!handles(db, req.user(), r)) {
				throw new StubServer.ApiError("只能处理本部门受理的报修");
			}
			if ("2".equals(text(r, "Status"))) {
				throw new StubServer.ApiError("该报修已完成");
			}
			r.addProperty("Status", req.p("Status").matches("[12]") ? req.p("Status") : "2");
			r.addProperty("Opinion", req.p("Content"));
			r.add("HandleFiles", files(req));
			return StubServer.ok("处理成功", null);
		});

		// the filer's evaluation of a finished repair: 1 不满意, 2 满意, 3 非常满意
		s.api("API/Repair/UpSRepairpj_YS", req -> {
			JsonObject r = repair(db, req);
			if (!text(r, "UserID").equals(id(req.user())) || !"2".equals(text(r, "Status"))) {
				throw new StubServer.ApiError("只能评价自己已完成的报修");
			}
			if (!text(r, "Manyidu").isEmpty()) {
				throw new StubServer.ApiError("该报修已评价");
			}
			r.addProperty("Manyidu", req.p("Manyidu").matches("[123]") ? req.p("Manyidu") : "2");
			return StubServer.ok("评价成功", null);
		});

		s.api("API/Repair/DelSRepair_YS", req -> {
			JsonObject user = req.user();
			JsonObject r = repair(db, req);
			boolean own = text(r, "UserID").equals(id(user)) && "0".equals(text(r, "Status"));
			if (!own && !handles(db, user, r)) {
				throw new StubServer.ApiError("不能删除已受理的报修");
			}
			db.delete("repairs", r);
			return StubServer.ok("删除成功", null);
		});
	}

	private static void fillRepair(Store db, Req req, JsonObject r) throws StubServer.ApiError {
		String subject = req.need("Subject", "请填写主题");
		JsonObject dept = db.first("officeDepts", "DeptID", req.p("ID"));
		if (dept == null || !"1".equals(text(dept, "Repair"))) {
			throw new StubServer.ApiError("请选择受理部门");
		}
		for (JsonObject other : db.where("repairs", "UserID", text(r, "UserID"))) {
			if (other != r && !"2".equals(text(other, "Status")) && text(other, "Zhuti").equals(subject)) {
				throw new StubServer.ApiError("已有同一主题的报修正在处理");
			}
		}
		r.addProperty("Zhuti", subject);
		r.addProperty("Neirong", req.p("Content"));
		r.addProperty("DeptID", text(dept, "DeptID"));
	}

	private static JsonObject repairVO(Store db, JsonObject r) {
		JsonObject filer = db.first("users", "User_ID", text(r, "UserID"));
		LocalDateTime added = LocalDateTime.parse(text(r, "AddTime"), TIME);
		JsonObject applyDept = db.first("officeDepts", "DeptID", text(r, "ApplyDeptID"));
		return obj("Baoxiuid", Integer.parseInt(text(r, "Baoxiuid")), "Zhuti", text(r, "Zhuti"), "Shengqingren", text(filer, "TrueName"),
				"Baoxiushijian", added.format(MINUTE), "ApplyDepart", applyDept == null ? null : text(applyDept, "Name"),
				"AcceptDepart", text(db.first("officeDepts", "DeptID", text(r, "DeptID")), "Name"),
				"Zhuangtai", Integer.parseInt(text(r, "Status")), "UserID", Long.parseLong(text(r, "UserID")),
				"TimeType", today(added) ? 1 : 0, "PicUrl", text(filer, "URL"));
	}

	private static JsonObject repair(Store db, Req req) throws StubServer.ApiError {
		JsonObject r = db.first("repairs", "Baoxiuid", req.p("BaoxiuID").isEmpty() ? req.p("ID") : req.p("BaoxiuID"));
		if (r == null) {
			throw new StubServer.ApiError("该报修不存在");
		}
		return r;
	}

	/** Whether the user handles repairs for the department the repair was sent to. */
	private static boolean handles(Store db, JsonObject user, JsonObject r) {
		JsonObject st = db.first("officeStaff", "User_ID", id(user));
		return "1".equals(text(st, "Handler")) && text(st, "DeptID").equals(text(r, "DeptID"));
	}

	// -- approval documents -----------------------------------------------------------------------

	private static void installArchives(StubServer s, Store db) {
		// Operation 0: the documents one issued, hosts, undertakes or reads; 1: the school's, for
		// whom may see them all (qianxian 1)
		s.api("APi_V2/OAArchives/GetSPbwjlist_SG", req -> {
			JsonObject user = req.user();
			boolean all = staff(db, user, "Approver");
			if ("1".equals(req.p("Operation")) && !all) {
				throw new StubServer.ApiError("没有查看全校批文的权限");
			}
			List<JsonObject> rows = sorted(db.table("archives"), "AddTime", a -> "1".equals(req.p("Operation"))
					? sameSchool(db, user, text(a, "IssuerID")) : !role(a, id(user)).isEmpty());
			JsonArray list = new JsonArray();
			int pos = 0;
			for (JsonObject a : page(rows, req)) {
				JsonObject vo = archiveVO(db, a);
				vo.addProperty("Pos", pos++);
				list.add(vo);
			}
			return obj("qianxian", all ? 1 : 0, "dataList", list);
		});

		// one document; a reader opening it has read it
		s.api("APi_V2/OAArchives/GetSPbwjinfo_SG", req -> {
			JsonObject user = req.user();
			JsonObject a = archive(db, req);
			String role = role(a, id(user));
			if (role.isEmpty() && !staff(db, user, "Approver")) {
				throw new StubServer.ApiError("无权查看该批文");
			}
			JsonObject me = person(a, "Readers", id(user));
			if (me != null) {
				me.addProperty("Read", "1");
			}
			JsonObject vo = archiveVO(db, a);
			vo.addProperty("Shijian", text(vo, "LongTime").replace('T', ' ').substring(0, 16));
			vo.addProperty("AddSuggestion", text(a, "Content"));
			vo.addProperty("ActHanleSuggestion", text(a, "HostReply"));
			vo.addProperty("IsAbleDel", role.contains("issuer") ? 1 : 0);
			vo.addProperty("IsAbleReply", ableReply(a, role, id(user)));
			JsonArray undertakers = new JsonArray(), read = new JsonArray(), unread = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("Undertakers")) {
				undertakers.add(personVO(db, e.getAsJsonObject()));
			}
			for (JsonElement e : a.getAsJsonArray("Readers")) {
				("1".equals(text(e.getAsJsonObject(), "Read")) ? read : unread).add(personVO(db, e.getAsJsonObject()));
			}
			vo.add("ListChengban", undertakers);
			vo.add("ListYidu", read);
			vo.add("ListWeidu", unread);
			vo.add("ListURL", a.get("Files"));
			vo.add("ListZhubanURL", a.get("HostFiles"));
			return obj("dataInfo", vo);
		});

		// the people a document can go to: by department, by course, one's own groups (none here)
		s.api("APi_V2/OAArchives/GetSGrtzChouseUser_SG", req -> {
			JsonObject user = req.user();
			JsonArray byDept = new JsonArray();
			for (JsonObject d : db.where("officeDepts", "School_ID", text(user, "School_ID"))) {
				JsonArray users = new JsonArray();
				for (JsonObject st : db.where("officeStaff", "DeptID", text(d, "DeptID"))) {
					users.add(pick(db.first("users", "User_ID", text(st, "User_ID"))));
				}
				byDept.add(obj("name", text(d, "Name"), "users", users));
			}
			Map<String, JsonArray> courses = new LinkedHashMap<String, JsonArray>();
			for (JsonObject u : db.where("users", "School_ID", text(user, "School_ID"))) {
				if (text(u, "Roles").contains("1") && !text(u, "CourseName").isEmpty()) {
					courses.computeIfAbsent(text(u, "CourseName"), c -> new JsonArray()).add(pick(u));
				}
			}
			JsonArray byCourse = new JsonArray();
			courses.forEach((name, users) -> byCourse.add(obj("name", name, "users", users)));
			return obj("ByDept", obj("Data", byDept), "ByCourse", obj("Data", byCourse), "BySelf", obj("Data", new JsonArray()));
		});

		s.api("APi_V2/OAArchives/AddSPbwj_SG", req -> {
			JsonObject user = req.user();
			String title = req.need("Title", "请填写批办公文主题");
			if (title.length() > 20) {
				throw new StubServer.ApiError("批办公文主题不能超过20个字");
			}
			JsonObject host = db.first("users", "User_ID", req.p("ActPID"));
			if (host == null) {
				throw new StubServer.ApiError("请先选择主办人");
			}
			JsonArray readers = new JsonArray();
			for (String r : ids(req.p("YueduID"))) {
				readers.add(obj("UserID", r, "Read", "0", "Reply", ""));
			}
			db.insert("archives", obj("ArchivesID", db.newId(), "IssuerID", id(user), "HostID", text(host, "User_ID"), "Title", title,
					"Content", req.p("Content"), "HostReply", "", "Status", "0", "AddTime", LocalDateTime.now().format(TIME),
					"Files", attachments(s, req), "HostFiles", new JsonArray(), "Undertakers", new JsonArray(), "Readers", readers));
			return StubServer.ok("发布成功", null);
		});

		// the host's answer, with the undertakers it hands the document to; IsChecked "1" closes it
		s.api("APi_V2/OAArchives/AddSZhuBanReply_SG", req -> {
			JsonObject a = archive(db, req);
			if (!role(a, id(req.user())).contains("host") || "1".equals(text(a, "Status"))) {
				throw new StubServer.ApiError("只有主办人可以回复办理中的批文");
			}
			JsonArray undertakers = new JsonArray();
			for (String u : ids(req.p("Undertakers"))) {
				JsonObject was = person(a, "Undertakers", u);
				undertakers.add(was != null ? was : obj("UserID", u, "Reply", ""));
			}
			a.add("Undertakers", undertakers);
			a.addProperty("HostReply", req.need("Content", "请填写回复意见"));
			a.add("HostFiles", attachments(s, req));
			a.addProperty("Status", "1".equals(req.p("IsChecked")) ? "1" : "0");
			return StubServer.ok("回复成功", null);
		});

		s.api("APi_V2/OAArchives/AddSChengBanReply_SG", req -> reply(db, req, "Undertakers"));
		s.api("APi_V2/OAArchives/AddSReaderReply_SG", req -> reply(db, req, "Readers"));

		s.api("APi_V2/OAArchives/DelSPbwj_SG", req -> {
			JsonObject a = archive(db, req);
			if (!role(a, id(req.user())).contains("issuer")) {
				throw new StubServer.ApiError("只能删除自己签发的批文");
			}
			if (!text(a, "HostReply").isEmpty()) {
				throw new StubServer.ApiError("批文已在办理，不能删除");
			}
			db.delete("archives", a);
			return StubServer.ok("删除成功", null);
		});
	}

	private static Object reply(Store db, Req req, String list) throws StubServer.ApiError {
		JsonObject a = archive(db, req);
		JsonObject me = person(a, list, id(req.user()));
		if (me == null || "1".equals(text(a, "Status"))) {
			throw new StubServer.ApiError("不能回复该批文");
		}
		me.addProperty("Reply", req.need("Content", "请填写回复意见"));
		return StubServer.ok("回复成功", null);
	}

	/** The user's parts in a document ("issuer host undertaker reader"), "" for none. */
	private static String role(JsonObject a, String userId) {
		StringBuilder r = new StringBuilder();
		if (text(a, "IssuerID").equals(userId)) {
			r.append("issuer ");
		}
		if (text(a, "HostID").equals(userId)) {
			r.append("host ");
		}
		if (person(a, "Undertakers", userId) != null) {
			r.append("undertaker ");
		}
		if (person(a, "Readers", userId) != null) {
			r.append("reader ");
		}
		return r.toString().trim();
	}

	/** The reply the user may give (ApprovalDetailActivity opens the form for IsAbleReply + 3): 1 the
	 * host's first answer with undertakers, 4 the host closing it, 2 an undertaker's, 3 a reader's. */
	private static int ableReply(JsonObject a, String role, String userId) {
		if ("1".equals(text(a, "Status"))) {
			return 0;
		}
		if (role.contains("host")) {
			return text(a, "HostReply").isEmpty() ? 1 : 4;
		}
		JsonObject u = person(a, "Undertakers", userId);
		if (u != null && text(u, "Reply").isEmpty()) {
			return 2;
		}
		JsonObject r = person(a, "Readers", userId);
		return r != null && text(r, "Reply").isEmpty() ? 3 : 0;
	}

	private static JsonObject person(JsonObject a, String list, String userId) {
		for (JsonElement e : a.getAsJsonArray(list)) {
			if (text(e.getAsJsonObject(), "UserID").equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject personVO(Store db, JsonObject p) {
		return obj("ChengbanID", Long.parseLong(text(p, "UserID")), "UserID", Integer.parseInt(text(p, "UserID")),
				"TrueName", text(db.first("users", "User_ID", text(p, "UserID")), "TrueName"), "HandleSuggestion", text(p, "Reply"),
				"ListURL", new JsonArray());
	}

	private static JsonObject archiveVO(Store db, JsonObject a) {
		JsonObject issuer = db.first("users", "User_ID", text(a, "IssuerID"));
		List<String> undertakers = new ArrayList<String>();
		for (JsonElement e : a.getAsJsonArray("Undertakers")) {
			undertakers.add(text(db.first("users", "User_ID", text(e.getAsJsonObject(), "UserID")), "TrueName"));
		}
		LocalDateTime added = LocalDateTime.parse(text(a, "AddTime"), TIME);
		return obj("ArchivesID", Long.parseLong(text(a, "ArchivesID")), "ArchivesName", text(a, "Title"),
				"QianfaName", text(issuer, "TrueName"), "PicUrl", text(issuer, "URL"),
				"ZhubanName", text(db.first("users", "User_ID", text(a, "HostID")), "TrueName"), "ChengbanName", String.join(",", undertakers),
				"YueduNum", a.getAsJsonArray("Readers").size(), "ArchivesStatus", Integer.parseInt(text(a, "Status")),
				"LongTime", added.toString(), "TimeType", today(added) ? 1 : 0);
	}

	private static JsonObject archive(Store db, Req req) throws StubServer.ApiError {
		JsonObject a = db.first("archives", "ArchivesID", req.p("ID"));
		if (a == null) {
			throw new StubServer.ApiError("该批文不存在");
		}
		return a;
	}

	// -- shared -----------------------------------------------------------------------------------

	private static String id(JsonObject user) {
		return text(user, "User_ID");
	}

	/** Whether the user's office role carries the flag ("Approver", "Handler"). */
	private static boolean staff(Store db, JsonObject user, String flag) {
		return "1".equals(text(db.first("officeStaff", "User_ID", id(user)), flag));
	}

	private static boolean sameSchool(Store db, JsonObject user, String otherId) {
		return text(user, "School_ID").equals(text(db.first("users", "User_ID", otherId), "School_ID"));
	}

	private static boolean today(LocalDateTime t) {
		return t.toLocalDate().equals(LocalDate.now());
	}

	/** The rows that pass, newest first by the time field. */
	private static List<JsonObject> sorted(List<JsonObject> rows, String timeField, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (keep.test(r)) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparing((JsonObject r) -> text(r, timeField)).reversed());
		return out;
	}

	/** The request's page (pageNo from 1, pageSize) of the rows. */
	private static List<JsonObject> page(List<JsonObject> rows, Req req) {
		int size = Integer.parseInt(req.p("pageSize"));
		int from = Math.min(rows.size(), (Integer.parseInt(req.p("pageNo")) - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : Arrays.asList(list.split(","))) {
			if (!s.trim().isEmpty() && !out.contains(s.trim())) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static JsonObject pick(JsonObject user) {
		return obj("id", Long.parseLong(text(user, "User_ID")), "name", text(user, "TrueName"));
	}

	/** The names of the files uploaded with the request (pictures, and voice clips as name.mp3xseconds). */
	private static JsonArray files(Req req) {
		JsonArray names = new JsonArray();
		for (Map.Entry<String, byte[]> f : req.uploads) {
			names.add(f.getKey());
		}
		return names;
	}

	/** The files uploaded with the request, kept and served under files/archives/, as ApprovalAttachment reads them. */
	private static JsonArray attachments(StubServer s, Req req) {
		String id = s.store.newId();
		JsonArray list = new JsonArray();
		for (Map.Entry<String, byte[]> f : req.uploads) {
			String path = "files/archives/" + id + "-" + list.size() + "-" + f.getKey();
			String url = ProfileApi.keep(s, path, f.getValue());
			list.add(obj("SFID", list.size() + 1, "FileName", f.getKey(), "FileExtName", f.getKey().substring(f.getKey().lastIndexOf('.') + 1),
					"URL", url, "Thumb_Url_100", url));
		}
		return list;
	}
}
