package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Store.obj;
import static stubserver.Store.text;

/**
 * Votes: the recipients a teacher can pick (the school's departments, table voteDeparts, and the
 * teacher's classes), publishing a vote (table votes: its options and recipients), the class and
 * the school vote lists, one vote, casting a choice (table voteChoices), who has and has not voted.
 * Also the vote channel of the Messages tab (MessageApi lists it); the vote menu of a teacher's
 * work tab is a row of MenuApi's menus.
 */
public class VoteApi {

	static void install(StubServer s) {
		Store db = s.store;

		// the recipients chooser's teacher tab: the departments of the user's school and their staff
		s.api("Api/ClassNotice/ApiGetSchoolNoticeUserInfo", req -> {
			JsonObject user = req.user();
			JsonArray list = new JsonArray();
			for (JsonObject d : db.where("voteDeparts", "School_ID", text(user, "School_ID"))) {
				JsonArray staff = new JsonArray();
				for (JsonElement id : d.getAsJsonArray("Users")) {
					staff.add(Shapes.teacherVO(db.first("users", "User_ID", id.getAsString()), text(d, "Class_ID")));
				}
				JsonObject o = Store.pick(d, "Class_ID", "Name");
				o.add("DepartUserInfo", staff);
				list.add(o);
			}
			return list;
		});

		// its parent tab: the teacher's classes, their teachers and students with their parents
		// (Type 2: the parent's user type a vote is sent to)
		s.api("Api/ClassNotice/ApiGetClassNoticeUserInfo", req -> {
			JsonObject user = req.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : Shapes.classesOf(db, text(user, "User_ID"), req.userType())) {
				JsonObject vo = Shapes.classVO(db, c, true);
				for (JsonElement student : vo.getAsJsonArray("ClassStudent")) {
					for (JsonElement parent : student.getAsJsonObject().getAsJsonArray("Parent")) {
						parent.getAsJsonObject().addProperty("Type", "2");
					}
				}
				list.add(vo);
			}
			return list;
		});

		// a new vote: Title, Type (1 single, 2 multiple), EndTime, Options and Users as JSON arrays
		s.api("Api/Vote/ApiAddVote", req -> {
			JsonObject user = req.user();
			String title = req.need("Title", "请输入投票主题");
			JsonArray options = array(req.p("Options"));
			if (options.size() < 2) {
				throw new StubServer.ApiError("请至少填写两个选项");
			}
			JsonArray users = array(req.p("Users"));
			if (users.size() == 0) {
				throw new StubServer.ApiError("请选择投票对象");
			}
			String endTime = req.need("EndTime", "请选择截止时间");
			JsonObject vote = add(db, user, title, "2".equals(req.p("Type")) ? "2" : "1", endTime, options, users);
			byte[] picture = req.files.get("SourceFile");
			if (picture != null && picture.length > 0) {
				String path = "files/vote/" + text(vote, "VoteID") + ".jpg";
				String url = ProfileApi.keep(s, path, picture);
				vote.getAsJsonArray("Sourcefile").add(obj("SF_ID", 1, "SF_FileName", text(vote, "VoteID") + ".jpg",
						"URL", url, "Thumb_Url_60", url, "Thumb_Url_100", url));
			}
			return StubServer.ok("发布成功", null);
		});

		s.api("API/Vote/ApiVoteListInfo", req -> list(db, req, false));
		s.api("API/Vote/ApiSchoolVoteListInfo", req -> list(db, req, true));

		// one vote as VotingDetailVo: options with their counts, whether the user has voted, ended
		s.api("API/Vote/ApiVoteDetailInfo", req -> {
			JsonObject user = req.user();
			String type = req.userType();
			JsonObject vote = vote(db, req.p("VoteID"));
			JsonObject publisher = db.first("users", "User_ID", text(vote, "AddUser"));
			JsonObject o = Store.pick(vote, "VoteID", "Title", "Type", "EndTime", "AddTime", "AddUser", "Sourcefile");
			o.addProperty("TrueName", text(publisher, "TrueName"));
			o.addProperty("URL", text(publisher, "URL"));
			int done = voted(db, vote).size();
			o.addProperty("Done", String.valueOf(done));
			o.addProperty("None", String.valueOf(vote.getAsJsonArray("Users").size() - done));
			o.addProperty("Status", chose(db, vote, text(user, "User_ID"), type) ? "1" : "0");
			o.addProperty("IsOver", over(vote) ? 1 : 0);
			JsonArray options = new JsonArray();
			for (JsonElement e : vote.getAsJsonArray("Options")) {
				JsonObject option = e.getAsJsonObject().deepCopy();
				option.addProperty("Agree", String.valueOf(db.where("voteChoices", "OptionID", text(option, "OptionID")).size()));
				options.add(option);
			}
			o.add("Options", options);
			JsonArray data = new JsonArray();
			data.add(o);
			return data;
		});

		// a recipient's choice: VoteID and OptionID (several joined by commas for a multiple vote)
		s.api("API/Vote/ApiAddVoteChoose", req -> {
			JsonObject user = req.user();
			String type = req.userType();
			JsonObject vote = vote(db, req.p("VoteID"));
			String userId = text(user, "User_ID");
			if (over(vote)) {
				throw new StubServer.ApiError("投票已结束");
			}
			if (!recipient(vote, userId, type)) {
				throw new StubServer.ApiError("您不是这个投票的对象");
			}
			if (chose(db, vote, userId, type)) {
				throw new StubServer.ApiError("您已经投过票了");
			}
			List<String> chosen = new ArrayList<String>();
			for (String id : req.need("OptionID", "请选择投票选项").split(",")) {
				if (!option(vote, id.trim())) {
					throw new StubServer.ApiError("投票选项不存在");
				}
				chosen.add(id.trim());
			}
			if ("1".equals(text(vote, "Type")) && chosen.size() > 1) {
				throw new StubServer.ApiError("单选投票只能选一项");
			}
			for (String id : chosen) {
				db.insert("voteChoices", obj("VoteID", text(vote, "VoteID"), "UserID", userId, "UserType", type, "OptionID", id));
			}
			return StubServer.ok("投票成功", null);
		});

		// who has voted (ReadList) and who has not (UnReadList), as Read
		s.api("API/Vote/ApiVoteChooseInfo", req -> {
			req.user();
			JsonObject vote = vote(db, req.p("VoteID"));
			JsonObject lists = obj("ReadList", new JsonArray(), "UnReadList", new JsonArray());
			for (JsonElement e : vote.getAsJsonArray("Users")) {
				JsonObject r = e.getAsJsonObject();
				boolean done = chose(db, vote, text(r, "UserID"), text(r, "UserType"));
				JsonObject person = db.first("users", "User_ID", text(r, "UserID"));
				lists.getAsJsonArray(done ? "ReadList" : "UnReadList").add(obj("UserID", text(r, "UserID"),
						"TrueName", text(person, "TrueName"), "URL", text(person, "URL"), "Status", done ? "1" : "0"));
			}
			JsonArray data = new JsonArray();
			data.add(lists);
			return data;
		});

	}

	/**
	 * The vote channel of the Messages tab (FromType 9), once the user has a vote in the class
	 * list: it shows the newest.
	 */
	static JsonObject channel(Store db, JsonObject user, String type) {
		List<JsonObject> votes = mine(db, user, type);
		if (votes.isEmpty()) {
			return null;
		}
		JsonObject newest = votes.get(0);
		JsonObject publisher = db.first("users", "User_ID", text(newest, "AddUser"));
		return obj("FromType", "9", "GroupID", "9", "GroupName", "投票调查", "SContent", text(newest, "Title"),
				"CreateTimelog", text(newest, "CreateTimelog"), "URL", text(publisher, "URL"), "IsTop", "0");
	}

	/**
	 * Stores a vote by the publisher: its options get ids, its recipients (UserVO: UserID,
	 * UserType, ClassID, SID) are kept once each (a parent of two pupils is asked once). Tests use it
	 * for the votes other teachers publish.
	 */
	public static JsonObject add(Store db, JsonObject publisher, String title, String type, String endTime, JsonArray options,
			JsonArray users) {
		JsonArray opts = new JsonArray();
		for (JsonElement e : options) {
			opts.add(obj("OptionID", db.newId(), "Content", text(e.getAsJsonObject(), "Content")));
		}
		JsonObject vote = obj("VoteID", db.newId(), "Title", title, "Type", type, "EndTime", endTime,
				"AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "AddUser", text(publisher, "User_ID"),
				"School_ID", text(publisher, "School_ID"), "CreateTimelog", String.valueOf(timelog(db)),
				"Options", opts, "Users", new JsonArray(), "Sourcefile", new JsonArray());
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (!recipient(vote, text(u, "UserID"), text(u, "UserType"))) {
				vote.getAsJsonArray("Users").add(Store.pick(u, "UserID", "UserType", "ClassID", "SID"));
			}
		}
		return db.insert("votes", vote);
	}

	/**
	 * The class list (the votes the user is asked in or published) or, for a teacher with the
	 * school right (UserRight bit 0), the school list (every vote of the school); newest first,
	 * Top at a time, older than CreateTimelog unless it is 0.
	 */
	private static JsonArray list(Store db, Req req, boolean school) throws StubServer.ApiError {
		JsonObject user = req.user();
		String type = req.userType();
		List<JsonObject> votes;
		if (school) {
			if (text(user, "UserRight").isEmpty() || (Long.parseLong(text(user, "UserRight")) & 1) == 0 || !"1".equals(type)) {
				throw new StubServer.ApiError("没有查看全校投票的权限");
			}
			votes = sorted(db.where("votes", "School_ID", text(user, "School_ID")));
		} else {
			votes = mine(db, user, type);
		}
		long before = Long.parseLong(req.p("CreateTimelog").isEmpty() ? "0" : req.p("CreateTimelog"));
		int top = Integer.parseInt(req.p("Top").isEmpty() ? "20" : req.p("Top"));
		JsonArray page = new JsonArray();
		for (JsonObject vote : votes) {
			if (page.size() < top && (before == 0 || Long.parseLong(text(vote, "CreateTimelog")) < before)) {
				page.add(votingVo(db, vote, text(user, "User_ID"), type));
			}
		}
		return page;
	}

	/** A vote as VotingVo: IsSign "0" while the user is asked and has not voted (the unread badge). */
	private static JsonObject votingVo(Store db, JsonObject vote, String userId, String type) {
		JsonObject publisher = db.first("users", "User_ID", text(vote, "AddUser"));
		JsonObject o = Store.pick(vote, "Title", "EndTime", "AddTime", "CreateTimelog");
		o.addProperty("ID", text(vote, "VoteID"));
		o.addProperty("TrueName", text(publisher, "TrueName"));
		o.addProperty("URL", text(publisher, "URL"));
		int done = voted(db, vote).size();
		o.addProperty("Done", String.valueOf(done));
		o.addProperty("None", String.valueOf(vote.getAsJsonArray("Users").size() - done));
		o.addProperty("IsEnd", over(vote) ? "1" : "0");
		o.addProperty("IsSign", recipient(vote, userId, type) && !chose(db, vote, userId, type) ? "0" : "1");
		return o;
	}

	/** The votes the user is asked in, or published as a teacher, newest first. */
	private static List<JsonObject> mine(Store db, JsonObject user, String type) {
		String userId = text(user, "User_ID");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject vote : db.table("votes")) {
			if (recipient(vote, userId, type) || ("1".equals(type) && userId.equals(text(vote, "AddUser")))) {
				out.add(vote);
			}
		}
		return sorted(out);
	}

	private static List<JsonObject> sorted(List<JsonObject> votes) {
		votes.sort((a, b) -> Long.compare(Long.parseLong(text(b, "CreateTimelog")), Long.parseLong(text(a, "CreateTimelog"))));
		return votes;
	}

	private static JsonObject vote(Store db, String id) throws StubServer.ApiError {
		JsonObject vote = db.first("votes", "VoteID", id);
		if (vote == null) {
			throw new StubServer.ApiError("该投票不存在");
		}
		return vote;
	}

	private static boolean recipient(JsonObject vote, String userId, String type) {
		for (JsonElement e : vote.getAsJsonArray("Users")) {
			JsonObject u = e.getAsJsonObject();
			if (userId.equals(text(u, "UserID")) && role(type).equals(role(text(u, "UserType")))) {
				return true;
			}
		}
		return false;
	}

	/** A teacher ("1") or a parent (the app names a parent's user type "2" or "4"). */
	private static String role(String userType) {
		return "1".equals(userType) ? "1" : "2";
	}

	private static boolean option(JsonObject vote, String optionId) {
		for (JsonElement e : vote.getAsJsonArray("Options")) {
			if (optionId.equals(text(e.getAsJsonObject(), "OptionID"))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the recipient has voted. */
	private static boolean chose(Store db, JsonObject vote, String userId, String type) {
		for (JsonObject c : db.where("voteChoices", "VoteID", text(vote, "VoteID"))) {
			if (userId.equals(text(c, "UserID")) && role(type).equals(role(text(c, "UserType")))) {
				return true;
			}
		}
		return false;
	}

	/** The recipients who have voted. */
	private static List<JsonObject> voted(Store db, JsonObject vote) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : vote.getAsJsonArray("Users")) {
			if (chose(db, vote, text(e.getAsJsonObject(), "UserID"), text(e.getAsJsonObject(), "UserType"))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** Past its EndTime. */
	private static boolean over(JsonObject vote) {
		Date end = time(text(vote, "EndTime"));
		return end != null && end.before(new Date());
	}

	private static Date time(String text) {
		for (String format : new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(format).parse(text);
			} catch (ParseException e) {
				// the next form
			}
		}
		return null;
	}

	/** Now in ms, after every vote's CreateTimelog (the list pages by it). */
	private static long timelog(Store db) {
		long last = 0;
		for (JsonObject vote : db.table("votes")) {
			last = Math.max(last, Long.parseLong(text(vote, "CreateTimelog")));
		}
		return Math.max(System.currentTimeMillis(), last + 1);
	}

	private static JsonArray array(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		} catch (RuntimeException e) {
			return new JsonArray();
		}
	}
}
