/*
 * Edits one class's name, city and session, and lets the user quit the class. The class comes from
 * the classVO intent extra or, when that is absent, from the first entry of the teacher class
 * list, and initData copies it into the views and the selection state. The city and session
 * pickers answer through the CLASS_SELECT_CITY and CLASS_SELECT_SESSION broadcasts, which the
 * receiver writes into selectCityCode and selectSessionVO. Saving checks the name and calls the
 * update endpoint, while quitting goes through a bottom menu and a confirm dialog to the quit
 * endpoint. Both calls, when they succeed, set RESULT_OK, broadcast a refresh action and finish.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassInfoActivity extends UMBaseActivity implements
		View.OnClickListener {

	/**
	 * Null until the intent extra or the list fetch supplies it; save and quit do nothing while it
	 * is null.
	 */
	ClassVO classVO;
    TextView choose_city,choose_session;
    EditText class_name;
    RelativeLayout layout_back;
    TextView tv_more,tv_title;
    Button saveBtn;
    /**
     * Seeded from classVO in initData and then overwritten by the picker broadcasts; save sends
     * whatever they hold at that moment.
     */
    private String selectCityCode;
    private SessionVO selectSessionVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_info);
		//注册Receiver
		 final IntentFilter filter = new IntentFilter();
    	 filter.addAction("CLASS_SELECT_CITY");
    	 filter.addAction("CLASS_SELECT_SESSION");
    	 // Stays registered until onDestroy, so selections broadcast while this screen is in the
    	 // background still reach it.
    	 registerReceiver(receiver, filter);	
		
		classVO = (ClassVO) getIntent().getSerializableExtra(
				"classVO");
		// initView must run before initData, which writes into the views it looks up; without the
		// extra the views stay empty until the list fetch triggers initData through the handler.
		initView();
		if (classVO != null) {
			initData();
		} else {
			myClassesList();
		}
	}


	private void initView() {

	        tv_title = (TextView) findViewById(R.id.tv_title);
	        tv_title.setText("班级信息");
	        tv_more = (TextView) findViewById(R.id.tv_more);
	        tv_more.setOnClickListener(this);
	        choose_city=(TextView) findViewById(R.id.choose_city);
	        choose_city.setOnClickListener(this);
	        choose_session=(TextView) findViewById(R.id.choose_session);
	        choose_session.setOnClickListener(this);
	        
	        class_name =(EditText) findViewById(R.id.class_name);
	        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
	        layout_back.setOnClickListener(this);
	        
	        saveBtn=(Button)findViewById(R.id.save_btn);
	        saveBtn.setOnClickListener(this);
	        

		
	}
	
	/**
	 * Because the selection state is seeded here, saving without touching either picker resends
	 * the class's current city and session. The text watcher is attached after the name is set, so
	 * loading a long stored name raises no warning.
	 */
	private void initData() {
		choose_city.setText(classVO.getCityName());
		selectCityCode=classVO.getCityCode();
		choose_session.setText(classVO.getSeason_Name());
		selectSessionVO=new SessionVO();
		selectSessionVO.setCityCode(classVO.getCityCode());
		selectSessionVO.setSeason_Name(classVO.getSeason_Name());
		selectSessionVO.setSeasonID(classVO.getSeasonID());
		class_name.setText(classVO.getName());
		// Puts the cursor after the last character of the loaded name.
		class_name.setSelection(class_name.getText().toString().length());
		class_name.addTextChangedListener(textWatcher);
	}

	/**
	 * Only warns once the text passes 12 characters and does not block input, so the limit is
	 * checked again on save.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }  
  
        public void afterTextChanged(Editable s) {
        	if(class_name.getText().toString().length()>12){
        		LogUtil.showTost("班级名称不能超过12个字");
        	}
        }  
  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        }  
    };

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.choose_city:
			//选择城市
			Intent i =new Intent();
			i.setClass(this, CityChooesActivity.class);
			startActivity(i);
			break;
		case R.id.choose_session:
			Intent i2 =new Intent();
			// Sends the current city code with the session picker request; it is null if neither
			// the class nor a city pick has set it yet.
			i2.putExtra("citycode", selectCityCode);
			i2.setClass(this, SessionChooesActivity.class);
			startActivity(i2);
			break;
			
		case R.id.tv_more:
			initMoreDialog();
			break;
		case R.id.save_btn:
			String class_name_str = class_name.getText().toString().trim();
			// Save does nothing, and shows no message, until both a class and a session are known,
			// e.g. while the list fetch is pending or returned no rows.
			if (classVO == null || selectSessionVO == null) {
				return;
			}
			String class_id_str = classVO.getClass_ID();
			String session_id_str = selectSessionVO.getSeasonID();
			
			if (class_name_str==null||"".equalsIgnoreCase(class_name_str)) {
				LogUtil.showTost("请输入班级名称");
				return;
			}
			// Length counts Java chars of the trimmed text: a 2-character or a 13-character name
			// is rejected, and 3 through 12 pass.
			if(class_name_str.length()>12||class_name_str.length()<3){
				LogUtil.showTost("班级名字必须是3到12个字");
				return;
			}
			editClassInfo(class_id_str,class_name_str,session_id_str,selectCityCode);
			break;
		}
	}
	Dialog builder=null;
	/**
	 * Only myClassesList sends message 0, after it has a class; it fills the form and marks the
	 * result OK for the caller before any edit is made.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData();
				setResult(Activity.RESULT_OK);
				break;
			}
		};
	};
	
	/**
	 * Uses only the first entry of Data, and only when no class came in the intent. An error flag
	 * shows the server message; an empty Data array or a parse exception leaves the form blank.
	 */
	@SuppressLint("NewApi")
	private void myClassesList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "Api_V2/Personal/ApiAppTeacherClassList";
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){
			public void onFailure(java.lang.Throwable arg0,
					String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			};			
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1.toString());
					
			    	boolean HasError = jsonObject.getBoolean("HasError");
			    	if(HasError){
						final String errorCode = jsonObject.getString("ErrorCode");
						final String message = jsonObject.getString("Message");
						LogUtil.showToast(MyClassInfoActivity.this, message, errorCode);
			    	}else{
			    		JSONArray ja = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if(ja!=null&&!ja.isNull(0)){
							if(classVO==null){
							      classVO = gson.fromJson(ja.get(0).toString(), ClassVO.class);
							}
							handler.sendEmptyMessage(0);
						}
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			};
		});
	}


	/**
	 * Sends the new values as query parameters of a GET, and only the name is URL-encoded, e.g. a
	 * space becomes a plus sign. If encoding throws, the name is sent empty. On an error flag the
	 * screen stays open.
	 */
	private void editClassInfo(String class_id,String class_name,String session_id,String CityCode) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String class_Name="";
		try {
			class_Name = URLEncoder.encode(class_name, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Constant.BASE_URL + "Api_V2/Class/ApiUpClass?"+
				"ClassID=" + class_id +
				"&Name=" + class_Name +
				"&SeasonID=" + session_id+
				"&CityCode=" + CityCode;
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){
			public void onFailure(java.lang.Throwable arg0,
					String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			};			
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1.toString());
			    	boolean HasError = jsonObject.getBoolean("HasError");
			    	if(HasError){
						final String errorCode = jsonObject.getString("ErrorCode");
						final String message = jsonObject.getString("Message");
						LogUtil.showToast(MyClassInfoActivity.this, message, errorCode);
			    	}else{
			    		LogUtil.showTost(jsonObject.getString("Message"));
			    		setResult(Activity.RESULT_OK);
			    		Intent intent = new Intent();
			    		intent.setAction("EDIT_CLASS");
			    		sendBroadcast(intent);
			    		finish();
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			};
		});
	}

    /**
     * A CLASS_SELECT_CITY action is matched ignoring case, and CLASS_SELECT_SESSION replaces
     * selectSessionVO with the serialized sessionvo extra. Picking a new city leaves the earlier
     * session selection in place.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("CLASS_SELECT_CITY".equalsIgnoreCase(action)){
            	choose_city.setText(intent.getStringExtra("cityName"));
            	selectCityCode=intent.getStringExtra("cityCode");
            }else if("CLASS_SELECT_SESSION".equals(action)){
            	selectSessionVO=(SessionVO) intent.getSerializableExtra("sessionvo");
            	choose_session.setText(selectSessionVO.getSeason_Name()+"");
            }
        }
    };
    
	/**
	 * Calls the quit endpoint for the given class ID. Success works like editClassInfo but
	 * broadcasts CLASS_DELETE_REFRESH.
	 */
	private void quitClassInfo(String class_id) {
			CommonUtils.showProgressDialog(this, "");
			MyApplication.getInstance().addHearder();
			String url = Constant.BASE_URL + "Api_V2/Class/ApiQuitClass?" +
					"ClassID=" + class_id;
			MyApplication.client.get(url,new AsyncHttpResponseHandler(){
				public void onFailure(java.lang.Throwable arg0,
						String arg1) {
					super.onFailure(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				};			
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg1.toString());
				    	boolean HasError = jsonObject.getBoolean("HasError");
				    	if(HasError){
							final String errorCode = jsonObject.getString("ErrorCode");
							final String message = jsonObject.getString("Message");
							LogUtil.showToast(MyClassInfoActivity.this, message, errorCode);
				    	}else{
				    		LogUtil.showTost(jsonObject.getString("Message"));
				    		setResult(Activity.RESULT_OK);
				    		Intent intent = new Intent();
				    		intent.setAction("CLASS_DELETE_REFRESH");
				    		sendBroadcast(intent);
				    		finish();
				    	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				};
			});
	}
	
	/**
	 * The listeners cancel the menu through the builder field, which showDialog assigns before the
	 * dialog is shown, so the field is set by the time either item is tapped.
	 */
	public void initMoreDialog() {
		final View more_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_parent_more, null);
		TextView delete_confirm=(TextView)more_dialog.findViewById(R.id.delete_confirm);
		TextView delete_cancel=(TextView)more_dialog.findViewById(R.id.delete_cancel);
		delete_confirm.setText("退出班级");
		delete_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				tipDelete();
			}
		});
		delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(more_dialog);
	}
	
	/**
	 * Shows the view as a dialog with no title, pinned to the bottom, with a transparent
	 * background, as wide as the screen in pixels; tapping outside it closes it.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(
				dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
    private void tipDelete() {
		// This local builder is a CustomDialog.Builder and hides the Dialog field of the same
		// name; confirming quits only if classVO is set.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定退出班级？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (classVO != null) {
					quitClassInfo(classVO.getClass_ID());
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}	
}
