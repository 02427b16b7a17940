/*
 * Shows one guardian of a child, taken from the "parentVO" extra, and lets the user change that
 * guardian's relation or remove them from the class "CLASS_ID". Tapping the role opens
 * RoleChooesActivity, and the chosen role comes back as an INVITE_PARENT_SELECT_ROLE broadcast
 * that updates rolestr. Save sends rolestr through editParent. Removal is only offered when the
 * guardian is the logged-in user: tv_more opens a bottom sheet, then a confirmation dialog, then
 * removeParent. Both server calls show the server message, set RESULT_OK and finish on success,
 * while errors only show a toast.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class MyChildParentInfoActivity extends UMBaseActivity implements View.OnClickListener{
	RelativeLayout layout_back;
	TextView tv_title, tv_more, choose_role, tv_phone;
	Button save_btn;
	ParentVO parentVO;
	/**
	 * Starts as the guardian's current relation and is overwritten by each role broadcast; save
	 * sends whatever it holds then.
	 */
	String rolestr = "";
	String class_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_parent_info);
		IntentFilter filter = new IntentFilter();
		filter.addAction("INVITE_PARENT_SELECT_ROLE");
		// Registered before initView and released in onDestroy.
		registerReceiver(receiver, filter);
		initView();
	}

	private void initView() {
		class_id=getIntent().getStringExtra("CLASS_ID");
		parentVO  = (ParentVO) getIntent().getSerializableExtra("parentVO");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(parentVO.getTrueName());
		tv_more = (TextView) findViewById(R.id.tv_more);
		String user_id = parentVO.getUser_ID();
		// For any other guardian tv_more keeps no listener, so the removal path cannot be reached.
		if(user_id!=null&&!"".equals(user_id)){
			if(user_id.equals(MyApplication.USER_INFO.getUser_ID())){
				tv_more.setVisibility(View.VISIBLE);
				tv_more.setOnClickListener(this);
			}
		}
		choose_role = (TextView) findViewById(R.id.choose_role);
		rolestr = parentVO.getRela();
		choose_role.setText(rolestr);
		choose_role.setOnClickListener(this);
		tv_phone = (TextView) findViewById(R.id.phone_nember);
		String mobile = parentVO.getPhone();
		// Keeps the first three and the characters from index 7 on, so "12345678901" becomes
		// "123****8901"; a number shorter than seven characters makes substring throw.
		String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
		tv_phone.setText(maskNumber);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)) {
				 // choose_role is only assigned in initView, which onCreate calls right after
				 // registering, so it is set before any broadcast is handled.
				 rolestr = intent.getStringExtra("rolestr");
				 choose_role.setText(rolestr);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.choose_role:
			Intent i1 = new Intent();
			i1.setClass(MyChildParentInfoActivity.this, RoleChooesActivity.class);
			i1.putExtra("fromType", "InviteParent");
			startActivity(i1);
			break;
		case R.id.tv_more:
			initMoreDialog();
			break;
		case R.id.save_btn:
			String s_id = parentVO.getSID();
	    	String u_id = parentVO.getUser_ID();
	    	// Sends the guardian's own User_ID and SID with the current rolestr, even if no new
	    	// role was chosen.
	    	editParent(u_id,s_id,rolestr);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the bottom sheet so the listeners in initMoreDialog can cancel it; each showDialog
	 * call replaces it.
	 */
	Dialog builder=null;
	public void initMoreDialog() {
		final View more_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_parent_more, null);
		final TextView delete_confirm = (TextView) more_dialog.findViewById(R.id.delete_confirm);
		final TextView delete_cancel = (TextView) more_dialog.findViewById(R.id.delete_cancel);
		delete_confirm.setText("移除");
		delete_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is cancelled before the confirmation opens, so only one dialog shows
				// at a time.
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
	
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		// These window settings make the sheet bottom-aligned, transparent behind its layout and
		// fully opaque.
		wlp.alpha = 1f;
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content width is set to the screen width in pixels, read just above.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("此操作会退出班级，是否确定移除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String user_id = parentVO.getUser_ID();
				// The fixed "2" is sent as UserType together with this class and guardian.
				String utype= "2";
				// class_id comes from the intent and may be null if "CLASS_ID" was not supplied;
				// it is concatenated into the URL as is.
				removeParent(class_id,user_id,utype);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	//编辑监护人
	private void editParent(String u_id, String s_id, String rela) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		// Unlike removeParent, this path begins with a slash after BASE_URL, and the parameters
		// are concatenated into the query unencoded.
		String url = Constant.BASE_URL + "/Api/User/ApiEditStuParent?User_ID="+u_id+"&SID="+s_id+"&Rela="+ rela;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildParentInfoActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// RESULT_OK tells the caller to refetch; the edited relation itself is not
						// returned.
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//移除监护人
	private void removeParent(String class_id,String user_id,String utype) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String url = Constant.BASE_URL + "Api_V2/Class/ApiRemoveUser?ClassID="+class_id+"&UserID="+user_id+"&UserType="+utype;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildParentInfoActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						setResult(RESULT_OK);
						// Same result as editParent, so the caller cannot tell an edit from a
						// removal.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
