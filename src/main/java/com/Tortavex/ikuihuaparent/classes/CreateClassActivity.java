/*
 * Runs the form that creates a class from a chosen region (city), a chosen session and a typed
 * name. Other screens report the city and session through the broadcasts CLASS_SELECT_CITY and
 * CLASS_SELECT_SESSION, and receiver stores them in selectCityCode and selectSessionVO. Tapping
 * tv_right checks the city, then the session, then a name of 3 to 12 characters, and then calls
 * addClass, which sends a GET request with the name URL-encoded. The response fills classVO and
 * posts message 0 to handler. handler routes by user type: teachers broadcast CLASS_VIEW_REFRESH
 * and close the screen, while types "2" and "4" continue to CreateClassParentBaseInfoStepActivity.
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
import android.view.View;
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
 * 学校 -班级 创建班级
 * 
 */
public class CreateClassActivity extends UMBaseActivity implements View.OnClickListener {
	private TextView choose_city;//选择城市
	private TextView choose_session;//选择学段
	/**
	 * A null or "" value means no city has been chosen; onClick checks for both before submitting
	 * or opening session choice.
	 */
	private String selectCityCode;
	/**
	 * A null value means no session has been chosen. It is reset whenever the city changes.
	 */
	private SessionVO selectSessionVO;
	private EditText class_name;//班级名称
	/**
	 * Filled from the Data object of the create response and read by handler to decide where to go
	 * next.
	 */
	private ClassVO classVO;
	TextView tv_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_SELECT_CITY"); 
		filter.addAction("CLASS_SELECT_SESSION"); 
		registerReceiver(receiver, filter);  
		selectCityCode="";
		selectSessionVO=null;
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		RelativeLayout layout_back= (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}});
		choose_city =(TextView) findViewById(R.id.choose_city);
		choose_city.setOnClickListener(this);
		choose_session =(TextView) findViewById(R.id.choose_session);
		choose_session.setOnClickListener(this);
		tv_right =(TextView) findViewById(R.id.tv_right);
		class_name=(EditText) findViewById(R.id.class_name);
		class_name.addTextChangedListener(textWatcher);
		tv_right.setOnClickListener(this);
		
		// Prefills the user's default city only when USER_INFO has a non-empty city code.
		if(MyApplication.USER_INFO!=null&&MyApplication.USER_INFO.getCityCode()!=null
				&&!MyApplication.USER_INFO.getCityCode().isEmpty()){//获取用户默认城市，城市名称
			selectCityCode=MyApplication.USER_INFO.getCityCode();
			choose_city.setText(MyApplication.USER_INFO.getCityName());
		}
		initDate();
	}

	private void initDate() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null)unregisterReceiver(receiver);  
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// Disabled first so repeated taps cannot send duplicate requests. Every validation
			// failure below re-enables it. After addClass, it is re-enabled by onFailure, by a
			// server error, or by handler when no class came back.
			tv_right.setClickable(false);
			String className=class_name.getText().toString().trim();
			if(selectCityCode!=null&&!"".equalsIgnoreCase(selectCityCode)){
				if(selectSessionVO!=null){
					if(className!=null&&!"".equalsIgnoreCase(className)){
						// Length is checked on the trimmed text. For example, "  一班 " trims to
						// "一班", which is 2 characters and is rejected; 3 to 12 characters pass.
						if(className.length()>12||className.length()<3){
							LogUtil.showTost("班级名字必须是3到12个字");
							tv_right.setClickable(true);
						}else{
							addClass(selectCityCode,selectSessionVO.getSeasonID(), className);
						}
					}else{
						LogUtil.showTost("请输入班级名称");
						tv_right.setClickable(true);
					}
				}else{
					LogUtil.showTost("请选择学段");
					tv_right.setClickable(true);
				}
			}else{
				LogUtil.showTost("请选择区域");
				tv_right.setClickable(true);
			}
			break;
		case R.id.choose_city:
			Intent i = new Intent();
			i.setClass(this, CityChooesActivity.class);
			startActivity(i);
			break;
		case R.id.choose_session:
			// Choosing a session needs a city first, and the city code is passed as the "citycode"
			// extra.
			if(selectCityCode!=null&&!"".equalsIgnoreCase(selectCityCode)){
				Intent i2 = new Intent();
				i2.putExtra("citycode",selectCityCode);
				i2.setClass(this, SessionChooesActivity.class);
				startActivity(i2);
			}else 
				LogUtil.showTost("请先选择区域");
			break;
		default:
			break;
		}
	}

	List<SessionVO> sessions;
	public void getSessionList() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// The query uses the city code from USER_INFO, not selectCityCode.
		MyApplication.client.get(Constant.BASE_URL+"Api_V2/Common/GetCloudSeasonList?CityCode="+MyApplication.USER_INFO.getCityCode(),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(CreateClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray joArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (joArray != null) {
							sessions = gson.fromJson(joArray.toString(),new TypeToken<List<SessionVO>>() {}.getType());
							// Takes the first session and broadcasts it, so receiver sets
							// selectSessionVO and its label through the same path as a manual
							// choice.
							if(sessions!=null&&sessions.size()>0){
								selectSessionVO=sessions.get(0);
								Intent intent = new Intent();
								intent.putExtra("sessionvo", selectSessionVO);
								intent.setAction("CLASS_SELECT_SESSION");
								sendBroadcast(intent);
							}
							CommonUtils.cancelProgressDialog();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/** 创建班级 **/
	public void addClass(final String CityCode, final String SeasonID, String Name) {
		MyApplication.getInstance().addHearder();
		String className="";
		try {
			// The name is UTF-8 encoded so that Chinese characters survive the query string. If
			// encoding throws, className stays "" and the request is sent with an empty Name.
			className = URLEncoder.encode(Name, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url=Constant.BASE_URL+"Api_V2/Class/ApiAddClass?CityCode="+CityCode+"&SeasonID="+SeasonID+"&Name="+className;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				tv_right.setClickable(true);
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(CreateClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						tv_right.setClickable(true);
					} else {
						// The server's success message is shown. classVO is set only when Data is
						// present, but handler is posted either way.
						LogUtil.showTost(jsonObject.getString("Message"));
						if(jsonObject.has("Data")){
							Gson gson= new Gson();
							JSONObject jo= jsonObject.getJSONObject("Data");
							classVO=gson.fromJson(jo.toString(), ClassVO.class);
						}
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("创建班级失败");
					// Still posts message 0, so that handler can re-enable the button when classVO
					// is null.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(classVO!=null){
					// User type "1" refreshes the class view through a broadcast and closes the
					// screen. Types "2" and "4" open the next step with the new class and isParent
					// set to true. Any other type only re-enables the button.
					if("1".equals(MyApplication.USER_INFO.getUserType())){//是老师
						Intent intent=new Intent();
						intent.setAction("CLASS_VIEW_REFRESH");
						sendBroadcast(intent);
						finish();
					}else if("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())){//是家长
						Intent intent=new Intent();
						intent.setClass(CreateClassActivity.this,CreateClassParentBaseInfoStepActivity.class);
						intent.putExtra("classVO", classVO);
						intent.putExtra("isParent", true);//是家长创建的班级
						startActivity(intent);
						finish();
					}else{
						tv_right.setClickable(true);
					}
				}else{
					tv_right.setClickable(true);
				}
				break;
			default:
				break;
			}
		};
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("CLASS_SELECT_CITY".equalsIgnoreCase(action)){
				choose_city.setText(intent.getStringExtra("cityName"));
				String newCityCode=intent.getStringExtra("cityCode");
				// A different or null city code clears the session and its label, because sessions
				// are chosen per city.
				if(newCityCode==null||!newCityCode.equals(selectCityCode)){
					selectSessionVO=null;
					choose_session.setText("");
				}
				selectCityCode=newCityCode;
			}
			else if("CLASS_SELECT_SESSION".equals(action)){
				selectSessionVO=(SessionVO) intent.getSerializableExtra("sessionvo");
				// Appending "" makes the label a String, so a null session name shows as "null".
				choose_session.setText(selectSessionVO.getSeason_Name()+"");
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// Only warns. The limit is enforced when the form is submitted, not here.
			if (class_name.getText().toString().length() > 12) {
				LogUtil.showTost("班级名称不能超过12个字");
			}
		};

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
