package com.Tortavex.ikuihuaparent.classes;

import android.util.Log;

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ChooseVotingPersonActivity 取班级人员(ApiGetClassNoticeUserInfo)的回调：
 * 把每个班级的老师(ClassUser)和学生(ClassStudent，各带家长 Parent)填进 classes，再发消息 0 刷新班级列表。
 */
class ChooseVotingPersonActivity$7 extends AsyncHttpResponseHandler {
	final ChooseVotingPersonActivity this$0;

	ChooseVotingPersonActivity$7(ChooseVotingPersonActivity activity) {
		this.this$0 = activity;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		this$0.parentListview.stopRefresh();
		// 进度框是部门请求的 onStart 打开的
		CommonUtils.cancelProgressDialog();
		super.onFailure(error, content);
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
		CommonUtils.cancelProgressDialog();
		this$0.classes.clear();
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.getBoolean("HasError")) {
				this$0.parentListview.stopRefresh();
				LogUtil.showToast(this$0, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
			} else {
				JSONArray ja = jsonObject.getJSONArray("Data");
				Gson gson = new Gson();
				this$0.group_size = ja.length();
				Log.i("msg", "size:" + ja.length());
				for (int i = 0; i < ja.length(); i++) {
					List<Object> objs = new ArrayList<Object>();
					JSONObject obj = ja.getJSONObject(i);
					ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
					try {
						if (obj.has("ClassUser")) {
							List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("ClassUser").toString(),
									new ChooseVotingPersonActivity$7$1(this).getType());
							for (TeacherVO teacherVO : teachers) {
								// 老师记下所在班级
								teacherVO.setClassid(classvo.getClass_ID());
							}
							classvo.setClassUser(teachers);
						}
						objs.addAll(classvo.getClassUser());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (obj.has("ClassStudent")) {
							JSONArray studentArr = obj.getJSONArray("ClassStudent");
							List<StudentVO> students = new ArrayList<StudentVO>();
							for (int j = 0; j < studentArr.length(); j++) {
								JSONObject studentobj = studentArr.getJSONObject(j);
								StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
								List<ParentVO> parents = new ArrayList<ParentVO>();
								JSONArray parentArr = studentobj.optJSONArray("Parent");
								if (parentArr != null) {
									parents = gson.fromJson(parentArr.toString(),
											new ChooseVotingPersonActivity$7$2(this).getType());
								}
								for (ParentVO parentVO : parents) {
									// 家长用学生的头像，记下所在班级
									parentVO.setURL(student.getURL());
									parentVO.setClassid(classvo.getClass_ID());
								}
								student.setParent(parents);
								student.setClass_ID(classvo.getClass_ID());
								students.add(student);
							}
							objs.addAll(students);
							classvo.setClassStudent(students);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 先老师后学生
					classvo.setObjs(objs);
					this$0.classes.add(classvo);
				}
				this$0.parentListview.stopRefresh();
				this$0.handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			this$0.parentListview.stopRefresh();
			e.printStackTrace();
		}
	}
}
