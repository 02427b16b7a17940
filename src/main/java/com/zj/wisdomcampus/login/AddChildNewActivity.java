/*
 * Lets a parent register one of their children by choosing a school, a class, a student and their
 * own relation to the child, then sending these to the server. Each choice is made on a separate
 * screen opened with startActivity. That screen reports back through a broadcast, and the receiver
 * stores the ids in fields and shows the names. Choices depend on one another: a class needs a
 * school id and a student needs a class id. Confirm requires all four choices before addIdentity
 * sends a GET request and closes the screen on success.
 */
package com.zj.wisdomcampus.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ChooseSchoolActivity;
import com.Tortavex.ikuihuaparent.classes.ClassStudentActivity;
import com.Tortavex.ikuihuaparent.classes.RoleChooesActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolClassActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class AddChildNewActivity extends UMBaseActivity implements View.OnClickListener {
	/**
	 * 选择班级
	 */
	private RelativeLayout choose_class;
	/**
	 * 选择学生
	 */
	private RelativeLayout choose_student;
	/**
	 * 选择身份
	 */
	private RelativeLayout choose_identity;
	private RelativeLayout choose_school;
	private RelativeLayout layout_back;

	private TextView tv_title;
	
	private TextView school_name;
	private LinearLayout step3;
	/**
	 * 学生名称
	 */
	private TextView child_name;
	private TextView class_name;
	private TextView id_name;
	private TextView confirm;
	/**
	 * Null or empty means "not chosen yet". Only the broadcast receiver sets it, and the click
	 * checks in onClick test it.
	 */
	private String ClassID;

	private String ClassName;

	private String SName;

	private String SID;

	/**
	 * Role text exactly as received from the role chooser and shown in id_name. addIdentity
	 * converts it to the relation value it sends.
	 */
	private String identity;

	public AddChildNewActivity registContext;
	/**
	 * These three are handed to addIdentity as its arguments; the request it builds uses the
	 * selection fields instead.
	 */
	String phoneNumber;
	String checkCodeStr;
	String password;
	String SchoolID;
	String SchoolName;
	String schoolCodeStr;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child_new);
		registContext = this;
		getIntent();
		// Each of these four actions has a matching branch in the receiver below, which is the
		// only path by which choices reach this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHOOSE_CLASS");
		intentFilter.addAction("CHOOSE_SCHOOL");
		intentFilter.addAction("CHOOSE_STUDENT");
		intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
		registerReceiver(receiver, intentFilter);
		initView();
	}

	/**
	 * 加载布局
	 */
	private void initView() {
		choose_school = (RelativeLayout) getView(R.id.choose_school);
		choose_school.setOnClickListener(this);
		id_name = (TextView) getView(R.id.id_name);
		choose_identity = (RelativeLayout) getView(R.id.choose_identity);
		choose_identity.setOnClickListener(this);
		child_name = (TextView) getView(R.id.child_name);
		choose_student = (RelativeLayout) getView(R.id.choose_student);
		choose_student.setOnClickListener(this);
		class_name = (TextView) getView(R.id.class_name);
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		choose_class = (RelativeLayout) getView(R.id.choose_class);
		choose_class.setOnClickListener(this);
		school_name = (TextView) getView(R.id.school_name);
		step3 = (LinearLayout) findViewById(R.id.step3);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加我的孩子");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_school:
			// Started without expecting a result; the chosen school returns as a CHOOSE_SCHOOL
			// broadcast.
			Intent choose_school_intent = new Intent(this,ChooseSchoolActivity.class);
			startActivity(choose_school_intent);
			break;
		case R.id.choose_class:
			// The class list is fetched per school, so SchoolID must exist before
			// SchoolClassActivity can be opened.
			if (SchoolID == null || "".equals(SchoolID)) {
				LogUtil.showTost("请先选择学校！");
			} else {
				/*
				 * 选择班级
				 */
				Intent choose_class_intent = new Intent(this,
						SchoolClassActivity.class);
				choose_class_intent.putExtra("SchoolID", SchoolID);
				choose_class_intent.putExtra("fromParent", true);
				startActivity(choose_class_intent);
			}
			break;
		case R.id.choose_student:
			// Same dependency one level down: the student list needs the ClassID set by a
			// CHOOSE_CLASS broadcast.
			if (ClassID == null || "".equals(ClassID)) {
				LogUtil.showTost("请先选择班级！");
			} else {
				/*
				 * 选择学生
				 */
				Intent choose_student_intent = new Intent(this,
						ClassStudentActivity.class);
				choose_student_intent.putExtra("ClassID", ClassID);
				choose_student_intent.putExtra("ClassName", ClassName);
				choose_student_intent.putExtra("fromParent", true);
				startActivity(choose_student_intent);
			}
			break;
		case R.id.choose_identity:
			Intent i1 = new Intent();
			i1.setClass(this, RoleChooesActivity.class);
			// The chosen role comes back as an INVITE_PARENT_SELECT_ROLE broadcast carrying
			// "rolestr".
			i1.putExtra("fromType", "InviteParent");
			startActivity(i1);
			break;
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.confirm:
			// Checks run in selection order and stop at the first gap. For example, with school
			// and class set but no student, only the "choose child" toast appears and nothing is
			// sent.
			if (SchoolID == null || "".equals(SchoolID)) {
				LogUtil.showTost("请选择学校！");
			} else if (ClassID == null || "".equals(ClassID)) {
				LogUtil.showTost("请选择班级！");
			} else if (SID == null || "".equals(SID)) {
				LogUtil.showTost("请选择孩子！");
			} else if (identity == null || "".equals(identity)) {
				LogUtil.showTost("请选择身份！");
			} else {
				addIdentity(phoneNumber, checkCodeStr, password);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The branches are independent ifs, so each broadcast only overwrites its own fields. A new
	 * school choice leaves the earlier class and student values in place. Role and school actions
	 * are matched ignoring case; class and student actions are matched exactly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CHOOSE_CLASS".equals(action)) {
				ClassID = intent.getStringExtra("ClassID");
				ClassName = intent.getStringExtra("ClassName");
				class_name.setText(ClassName);
			}
			if ("CHOOSE_STUDENT".equals(action)) {
				SName = intent.getStringExtra("SName");
				SID = intent.getStringExtra("SID");
				child_name.setText(SName);
			}
			if ("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)) {
				identity = intent.getStringExtra("rolestr");
				id_name.setText(identity);
			}
			if ("CHOOSE_SCHOOL".equalsIgnoreCase(action)) {
				SchoolID = intent.getStringExtra("SchoolID");
				SchoolName = intent.getStringExtra("SchoolName");
				school_name.setText(SchoolName);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Message codes: 0 dismisses the progress dialog and retitles the screen; 3 reveals step3 and
	 * shows the school name; 11 only dismisses the dialog; 12 opens LoginActivity and closes this
	 * screen; 13 shows a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				tv_title.setText("输入密码");
				break;

			case 3:
				step3.setVisibility(View.VISIBLE);
				tv_title.setText(SchoolName);
				school_name.setText(SchoolName);
				confirm.setVisibility(View.VISIBLE);
				break;
			case 11:
				CommonUtils.cancelProgressDialog();
				break;
			case 12:
				CommonUtils.cancelProgressDialog();
				Intent i = new Intent();
				i.setClass(AddChildNewActivity.this, LoginActivity.class);
				startActivity(i);
				AddChildNewActivity.this.finish();
				break;
			case 13:
				LogUtil.showTost("验证码已发送");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Does nothing, with no message, when CommonUtils.validateInternet reports no connection.
	 * Otherwise it adds the shared request headers, shows a progress dialog and issues the GET.
	 * For example, SchoolID 7 and SID 42 produce …RegisterAddChild?SchoolID=7&SID=42&Relation=
	 * followed by the converted role.
	 */
	public void addIdentity(String Mobile, String CheckCode, String Pwd) {
		if (CommonUtils.validateInternet(AddChildNewActivity.this)) {
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(AddChildNewActivity.this, "");
			String relation = CommonUtils.Relations4intStr(identity);
			String url = Constant.BASE_URL + "api/Authority/RegisterAddChild?"
					+ "SchoolID=" + SchoolID + "&SID=" + SID + "&Relation="
					+ relation;
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				// A network failure only dismisses the dialog; the screen stays open so the user
				// can press confirm again.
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
						// The body must be JSON with a boolean HasError. When it is true, the
						// server's Message is shown and the screen stays open; when it is false,
						// the screen closes.
						boolean HasError = jsonObject.getBoolean("HasError");
						if (HasError) {
							LogUtil.showTost(jsonObject.getString("Message"));
						} else {
							LogUtil.showTost("添加成功！");
							AddChildNewActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}

				}

			});
		}
	}

	/**
	 * Only calls super: the selection fields are not written to or read from the bundle, so they
	 * start empty again if the activity is recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
