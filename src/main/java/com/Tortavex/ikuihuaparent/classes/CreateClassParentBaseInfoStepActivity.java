/*
 * Second step of a parent joining a class. It shows the class, lets the user pick a role and a
 * child on chooser screens, then links the parent to that child in the class. When isParent is
 * set, the class comes from a ClassVO extra. When fromMy or fromMain is set, it is rebuilt from a
 * StudentVO extra. Choices return as broadcasts handled by the receiver. addUserParent posts the
 * link and, for a plain join, chains to addClassUser. A successful end of either path reaches
 * handler message 0, which broadcasts a refresh action and closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级流程-选择身份与选择孩子
 * 
 */
public class CreateClassParentBaseInfoStepActivity extends BaseInfoActivity implements View.OnClickListener
{
	private TextView class_name,choose_role, child_name;
	private TextView tv_right, tv_title;

	private ClassVO classvo;
	private Context mContext;
	private String rolestr;
	/**
	 * Child picked in ParentClassMemberActivity. Submitting requires it because the SID comes only
	 * from this object, not from the label.
	 */
	private StudentVO studentVO;

	/**
	 * Launch flags from the intent. fromMy or fromMain skips the join request and changes the
	 * broadcast sent on close.
	 */
	private boolean isParent, fromMy, fromMain;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_class_activity_parent_step_base_info);
		mContext = this;
		IntentFilter filter = new IntentFilter();

		filter.addAction("CREATE_CLASS_SELECT_ROLE");
		filter.addAction("CREATE_MEMBER_SELECT_CHILD");
		// 完善班级信息
		filter.addAction("IMPROVE_JOIN_CLASS");
		registerReceiver(receiver, filter);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void initView()
	{
		fromMy = getIntent().getBooleanExtra("fromMy", false);
		isParent = getIntent().getBooleanExtra("isParent", false);
		fromMain = getIntent().getBooleanExtra("fromMain", false);

		if (isParent)
		{
			// Read only when isParent is set.
			classvo = (ClassVO) getIntent().getSerializableExtra("classVO");
		}

		StudentVO stuentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");

		// When either flag is set, any classVO from above is replaced by one built from the
		// student's class ID, number and name. The studentVO extra must then be present.
		if (fromMy || fromMain)
		{
			classvo = new ClassVO();
			classvo.setClass_ID(stuentvo.getClass_ID());
			classvo.setClass_NO(stuentvo.getClass_NO());
			classvo.setName(stuentvo.getClass_Name());
		}

		class_name = (TextView) findViewById(R.id.class_name);
		// Shows the name followed by the number in brackets. Example: name "Class 2" and number
		// "1024" display as "Class 2(1024)".
		class_name.setText(classvo.getName()+"(" + classvo.getClass_NO() + ")");
		choose_role = (TextView) findViewById(R.id.choose_role);

		child_name = (TextView) findViewById(R.id.child_name);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(classvo.getName());

		choose_role.setOnClickListener(this);
		child_name.setOnClickListener(this);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
	}

	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action))
			{
				rolestr = intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			}
			else if ("CREATE_MEMBER_SELECT_CHILD".equalsIgnoreCase(action))
			{
				studentVO = (StudentVO) intent.getSerializableExtra("studentVO");
				child_name.setText(studentVO.getTrueName());
			}
			else if ("IMPROVE_JOIN_CLASS".equalsIgnoreCase(action))
			{
				// Lets another screen close this one through the same path as a successful submit.
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.child_name:
			Intent intent = new Intent();
			intent.setClass(mContext, ParentClassMemberActivity.class);
			intent.putExtra("classVO", classvo);
			// Tells the member screen which mode it was opened for: "Improve" for fromMy or
			// fromMain, "Create" otherwise.
			if (fromMy || fromMain)
			{
				intent.putExtra("fromType", "Improve");
			}
			else
			{
				intent.putExtra("fromType", "Create");
			}
			mContext.startActivity(intent);
			break;
		case R.id.tv_right:

			String role = choose_role.getText().toString().trim();
			String childName = child_name.getText().toString();
			if (choose_role.getText() == null || "".equals(role))
			{
				LogUtil.showTost("我的身份不能为空");
			}

			else if (child_name.getText() == null || "".equals(childName))
			{
				LogUtil.showTost("孩子姓名不能为空");
			}
			else if (studentVO == null)
			{
				LogUtil.showTost("孩子姓名不能为空");
			}
			else
			{
				addUserParent(classvo.getClass_ID(), role, studentVO.getSID());
			}
			break;
		case R.id.choose_role:
			Intent role_intent = new Intent();
			role_intent.setClass(mContext, RoleChooesActivity.class);
			role_intent.putExtra("fromType", "Create");
			mContext.startActivity(role_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求加入班级
	 */
	public void addUserParent(String Class_ID, String Rela, String SID)
	{
		MyApplication.getInstance().addHearder(); // 添加header
		CommonUtils.showProgressDialog(this, "");
		// The server is sent an array holding one object with the class ID, role and child SID.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("Class_ID", Class_ID);
			jsonObject.put("Rela", Rela);
			jsonObject.put("SID", SID);
			jsonArray.put(jsonObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		StringEntity entity = null;
		try
		{
			entity = new StringEntity(jsonArray.toString(), "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		MyApplication.client.post(this,Constant.BASE_URL + "Api_V2/Class/ApiAddUserParent", entity, "application/json", new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String response)
			{
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else
					{
						// For fromMy or fromMain the parent link alone is enough. Otherwise a join
						// request is sent with empty remarks.
						if (fromMy || fromMain)
						{
							handler.sendEmptyMessage(0);
						}
						else
						{
							addClassUser(classvo, "");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String responseString)
			{
				super.onFailure(error, responseString);
				CommonUtils.cancelProgressDialog();
			}
		});
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				Intent intent = new Intent();
				// fromMain is checked first, so when both flags are set CANCEL_CHILD_TIP is sent.
				// Every other case sends CLASS_VIEW_REFRESH.
				if (fromMain)
				{
					intent.setAction("CANCEL_CHILD_TIP");
				}
				else if (fromMy)
				{
					intent.setAction("CLASS_VIEW_REFRESH");
				}
				else
				{
					intent.setAction("CLASS_VIEW_REFRESH");
				}
				sendBroadcast(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求加入班级
	 */
	public void addClassUser(ClassVO classvo, String remarks)
	{
		CommonUtils.showProgressDialog(mContext, "");
		MyApplication.getInstance().addHearder(); // 添加header
		String note = "";
		try
		{
			// addUserParent passes "", so Request is sent as an empty value.
			note = URLEncoder.encode(remarks, "utf8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Class/ApiAddClassUser?ClassID=" + classvo.getClass_ID() + "&Request=" + note, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String response)
			{
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else
					{
						handler.sendEmptyMessage(0);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String responseString)
			{
				super.onFailure(error, responseString);
				CommonUtils.cancelProgressDialog();

			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts after
		// the screen is destroyed.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
