/*
 * Fake account endpoints for the stub server: install registers one handler per API path with
 * StubServer.api, and each handler reads request parameters through p or need and finds the
 * signed-in account with user(). All state lives in the Store tables users, sessions, binds and
 * sms. Rejections are thrown as StubServer.ApiError. signIn stores a new session under a random
 * UUID token and builds the reply through AuthApi, ProfileApi and Shapes. A number must be sent a
 * code (sendCode) before it can register, reset its password or change phone, and useCode then
 * deletes every code held for that number, so each code works once; ValidateCode only checks it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * The account: settings (push options, identity, signing out), password and phone, SMS codes, the
 * older phone-and-password login with registering and resetting a password, and QQ/WeChat sign-in
 * bindings. Codes sent by SMS are kept in the table "sms" (Mobile, Code), where a test reads them.
 */
class AccountApi {

	private static final String[] PUSH = { "PushStatus", "PushSound", "PushShock" };
	private static final Random RANDOM = new Random();

	static void install(StubServer s) {
		Store db = s.store;

		s.api("Api_V2/User/SetPushOptions", req -> {
			JsonObject user = req.user();
			for (String f : PUSH) {
				user.addProperty(f, "0".equals(req.p(f)) ? 0 : 1);
			}
			JsonObject out = new JsonObject();
			pushOptions(user, out);
			return out;
		});

		s.api("Api/Authority/UpSUserLoginOut", req -> {
			JsonObject session = db.first("sessions", "Token", req.p("Token"));
			if (session == null) {
				throw new StubServer.ApiError("认证失效,请重新登录", 1000);
			}
			db.delete("sessions", session);
			return null;
		});

		s.api("Api_V2/User/ApiUserIdentity", req -> {
			JsonObject user = req.user();
			String identity = req.p("Identity");
			if (!"1".equals(identity) && !"2".equals(identity)) {
				throw new StubServer.ApiError("请选择身份");
			}
			user.addProperty("Identity", identity);
			db.first("sessions", "Token", req.token).addProperty("UserType", identity);
			JsonObject school = db.first("schools", "School_ID", text(user, "School_ID"));
			return obj("IsInitialize", isInitialize(db, user, identity), "UserClass", classes(db, user, identity),
					"SchoolID", text(school, "School_ID"), "SchoolName", text(school, "School_Name"));
		});

		s.api("Api_V2/User/ApiUserChangePwd", req -> {
			JsonObject user = req.user();
			if (!text(user, "Password").equals(req.p("OldPwd"))) {
				throw new StubServer.ApiError("原密码错误");
			}
			user.addProperty("Password", req.need("NewPwd", "新密码不能为空"));
			return StubServer.ok("密码修改成功", null);
		});

		// the new phone number of the signed-in account
		s.api("APi_V2/User/SendVerifyCode2", req -> {
			req.user();
			String mobile = req.need("mobile", "请输入手机号");
			if (db.first("users", "UserName", mobile) != null) {
				throw new StubServer.ApiError("该手机号已被使用");
			}
			sendCode(db, mobile);
			return StubServer.ok("验证码已发送", null);
		});

		s.api("APi_V2/User/ValidateVerifyCodeAndEditMobile", req -> {
			JsonObject user = req.user();
			String mobile = req.p("mobile");
			useCode(db, mobile, req.p("strCode"));
			user.addProperty("UserName", mobile);
			return StubServer.ok("手机号修改成功", null);
		});

		// the older login screens
		s.api("Api_V2/User/ApiUserLogin", req -> {
			JsonObject user = db.first("users", "UserName", req.p("UserName"));
			if (user == null || !text(user, "Password").equals(req.p("Password"))) {
				throw new StubServer.ApiError("用户名或密码错误");
			}
			return signIn(db, user);
		});

		s.api("Api_V2/User/RegisterSendCode", req -> {
			String mobile = req.need("Mobile", "请输入手机号");
			if (db.first("users", "UserName", mobile) != null) {
				throw new StubServer.ApiError("该手机号已注册");
			}
			sendCode(db, mobile);
			return null;
		});

		s.api("Api_V2/User/ForgetSendCode", req -> {
			String mobile = req.need("Mobile", "请输入手机号");
			if (db.first("users", "UserName", mobile) == null) {
				throw new StubServer.ApiError("该手机号未注册");
			}
			sendCode(db, mobile);
			return null;
		});

		s.api("Api_V2/SMS/ValidateCode", req -> {
			checkCode(db, req.p("Mobile"), req.p("CheckCode"));
			return null;
		});

		s.api("Api_V2/User/ApiUserRegister", req -> {
			String mobile = req.p("UserName");
			if (db.first("users", "UserName", mobile) != null) {
				throw new StubServer.ApiError("该手机号已注册");
			}
			String password = req.need("Password", "密码不能为空");
			useCode(db, mobile, req.p("CheckCode"));
			JsonObject user = db.insert("users", obj("User_ID", db.newId(), "UserName", mobile,
					"Password", password, "TrueName", "", "Roles", ""));
			return signIn(db, user);
		});

		s.api("Api_V2/User/ApiSetUserPwd", req -> {
			JsonObject user = db.first("users", "UserName", req.p("UserName"));
			if (user == null) {
				throw new StubServer.ApiError("该手机号未注册");
			}
			String password = req.need("Password", "密码不能为空");
			useCode(db, req.p("UserName"), req.p("CheckCode"));
			user.addProperty("Password", password);
			return StubServer.ok("密码重置成功", null);
		});

		// QQ ("1") and WeChat ("2") sign-in bound to an account
		s.api("Api_V2/Common/ApiAddThirdPartyLogin", req -> {
			JsonObject user = req.user();
			String openId = req.need("OpenId", "授权失败");
			if (binding(db, openId, req.p("OpenType")) != null) {
				throw new StubServer.ApiError("该帐号已绑定过");
			}
			db.insert("binds", obj("User_ID", text(user, "User_ID"), "OpenID", openId, "OpenType", req.p("OpenType"),
					"NickName", req.p("NickName"), "URL", req.p("URL")));
			return null;
		});

		s.api("Api_V2/Common/ApiRemoveThirdPartyLogin", req -> {
			JsonObject user = req.user();
			JsonObject bind = binding(db, req.p("OpenId"), req.p("OpenType"));
			if (bind == null || !text(bind, "User_ID").equals(text(user, "User_ID"))) {
				throw new StubServer.ApiError("未绑定该帐号");
			}
			db.delete("binds", bind);
			return null;
		});

		s.api("Api_V2/Common/ApiGetThirdPartyLoginInfo", req -> {
			JsonObject bind = binding(db, req.p("OpenId"), req.p("OpenType"));
			if (bind == null) {
				throw new StubServer.ApiError("未绑定帐号");
			}
			return signIn(db, db.first("users", "User_ID", text(bind, "User_ID")));
		});

	}

	/** The push options of a user (on until set) into the reply. */
	static void pushOptions(JsonObject user, JsonObject out) {
		for (String f : PUSH) {
			out.addProperty(f, user.has(f) ? user.get(f).getAsInt() : 1);
		}
	}

	/** A new session and the user as the older login screens read it. */
	private static JsonObject signIn(Store db, JsonObject user) {
		String type = text(user, "Identity");
		if (type.isEmpty()) {
			type = text(user, "Roles").length() == 1 ? text(user, "Roles") : "0";
		}
		String token = UUID.randomUUID().toString();
		db.insert("sessions", obj("Token", token, "User_ID", text(user, "User_ID"), "UserType", type));
		JsonObject info = AuthApi.userInfo(db, user, token, type);
		info.addProperty("UserType", type);
		info.addProperty("IsChangePwd", "1".equals(text(user, "IsChangePwd")) ? "1" : "0");
		info.addProperty("IsInitialize", isInitialize(db, user, type));
		info.add("UserBind", ProfileApi.binds(db, text(user, "User_ID")));
		return info;
	}

	/** "1" while the user has no class in the identity yet (its details are still to be filled in). */
	private static String isInitialize(Store db, JsonObject user, String identity) {
		return "1".equals(text(user, "IsInitialize")) || Shapes.classesOf(db, text(user, "User_ID"), identity).isEmpty() ? "1" : "0";
	}

	private static JsonArray classes(Store db, JsonObject user, String identity) {
		JsonArray out = new JsonArray();
		for (JsonObject c : Shapes.classesOf(db, text(user, "User_ID"), identity)) {
			out.add(Shapes.classVO(db, c, false));
		}
		if (!"1".equals(identity)) { // and the classes a parent was invited to (ClassesApi)
			for (JsonObject invite : ClassesApi.invitesOf(db, user)) {
				out.add(Shapes.classVO(db, db.first("classes", "Class_ID", text(invite, "Class_ID")), false));
			}
		}
		return out;
	}

	private static JsonObject binding(Store db, String openId, String openType) {
		for (JsonObject b : db.where("binds", "OpenID", openId)) {
			if (text(b, "OpenType").equals(openType)) {
				return b;
			}
		}
		return null;
	}


	private static void sendCode(Store db, String mobile) {
		db.insert("sms", obj("Mobile", mobile, "Code", String.format("%06d", RANDOM.nextInt(1000000))));
	}

	/** The last code sent to the number must match. */
	private static void checkCode(Store db, String mobile, String code) throws StubServer.ApiError {
		List<JsonObject> sent = db.where("sms", "Mobile", mobile);
		if (sent.isEmpty() || !text(sent.get(sent.size() - 1), "Code").equals(code)) {
			throw new StubServer.ApiError("验证码错误");
		}
	}

	private static void useCode(Store db, String mobile, String code) throws StubServer.ApiError {
		checkCode(db, mobile, code);
		for (JsonObject row : db.where("sms", "Mobile", mobile)) {
			db.delete("sms", row);
		}
	}
}
