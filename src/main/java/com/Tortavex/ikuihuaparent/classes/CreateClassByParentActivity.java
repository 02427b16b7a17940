/*
 * Lets a parent create a class by collecting a region, a school stage, a role, a child name and a
 * class name, then sending them to the server in one GET request. The region, stage and role are
 * picked on separate chooser screens. Those screens reply through broadcasts, which the receiver
 * copies into fields and labels. onClick checks the inputs in a fixed order and disables the
 * create button while a request is pending. parentAddClass parses the reply into a ClassVO, and
 * the handler then broadcasts a refresh and closes the screen. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.SessionVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长创建班级
 */
@SuppressLint("HandlerLeak") public class CreateClassByParentActivity extends UMBaseActivity implements View.OnClickListener
{
	/**
	 * Create button. Its clickable flag blocks a second request while one is pending, so each
	 * validation and server failure path below sets it back to true.
	 */
	TextView tv_right;
	private EditText class_name;
	private TextView choose_city, choose_session, choose_role,child_name;
	/**
	 * An empty string means no region has been chosen. It is seeded from the user's profile in
	 * initView and replaced by CLASS_SELECT_CITY broadcasts.
	 */
	private String selectCityCode;
	/**
	 * Chosen school stage. It is reset to null when the region changes, so that a stage picked for
	 * one region is not kept after switching.
	 */
	private SessionVO selectSessionVO;
	List<SessionVO> sessions;
	/**
	 * Filled from the Data object of a successful create response. The handler reads it to decide
	 * whether to close.
	 */
	private ClassVO classVO;
	private Context mContext;
	private String rolestr;
	InputMethodManager manager;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. parentAddClass
	 * sends message 0 after a non-error response or a parse failure.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Set only when the response carried "Data"; without it the screen stays open
				// and the create button is enabled again.
				if (classVO != null)
				{
					Intent intent = new Intent();
					intent.setAction("CLASS_VIEW_REFRESH");
					// Broadcasts CLASS_VIEW_REFRESH so that receivers of that action can reload
					// before this screen closes.
					sendBroadcast(intent);
					finish();
				}
				else
				{
					tv_right.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Only warns and does not cut the text, so onClick checks the length again before
			// submitting. Length counts UTF-16 chars, so 13 Chinese characters trigger the toast.
			if (class_name.getText().toString().length() > 12)
			{
				LogUtil.showTost("班级名称不能超过12个字");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class_by_parent);
		mContext = this;
		// Kept for onTouchEvent, which hides the keyboard.
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_SELECT_CITY");
		filter.addAction("CLASS_SELECT_SESSION");
		filter.addAction("CREATE_CLASS_SELECT_ROLE");
		// Must be registered before a chooser screen can reply. onDestroy unregisters it.
		registerReceiver(receiver, filter);
		selectCityCode = "";
		selectSessionVO = null;
		initView();
	}

	@SuppressLint("NewApi") private void initView()
	{
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		choose_city = (TextView) findViewById(R.id.choose_city);
		choose_city.setOnClickListener(this);
		choose_session = (TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);
		choose_role = (TextView) findViewById(R.id.choose_role);
		child_name = (TextView) findViewById(R.id.child_name);
		choose_role.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		class_name = (EditText) findViewById(R.id.class_name);
		class_name.addTextChangedListener(textWatcher);
		tv_right.setOnClickListener(this);
		// Prefills the region only when the logged-in user has a non-empty city code. Otherwise
		// the region stays empty and must be picked.
		if (MyApplication.USER_INFO != null && MyApplication.USER_INFO.getCityCode() != null && !MyApplication.USER_INFO.getCityCode().isEmpty())
		{
			selectCityCode = MyApplication.USER_INFO.getCityCode();
			choose_city.setText(MyApplication.USER_INFO.getCityName());
		}
		initDate();
	}

	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("CLASS_SELECT_CITY".equalsIgnoreCase(action))
			{
				choose_city.setText(intent.getStringExtra("cityName"));
				String newCityCode = intent.getStringExtra("cityCode");
				// A null code also counts as a change. Example: with region A and a stage chosen,
				// picking region B clears the stage label and selectSessionVO, while picking A
				// again keeps them.
				if (newCityCode == null || !newCityCode.equals(selectCityCode))
				{
					selectSessionVO = null;
					choose_session.setText("");
				}
				// Stored even when null; the create and stage checks treat null as no region.
				selectCityCode = newCityCode;
			}
			else if ("CLASS_SELECT_SESSION".equals(action))
			{
				// Sent by the stage chooser and also by getSessionList when it auto-selects the
				// first stage.
				selectSessionVO = (SessionVO) intent.getSerializableExtra("sessionvo");
				choose_session.setText(selectSessionVO.getSeason_Name() + "");
			}
			else if ("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action))
			{
				rolestr = intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			}
		}
	};

	private void initDate()
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity onTouchEvent only sees touches that no view consumed, so tapping empty space
		// hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			{
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_right:
			// Disabled before validating so that quick repeat taps cannot send duplicate requests.
			tv_right.setClickable(false);
			String role = choose_role.getText().toString().trim();
			String childName = child_name.getText().toString().trim();
			String className = class_name.getText().toString().trim();
			// Only the first failing check is reported, in this order: region, stage, class name,
			// role, child name, class name length.
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode))
			{
				LogUtil.showTost("请选择区域");
				tv_right.setClickable(true);
			}
			else if (selectSessionVO == null)
			{
				LogUtil.showTost("请选择学段");
				tv_right.setClickable(true);
			} 
			else if (className == null || "".equalsIgnoreCase(className))
			{
				LogUtil.showTost("请输入班级名称");
				tv_right.setClickable(true);
			}
			else if (choose_role.getText() == null || "".equals(role))
			{
				LogUtil.showTost("请选择身份");
				tv_right.setClickable(true);
			}
			
			else if (child_name.getText() == null || "".equals(childName))
			{
				LogUtil.showTost("请输入孩子姓名");
				tv_right.setClickable(true);
			}
			else if (className.length()>12||className.length()<3)
			{
				LogUtil.showTost("班级名字必须是3到12个字");
				tv_right.setClickable(true);
			}
			else
			{
				parentAddClass(selectCityCode, selectSessionVO.getSeasonID(), className,childName,role);
			}
			break;
		case R.id.choose_city:
			Intent cityIntent = new Intent();
			cityIntent.setClass(this, CityChooesActivity.class);
			startActivity(cityIntent);
			break;
		case R.id.choose_session:
			// The stage chooser needs a region code to list stages, so it is not opened until a
			// region exists.
			if (selectCityCode == null || "".equalsIgnoreCase(selectCityCode))
			{
				LogUtil.showTost("请先选择区域");
			}
			else
			{
				Intent sessionIntent = new Intent();
				sessionIntent.putExtra("citycode", selectCityCode);
				sessionIntent.setClass(this, SessionChooesActivity.class);
				startActivity(sessionIntent);
			}
			break;
		case R.id.choose_role:
			Intent roleIntent = new Intent();
			roleIntent.setClass(mContext, RoleChooesActivity.class);
			roleIntent.putExtra("fromType", "Create");
			mContext.startActivity(roleIntent);
			break;
		default:
			break;
		}
	}

	public void parentAddClass(String cityCode, String seasonID, String className,String childName,String role)
	{
		String url = "";
		MyApplication.getInstance().addHearder(); // 添加header
		String class_name = "",child_name="";
		try
		{
			// The two names are URL-encoded as UTF-8 because they go into the query string and may
			// contain Chinese characters. The other values are appended as they are.
			class_name = URLEncoder.encode(className, "utf8");
			child_name = URLEncoder.encode(childName, "utf8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		url = Constant.BASE_URL + "Api_V2/Class/ApiParentAddClass?CityCode="+cityCode+"&SeasonID="+seasonID+"&Name="+class_name+"&StudentName="+child_name+"&Rela="+role;
		MyApplication.client.get(url,  new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, String response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					// When HasError is true, the server message and error code are shown and the
					// button is re-enabled. Otherwise the message is toasted and message 0 is
					// sent; the handler closes only if Data produced a ClassVO.
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					}
					else
					{
						LogUtil.showTost(jsonObject.getString("Message"));
						if (jsonObject.has("Data")) {
							Gson gson = new Gson();
							JSONObject jo =jsonObject.getJSONObject("Data");
							classVO = gson.fromJson(jo.toString(), ClassVO.class);
						}
						
						handler.sendEmptyMessage(0);
					}
				}
				catch (Exception e)
				{
					// On a parse failure the button is re-enabled and message 0 is still sent. The
					// screen then closes only if classVO was already set before the exception.
					e.printStackTrace();
					LogUtil.showTost("数据解析失败");
					tv_right.setClickable(true);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(Throwable error, String responseString)
			{
				tv_right.setClickable(true);
				super.onFailure(error, responseString);
			}
			
		});
	}

	/**
	 * Loads the stages for the user's own region and selects the first one by broadcasting
	 * CLASS_SELECT_SESSION, so the receiver fills the label as if it were picked by hand. It reads
	 * USER_INFO without a null check, so USER_INFO must be set.
	 */
	public void getSessionList()
	{
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder(); // 添加header
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Common/GetCloudSeasonList?" + "CityCode=" + MyApplication.USER_INFO.getCityCode(), new AsyncHttpResponseHandler()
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
						LogUtil.showToast(CreateClassByParentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else
					{
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (joArray != null)
						{
							sessions = gson.fromJson(joArray.toString(), new TypeToken<List<SessionVO>>()
							{
							}.getType());
							
							if (sessions != null && sessions.size() > 0)
							{
								selectSessionVO = sessions.get(0);
								Intent intent = new Intent();
								intent.putExtra("sessionvo", selectSessionVO);
								intent.setAction("CLASS_SELECT_SESSION");
								sendBroadcast(intent);
							}
							CommonUtils.cancelProgressDialog();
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
}
