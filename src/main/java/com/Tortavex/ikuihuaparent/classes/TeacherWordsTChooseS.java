/*
 * Loads the teacher's students grouped by class and shows them in an expandable list. TCSAdapter
 * is subclassed inline so that tapping a student opens TeacherWordsTView with the student's SID.
 * The nono view is shown when the server returns no classes and hidden otherwise. It is not
 * touched on failure or on a server-reported error.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.TCSAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentClassVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentStudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家校沟通(老师)：按班级列出所教学生，点一个学生打开他的评价(TeacherWordsTView，extra SID)。
 */
public class TeacherWordsTChooseS extends UMBaseActivity {

	private EXListView children_list;
	private TCSAdapter commTextAdapter;
	/**
	 * Empty-state view; its visibility is set only after a successful load.
	 */
	private RelativeLayout nono;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_words_choose_student);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		nono = getView(R.id.nono);
		children_list = getView(R.id.tcs_list);
		// 与选学生页同一个适配器，只是点学生不返回结果而是打开他的评价
		commTextAdapter = new TCSAdapter(this) {
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				// super builds or recycles the row. Setting a new click listener afterwards
				// replaces any listener super put on it.
				View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
				// The student is read on every bind, so a recycled row opens the student it
				// currently shows.
				final TeacherCommentStudentVO obj = (TeacherCommentStudentVO) getChild(groupPosition, childPosition);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TeacherWordsTChooseS.this, TeacherWordsTView.class);
						intent.putExtra("SID", obj.getSID());
						startActivity(intent);
					}
				});
				return view;
			}
		};
		children_list.setAdapter(commTextAdapter);
		// The list is loaded only after the adapter is set, so the response has an adapter to
		// fill.
		myStudentList();
	}

	private void myStudentList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_GetStudentList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(TeacherWordsTChooseS.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Data is an array of classes, each parsed into a
						// TeacherCommentStudentClassVO.
						JSONArray ja = jsonObject.getJSONArray("Data");
						List<TeacherCommentStudentClassVO> student = new Gson().fromJson(ja.toString(),
								new TypeToken<List<TeacherCommentStudentClassVO>>() {
								}.getType());
						commTextAdapter.setClasses(student);
						commTextAdapter.notifyDataSetChanged();
						// student.size counts classes, not students, so a class with no students
						// still hides nono.
						if (student.size() > 0) {
							nono.setVisibility(View.GONE);
							// 展开第一个班
							children_list.expandGroup(0);
						} else {
							nono.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// Parse failures print a trace only, and the list and nono stay unchanged.
					e.printStackTrace();
				}
			}
		});
	}
}
