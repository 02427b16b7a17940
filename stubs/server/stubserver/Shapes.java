package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.text;

/**
 * The school's people and classes as the app's entry classes read them (ClassVO, TeacherVO,
 * StudentVO, ParentVO), computed from the base tables: users, classes, classTeachers (teacher in a
 * class), students, parents (a parent's relation to a student).
 */
public class Shapes {

	/** The classes a user belongs to: a teacher's own classes, or a parent's children's classes. */
	public static List<JsonObject> classesOf(Store db, String userId, String userType) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if ("1".equals(userType)) {
			for (JsonObject ct : db.where("classTeachers", "User_ID", userId)) {
				add(out, db.first("classes", "Class_ID", text(ct, "Class_ID")));
			}
		} else {
			for (JsonObject child : childrenOf(db, userId)) {
				add(out, db.first("classes", "Class_ID", text(child, "Class_ID")));
			}
		}
		return out;
	}

	private static void add(List<JsonObject> list, JsonObject row) {
		if (row != null && !list.contains(row)) {
			list.add(row);
		}
	}

	/** The students a parent is a guardian of. */
	public static List<JsonObject> childrenOf(Store db, String parentId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : db.where("parents", "User_ID", parentId)) {
			add(out, db.first("students", "SID", text(p, "SID")));
		}
		return out;
	}

	public static JsonObject classVO(Store db, JsonObject cls, boolean members) {
		JsonObject o = Store.pick(cls, "Class_ID", "Class_NO", "Name", "CityCode", "CityName", "SeasonID", "Season_Name", "Creator");
		o.addProperty("Status", "1");
		if (members) {
			JsonArray teachers = new JsonArray();
			for (JsonObject ct : db.where("classTeachers", "Class_ID", text(cls, "Class_ID"))) {
				teachers.add(teacherVO(db.first("users", "User_ID", text(ct, "User_ID")), text(cls, "Class_ID")));
			}
			JsonArray students = new JsonArray();
			for (JsonObject s : db.where("students", "Class_ID", text(cls, "Class_ID"))) {
				students.add(studentVO(db, s));
			}
			o.add("ClassUser", teachers);
			o.add("ClassStudent", students);
		}
		return o;
	}

	public static JsonObject teacherVO(JsonObject user, String classId) {
		JsonObject o = Store.pick(user, "User_ID", "URL", "TrueName", "UserName");
		o.addProperty("classid", classId);
		o.addProperty("UserType", "1");
		return o;
	}

	public static JsonObject studentVO(Store db, JsonObject student) {
		JsonObject cls = db.first("classes", "Class_ID", text(student, "Class_ID"));
		JsonObject o = Store.pick(student, "SID", "SName", "URL", "Class_ID");
		o.addProperty("Class_NO", text(cls, "Class_NO"));
		o.addProperty("Class_Name", text(cls, "Name"));
		o.addProperty("SeasonID", text(cls, "SeasonID"));
		o.addProperty("Season_Name", text(cls, "Season_Name"));
		JsonArray parents = new JsonArray();
		for (JsonObject p : db.where("parents", "SID", text(student, "SID"))) {
			parents.add(parentVO(db, p));
		}
		o.add("Parent", parents);
		return o;
	}

	public static JsonObject parentVO(Store db, JsonObject relation) {
		JsonObject user = db.first("users", "User_ID", text(relation, "User_ID"));
		JsonObject student = db.first("students", "SID", text(relation, "SID"));
		JsonObject o = Store.pick(user, "User_ID", "URL", "TrueName", "UserName");
		o.addProperty("Phone", text(user, "UserName"));
		o.addProperty("SID", text(relation, "SID"));
		o.addProperty("classid", text(student, "Class_ID"));
		o.addProperty("Rela", text(relation, "Rela"));
		return o;
	}
}
