/*
 * Lets a signed-in user pick one of their classes and a role (parent "家长" or teacher "老师") and
 * then invite members. An invite goes either through a phone-number screen or through a QQ or
 * WeChat share panel filled with text and a link fetched from the server. initView wires four
 * invite rows and two pickers. Both pickers share one full-screen PopupWindow built by
 * initPopuptWindow, whose item clicks write back into selectClass and selectRole. onClick reads
 * those two fields at tap time, maps the role to an id and either starts the phone screen or calls
 * getMessageInfo, which does the request and opens the share panel.
 */
package com.Tortavex.ikuihuaparent.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteMemberActivity extends UMBaseActivity implements OnClickListener {
	
	/**
	 * Starts as the user's first class and is replaced by a popup choice; its Class_ID goes into
	 * share requests and the whole object into the phone-screen intent.
	 */
	private ClassVO selectClass;
	/**
	 * Holds the label text itself, not an id; onClick compares it with "家长" to derive the role id.
	 */
	private String selectRole;
	private TextView choose_class;
	private TextView choose_role;
	private RelativeLayout invite1;
	private RelativeLayout invite2;
	private RelativeLayout invite3;
	private RelativeLayout invite4;
	/**
	 * One adapter serves both pickers; initPopuptWindow resets its list and selection before each
	 * showing.
	 */
	private ClassPopupAdapter classPopupAdapter;
	/**
	 * Overwritten by each successful share response and passed straight to the share setup.
	 */
	private String shareUrl;
	private String shareContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		initView();
	}
	
	private void initView() {
		//--------------获取资源控件的方法----------------
		//--------标题初始化----------------------
		RelativeLayout layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		//--------------数据初始化----------------------
		if(MyApplication.USER_INFO==null){
			LogUtil.showTokenTip(this);
			return;
		}else{
			// get(0) needs at least one class; an empty class list throws here.
			selectClass=MyApplication.USER_INFO.getUserClass().get(0);
		}
		selectRole="家长";
		classPopupAdapter=new ClassPopupAdapter(InviteMemberActivity.this);
		choose_class=(TextView)findViewById(R.id.choose_class);
		choose_role=(TextView)findViewById(R.id.choose_role);
		
		invite1=(RelativeLayout)findViewById(R.id.invite1);
		invite1.setOnClickListener(this);
		
		invite2=(RelativeLayout)findViewById(R.id.invite2);
		invite2.setOnClickListener(this);
		
		invite3=(RelativeLayout)findViewById(R.id.invite3);
		invite3.setOnClickListener(this);
		
		invite4=(RelativeLayout)findViewById(R.id.invite4);
		invite4.setOnClickListener(this);
		
		//--------------初始化选择更多角色监听--------------------
		choose_role.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> objs=new ArrayList<Object>();
				objs.add("家长");
				objs.add("老师");
				getPopupWindow(objs,selectRole);
				// getPopupWindow builds a popup only when none is open, so popupWindow is non-null
				// here.
				popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			}
		});
		//--------------初始化选择班级监听--------------------
		choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> objs=new ArrayList<Object>();
				// Reads the user's classes at tap time, so the list matches the current session
				// data.
				for(ClassVO classVO:MyApplication.USER_INFO.getUserClass()){
					objs.add(classVO);
				}
				getPopupWindow(objs,selectClass);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			}
		});
		//--------------初始化控件显示--------------------
		choose_class.setText(selectClass.getName());
		choose_role.setText(selectRole);
	}
	//------------------popuptWindow----------------------------
	PopupWindow popupWindow;
	private void getPopupWindow(List<Object> objs,Object obj) {
		// A popup is built only when none exists. Every dismissal, the back key's included, sets
		// the field to null, so the next tap builds a new popup with the list for that button.
		if(popupWindow==null){
			initPopuptWindow(objs,obj);
		}
	}
	private void initPopuptWindow(final List<Object> objs,Object selectObj) {
		View contactView=LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
		//--------------------隐藏键盘----------------
		try{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
			e.printStackTrace();
		}
		//--------------------初始化PopuptWindow列表内容---------------
		ListView listView=(ListView) contactView.findViewById(R.id.listview);
		View bgView=contactView.findViewById(R.id.pop_bg_view);
		TextView title=(TextView)contactView.findViewById(R.id.title);
		classPopupAdapter.setObjs(objs);
		classPopupAdapter.setSelectObj(selectObj);
		// The title follows the type of the current selection: a ClassVO gives the class title, a
		// String gives the role title.
		if(selectObj instanceof ClassVO){
			title.setText("选择班级");
		}else if(selectObj instanceof String){
			title.setText("选择角色");
		}
		listView.setAdapter(classPopupAdapter);
		// A touch on the dimmed background closes the popup; returning false leaves the event
		// unconsumed.
		bgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's type decides which field changes; e.g. tapping "老师" sets the role
				// label and selectRole, so a later invite sends role id "1".
				Object object=objs.get(position);
				if(object instanceof ClassVO){
					choose_class.setText(((ClassVO)object).getName());
					selectClass=((ClassVO)object);
				}else if(object instanceof String){
					choose_role.setText(object.toString());
					selectRole=object.toString();
				}
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Full display width and height make the background view cover the screen, which is what
		// lets outside taps reach its touch listener.
		popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
 		// Focus plus a background drawable let the back key and outside touches dismiss the popup,
 		// after which onDismiss clears the field.
 		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow=null;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The role id is "2" for the parent label and "1" for anything else, which here means the
		// teacher label.
		String roleid="" ;
		if("家长".equals(selectRole))
			roleid = "2";
		else
			roleid = "1";
		switch (v.getId()) {
		case R.id.invite1: 
			break;
		case R.id.invite2:
			// Hands the chosen class object and role label to the phone-number screen under
			// "class_vo" and "role_str".
			Intent i1 = new Intent();
			i1.setClass(this, InvitePhoneNumberActivity.class);
			i1.putExtra("class_vo", selectClass);
			i1.putExtra("role_str", selectRole);
			startActivity(i1);
			break;
		case R.id.invite3:
			// The third argument picks the share target: "1" opens QQ, and invite4 passes "2" for
			// WeChat.
			getMessageInfo(selectClass.getClass_ID(),roleid,"1");
			break;
		case R.id.invite4:
			getMessageInfo(selectClass.getClass_ID(),roleid,"2");
			break;
		}
	}
	public void getMessageInfo(String id, String uType,final String fType){
		// The progress dialog is cancelled in both the failure and the success callback, so it
		// never stays up after a reply.
		CommonUtils.showProgressDialog(this, "");
		//header
		MyApplication.getInstance().addHearder();
	    //request
		String url=Constant.BASE_URL+"Api_V2/User/ShareAsUser?Class_ID="+id+"&UserType="+uType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(arg0, arg1);
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				Log.i("test", "ApiGetMessageInfo=>"+arg1);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg1);
					// When HasError is true nothing opens and no message is shown; a parse error
					// falls into the catch and is only printed.
					boolean HasError=jsonObject.getBoolean("HasError");
					if(!HasError){
						JSONObject jsonData=jsonObject.getJSONObject("Data");
						shareContent=jsonData.getString("Msg");
						shareUrl=jsonData.getString("Url");
		
						// The platform list is set after the share content is initialised, so
						// openShare offers only QQ and QZone, or only WeChat and its moments.
						if("1".equals(fType)){
							CommonUtils.initUMShareInviteQQ(InviteMemberActivity.this,"",shareContent,shareUrl);
							MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
							MyApplication.mController.openShare(InviteMemberActivity.this, false);
						}else if("2".equals(fType)){
							CommonUtils.initUMShareInviteWX(InviteMemberActivity.this,"",shareContent,shareUrl);
					        MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					        MyApplication.mController.openShare(InviteMemberActivity.this, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
