package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Children, family members and the first-run profile steps. A parent's children and their guardians
 * are the "parents" table; a parent invited to a class who has not yet said which child is theirs has
 * an invitation of ClassesApi ("classInvites"); a child's own account name is a row of
 * "studentUsers" (SID, UserName); a user who has not yet given the first-run profile has
 * IsInitialize "1".
 */
class FamilyApi {

	/** The relation codes the app sends (CommonUtils.Relations4intStr), as the text stored. */
	private static final String[] RELATIONS = { "", "妈妈", "爸爸", "爷爷", "奶奶", "家长" };

	static void install(StubServer s) {
		Store db = s.store;

		// -- my children --------------------------------------------------------------------

		s.api("Api_V2/Personal/ApiAppStudentClassList", req -> {
			JsonObject me = req.user();
			JsonArray out = new JsonArray();
			for (JsonObject child : Shapes.childrenOf(db, text(me, "User_ID"))) {
				out.add(child(db, child));
			}
			for (JsonObject invite : ClassesApi.invitesOf(db, me)) {
				JsonObject cls = db.first("classes", "Class_ID", text(invite, "Class_ID"));
				JsonObject o = Store.pick(cls, "Class_ID", "Class_NO", "Name", "SeasonID", "Season_Name");
				o.addProperty("SID", "0");
				o.addProperty("Status", "3");
				o.add("parents", new JsonArray());
				out.add(o);
			}
			return out;
		});

		s.api("Api_V2/User/ApiUpStudent", req -> {
			JsonObject student = myChild(db, req, req.p("SID"));
			student.addProperty("SName", req.need("TrueName", "孩子姓名不能为空"));
			return StubServer.ok("修改成功", null);
		});

		s.api("APi/Authority/RemoveMyChild", req -> {
			JsonObject me = req.user();
			if (!text(me, "User_ID").equals(req.p("UserID"))) {
				throw new StubServer.ApiError("只能移除自己的孩子");
			}
			db.delete("parents", guardian(db, req.p("UserID"), req.p("SID"), "您不是该孩子的家长"));
			return null;
		});

		// Adding a child by the child's own account name.
		s.api("api/Authority/CheckParentUserName", req -> {
			JsonObject account = db.first("studentUsers", "UserName", req.p("dpmaUserName"));
			if (account == null) {
				throw new StubServer.ApiError("该用户名不存在");
			}
			JsonObject student = db.first("students", "SID", text(account, "SID"));
			JsonObject cls = db.first("classes", "Class_ID", text(student, "Class_ID"));
			return obj("DPMAUserName", text(account, "UserName"), "ClassName", text(cls, "Name"),
					"StuName", text(student, "SName"), "DPMAUserID", Long.valueOf(text(student, "SID")));
		});

		s.api("api/Authority/AddChild", req -> {
			JsonObject me = req.user();
			JsonObject student = db.first("students", "SID", req.p("dpmaUserID"));
			if (student == null) {
				throw new StubServer.ApiError("该孩子不存在");
			}
			addGuardian(db, text(me, "User_ID"), student, "家长", "您已添加过该孩子");
			return StubServer.ok("添加成功", null);
		});

		s.api("api/Authority/RegisterAddChild", req -> {
			JsonObject me = req.user();
			JsonObject student = db.first("students", "SID", req.p("SID"));
			JsonObject cls = student == null ? null : db.first("classes", "Class_ID", text(student, "Class_ID"));
			if (cls == null || !text(cls, "School_ID").equals(req.p("SchoolID"))) {
				throw new StubServer.ApiError("该学校没有这个孩子");
			}
			addGuardian(db, text(me, "User_ID"), student, relation(req.p("Relation")), "您已是该孩子的家长");
			return null;
		});

		// -- family members -----------------------------------------------------------------

		// The other guardians of my children, each named after the child and the relation.
		s.api("APi_V2/Personal/ApiGetOtherParentsInfo", req -> {
			String myId = text(req.user(), "User_ID");
			JsonArray out = new JsonArray();
			for (JsonObject child : Shapes.childrenOf(db, myId)) {
				for (JsonObject relation : db.where("parents", "SID", text(child, "SID"))) {
					if (!myId.equals(text(relation, "User_ID"))) {
						JsonObject o = Shapes.parentVO(db, relation);
						o.addProperty("TrueName", text(child, "SName") + "的" + text(relation, "Rela"));
						out.add(o);
					}
				}
			}
			return out;
		});

		s.api("APi/Personal/ApiAddOtherParents", req ->
				addFamilyMember(db, req, req.p("phone"), req.p("SID"), relation(req.p("CallName"))));

		s.api("Api_V2/Class/ApiAddStudentParent", req ->
				addFamilyMember(db, req, req.p("Mobile"), req.p("SID"), relation(req.p("Rela"))));

		StubServer.Api editRelation = req -> {
			myChild(db, req, req.p("SID"));
			JsonObject relation = guardian(db, req.p("User_ID"), req.p("SID"), "该家属不存在");
			relation.addProperty("Rela", relation(req.need("Rela", "请选择与孩子的关系")));
			return StubServer.ok("修改成功", null);
		};
		s.api("APi_V2/User/ApiEditStuParent", editRelation);
		s.api("Api/User/ApiEditStuParent", editRelation);

		s.api("APi/Authority/RemoveMyRelatives", req -> {
			myChild(db, req, req.p("SID"));
			db.delete("parents", guardian(db, req.p("UserID"), req.p("SID"), "该家属不存在"));
			return null;
		});

		// A guardian leaves a class: no longer a guardian of any child in it.
		s.api("Api_V2/Class/ApiRemoveUser", req -> {
			JsonObject me = req.user();
			if (!text(me, "User_ID").equals(req.p("UserID"))) {
				throw new StubServer.ApiError("只能移除自己");
			}
			boolean removed = false;
			for (JsonObject relation : db.where("parents", "User_ID", req.p("UserID"))) {
				JsonObject student = db.first("students", "SID", text(relation, "SID"));
				if (req.p("ClassID").equals(text(student, "Class_ID"))) {
					db.delete("parents", relation);
					removed = true;
				}
			}
			if (!removed) {
				throw new StubServer.ApiError("您不在该班级");
			}
			return StubServer.ok("移除成功", null);
		});

		// -- first-run steps ----------------------------------------------------------------

		s.api("Api_V2/User/ApiUserIsInitialize", req -> {
			JsonObject me = req.user();
			me.addProperty("TrueName", req.need("TrueName", "昵称不能为空"));
			me.addProperty("Sex", "1".equals(req.p("Sex")) ? "1" : "0"); // as the app sends and reads it
			me.addProperty("IsInitialize", "0");
			return null;
		});

		// Refusing a class one was invited to.
		s.api("Api_V2/Class/ApiUpClassUser", req -> {
			JsonObject invite = ClassesApi.invite(db, db.first("classes", "Class_ID", req.p("ClassID")), req.user());
			if (invite == null) {
				throw new StubServer.ApiError("您没有被邀请加入该班级");
			}
			db.delete("classInvites", invite);
			return StubServer.ok("已拒绝加入该班级", null);
		});

	}

	/** A child as the children lists read it: the student, its name as TrueName, its guardians. */
	private static JsonObject child(Store db, JsonObject student) {
		JsonObject o = Shapes.studentVO(db, student);
		o.addProperty("TrueName", text(student, "SName"));
		o.add("Name", o.remove("Class_Name"));
		o.add("parents", o.remove("Parent"));
		return o;
	}

	private static String relation(String codeOrText) {
		return codeOrText.matches("[1-5]") ? RELATIONS[Integer.parseInt(codeOrText)] : codeOrText;
	}

	private static JsonObject guardianOrNull(Store db, String userId, String sid) {
		for (JsonObject relation : db.where("parents", "User_ID", userId)) {
			if (sid.equals(text(relation, "SID"))) {
				return relation;
			}
		}
		return null;
	}

	private static JsonObject guardian(Store db, String userId, String sid, String missing) throws StubServer.ApiError {
		JsonObject relation = guardianOrNull(db, userId, sid);
		if (relation == null) {
			throw new StubServer.ApiError(missing);
		}
		return relation;
	}

	/** The student, when the signed-in user is one of its guardians. */
	private static JsonObject myChild(Store db, Req req, String sid) throws StubServer.ApiError {
		guardian(db, text(req.user(), "User_ID"), sid, "您不是该孩子的家长");
		return db.first("students", "SID", sid);
	}

	private static void addGuardian(Store db, String userId, JsonObject student, String rela, String already)
			throws StubServer.ApiError {
		if (guardianOrNull(db, userId, text(student, "SID")) != null) {
			throw new StubServer.ApiError(already);
		}
		db.insert("parents", obj("User_ID", userId, "SID", text(student, "SID"), "Rela", rela));
	}

	/** Makes the user with that phone a guardian of my child. */
	private static Object addFamilyMember(Store db, Req req, String phone, String sid, String rela) throws StubServer.ApiError {
		JsonObject student = myChild(db, req, sid);
		JsonObject member = db.first("users", "UserName", phone);
		if (member == null) {
			throw new StubServer.ApiError("该手机号尚未注册");
		}
		addGuardian(db, text(member, "User_ID"), student, rela, "该家属已是孩子的家长");
		return StubServer.ok("邀请成功", null);
	}

}
