/*
 * Drives the account page: a header with the user's name, role, masked phone number and avatar,
 * plus rows that open other screens, with labels and visibility set by the user type and by
 * isMainPage. The user data shown here comes from MyApplication.USER_INFO, which the server
 * callbacks also update, so the view and that shared object stay in step. Changing the avatar is a
 * chain of activity results: dialog, then camera or gallery, then the system crop screen, then
 * saving the bitmap to a file, a multipart upload, and deleting the local file. A receiver
 * registered in onCreateView and removed in onDestroy handles refresh broadcasts, including the
 * AVATAR_REFRESH that the upload itself sends for teachers. setMainPage has to be called before
 * the view is created, because initView reads the flag while it builds the rows.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.classes.AboutActivity;
import com.Tortavex.ikuihuaparent.classes.AccountManageActivity;
import com.Tortavex.ikuihuaparent.classes.ChangePhoneActivity;
import com.Tortavex.ikuihuaparent.classes.ChooseBackgroundActivity;
import com.Tortavex.ikuihuaparent.classes.EditMyActivity;
import com.Tortavex.ikuihuaparent.classes.EditPasswordActivity;
import com.Tortavex.ikuihuaparent.classes.MyChildrenActivity;
import com.Tortavex.ikuihuaparent.classes.MyClassesActivity;
import com.Tortavex.ikuihuaparent.classes.MyRelationsActivity;
import com.Tortavex.ikuihuaparent.classes.MyZoneActivity;
import com.Tortavex.ikuihuaparent.classes.SettingActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BindVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 账户设置页面
 */
@SuppressLint({ "ShowToast", "NewApi" })
public class MyFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {
	// Opened in onCreate on the file named by Constant.PREFS_NAME; showMydian reads the red-dot
	// counters from it.
	private SharedPreferences preference = null;
	private View view;
	private String uType;
	// Cache-busting stamp added to the avatar URL and passed to EditMyActivity and MyZoneActivity;
	// an AVATAR_REFRESH broadcast replaces it with the intent's "time" extra, or with the current
	// time when that extra is absent.
	long time = System.currentTimeMillis();
	ImageView user_avatar_img;
	private ImageView userinfo_dian, version_dian, my_child_dian;
	TextView user_avatar_identity, user_name, user_phone, not_main_back_btn;
	private View tran_view_top;//用户顶部透明占位view
	/* 请求码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	// These request codes are matched in onActivityResult. CHOOSE_BACKGROUND is started from
	// onClick but has no branch there, so its result only reaches the super call.
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int EDIT_USER_INFO = 4;// 编辑个人信息
	private static final int EDIT_CHILD = 5;// 编辑孩子信息
	private static final int CHOOSE_BACKGROUND = 9;// 选择我的头部背景图片
	// A fixed name under Constant.SD_DATA_PIC, so onActivityResult can find the camera output
	// again without keeping any state; each new photo overwrites the last one.
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	// Holds the cropped image between the crop result and saveBitmap, which reads this field
	// rather than taking a parameter.
	private Bitmap bitmap;
	ImageView change_bg;
	RelativeLayout tv_my_news, tv_my_childs, tv_my_relatives, tv_change_pwd, tv_setting, tv_account, change_phone,rel_include,my_name_layout;
	TextView tv_my_child;
	// Set by saveBitmap and used to build the avatar file name.
	String currentTime;
	// Static, so it points at the warning view of the instance whose initView ran last.
	public static TextView warmView;
	// Read by initView and onResume; it defaults to true, so a fragment that is never configured
	// behaves as the main tab.
	private boolean isMainPage=true;
	RelativeLayout change_touch_area;
	// Every message falls through to the default branch and is ignored.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	public boolean isMainPage() {
		return isMainPage;
	}

	// Has to be called before onCreateView, since initView chooses the back button and row labels
	// from this flag only while it builds the view.
	public void setMainPage(boolean isMainPage) {
		this.isMainPage = isMainPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		// Taken once, when the fragment is created. Values seen in this file: "1" teacher, "3"
		// student, "2" or "4" parent.
		uType = MyApplication.USER_INFO.getUserType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated into the field first, because initView finds every widget through
		// it.
		view = inflater.inflate(R.layout.fragment_my, container, false);
		initView();
		/** 注册广播 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CANCEL_CHILD_TIP");
		filter.addAction("AVATAR_REFRESH");
		filter.addAction("CHANGE_PHONE");
		getActivity().registerReceiver(myreceiver, filter);
		return view;
	}

	// Looks up the platform dimension by name and returns 0 when the resource id is missing, which
	// leaves the top placeholder with zero height.
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// Runs from onCreateView and again after EditMyActivity returns, so each run finds the widgets
	// again, rebinds the listeners, refills the header and posts one more delayed animation.
	private void initView() {
		tran_view_top=view.findViewById(R.id.tran_view_top);
		change_phone = (RelativeLayout) view.findViewById(R.id.change_phone);
		change_phone.setOnClickListener(this);
		not_main_back_btn = (TextView) view.findViewById(R.id.not_main_back_btn);
		// The back button is shown only off the main page, where the fragment is opened from
		// another screen.
		if (!isMainPage) {
			not_main_back_btn.setVisibility(View.VISIBLE);
			not_main_back_btn.setOnClickListener(this);
		}
		// The placeholder gets the full width and the status bar height, which pushes the header
		// content below the system bar.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		user_avatar_identity = (TextView) view.findViewById(R.id.user_avatar_identity);
		userinfo_dian = (ImageView) view.findViewById(R.id.userinfo_dian);
		user_name = (TextView) view.findViewById(R.id.user_name);
		version_dian = (ImageView) view.findViewById(R.id.version_dian);
		my_child_dian = (ImageView) view.findViewById(R.id.my_child_dian);
		warmView = (TextView) view.findViewById(R.id.warm_view);
		// This only shows a tip; the code below still reads USER_INFO, so a null there is caught
		// by the try block further down.
		if (MyApplication.USER_INFO == null) {
			LogUtil.showTokenTip(getActivity());
		}
		user_avatar_img = (ImageView) view.findViewById(R.id.user_avatar_img);
		user_avatar_img.setOnClickListener(this);
		change_bg = (ImageView) view.findViewById(R.id.change_bg);
		change_bg.setOnClickListener(this);
		user_phone = (TextView) view.findViewById(R.id.user_phone);
		tv_my_news = (RelativeLayout) view.findViewById(R.id.my_news);
		tv_my_news.setOnClickListener(this);
		tv_my_childs = (RelativeLayout) view.findViewById(R.id.tv_my_childs);
		tv_my_childs.setOnClickListener(this);
		tv_my_relatives = (RelativeLayout) view.findViewById(R.id.tv_my_relatives);
		tv_my_relatives.setOnClickListener(this);
		rel_include=(RelativeLayout)view.findViewById(R.id.rel_include);
		change_touch_area=(RelativeLayout)view.findViewById(R.id.change_touch_area);
		tv_my_child = (TextView) view.findViewById(R.id.tv_my_child);
		// On the main page teachers see "所教班级"; everyone else gets the child icon, the "我的孩子"
		// label and the relatives rows. Off the main page the label is always "所教班级", and onClick
		// follows the same split.
		if (isMainPage) {
			if ("1".equals(uType)) {
				tv_my_child.setText("所教班级");
			} else {
				try {
					// A NoSuchMethodError is caught here and only logged; the label then keeps the
					// drawable from the layout.
					Drawable left_draw = this.getActivity().getResources().getDrawable(R.drawable.user_02);
					left_draw.setBounds(0, 0, left_draw.getMinimumWidth(), left_draw.getMinimumHeight());
					tv_my_child.setCompoundDrawables(left_draw, null, null, null);
				} catch (NoSuchMethodError  e) {
					e.printStackTrace();
				}
				tv_my_child.setText("我的孩子");
				tv_my_relatives.setVisibility(View.VISIBLE);
				rel_include.setVisibility(View.VISIBLE);
			}
		} else {
			tv_my_child.setText("所教班级");
		}
		tv_change_pwd = (RelativeLayout) view.findViewById(R.id.change_pwd);
		tv_change_pwd.setOnClickListener(this);
		tv_setting = (RelativeLayout) view.findViewById(R.id.setting);
		tv_setting.setOnClickListener(this);
		tv_account = (RelativeLayout) view.findViewById(R.id.account);
		tv_account.setOnClickListener(this);
		my_name_layout=(RelativeLayout)view.findViewById(R.id.my_name_layout);
		my_name_layout.setOnClickListener(this);
		//如果没有网络则显示温馨提示文字
		if (!CommonUtils.validateInternet(getActivity())) {
			warmView.setVisibility(View.VISIBLE);
		}
		/*
		 * 判断用户信息，展示用户信息
		 */
		try {
			// A null or empty real name triggers getUserInfo, whose callback fills the name in
			// later.
			String name = MyApplication.USER_INFO.getTrueName();
			if (name != null && !"".equals(name)) {
				user_name.setText(MyApplication.USER_INFO.getTrueName());
			} else {
				getUserInfo();
			}
			// The role label is picked case-insensitively from the user type; a null or unknown
			// type leaves the label as the layout set it.
			if (MyApplication.USER_INFO.getUserType() != null
					&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
				user_avatar_identity.setText("教师");
			} else if (MyApplication.USER_INFO.getUserType() != null
					&& "3".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
				user_avatar_identity.setText("学生");
			} else if (MyApplication.USER_INFO.getUserType() != null
					&& ("4".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())||
							"2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()))) {
				user_avatar_identity.setText("家长");
			}
			if (MyApplication.USER_INFO.getUserName() != null) {
				String mobile = MyApplication.USER_INFO.getUserName();
				// Keeps the first three and last four characters of an 11-digit number, e.g.
				// "13812345678" gives "138" + "****" + "5678".
				String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
				user_phone.setText("  手机号：" + maskNumber);
			}
		} catch (Exception e) {
			// Any exception here ends the rest of the header fill, but initView still goes on with
			// the student rules and the avatar.
			e.printStackTrace();
		}
		/** 如果是学生，需要隐藏所有班级及编辑信息按钮,家长,编辑个人等按钮 */
		if ("3".equals(uType)) {
			user_phone.setVisibility(View.INVISIBLE);
			tv_my_news.setVisibility(View.GONE);
			tv_my_childs.setVisibility(View.GONE);
			change_phone.setVisibility(View.GONE);
			tv_my_relatives.setVisibility(View.GONE);
			rel_include.setVisibility(View.GONE);
		}
		showAvatar();
		// Started one second after the view is built. The animator comes from CommonUtils.nope,
		// applied to the touch hint area.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator animator=CommonUtils.nope(change_touch_area);
				animator.setRepeatCount(ObjectAnimator.INFINITE);
				// The later call wins, so the animation plays once and repeats once.
				animator.setRepeatCount(1);
				
				animator.start();
			}
		}, 1000);
		
	}

	// Falls back to an empty base URL when there is no 100px thumbnail, so only the cache-busting
	// query is requested and the default picture from Constant.defPicId is shown.
	protected void showAvatar() {
		String imgUrl = "";
		if (MyApplication.USER_INFO.getThumb_Url_100() != null
				&& !"".equals(MyApplication.USER_INFO.getThumb_Url_100())) {
			imgUrl = MyApplication.USER_INFO.getThumb_Url_100();
		}
		BitmapAjaxCallback callback = new BitmapAjaxCallback();
		callback.animation(AQuery.FADE_IN_NETWORK);

		// 附加时间戳以避免使用旧的缓存头像
		String img_url = imgUrl + "?timelog=" + time;

		// With a thumbnail ".../a.jpg" and time 12345, the request goes to
		// ".../a.jpg?timelog=12345" with a target width of 128, so a new time value gets around
		// both the memory and file caches.
		MyApplication.AQUERY.id(user_avatar_img).image(img_url, Constant.MEMCACHE,
				Constant.FILECACHE, 128, Constant.defPicId, callback);
	}

	/**
	 * @Description 根据用户类型获取班级列表或孩子列表
	 */
	private void initExpandableListView() {
		// Teachers (type "1") load classes; any other type, null included, loads the children
		// list.
		try {
			if (MyApplication.USER_INFO.getUserType() != null
					&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
				// 教师登录获取班级列表
				myClassList();
			} else {
				// 家长登录获取孩子班级列表
				myChildrenList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * @Description:老师获取班级列表
	 */
	private void myClassList() {
		// Shows the shared progress dialog, which both callbacks close before anything else.
		CommonUtils.showProgressDialog(getActivity(), "");
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				List<ClassVO> spList = null;
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray jo = jsonObject.getJSONArray("Data");
						spList = new ArrayList<ClassVO>();
						// isNull(0) is also true for an empty array, so an empty "Data" leaves
						// spList as an empty list and skips Gson.
						if (jo != null && (!jo.isNull(0))) {
							Gson gson = new Gson();
							try {
								spList = gson.fromJson(jo.toString(), new TypeToken<List<ClassVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * @Description 家长获取孩子班级列表
	 */
	@SuppressLint("NewApi")
	private void myChildrenList() {
		CommonUtils.showProgressDialog(getActivity(), "");
		// Adds the request headers to the shared client before the call.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Personal/ApiStudentClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				List<StudentVO> spList = null;
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray jo = jsonObject.getJSONArray("Data");
						spList = new ArrayList<StudentVO>();
						// As in myClassList, an empty or null first element keeps the empty list;
						// a Gson failure leaves that empty list in place.
						if (jo != null && (!jo.isNull(0))) {
							Gson gson = new Gson();
							try {
								spList = gson.fromJson(jo.toString(), new TypeToken<List<StudentVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 注册广播 */
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_VIEW_REFRESH".equals(action)) {
				// 刷新界面
				if ("".equals(MyApplication.USER_INFO.getTrueName())) {
					getUserInfo();
				}
			}

			// This action is registered but has no effect here.
			if ("CANCEL_CHILD_TIP".equals(action)) {
			}
			if ("AVATAR_REFRESH".equals(action)) {
				// Stores the stamp first, so showAvatar builds its URL from the new value.
				time = intent.getLongExtra("time", System.currentTimeMillis());
				showAvatar();
			}
			if ("CHANGE_PHONE".equals(action)) {
				// Applies the same 3 + "****" + rest masking as initView to the updated user name.
				String mobile = MyApplication.USER_INFO.getUserName();
				String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
				user_phone.setText("  手机号：" + maskNumber);
			}
		}
	};

	/**
	 * @Description 注销广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, through the same receiver instance.
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}

	/**
	 * @Description: view销毁时关闭进度条
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The progress dialog belongs to CommonUtils, so it is closed here in case a request is
		// still pending when the view goes away.
		CommonUtils.cancelProgressDialog();
	}

	@Override
	public void onPause() {
		// The page name "MainActivity" is shared by onPause and onResume, so the analytics start
		// and end events match up.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		//如果是主页面才展示这个顶部透明view
		if (isMainPage) {
			// location[1] is the placeholder's top on screen; when it is already below 0 the
			// layout sits lower than the status bar and the spacer is hidden.
			tran_view_top.getLocationOnScreen(location);
			if (location[1]>0) {
				tran_view_top.setVisibility(View.GONE);
			}
		}else{
			tran_view_top.setVisibility(View.GONE);
		}
	}

	/****
	 * @Description 个人信息有红点
	 */
	private void showMydian() {
		// Each counter defaults to 0 when missing; a value above 0 shows its red dot.
		int userinfodian = preference.getInt("userinfodian", 0);
		int versiondian = preference.getInt("versiondian", 0);
		int childinfodian = preference.getInt("childinfodian", 0);
		if (userinfodian > 0) {
			userinfo_dian.setVisibility(View.VISIBLE);
		} else {
			userinfo_dian.setVisibility(View.GONE);
		}
		// The child dot appears only for user type "2", even when the counter is set.
		if (childinfodian > 0 && "2".equals(uType)) {
			my_child_dian.setVisibility(View.VISIBLE);
		} else {
			my_child_dian.setVisibility(View.GONE);
		}
		if (versiondian > 0) {
			version_dian.setVisibility(View.VISIBLE);
		} else {
			version_dian.setVisibility(View.GONE);
		}
	}

	public String getuType() {
		return uType;
	}

	public void setuType(String uType) {
		this.uType = uType;
	}

	/**
	 * @Description: 控件单击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id; each row either starts a screen directly or, for the name row and
		// the background, starts one for a result.
		switch (v.getId()) {
		case R.id.layout_back:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.my_name_layout:
			// onActivityResult rebuilds the view for EDIT_USER_INFO whatever the result code.
			startActivityForResult(new Intent(getActivity(), EditMyActivity.class).putExtra("uType", uType).putExtra("time", time), EDIT_USER_INFO);
			break;
		case R.id.my_news:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyZoneActivity.class);
			intent.putExtra("userInfo", MyApplication.USER_INFO).putExtra("time", time);
			startActivity(intent);
			break;
		case R.id.user_avatar_img:
			// Students (type "3") cannot open the avatar dialog; the call throws when uType is
			// null.
			if (!uType.equals("3")) {
				initDialog();
			}
			break;
		case R.id.not_main_back_btn:
			getActivity().onBackPressed();
			break;
		case R.id.change_bg:
			startActivityForResult(new Intent(getActivity(), ChooseBackgroundActivity.class), CHOOSE_BACKGROUND);
			break;
		case R.id.tv_my_childs:
			// Uses the same split as the labels in initView, so a row labelled "所教班级" always opens
			// MyClassesActivity.
			if (isMainPage) {
				if ("1".equals(uType)) {
					Intent in = new Intent(getActivity(), MyClassesActivity.class);
					getActivity().startActivity(in);
				} else {
					Intent in = new Intent(getActivity(), MyChildrenActivity.class);
					getActivity().startActivity(in);
				}
			} else {
				Intent in = new Intent(getActivity(), MyClassesActivity.class);
				getActivity().startActivity(in);
			}
			break;
		case R.id.tv_my_relatives:
			Intent in = new Intent(getActivity(), MyRelationsActivity.class);
			getActivity().startActivity(in);
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class).putExtra("type", uType));
			break;
		case R.id.account:
			startActivity(new Intent(getActivity(), AccountManageActivity.class));
			break;
		case R.id.change_pwd:
			startActivity(new Intent(getActivity(), EditPasswordActivity.class));
			break;
		case R.id.change_phone:
			startActivity(new Intent(getActivity(), ChangePhoneActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * ******************************* 头像上传 *********************************
	 */
	private Dialog builder = null;
	private TextView avatar_confirm, avatar_cancel, avatar_tip;
	private View avatar_dialog;
	private int[] location = new int[2];

	// Builds a fresh dialog view on each avatar tap: the tip line starts the gallery, the confirm
	// button starts the camera, and cancel only closes the dialog.
	public void initDialog() {
		avatar_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("拍照");
		avatar_cancel.setText("取消");
		avatar_tip.setText("从相册中选择");
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// builder is replaced by every showDialog call. Each button cancels
				// the current dialog before starting its action.
				builder.cancel();
				gallery(v);
			}
		});
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				camera(v);
			}
		});
		avatar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	public void showDialog(View view) {
		// Each call builds a new Dialog in the builder field, so the button handlers always close
		// the one that is showing.
		builder = new Dialog(getActivity(), R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is sized to the screen width in pixels and, with bottom gravity and a
		// transparent window background, shows as a full-width bottom sheet.
		builder.setContentView(view, new RelativeLayout.LayoutParams(dm.widthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * @Description 从相册中选取头像
	 */
	public void gallery(View view) {
		// The picked image comes back as the data Uri under PHOTO_REQUEST_GALLERY and is passed
		// straight to crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * @Description 执行照相
	 */
	public void camera(View view) {
		// With external storage mounted, the photo is written to the fixed temp file; without it,
		// no output Uri is given and the result branch shows the no-storage toast.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			new FileUtils();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.SD_DATA_PIC, PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only for data, not the result code. The camera branch needs
		// RESULT_OK because the photo arrives as a file and not in data.
		if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
			// 从相册返回的数据
			Uri uri = data.getData();
			crop(uri);
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			if (hasSdcard()) {
				tempFile = new File(Constant.SD_DATA_PIC, PHOTO_FILE_NAME);
				// The file may be missing when the camera app did not write it; the case is logged
				// and nothing else happens.
				if (tempFile.exists()) {
					crop(Uri.fromFile(tempFile));
				} else {
					Log.i("test", "无法剪裁图片");
				}
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && data != null) {
			// 从剪切图片返回的数据
			try {
				Log.i("test", "剪裁RESULT:" + String.valueOf(data.getParcelableExtra("data")));
				// crop asks for return-data, so the cropped bitmap arrives in the "data" extra and
				// not as a file.
				bitmap = data.getParcelableExtra("data");
				user_avatar_img.setImageBitmap(bitmap);
			} catch (Exception  e) {
				e.printStackTrace();
			} finally {
				// Runs even after an exception, so a bitmap that was read before the failure is
				// still saved and uploaded.
				if (bitmap != null) {
					saveBitmap();
				}
			}
		} else if (requestCode == EDIT_USER_INFO) {
			// 刷新界面
			initView();
		}
		// Called for every request code after the branches above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Description 裁剪图片
	 */
	private void crop(Uri uri) {
		// Calls the system crop action with a 1:1 aspect ratio and a 250x250 output; the result
		// comes back under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true); // no face detection
		// Asks for the bitmap in the result intent, which onActivityResult reads under the "data"
		// key.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * @Description 将修改后的头像文件上传
	 * @param:picname
	 */
	public void uploadAvatar(final String picName) {
		// Reads the same file under Constant.SD_CARD that saveBitmap wrote; the IOException catch
		// covers RequestParams.put, which opens the file.
		File file;
		try {
			file = new File(Constant.SD_CARD, picName);
			MyApplication.getInstance().addHearder();
			RequestParams params = new RequestParams();
			// Sent as the multipart field "SourceFile" after the shared headers are added.
			params.put("SourceFile", file);
			MyApplication.client.post(Constant.BASE_URL + "Api_V2/Personal/ApiChangeUserPhoto", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable t, String s) {
							super.onFailure(t, s);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							CommonUtils.cancelProgressDialog();
							// The file named picName is deleted after either branch, with or
							// without a server error, unless parsing throws first.
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.getBoolean("HasError")) {
									LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
											jsonObject.getString("ErrorCode"));
								} else {
									JSONObject jo = jsonObject.getJSONObject("Data");
									// All three avatar URLs are copied into USER_INFO, so later
									// calls to showAvatar use the new 100px thumbnail.
									MyApplication.USER_INFO.setURL(jo.get("URL").toString());
									MyApplication.USER_INFO.setThumb_Url_60(jo.get("Thumb_Url_60").toString());
									MyApplication.USER_INFO.setThumb_Url_100(jo.get("Thumb_Url_100").toString());
									String imgUrl = jo.get("Thumb_Url_100").toString();
									// Only teachers get the broadcast; this fragment's own
									// receiver then sets time to now and reloads the avatar.
									if (imgUrl != null && "1".equals(MyApplication.USER_INFO.getUserType())) {
										Intent intent = new Intent();
										intent.setAction("AVATAR_REFRESH");
										getActivity().sendBroadcast(intent);
									}
								}
								// 删除此次上传的图片
								deletePic(picName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 删除截图并上传成功的头像图片
	 */
	protected void deletePic(String picName) {
		// Deletes only a regular file that exists; exceptions are caught and logged, so a failed
		// delete does not reach the upload callback.
		try {
			File f = new File(Constant.SD_CARD, picName);
			if (f.isFile() && f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有SD卡
	 */
	private boolean hasSdcard() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as no card.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 先保存截图，命名方式为“avatar+时间”，再上传
	 */
	private void saveBitmap() {
		// The name combines "avatar", the DateUtil.getMillon text for the current time and ".jpg";
		// an existing file with that name is deleted first.
		Long timeStamp = System.currentTimeMillis();
		currentTime = DateUtil.getMillon(timeStamp);
		Log.e("test", "保存图片" + currentTime);
		String picName = "avatar" + currentTime + ".jpg";
		File f = new File(Constant.SD_CARD, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 90 from the cropped bitmap in the field; the stream is closed only
			// when compress and flush succeed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Log.i("test", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The upload runs after the write attempt, because uploadAvatar reads the file from the
		// same path.
		uploadAvatar(picName);
	}

	/**
	 * @Description 获取用户基本信息
	 */
	private void getUserInfo() {
		// Shows the shared progress dialog; both callbacks close it before doing anything else.
		CommonUtils.showProgressDialog(getActivity(), "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/Personal/ApiGetUserInfo", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						Gson gson = new Gson();
						JSONObject jo = jsonObject.getJSONObject("Data");
						List<BindVO> UserBind = null;
						// A failure to parse UserBind is caught inside, so the real name is still
						// saved and UserBind is set to null.
						if (jo != null) {
							try {
								UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(),
										new TypeToken<List<BindVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The name is written to USER_INFO before the label is updated, so the
							// label and the shared object agree.
							MyApplication.USER_INFO.setTrueName(jo.getString("TrueName"));
							MyApplication.USER_INFO.setUserBind(UserBind);
							String name = MyApplication.USER_INFO.getTrueName();
							if (name != null && !"".equals(name)) {
								user_name.setText(MyApplication.USER_INFO.getTrueName());
								userinfo_dian.setVisibility(View.GONE);
							} else {
								user_name.setText("请完善真实姓名");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 消费所有触摸事件，避免传递到下层页面
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true ends handling of each event the root view receives.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only the inflated root gets this listener, so child views that handle their own clicks
		// get their touches as before.
		view.setOnTouchListener(this);
	}
}
