/*
 * Shows a feed of class posts in a pull-to-refresh list and keeps it in step with the server
 * through incremental requests. Each response carries new, deleted and updated posts plus a
 * GetDataTime stamp, which becomes the TimeLog of the next request. Network callbacks fill newCFs,
 * delCFs and updateCFs, then post message 1. On the main thread, setArapter merges those lists,
 * rewrites the local database rows, sorts by publish date and rebinds the adapter. Outside school
 * mode, the user's class list is loaded first, and message 0 then either shows the no-class panel
 * or starts the feed fetch. Registered broadcasts trigger refreshes, local filtering, single
 * deletions or class reloads, and a bottom input bar with an emoji pager posts comments on the
 * post chosen through message 2.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.classes.ApplyClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassActivity;
import com.Tortavex.ikuihuaparent.classes.CreateClassByParentActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.database.DatabaseHelper;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.MyViewPager;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFragmentAll extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		XListView.IXListViewListener {

	/**
	 * Static and reassigned by every initView call, so it refers to the view of whichever instance
	 * inflated most recently.
	 */
	public static TextView warmView;
	private SharedPreferences preference = null;
	private View view;
	private ZoneMainAdapter adapter;
	/**
	 * Static flag set by handler message 0: true when the class list came back null or empty,
	 * false otherwise.
	 */
	public static boolean noClass = false;
	private NoDataAdapter noDataAdapter;

	private LinearLayout no_class_layout;
	private TextView no_class_name;
	private Button btn_create_class;
	private Button btn_add_class;
	RelativeLayout cf_layout;

	private XListView zoneListView;

	/**
	 * Filled by getUserClassList; stays null until the first successful parse, and message 0
	 * treats null the same as an empty list.
	 */
	List<ClassVO> UserClass = null; // 用户的班级列表
	
	/**
	 * Master list of displayed posts; contains, remove and indexOf on it go through CFVO equality,
	 * which is how server updates, deletions and local comments find their post.
	 */
	private List<CFVO> newCFs = new ArrayList<CFVO>(); //最新的数据
	public List<CFVO> catchCFs = new ArrayList<CFVO>(); //本地缓存的数据
	/**
	 * Pending deletions collected by responses and the delete broadcast; setArapter applies them
	 * and then clears the list.
	 */
	private List<CFVO> delCFs =  new ArrayList<CFVO>(); //需要删除的数据
	/**
	 * Pending updates; setArapter copies only goods and comments from each entry onto the matching
	 * post, then clears the list.
	 */
	private List<CFVO> updateCFs =  new ArrayList<CFVO>(); //需要更新的数据

	/**
	 * Server stamp sent as TimeLog; "0" asks for a full reload, and a successful "0" response
	 * empties newCFs before adding the new data.
	 */
	public String getDataTime;

	/**
	 * Post that the comment bar is aimed at; set by handler message 2 and read by the send button
	 * and apiAddComment.
	 */
	private CFVO commentCFVO;

	/**
	 * True while the emoji panel is open; the back-key listener, the toggle button and the hide
	 * paths all read or reset it.
	 */
	private boolean mIsFaceShow = false;
	LinearLayout mBottomView;
	private LinearLayout mFaceRoot;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	EditText mEditText;
	private InputMethodManager mInputMethodManager;
	View activityRootView;

	private InputMethodManager inputmanger;
	FaceViewPage faceViewPage;

	private WindowManager.LayoutParams mWindowNanagerParams;
	private int scrolledX;
	private int scrolledY;

	private MyViewPager myViewPager;
	/**
	 * True from onLoadMore until the next onRefresh; while set, setArapter only notifies the
	 * adapter and does not hand it a list or rebind.
	 */
	private boolean isLoadMore = false;

	private boolean isMain = false;
	/**
	 * The pager is shared with the emoji page and the bottom bar in initFacePage. isMain decides
	 * whether MainActivity.rgs is shown or hidden along with the input bar. isSchool selects the
	 * school endpoints and skips the class-list step. When isMain is false, the timelog starts at
	 * "0", so the first fetch is a full reload.
	 */
	public ClassFragmentAll(MyViewPager viewPager, boolean isMain, boolean isSchool) {
		super();
		myViewPager = viewPager;
		this.isMain = isMain;
		this.isSchool = isSchool;
		
		if (!isMain) {
			newCFs.clear();
			getDataTime = "0";		
		}
	}

	String temp_name = "";
	/**
	 * Set only for the duration of the onRefresh call made by the publish broadcast; onRefresh
	 * reads it synchronously.
	 */
	private boolean isFromPublish = false;//是不是由发布跳转过来的
	/**
	 * Makes the next setArapter keep the current adapter instead of calling setAdapter; setArapter
	 * clears it again.
	 */
	private boolean isFromDetail = false;//是不是由详情跳转过来的
	/**
	 * Consumed by onRefresh to skip writing MainActivity.avatarTimelog once.
	 */
	private boolean isFromOther = false;//是不是由其他页面触发的刷新

	/**
	 * Field initializers run before the constructor body, so this default does not undo the value
	 * the constructor assigns.
	 */
	private boolean isSchool = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read by kindFilter for the stored ALL_CF_KIND string.
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, container, false);
		inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// When isMain is true the constructor leaves the stamp unset, so it is defaulted here
		// before initView starts the first request.
		if (StringUtil.empty(getDataTime)) {
			getDataTime = "0";
		}
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Of these eight actions, the receiver handles seven by name; CLASS_VIEW_REFRESH falls
		// into its final else branch.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_REFRESH");
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("ALL_CLASS_FILTER_CF");
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("EDIT_CLASS");
		// From API 33 the flagged overload exists; RECEIVER_NOT_EXPORTED stops broadcasts from
		// other apps reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}

		// initView ends with initData, so the first network request is started from inside
		// onCreateView.
		initView();
		
		return view;

	}	
	
	//类型过滤
	private boolean kindFilter(String kindName) {
		boolean isFilter = false;
		// An exact match on the kind query wins first. Otherwise, only when the query equals the
		// fixed literal below is the kind looked up in the stored list. A null kindName would
		// throw here.
		if (kindName.equals(Constant.KIND_QUERY_STR)) {
			isFilter = true;
		} else if ("班级说说".equals(Constant.KIND_QUERY_STR)) {
			String allKindStr = preference.getString("ALL_CF_KIND", "");

			// This is a substring test, so with a stored value "A,B,C" the kind "B" matches, and
			// so does any name that is part of a longer stored name.
			if (allKindStr.indexOf(kindName) != -1) {
				isFilter = true;
			}
		}

		return isFilter;
	}

	//班级过滤
	private boolean classFilter(String class_id) {
		// Matches when the query is one of the comma-separated ids in class_id; a single id is
		// the equal case.
		boolean isFilter = false;
		if (Constant.CLASS_QUERY_STR.equals(class_id)) {
			isFilter = true;
		} else if (("," + class_id + ",").indexOf("," + Constant.CLASS_QUERY_STR + ",") != -1) {
			isFilter = true;
		}

		return isFilter;
	}
	private List<CFVO> tempCFVOS;
	/**
	 * Builds a filtered copy of newCFs from the static class and kind queries and shows it,
	 * leaving newCFs and the database untouched.
	 */
	private void filterLocalData(){

		// Forces the next fresh request to be a full reload, which clears newCFs once the server
		// answers.
		getDataTime = "0";
		SQLiteDatabase db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
		tempCFVOS = new ArrayList<>();
		tempCFVOS.clear();

		// The four conditions cover each empty/non-empty combination of the two queries, so
		// exactly one branch adds items.
		if (Constant.CLASS_QUERY_STR.equals("") && Constant.KIND_QUERY_STR.equals("")) {

			tempCFVOS.addAll(newCFs);
		}

		if (!Constant.CLASS_QUERY_STR.equals("") && !Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {

				if (classFilter(cfvo.getClass_ID()) && kindFilter(cfvo.getClassKindName())) {

					tempCFVOS.add(cfvo);
				}
			}
		}

		if (Constant.CLASS_QUERY_STR.equals("") && !Constant.KIND_QUERY_STR.equals("")) {

			for (CFVO cfvo : newCFs) {
				if (kindFilter(cfvo.getClassKindName())) {

					tempCFVOS.add(cfvo);
				}
			}
		}

		if (!Constant.CLASS_QUERY_STR.equals("") && Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {
				if (classFilter(cfvo.getClass_ID())) {

					tempCFVOS.add(cfvo);
				}
			}
		}

		// Load-more is turned off because the filtered view is built only from data already held.
		zoneListView.setPullLoadEnable(false);

		if (tempCFVOS.size() == 0) {
			zoneListView.setAdapter(noDataAdapter);
			noDataAdapter.setTip("没有圈子动态");
			noDataAdapter.notifyDataSetChanged();
		} else {
			zoneListView.setAdapter(adapter);
			// Only the filtered copy is sorted; newCFs keeps its own order.
			Collections.sort(tempCFVOS, new CFVOComparator()); // 重新排序
			adapter.setmData(tempCFVOS);
			adapter.notifyDataSetChanged();
		}		
	}

	// 初始化
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		warmView = (TextView) view.findViewById(R.id.warm_view);
		btn_create_class = (Button) view.findViewById(R.id.btn_create_class);
		btn_create_class.setOnClickListener(this);
		btn_add_class = (Button) view.findViewById(R.id.btn_add_class);
		btn_add_class.setOnClickListener(this);

		mBottomView = (LinearLayout) view.findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) view.findViewById(R.id.zone_input_face);
		mFaceRoot = (LinearLayout) view.findViewById(R.id.face_ll);
		mSendMsgBtn = (Button) view.findViewById(R.id.zone_input_send);
		mEditText = (EditText) view.findViewById(R.id.zone_input_text);
		// The bar stays hidden until handler message 2 opens it for a chosen post.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		no_class_layout = (LinearLayout) view.findViewById(R.id.no_class_layout);
		no_class_name = (TextView) view.findViewById(R.id.no_class_name);
		cf_layout = (RelativeLayout) view.findViewById(R.id.circle_layout);
		
		zoneListView = (XListView) view.findViewById(R.id.zone_listview);
		// Touching the list goes through onTouch, which collapses the input bar and keyboard.
		zoneListView.setOnTouchListener(this);
		// Load-more is enabled later only when a response returns a non-empty page whose size is a
		// multiple of 20.
		zoneListView.setPullLoadEnable(false);
		zoneListView.setPullRefreshEnable(true);
		zoneListView.setXListViewListener(this);

		initFacePage();
		// While the emoji panel is open, the back key closes it and consumes the event; otherwise
		// the key is passed on.
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是打开的状态，则优先返回按键关闭表情界面
				if (keyCode == KeyEvent.KEYCODE_BACK && mIsFaceShow) {
					faceViewPage.getmFaceRoot().setVisibility(View.GONE);
					mIsFaceShow = false;
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					return true;
				}
				return false;
			}
		});

		// The handler given here is the one whose message 2 expects a CFVO in obj, with arg1 == 1
		// and arg2 as the screen y used for scrolling.
		adapter = new ZoneMainAdapter(getActivity(), zoneListView, handler, -1, mBottomView);
		noDataAdapter = new NoDataAdapter(getActivity(), "没有圈子动态,下拉刷新", handler);
		// Performs the same collapse as touching the list in onTouch, and shows MainActivity.rgs
		// again on the main page.
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {

			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				faceViewPage.mFaceViewPager.setCurrentItem(0);
				mIsFaceShow = false;
				if(isMain) {
					MainActivity.rgs.setVisibility(View.VISIBLE);
				}
			}

		});

		zoneListView.setAdapter(adapter);
		initData();

	}

	private void setArapter() {
		//初始化完成前直接返回
		if (getActivity() == null || zoneListView == null || handler == null) {
			return;
		}
		//先从最新数据中移除需要删除的数据
		try{
			// Deletions are applied first, so an update for a post deleted in the same response
			// finds no index and is dropped.
			if (delCFs != null && delCFs.size() > 0) {
				for (CFVO cfvo:delCFs) {
					newCFs.remove(cfvo);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try{
			if (updateCFs != null && updateCFs.size() > 0) {
				for (CFVO cfvo:updateCFs) {
					// Updates whose post is not in newCFs are ignored; only goods and comments are
					// copied, and other fields on the update object are not.
					int index = newCFs.indexOf(cfvo);
					if (index != -1) {
						newCFs.get(index).setGoods(cfvo.getGoods());
						newCFs.get(index).setComments(cfvo.getComments());
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		SQLiteDatabase db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
		try{
			// The rows are rewritten in one transaction. Each deleted post's row is removed, then
			// every post in newCFs is deleted and reinserted so the table mirrors the list. The
			// per-row catches let the loop go on and still reach setTransactionSuccessful.
			db.beginTransaction();//开启本地事务
			for (CFVO delcf : delCFs) {
				DatabaseHelper.deleteCFVO(db,delcf);
			}
			for (CFVO newcf : newCFs) {
				try {
					DatabaseHelper.deleteCFVO(db,newcf);
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					DatabaseHelper.insertCFVO(db, newcf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();//设置事务执行成功标志
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();//关闭本地事务
		}
		// Cleared whether or not the database write succeeded, so pending changes are not carried
		// to a later call.
		delCFs.clear();
		updateCFs.clear();

		// An empty result shows the no-data adapter and also drops a pending isFromDetail.
		if (newCFs.size() <= 0) {
			zoneListView.setAdapter(noDataAdapter);
			isFromDetail = false;
		}else{
			Collections.sort(newCFs, new CFVOComparator()); // 重新排序
			// During load-more only notifyDataSetChanged runs, so the adapter keeps whichever list
			// it was last given.
			if (!isLoadMore) {
				//由详情返回时不重新设置适配器
				if (isFromDetail) {
					isFromDetail = false;
				}else{
					zoneListView.setAdapter(adapter);
				}
				adapter.setmData(newCFs);
			}
			adapter.notifyDataSetChanged();
		}
	}
	private void initFacePage() {
		// Must run after initView has found mEditText and mBottomView, since the pager is handed
		// those views here.
		faceViewPage = new FaceViewPage(mEditText, view,myViewPager);

		myViewPager.setmBottomView(mBottomView);
		myViewPager.setmEditText(mEditText);
		myViewPager.setFaceViewPage(faceViewPage);
		faceViewPage.initFacePage();
	}

	/**
	 * School mode fetches the feed at once; otherwise the class list is loaded with isInit true,
	 * so message 0 decides whether the feed is fetched.
	 */
	private void initData() {
		if(isSchool){
			getForumFreshList("20", getDataTime);
		}else {
			getUserClassList(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Ends the analytics page record started in onResume under the same page name.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	@Override
	public void onResume() {

		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
	}

	Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Scrolls so the tapped item sits above the bar: offset = -(barY - y - dp_22). With
			// barY 1200, y 1500 and dp_22 = 44 px, that is -(1200 - 1500 - 44) = 344, moving the
			// content up 344 px over 1000 ms so the item ends 44 px above the bar.
			if (msg.what == 1) {
				int[] location = new int[2];
				mBottomView.getLocationOnScreen(location);
				int mBottomViewY = location[1];
				int dic = (int) getResources().getDimension(R.dimen.dp_22);
				zoneListView.smoothScrollBy(-(mBottomViewY - y - dic), 1000);
			}
		};
	};

	/**
	 * Main-thread dispatcher: 0 after the class list loads, 1 after a feed response, 2 to open the
	 * comment bar, 100 to refresh.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With no classes, the feed is never requested; the greeting depends on user type
				// "1" versus any other value, and CANCEL_SLIDEING is broadcast.
				if (UserClass == null || UserClass.size() == 0) {
					noClass = true;
					no_class_layout.setVisibility(View.VISIBLE);
					if (MyApplication.USER_INFO.getUserType() != null
							&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						no_class_name.setText("尊敬的老师");
					} else {
						no_class_name.setText("尊敬的家长");
					}
					cf_layout.setVisibility(View.GONE);

					ClassViewPagerFragemnt.tv_center.setVisibility(View.GONE);
					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.GONE);
					Intent intent = new Intent();//禁止主页面的手势滑动
					intent.setAction("CANCEL_SLIDEING");
					getActivity().sendBroadcast(intent);

				} else {
					noClass = false;
					no_class_layout.setVisibility(View.GONE);
					cf_layout.setVisibility(View.VISIBLE);

					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.VISIBLE);

					Intent intent = new Intent();//允许主页面的手势滑动
					intent.setAction("START_SLIDEING");
					getActivity().sendBroadcast(intent);

					// Only with at least one class does the feed fetch start, using the current
					// stamp.
					getForumFreshList("20", getDataTime);
				}
				break;
			case 1:
				// Closes the dialog shown by getUserClassList(true) before the merge runs.
				CommonUtils.cancelProgressDialog();
				setArapter();
				break;
				
			case 2:
				
				// msg.obj must be a CFVO, or the cast throws.
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mEditText.requestFocus();  //获得焦点，弹出软键盘
				if(isMain){
					MainActivity.rgs.setVisibility(View.GONE);
				}
				mInputMethodManager.showSoftInput(mEditText, 0);
				
				// 当位置在下面的时候滚动。
				if (msg.arg1 == 1) {
					y = msg.arg2;
					Message message = new Message();
					message.what = 1;
					viewHandler.sendMessageDelayed(message, 1000);
				}
				break;
			case 100:
				ClassFragmentAll.this.onRefresh();
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		
		case R.id.btn_create_class:
			i = new Intent();
			// User types "2" and "4" open the parent version of class creation; all other types
			// open the standard one.
			if("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
				i.setClass(getActivity(), CreateClassByParentActivity.class);
			}else{
				i.setClass(getActivity(), CreateClassActivity.class);
			}
			getActivity().startActivity(i);
			startAnimation();
			break;
		case R.id.btn_add_class:
			i = new Intent();
			i.setClass(getActivity(), ApplyClassActivity.class);
			getActivity().startActivity(i);
			startAnimation();
			break;
		case R.id.zone_input_face:

			// Switches between the emoji panel and the soft keyboard, swapping the button
			// background to match.
			if (mIsFaceShow) {

				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus(); // 获得焦点，弹出软键盘
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			} else {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Blank or whitespace-only text is not sent, and rapid repeat taps are dropped;
			// commentCFVO must already have been set by message 2.
			if (!"".equals(content)) {
				if (!CommonUtils.isFastDoubleClick()) {
					apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * With isInit true, a progress dialog is shown and message 0 is posted on success. With false
	 * (EDIT_CLASS), only UserClass and the user info are updated.
	 */
	public void getUserClassList(boolean isInit) {
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
		}
		String url = Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassList";

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String arg0) {
				super.onSuccess(statusCode, arg0);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// A server error shows a toast and posts no message 0, so the no-class and
					// feed decision is not made.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {

						JSONArray ja = jsonObject.getJSONArray("Data");
						if (ja != null) {
							Gson gson = new Gson();
							try {
								// A Gson failure here leaves the previous UserClass in place, and
								// message 0 is still posted when isInit is true.
								UserClass = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO>>() {
								}.getType());
								// 把最新的班级列表保存到用户信息
								MyApplication.USER_INFO.setUserClass(UserClass);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (isInit) {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});

	}

	/**
	 * 加载更多数据
	 * 
	 * @param Timelog
	 */
	public void getForumLoadMoreList(String Timelog) {
		// Without a connection this returns without calling stopLoadMore.
		if (!CommonUtils.validateInternet(getActivity())) {
			return;
		}
		MyApplication.getInstance().addHearder();
		
		String url = "";
		if(isSchool){
			url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumLoadMoreSchoolList?Timelog=" + Timelog;
		}else{
			url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumLoadMoreList?Timelog=" + Timelog;
		}

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				zoneListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String arg0) {
				super.onSuccess(statusCode, arg0);
				zoneListView.stopLoadMore();
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (!jsonObject.getBoolean("HasError")) {
						JSONObject jo = jsonObject.getJSONObject("Data");
						if (jo != null) {
							Gson gson = new Gson();
							if (jo.has("GetDataTime")) {
								// Unlike the fresh request, the stamp is overwritten here even
								// when the server sends an empty value.
								getDataTime = jo.getString("GetDataTime");
								try{
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
											//根据返回的数量判断是否还能加载更多
											if (newArr.length() == 0 || newArr.length() % 20 != 0) {
												zoneListView.setPullLoadEnable(false);
											} else {
												zoneListView.setPullLoadEnable(true);
											}

										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);

											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr+"");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr+"");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr+"");
												cfvo.setComments(comments);
											}
											//如果当前新的List中已经有，此条数据，则塞入后会进行覆盖
											if (newCFs.contains(cfvo)) {
												// Removing first means a post already in the list is
												// replaced by the newer copy and moved to the end.
												newCFs.remove(cfvo);
											}
											// Older posts are appended, unlike the fresh request,
											// which inserts at the front.
											newCFs.add(cfvo);
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								try{
									// Here DeleteData is parsed as an array of full post objects,
									// whereas the fresh response sends an object with an id list.
									if (jo.has("DeleteData")) {
										JSONArray newArr = jo.getJSONArray("DeleteData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComments(comments);
											}
											delCFs.add(cfvo);
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								try{
									if (jo.has("UpdateData")) {
										JSONArray newArr = jo.getJSONArray("UpdateData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr+"");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr+"");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr+"");
												cfvo.setComments(comments);
											}

											updateCFs.add(cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
						zoneListView.stopLoadMore();
						// Only responses without HasError reach this merge; a server error leaves
						// the pending lists for the next merge.
						handler.sendEmptyMessage(1);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
		
	}
	/**
	 * 刷新后获取数据
	 * 
	 * @param Top
	 * @param Timelog
	 */
	private void getForumFreshList(String Top, final String Timelog) {	
		if (!CommonUtils.validateInternet(getActivity())) {
			// Offline, the refresh indicator is stopped after three seconds and no request is
			// made.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			},3000);
			return;	
		}
		MyApplication.getInstance().addHearder();
		// A timelog of "0" means a full reload, so cached items are dropped once the server
		// answers. Any other value fetches only the changes since that time.
		String url = "";
		if(isSchool){
			url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumFreshSchoolList?Top=" + Top 
					+ "&TimeLog=" + Timelog;
		}else{
			url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumFreshList?Top=" + Top 
					+ "&TimeLog=" + Timelog;
		}
		
		Log.i("test",""+url);
		
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Log.e("test",""+arg1);
				zoneListView.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, String arg0) {
				zoneListView.stopRefresh();
				super.onSuccess(statusCode, arg0);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						// The list is cleared only once the server answers without error, so a
						// failed full reload keeps the old posts.
						if ("0".equals(Timelog)) {
							newCFs.clear();
						}
						JSONObject jo = jsonObject.getJSONObject("Data");
						if (jo != null) {
							Gson gson = new Gson();
							
							if (jo.has("GetDataTime")) {
								// An empty stamp keeps the previous one, so the next request stays
								// incremental.
								if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
									getDataTime = jo.getString("GetDataTime");
								}
								try{
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
											// The load-more state is recomputed only when the list
											// was empty before this batch; incremental refreshes
											// leave it as it was.
											if (newCFs == null || newCFs.size() == 0) {
												//刷新后根据返回的数量判断是否还能加载更多
												if (newArr.length() == 0 || newArr.length() % 20 != 0) {
													zoneListView.setPullLoadEnable(false);
												} else {
													zoneListView.setPullLoadEnable(true);
												}
											}
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr+"");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr+"");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr+"");
												cfvo.setComments(comments);
											}

											// 数据来源于刷新，新数据。
											//如果当前新的List中已经有，此条数据，则塞入后会进行覆盖
											if (newCFs.contains(cfvo)) {
												newCFs.remove(cfvo);
											}
											// Each new post goes to the front, which reverses the
											// array order; setArapter's sort then sets the final
											// order.
											newCFs.add(0,cfvo);
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								try{
									if (jo.has("DeleteData")) {
										// The ids arrive as one bracketed string: "[12,15]"
										// becomes "12,15" after dropping the first and last
										// characters, giving two stub posts that carry only an id.
										JSONObject newArr = jo.getJSONObject("DeleteData");
										try {
                                            String TEMPDeleteDataSTR = newArr.getString("CF_IDS").toString();
                                            String DeleteDataSTR = TEMPDeleteDataSTR.substring(1,TEMPDeleteDataSTR.length()-1);
                                            String[] dels = DeleteDataSTR.split(",");
                                            for (int i=0;i < dels.length;i++){
                                                CFVO cfvo = new CFVO();
                                                cfvo.setCF_ID(dels[i]);
                                                // These stubs remove posts from newCFs and the
                                                // database only through CFVO equality in setArapter.
                                                delCFs.add(cfvo);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								try{
									if (jo.has("UpdateData")) {
										JSONArray newArr = jo.getJSONArray("UpdateData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr+"");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr+"");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(),
														new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr+"");
												cfvo.setComments(comments);
											}
											// The order of updates does not matter, because
											// setArapter finds each update's post with indexOf.
											updateCFs.add(0,cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}


						}
						zoneListView.stopRefresh();
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Screen y taken from arg2 of message 2 and read by viewHandler when it computes the scroll
	 * offset.
	 */
	private int y;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returns false in every case, so the views still get their normal scrolling and focus
		// handling after these side effects.
		switch (v.getId()) {
		case R.id.zone_listview:

			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			faceViewPage.mFaceViewPager.setCurrentItem(0);
			mIsFaceShow = false;
			if(isMain && MainActivity.rgs != null) {
				MainActivity.rgs.setVisibility(View.VISIBLE);
			}
			break;
		// Touching the text field brings back the keyboard and closes the emoji panel, hiding
		// MainActivity.rgs on the main page.
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mIsFaceShow = false;
			if(isMain) {
				MainActivity.rgs.setVisibility(View.GONE);
			}
			break;
		}
		return false;

	}

	public void apiAddComment(final String CF_ID, final String Comment, String Class_ID) {
		// The target is captured now, so a later message 2 that changes commentCFVO does not
		// redirect the local append below.
		final CFVO sentCFVO = commentCFVO;
		String temp = "";
		try {
			// Only the comment text is URL-encoded; the ids are placed in the query string as they
			// are.
			temp = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Constant.BASE_URL + "Api_V2/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment=" + temp
				+ "&Class_ID=" + Class_ID;
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int statusCode, String arg0) {
				super.onSuccess(statusCode, arg0);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
						// The returned name is kept in a field until the delayed append uses it
						// and resets it.
						temp_name = jsonObject2.getString("TrueName");
						mEditText.setText("");
						inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
						faceViewPage.getmFaceRoot().setVisibility(View.GONE);
						mBottomView.setVisibility(View.GONE);
						faceViewPage.mFaceViewPager.setCurrentItem(0);
						mIsFaceShow = false;
						if(isMain) {
							MainActivity.rgs.setVisibility(View.VISIBLE);
						}
						
						// After 500 ms, a local comment is appended to the matching post instead
						// of refetching. If the post has left newCFs by then, nothing happens. The
						// post's comment list must be non-null.
						handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									int index = newCFs.indexOf(sentCFVO);
									if (index >= 0) {
										CFVO cfvo = newCFs.get(index);
										CommentVO commentvo = new CommentVO();
										commentvo.setTrueName(temp_name);
										commentvo.setCommentContent(Comment);
										commentvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
										commentvo.setUserType(MyApplication.USER_INFO.getUserType());
										cfvo.getComments().add(commentvo);

										adapter.setmData(newCFs);
										adapter.notifyDataSetChanged();
										temp_name = "";
									}
								}
							}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch below runs on the main thread, the default for a receiver registered
			// without a handler.
			String action = intent.getAction();

			if ("CLASS_CF_REFRESH".equals(action)) {
				isFromOther = true;
				onRefresh(); // 手动刷新
			} else if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
				isFromPublish = true;
				onRefresh(); // 手动刷新
				// Safe to reset at once, because onRefresh reads the flag before it returns; the
				// network reply comes later.
				isFromPublish = false;
			}else if("ALL_CLASS_FILTER_CF".equals(action)) {
				filterLocalData();

			} else if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
                // The deleted post from the detail screen is merged immediately, and the current
                // adapter is kept.
                isFromDetail = true;
                CFVO o = (CFVO) intent.getSerializableExtra("delCF");
                delCFs.add(o);
                setArapter();
			}else if("EDIT_CLASS".equals(action)) {
				// Refreshes the class list without a dialog and without message 0, so the feed is
				// not refetched.
				getUserClassList(false);
			}else if ("CLASS_DELETE_REFRESH".equals(action)) {
				// Forces a full reload, through the class list when not in school mode.
				getDataTime = "0";
				initData();
			}else if ("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)) {
				isFromDetail = true;
				onRefresh();
			}else{
				// Reached only by CLASS_VIEW_REFRESH among the registered actions; reloads classes
				// and, through message 0, the feed.
				getUserClassList(true);
			}
		}
	};

	@Override
	public void onRefresh() {
		isLoadMore = false;
		// Clears the static filters shared with filterLocalData and resets the filter popup, so
		// the refreshed list is unfiltered.
		Constant.CLASS_QUERY_STR = "";
		Constant.KIND_QUERY_STR = "";
		if(ClassViewPagerFragemnt.filterPopClassWindow != null) {
			ClassViewPagerFragemnt.filterPopClassWindow.setFilterIsInit();
		}
		
		if (!isFromPublish) {//是否是来自于发布跳转来的
			// When online, and unless the refresh came from publishing or from CLASS_CF_REFRESH,
			// the current stamp is copied to MainActivity.avatarTimelog.
			if (CommonUtils.validateInternet(getActivity())) {
				if (isFromOther) {
					isFromOther = false;
				}else{
					MainActivity.avatarTimelog = getDataTime;
				}
			}
		}
		
		// Uses the stored stamp, so this is incremental unless the stamp is "0".
		getForumFreshList("20", getDataTime);
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		zoneListView.setPullLoadEnable(true);
		// After setArapter's sort, the last post has the earliest publish date, and its
		// CreateTimelog is the cursor. The list must be non-empty here.
		getForumLoadMoreList(newCFs.get(newCFs.size() - 1).getCreateTimelog());
	}

	class CFVOComparator implements Comparator<CFVO> {
		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			// 根据发布时间进行降序排列
			if (rhs.getPublishDate().compareTo(lhs.getPublishDate()) > 0) {
				return 1;
			} else if (rhs.getPublishDate().compareTo(lhs.getPublishDate()) == 0) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
