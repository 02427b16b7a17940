package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Registering an account, resetting a password, binding a phone to a school-platform account and
 * adding a child. SMS codes are made here and kept in the table "smsCodes" (Mobile, Use, Code,
 * School_ID, Verified), where a run or a test reads them as a user reads a text message.
 */
class RegisterApi {

	/** Relation codes the app sends (CommonUtils.Relations4intStr), by number. */
	private static final String[] RELATIONS = {"家长", "妈妈", "爸爸", "爷爷", "奶奶", "家长"};

	private static final Random RANDOM = new Random();

	static void install(StubServer s) {
		Store db = s.store;

		// The central platform's registration, in its own reply shape: Result "0001" is success.
		s.api("API/School/SendVerifyCode", req -> {
			JsonObject school = db.first("schools", "KeyCode", req.p("KeyCode"));
			if (school == null) {
				return platform("0002", "学校验证码不正确", null);
			}
			if (db.first("users", "UserName", req.p("Mobile")) != null) {
				return platform("0003", "该手机号已注册", null);
			}
			sendCode(db, req.p("Mobile"), "register").addProperty("School_ID", text(school, "School_ID"));
			return platform("0001", "验证码已发送", null);
		});

		s.api("API/School/CheckVerifyCode", req -> {
			JsonObject school = db.first("schools", "KeyCode", req.p("KeyCode"));
			JsonObject code = code(db, req.p("Mobile"), "register", req.p("VerifyCode"));
			if (school == null || code == null || !text(school, "School_ID").equals(text(code, "School_ID"))) {
				return platform("0002", "验证码错误", null);
			}
			return platform("0001", "", obj("SchoolName", text(school, "School_Name"), "SchoolID", text(school, "School_ID"),
					"AppUrl", text(school, "URL")));
		});

		// (The school's classes and students, and adding a child, are FamilyApi's.)
		s.api("api/Authority/RegisterKCCloudUser", req -> {
			JsonObject code = code(db, req.p("Mobile"), "register", req.p("VerifyCode"));
			if (code == null) {
				throw new StubServer.ApiError("验证码错误");
			}
			JsonObject student = db.first("students", "SID", req.p("SID"));
			if (student == null || !text(student, "Class_ID").equals(req.p("ClassID"))) {
				throw new StubServer.ApiError("请选择孩子");
			}
			if (db.first("users", "UserName", req.p("Mobile")) != null) {
				throw new StubServer.ApiError("该手机号已注册");
			}
			String rela = relation(req.p("Relation"));
			JsonObject user = db.insert("users", obj("User_ID", db.newId(), "UserName", req.p("Mobile"), "Password", req.p("Pwd"),
					"TrueName", text(student, "SName") + rela, "Roles", "2", "School_ID", text(code, "School_ID"), "URL", ""));
			db.insert("parents", obj("User_ID", text(user, "User_ID"), "SID", text(student, "SID"), "Rela", rela));
			db.delete("smsCodes", code);
			return signIn(db, user, "4");
		});

		// Forgot password: a code to the account's phone, checked, then the new password.
		s.api("APi_V2/User/SendVerifyCode", req -> {
			if (db.first("users", "UserName", req.p("mobile")) == null) {
				throw new StubServer.ApiError("该手机号未注册", 2002);
			}
			sendCode(db, req.p("mobile"), "reset");
			return null;
		});

		s.api("APi_V2/User/ValidateVerifyCode", req -> {
			JsonObject code = code(db, req.p("mobile"), "reset", req.p("strCode"));
			if (code == null) {
				throw new StubServer.ApiError("验证码错误");
			}
			code.addProperty("Verified", true);
			return null;
		});

		s.api("APi_V2/User/ResetPassWord", req -> {
			JsonObject code = null;
			for (JsonObject c : db.where("smsCodes", "Mobile", req.p("mobile"))) {
				if ("reset".equals(text(c, "Use")) && "true".equals(text(c, "Verified"))) {
					code = c;
				}
			}
			JsonObject user = db.first("users", "UserName", req.p("mobile"));
			if (code == null || user == null) {
				throw new StubServer.ApiError("请先验证手机号");
			}
			user.addProperty("Password", req.need("Password", "密码不能为空"));
			db.delete("smsCodes", code);
			return null;
		});

		// A school-platform account without a phone: a code to the phone, then the account is bound.
		s.api("api/Authority/SendVerifyCode", req -> {
			sendCode(db, req.need("mobile", "请输入手机号"), "bind");
			return null;
		});

		s.api("api/Authority/ValidateVerifyCodeAuto", req -> {
			JsonObject code = code(db, req.p("mobile"), "bind", req.p("strCode"));
			if (code == null) {
				throw new StubServer.ApiError("验证码错误");
			}
			JsonObject user = db.first("users", "DPMAUserID", req.p("dpmaUserID"));
			if (user == null || !text(user, "Password").equals(req.p("strPwd"))) {
				throw new StubServer.ApiError("用户名或密码错误");
			}
			user.addProperty("Phone", req.p("mobile"));
			user.addProperty("Platform", "0");
			db.delete("smsCodes", code);
			return signIn(db, user, req.p("dpmaUserType"));
		});
	}

	private static StubServer.Raw platform(String result, String message, JsonObject data) {
		JsonObject o = obj("Result", result, "Message", message);
		if (data != null) {
			o.add("Data", data);
		}
		return StubServer.Raw.json(o);
	}

	/** A new code for the phone and use, replacing any earlier one. */
	private static JsonObject sendCode(Store db, String mobile, String use) {
		for (JsonObject c : db.where("smsCodes", "Mobile", mobile)) {
			if (use.equals(text(c, "Use"))) {
				db.delete("smsCodes", c);
			}
		}
		return db.insert("smsCodes", obj("Mobile", mobile, "Use", use, "Code", String.format("%06d", RANDOM.nextInt(1000000))));
	}

	/** The stored code for the phone and use, when it equals the one given. */
	private static JsonObject code(Store db, String mobile, String use, String given) {
		for (JsonObject c : db.where("smsCodes", "Mobile", mobile)) {
			if (use.equals(text(c, "Use")) && text(c, "Code").equals(given)) {
				return c;
			}
		}
		return null;
	}

	private static String relation(String code) {
		try {
			return RELATIONS[Integer.parseInt(code)];
		} catch (RuntimeException e) {
			return "家长";
		}
	}

	private static JsonObject signIn(Store db, JsonObject user, String userType) {
		String token = UUID.randomUUID().toString();
		db.insert("sessions", obj("Token", token, "User_ID", text(user, "User_ID"), "UserType", userType));
		return AuthApi.userInfo(db, user, token, userType);
	}
}
