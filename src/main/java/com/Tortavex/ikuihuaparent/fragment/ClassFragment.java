/*
 * Shows the class circle feed: a pull-to-refresh list of posts that is fetched from the server,
 * merged into a static list shared by all instances, saved to the local database and optionally
 * filtered by class and kind. Start-up runs initView and then initData, which either fetches the
 * feed directly in school mode or first fetches the user's classes and, through handler message 0,
 * shows a no-class panel or starts the feed fetch. Both fetch paths fill newCFs, delCFs and
 * updateCFs and then post message 1, whose setArapter applies them, rewrites the stored rows and
 * rebinds the list. getDataTime is the shared incremental cursor, where "0" means a full reload.
 * Broadcasts from other screens trigger refreshes, filtering or local deletions, and a bottom
 * input bar with an emoji panel sends comments that are appended locally once the server accepts
 * them.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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

/**
 * Built through a constructor with arguments rather than from a Bundle, which is what the
 * ValidFragment suppression allows.
 */
@SuppressLint("ValidFragment")
public class ClassFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener, XListView.IXListViewListener {
	private View view;
	private SharedPreferences preference = null;
	private Button btn_create_class, btn_add_class;
	/**
	 * Static, so other classes reach the warning text of whichever instance ran initView last.
	 */
	public static TextView warmView;
	/**
	 * Server-issued cursor shared by every instance. It is sent as TimeLog on refresh and replaced
	 * by each response's GetDataTime; "0" asks for a full reload and makes the fresh-list response
	 * clear newCFs first.
	 */
	public static String getDataTime;
	private XListView zoneListView;
	private MyViewPager myViewPager;
	/**
	 * Post targeted by the comment bar, set by message 2 and read when send is pressed.
	 */
	private CFVO commentCFVO;
	/**
	 * Classes from the last class-list fetch; null or empty makes message 0 show the no-class
	 * panel.
	 */
	List<ClassVO> UserClass = null;
	private ZoneMainAdapter adapter;
	private NoDataAdapter noDataAdapter;
	/**
	 * Static feed shared across instances. It holds every post shown, is kept newest first by
	 * setArapter, and is what the database rewrite and the load-more cursor are taken from.
	 */
	public static List<CFVO> newCFs = new ArrayList<CFVO>();
	public List<CFVO> catchCFs = new ArrayList<CFVO>();
	
	/**
	 * Posts to drop, filled by response parsing or by the delete broadcast; setArapter removes
	 * them from newCFs and the database and then clears the list.
	 */
	private List<CFVO>  delCFs=new ArrayList<CFVO>(); 
	/**
	 * Posts whose likes and comments changed; setArapter copies those two fields onto matching
	 * newCFs entries and then clears the list.
	 */
	private List<CFVO>  updateCFs=new ArrayList<CFVO>();

	/**
	 * 是否显示表情键盘
	 * */
	private boolean mIsFaceShow = false;
	/*** 显示表情键盘的容器 */
	private LinearLayout mFaceRoot;
	/*** 输入框 */
	EditText mEditText;
	@SuppressWarnings("deprecation")
	private WindowManager.LayoutParams mWindowNanagerParams;
	private InputMethodManager mInputMethodManager;
	/*** 切换表情布局按钮 */
	private Button mFaceSwitchBtn;
	/** 整个键盘的flayout */
	LinearLayout mBottomView;
	/*** 设置发送消息按钮 */
	private Button mSendMsgBtn;

	/**
	 * When true, the input bar toggles MainActivity.rgs, hiding it while typing and showing it
	 * again when the bar closes.
	 */
	private boolean isMain; // 主面板
	/**
	 * Set by message 0: true when the user has no class.
	 */
	public static boolean noClass = false;
	private LinearLayout no_class_layout;
	RelativeLayout cf_layout;
	private TextView no_class_name;
	/**
	 * True from onLoadMore until the next onRefresh; while it is set, setArapter only notifies the
	 * adapter instead of rebinding it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Screen Y of the tapped item, taken from arg2 of message 2 and used by viewHandler to scroll
	 * that item above the input bar.
	 */
	private int y;
	private InputMethodManager inputmanger;
	FaceViewPage faceViewPage;
	/**
	 * Commenter name from the last accepted comment; it is cleared once the local comment has been
	 * added.
	 */
	String temp_name = "";

	/**
	 * isFromPublish suppresses the avatarTimelog update in onRefresh, isFromDetail keeps
	 * setArapter from re-setting the adapter once, and isFromOther skips one avatarTimelog update.
	 */
	private boolean isFromPublish = false;
	private boolean isFromDetail = false;
	private boolean isFromOther = false;
	private boolean isSchool = false;
	private int scrolledX;
	private int scrolledY;

	/**
	 * Filtered copy built by filterLocalData; newCFs itself is never filtered.
	 */
	private List<CFVO> tempCFVOS;
	View activityRootView;

	/**
	 * A non-main instance clears the shared feed and resets the cursor to "0", so its first fetch
	 * is a full reload instead of an incremental one over data left by another instance.
	 */
	public ClassFragment(MyViewPager viewPager, boolean isMain,boolean isSchool) {
		this.myViewPager = viewPager;
		this.isMain = isMain;
		this.isSchool = isSchool;
		if (!isMain) {
			newCFs.clear();
			getDataTime = "0";
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences that kindFilter reads for the stored ALL_CF_KIND list.
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, container, false);

		inputmanger = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// A missing cursor is normalised to "0", the full-reload value.
		if (StringUtil.empty(getDataTime)) {
			getDataTime = "0";
		}

		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Registered here and unregistered in onDestroy; receiver dispatches each of these
		// actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_REFRESH");
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CLASS_FILTER_CF");
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("EDIT_CLASS");
		getActivity().registerReceiver(receiver, filter);
		
		// initView ends by calling initData, so the first network request starts while the view is
		// still being created.
		initView();
		return view;
	}

	// 根据动态类别筛选
	private boolean kindFilter(String kindName) {
		// 选择了动态类别
		if (kindName.equals(Constant.KIND_QUERY_STR)) {
			// An exact match between the post kind and the selected kind passes on its own.
			return true;
		}
		// 选择了班级说说
		if ("班级说说".equals(Constant.KIND_QUERY_STR)) {
			// When the selected kind is this fixed label, a post passes if its kind occurs
			// anywhere inside the stored ALL_CF_KIND string; for example, a stored "a,b,c" accepts
			// kind "b".
			String allKindStr = preference.getString("ALL_CF_KIND", "");

			if (allKindStr.indexOf(kindName) != -1) {
				return true;
			} else {
				return false;
			}

		}
		// Any other selection that differs from the post kind rejects the post.
		return false;
	}

	// 根据班级筛选
	private boolean classFilter(String class_id) {
		// 选择了班级
		if (Constant.CLASS_QUERY_STR.equals(class_id)) {
			// A post whose class id equals the selected class passes directly.
			return true;
		}
		// 班级编号中包含所选班级
		int postion = ("," + class_id + ",").indexOf("," + Constant.CLASS_QUERY_STR + ",");
		// The class id may list several ids separated by commas, and wrapping both sides in commas
		// makes only whole ids match. For example, class_id "12,34" with selection "34" gives
		// ",12,34,", which contains ",34,", while selection "3" finds no ",3," and fails.
		if (postion != -1) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Rebuilds the shown list from newCFs using the static class and kind selections, with no
	 * network call. Exactly one of the four blocks below runs: with both selections empty
	 * everything is copied, with both set both filters must pass, and with one set only its own
	 * filter applies.
	 */
	private void filterLocalData() {
		// Resetting the cursor makes the next onRefresh a full reload, which also replaces this
		// filtered view with the whole feed.
		getDataTime = "0";
		DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
		tempCFVOS = new ArrayList<CFVO>();
		tempCFVOS.clear();
		if (Constant.CLASS_QUERY_STR.equals("")
				&& Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {
				tempCFVOS.add(cfvo);
			}
		}

		if (!Constant.CLASS_QUERY_STR.equals("")
				&& !Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {
				if (classFilter(cfvo.getClass_ID())
						&& kindFilter(cfvo.getClassKindName())) {
					tempCFVOS.add(cfvo);
				}
			}
		}

		if (Constant.CLASS_QUERY_STR.equals("")&& !Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {
				if (kindFilter(cfvo.getClassKindName())) {
					tempCFVOS.add(cfvo);
				}
			}
		}

		if (!Constant.CLASS_QUERY_STR.equals("")&& Constant.KIND_QUERY_STR.equals("")) {
			for (CFVO cfvo : newCFs) {
				if (classFilter(cfvo.getClass_ID())) {
					tempCFVOS.add(cfvo);
				}
			}
		}
		
		// Load-more is switched off while the filtered result is shown.
		zoneListView.setPullLoadEnable(false);
		// An empty result swaps in the no-data adapter with its tip; otherwise the filtered copy
		// is sorted newest first and handed to the feed adapter.
		if (tempCFVOS.size() == 0) {
			zoneListView.setAdapter(noDataAdapter);
			noDataAdapter.setTip("没有圈子动态");
			noDataAdapter.notifyDataSetChanged();
		} else {
			zoneListView.setAdapter(adapter);
			Collections.sort(tempCFVOS, new CFVOComparator());
			adapter.setmData(tempCFVOS);
			adapter.notifyDataSetChanged();
		}

	}
	/**
	 * Binds views and listeners, builds the emoji panel and both adapters, then starts loading
	 * through initData. The input bar starts hidden and is opened by handler message 2.
	 */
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
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		// Touches on the input box and on the list both go to onTouch, which opens or closes the
		// input state.
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		no_class_layout = (LinearLayout) view
				.findViewById(R.id.no_class_layout);
		no_class_name = (TextView) view.findViewById(R.id.no_class_name);
		cf_layout = (RelativeLayout) view.findViewById(R.id.circle_layout);
		zoneListView = (XListView) view.findViewById(R.id.zone_listview);
		zoneListView.setOnTouchListener(this);
		// Load-more starts disabled; the fetch responses turn it on only when a page arrives
		// holding a whole multiple of 20 posts.
		zoneListView.setPullLoadEnable(false);
		zoneListView.setPullRefreshEnable(true);
		zoneListView.setXListViewListener(this);
		initFacePage();

		// Back while the emoji panel is open closes only that panel and consumes the key; in every
		// other case the key is passed on.
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && mIsFaceShow) {
					faceViewPage.getmFaceRoot().setVisibility(View.GONE);
					mIsFaceShow = false;
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					flag = true;
				}
				return flag;

			}

		});
		// The feed adapter gets the handler and the bottom bar; message 2 below expects the post
		// to comment on in obj.
		adapter = new ZoneMainAdapter(getActivity(), zoneListView, handler, -1, mBottomView);
		noDataAdapter = new NoDataAdapter(getActivity(),"没有圈子动态,下拉刷新", handler);
		// The hide callback resets the same input state as a list touch in onTouch: keyboard and
		// emoji panel hidden, bar gone, first emoji page selected, and the main tabs shown again.
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {
			@Override
			public void hide() {
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				faceViewPage.mFaceViewPager.setCurrentItem(0);
				mIsFaceShow = false;
				if (isMain)
					MainActivity.rgs.setVisibility(View.VISIBLE);
			}
		});
		// The feed adapter is bound before any data arrives; message 1 rebinds it when needed.
		zoneListView.setAdapter(adapter);
		
		initData();
	}
	/**
	 * Main-thread dispatcher. Message 0 follows the class list, 1 follows a parsed feed response,
	 * 2 opens the comment bar for the post in obj, and 100 refreshes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With no classes, the greeting panel is shown, addressed to a teacher when
				// userType is "1" and to a parent otherwise, and the feed and the right-hand view
				// of ClassViewPagerFragemnt are hidden.
				if (UserClass==null||UserClass.size()==0) {
					noClass=true;
					no_class_layout.setVisibility(View.VISIBLE);
					if (MyApplication.USER_INFO.getUserType() != null&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						no_class_name.setText("尊敬的老师");
					} else {
						no_class_name.setText("尊敬的家长");
					}
					cf_layout.setVisibility(View.GONE);
					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.GONE);
				}else{
					noClass=false;
					no_class_layout.setVisibility(View.GONE);
					cf_layout.setVisibility(View.VISIBLE);
					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.VISIBLE);
					// With classes, the feed is fetched from the current cursor.
					getForumFreshList("20", getDataTime);
				}
				break;
			case 1:
				CommonUtils.cancelProgressDialog();
                // Dismisses any progress dialog left by getUserClassList before the pending
                // changes are applied.
                setArapter();
				break;
			
			case 2:
				// The post in obj becomes the target of the next send; the bar opens with the
				// keyboard up and the emoji panel closed.
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			    mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
				mEditText.requestFocus();
				if (isMain && MainActivity.rgs != null) {
					MainActivity.rgs.setVisibility(View.GONE);
				}
				mInputMethodManager.showSoftInput(mEditText, 0);
				// An arg1 of 1 asks for the tapped item to be scrolled into view: arg2 is its
				// screen Y, and viewHandler does the scroll one second later, after the bar has
				// been shown.
				if (msg.arg1 == 1) {
					y = msg.arg2;
					Message message=new Message();
					message.what=1;
					viewHandler.sendMessageDelayed(message, 1000);
				}

				break;
			case 100:
				// Message 100 behaves like a pull-down refresh.
				onRefresh();
				break;
			}
		};
	};	
	/**
	 * Scrolls the list so the point at y sits dp_22 above the bottom bar. For example, with the
	 * bar top at 1200, y = 900 and dp_22 = 60 px, smoothScrollBy(-(1200-900-60)) = -240 moves the
	 * content down 240 px; a y below the bar gives a positive distance and moves the content up.
	 */
	Handler viewHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				int [] location = new int [2];    
				mBottomView.getLocationOnScreen(location);
				int mBottomViewY = location[1]; 
				int dic =(int) getResources().getDimension(R.dimen.dp_22);
				zoneListView.smoothScrollBy(-(mBottomViewY-y-dic), 1000);
			}
		};
	};
	
	/**
	 * Applies the pending lists to newCFs, rewrites the stored posts, clears the pending lists and
	 * shows the result. It runs on the main thread through message 1 or the delete broadcast, and
	 * it returns early when the fragment is detached or the list view was never built.
	 */
	@SuppressWarnings("deprecation")
	private void setArapter(){
		if (getActivity() == null || zoneListView == null || handler == null)
			return;
		try {
			// Removal and lookup go through List equality, so a pending entry matches whichever
			// newCFs item CFVO equality accepts.
			if(delCFs!=null&&delCFs.size()>0){
				for(CFVO cfvo:delCFs){
					newCFs.remove(cfvo);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// Only goods and comments are copied from an update, and the other fields of the
			// stored entry are left as they were.
			if(updateCFs!=null&&updateCFs.size()>0){
				for(CFVO cfvo:updateCFs){
					int index=newCFs.indexOf(cfvo);
					if(index!=-1){
						newCFs.get(index).setGoods(cfvo.getGoods());
						newCFs.get(index).setComments(cfvo.getComments());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 持久化json数据
		SQLiteDatabase db = DatabaseHelper.open(getActivity(),Constant.CURRENT_DATABASE_NAME);
		// Inside one transaction each deleted post is removed, then every post in newCFs is
		// deleted and inserted again so that its row reflects the current fields. The per-post
		// catches keep one failing row from stopping the rest; setTransactionSuccessful is reached
		// only when the loops finish, and otherwise endTransaction in finally rolls everything
		// back.
		try {
			try {
				db.beginTransaction();
				for (CFVO delcfvo : delCFs) {
					DatabaseHelper.deleteCFVO(db, delcfvo);
				}
				for (CFVO newcfvo : newCFs) {
					try {
						DatabaseHelper.deleteCFVO(db, newcfvo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						DatabaseHelper.insertCFVO(db, newcfvo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			db.endTransaction();
		}

		// Cleared after the rewrite, so the next response starts from empty pending lists.
		delCFs.clear();
		updateCFs.clear();

		// An empty feed binds the no-data adapter and drops any pending isFromDetail.
		if (newCFs.size() <= 0) {
			zoneListView.setAdapter(noDataAdapter);
			isFromDetail = false;
		} else {
			// Sorted newest first in place, which also fixes which post is last and therefore used
			// as the load-more cursor.
			Collections.sort(newCFs, new CFVOComparator());
			// On refresh the adapter is rebound, except once after a detail or delete event, when
			// only its data is swapped. During load-more neither the binding nor the data
			// reference is touched, and only a notify runs.
			if (!isLoadMore) {
				if (isFromDetail) {
					isFromDetail = false;
				} else {
					zoneListView.setAdapter(adapter);
				}
				adapter.setmData(newCFs);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Creates the emoji panel on the input box and passes the bottom bar, the input box and the
	 * panel to the shared view pager.
	 */
	@SuppressLint("InflateParams")
	private void initFacePage() {
		// 初始化面板
		faceViewPage = new FaceViewPage(mEditText, view, myViewPager);
		myViewPager.setmBottomView(mBottomView);
		myViewPager.setmEditText(mEditText);
		myViewPager.setFaceViewPage(faceViewPage);
		faceViewPage.initFacePage();
		
	}

	private void initData() {
		// School mode fetches the feed directly; otherwise the class list comes first and message
		// 0 decides between the no-class panel and the feed.
		if (isSchool) {
			getForumFreshList("20", getDataTime);
		} else {
			getUserClassList(true);
		}
	}

	/**
	 * Orders posts by publish date, descending: rhs is compared with lhs, so the later value sorts
	 * first.
	 */
	class CFVOComparator implements Comparator<CFVO> {
		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			// 按发布时间降序排列
			int type = rhs.getPublishDate().compareTo(lhs.getPublishDate());
			return type;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Analytics page timing ends on pause and starts on resume, under the page name
		// "MainActivity".
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
	}
	/**
	 * Dispatches the actions registered in onCreateView. CLASS_VIEW_REFRESH is the one action
	 * without its own branch; it reaches the final else, which reloads the classes and, through
	 * message 0, the feed.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_CF_REFRESH".equals(action)) {
				// isFromOther makes onRefresh skip one avatarTimelog update.
				isFromOther = true;
				onRefresh();
			} else if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
				// onRefresh reads isFromPublish synchronously, so resetting it right after the
				// call affects only this refresh.
				isFromPublish = true;
				onRefresh();
				isFromPublish = false;
			} else if ("CLASS_FILTER_CF".equals(action)) {
				filterLocalData();
			} else if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
				// The deleted post from the extra is applied locally with no network call, and
				// isFromDetail keeps the current adapter binding.
				isFromDetail = true;
				CFVO temp=(CFVO) intent.getSerializableExtra("delCF");
				delCFs.add(temp);
				setArapter();
			}else if ("EDIT_CLASS".equals(action)) {
				// Class edits refresh only the class list; false keeps message 0 from rebuilding
				// the view.
				getUserClassList(false);
			}else if ("CLASS_DELETE_REFRESH".equals(action)) {
				// After a class is deleted, the cursor is reset so the feed reloads from scratch.
				getDataTime="0";
				initData();
			}else if ("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)) {
				// Refresh after returning from a detail screen; setArapter then swaps the data
				// without rebinding.
				isFromDetail = true;
				onRefresh();
			} else {
				getUserClassList(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_create_class:
			i = new Intent();
			// A userType of "2" or "4" (a parent) opens the parent's create-class screen, and every
			// other type opens the default one.
			if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType()))
				i.setClass(getActivity(), CreateClassByParentActivity.class);
			else
				i.setClass(getActivity(), CreateClassActivity.class);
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
			// The first press shows the emoji panel and hides the keyboard; the next press hides
			// the panel and brings the keyboard back to the input box.
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Empty text and rapid repeat taps are ignored. commentCFVO has to have been set by
			// message 2 before send is pressed.
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {
				apiAddComment(commentCFVO.getCF_ID(), content,
						commentCFVO.getClass_ID());
			}
			break;
		}
	}

	/**
	 * Fetches the user's classes with a progress dialog shown, stores them in UserClass and
	 * USER_INFO, and posts message 0 only when isInit is true. On a server error the message and
	 * code are shown as a toast and no message is posted.
	 */
	public void getUserClassList(final boolean isInit) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(getActivity(), "");
		String url = Constant.BASE_URL + "Api_V2/Class/ApiGetUserClassList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(getActivity(),jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						if (ja != null) {
							Gson gson = new Gson();
							// A Data array that Gson cannot map leaves UserClass as it was, and
							// message 0 is still sent when isInit is true.
							try {
								UserClass = gson
										.fromJson(
												ja.toString(),
												new TypeToken<List<ClassVO>>() {
												}.getType());
								MyApplication.USER_INFO
										.setUserClass(UserClass);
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
	 * Fetches posts older than the given timelog from the school or class endpoint, sorts the
	 * response into newCFs, delCFs and updateCFs, and posts message 1. Offline it does nothing,
	 * and a server error stops the footer without a toast or a message.
	 */
	public void getForumLoadMoreList(String Timelog) {
		if (CommonUtils.validateInternet(getActivity())) {
			MyApplication.getInstance().addHearder();
			String url;
			if (isSchool) {
				url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumLoadMoreSchoolList?Timelog="+ Timelog;
			} else {
				url = Constant.BASE_URL + "Api_V2/APPCloudForum/ApiGetForumLoadMoreList?Timelog="+ Timelog;
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					zoneListView.stopLoadMore();
				}

				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					zoneListView.stopLoadMore();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						if (!jsonObject.getBoolean("HasError")) {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								if (jo.has("GetDataTime")) {
                                    // Any GetDataTime replaces the shared cursor here, and the
                                    // NewData, DeleteData and UpdateData blocks are parsed only
                                    // when that key is present.
                                    getDataTime = jo.getString("GetDataTime");
                                    try {
                                        if (jo.has("NewData")) {
                                            JSONArray newArr = jo.getJSONArray("NewData");
                                            // Load-more stays on only after a full page: 20 or 40
                                            // posts keep it on, while 0 or 13 turn it off.
                                            if(newArr.length()==0||newArr.length()%Integer.parseInt("20")!=0){
                                                zoneListView.setPullLoadEnable(false);
                                            }else{
                                                zoneListView.setPullLoadEnable(true);
                                            }
                                            // Each post gets its source files, likes and comments
                                            // both as typed lists and as raw JSON strings.
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(),CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj
                                                            .getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson
                                                            .fromJson(
                                                                    sourceArr.toString(),
                                                                    new TypeToken<List<NoticeSourceVO>>() {
                                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr+"");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj
                                                            .getJSONArray("Good");
                                                    List<GoodVO> goods = gson
                                                            .fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                    cfvo.setGood_str(goodArr+"");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj
                                                            .getJSONArray("Comment");
                                                    List<CommentVO> comments = gson
                                                            .fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                    cfvo.setComment_str(commentArr+"");
                                                    cfvo.setComments(comments);
                                                }
                                                // An equal post already present is replaced, and
                                                // these older posts are appended at the end.
                                                if (newCFs.contains(cfvo)) {
                                                    newCFs.remove(cfvo);
                                                }
                                                newCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Here DeleteData is an array of full post objects, unlike
                                        // the CF_IDS string in the fresh fetch; each one is queued
                                        // in delCFs.
                                        if (jo.has("DeleteData")) {
                                            JSONArray newArr = jo.getJSONArray("DeleteData");
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(),CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj
                                                            .getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson
                                                            .fromJson(
                                                                    sourceArr.toString(),
                                                                    new TypeToken<List<NoticeSourceVO>>() {
                                                                    }.getType());
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj
                                                            .getJSONArray("Good");
                                                    List<GoodVO> goods = gson
                                                            .fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj
                                                            .getJSONArray("Comment");
                                                    List<CommentVO> comments = gson
                                                            .fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                    cfvo.setComments(comments);
                                                }
                                                delCFs.add(cfvo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Updated posts are queued for setArapter, which copies
                                        // only their likes and comments.
                                        if (jo.has("UpdateData")) {
                                            JSONArray newArr = jo
                                                    .getJSONArray("UpdateData");
                                            for (int i = 0; i < newArr.length(); i++) {
                                                JSONObject jobj = newArr.getJSONObject(i);
                                                CFVO cfvo = gson.fromJson(jobj.toString(),CFVO.class);
                                                if (jobj.has("SourceFile")) {
                                                    JSONArray sourceArr = jobj
                                                            .getJSONArray("SourceFile");
                                                    List<NoticeSourceVO> sources = gson
                                                            .fromJson(
                                                                    sourceArr.toString(),
                                                                    new TypeToken<List<NoticeSourceVO>>() {
                                                                    }.getType());
                                                    cfvo.setSource_str(sourceArr+"");
                                                    cfvo.setSources(sources);
                                                }
                                                if (jobj.has("Good")) {
                                                    JSONArray goodArr = jobj
                                                            .getJSONArray("Good");
                                                    List<GoodVO> goods = gson
                                                            .fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                    cfvo.setGood_str(goodArr+"");
                                                    cfvo.setGoods(goods);
                                                }
                                                if (jobj.has("Comment")) {
                                                    JSONArray commentArr = jobj
                                                            .getJSONArray("Comment");
                                                    List<CommentVO> comments = gson
                                                            .fromJson(
                                                                    commentArr.toString(),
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
							// setArapter runs through the handler with isLoadMore still true, so
							// the adapter is only notified.
							handler.sendEmptyMessage(1);
						}
					}catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}
	}

	/**
	 * Fetches up to Top posts newer than Timelog, merges them into newCFs, queues deletions and
	 * updates, and posts message 1. Offline it only stops the refresh header after three seconds,
	 * and a server error shows its message and posts nothing.
	 */
	private void getForumFreshList(String Top, final String Timelog) {
		
		if (CommonUtils.validateInternet(getActivity())) {
			MyApplication.getInstance().addHearder();
			// A cursor of "0" means a full reload. The list is cleared once the server answers, so
			// the response rebuilds it from empty.
			String url = Constant.BASE_URL
					+ "Api_V2/APPCloudForum/ApiGetForumFreshList?Top=" + Top
					+ "&TimeLog=" + Timelog;
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Log.e("test",arg1+"");
					zoneListView.stopRefresh();
				}

				@Override
				public void onSuccess(int arg0, String arg1) {
					zoneListView.stopRefresh();
					super.onSuccess(arg0, arg1);
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
						} else {
							if ("0".equals(Timelog)) {
								newCFs.clear();
							}
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								if (jo.has("GetDataTime")) {
	                                // The cursor advances only when the server sends a non-empty
	                                // GetDataTime.
	                                if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
	                                	getDataTime = jo.getString("GetDataTime");
	                                }
	                                try {
	                                    if (jo.has("NewData")) {
	                                        JSONArray newArr = jo.getJSONArray("NewData");
	                                        // The load-more switch is set only when newCFs is
	                                        // empty at this point, which after a "0" cursor is the
	                                        // full reload; incremental refreshes leave it as it
	                                        // was.
	                                        if(newCFs==null||newCFs.size()==0){
	                                            if(newArr.length()==0||newArr.length()%20!=0){
	                                                zoneListView.setPullLoadEnable(false);
	                                            }else{
	                                                zoneListView.setPullLoadEnable(true);
	                                            }

	                                        }
	                                        for (int i = 0; i < newArr.length(); i++) {
	                                            JSONObject jobj = newArr.getJSONObject(i);
	                                            CFVO cfvo = gson.fromJson(jobj.toString(),CFVO.class);
	                                            if (jobj.has("SourceFile")) {
	                                                JSONArray sourceArr = jobj
	                                                        .getJSONArray("SourceFile");
	                                                List<NoticeSourceVO> sources = gson
	                                                        .fromJson(
	                                                                sourceArr.toString(),
	                                                                new TypeToken<List<NoticeSourceVO>>() {
	                                                                }.getType());
	                                                cfvo.setSource_str(sourceArr+"");
	                                                cfvo.setSources(sources);
	                                            }
	                                            if (jobj.has("Good")) {
	                                                JSONArray goodArr = jobj
	                                                        .getJSONArray("Good");
	                                                List<GoodVO> goods = gson
	                                                        .fromJson(
	                                                                goodArr.toString(),
	                                                                new TypeToken<List<GoodVO>>() {
	                                                                }.getType());
	                                                cfvo.setGood_str(goodArr+"");
	                                                cfvo.setGoods(goods);
	                                            }
	                                            if (jobj.has("Comment")) {
	                                                JSONArray commentArr = jobj
	                                                        .getJSONArray("Comment");
	                                                List<CommentVO> comments = gson
	                                                        .fromJson(
	                                                                commentArr.toString(),
	                                                                new TypeToken<List<CommentVO>>() {
	                                                                }.getType());
	                                                cfvo.setComment_str(commentArr+"");
	                                                cfvo.setComments(comments);
	                                            }

	                                            if (newCFs.contains(cfvo)) {
	                                                newCFs.remove(cfvo);
	                                            }
	                                            // New posts go to the front, replacing any equal
	                                            // post already there; setArapter re-sorts by publish
	                                            // date afterwards.
	                                            newCFs.add(0, cfvo);
	                                        }
	                                    }
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }
	                                try {
	                                    if (jo.has("DeleteData")) {
	                                        JSONObject newArr = jo.getJSONObject("DeleteData");
	                                        try {
	                                            // 去掉 CF_IDS 两端的方括号，再按逗号分割成数组
	                                            String TEMPDeleteDataSTR = newArr.getString("CF_IDS")
	                                                    .toString();
	                                            // For example, "[a,b]" becomes "a,b" and then ids a
	                                            // and b. Each id is wrapped in a CFVO that carries
	                                            // only CF_ID, and setArapter removes the matching
	                                            // posts from newCFs and the database.
	                                            String DeleteDataSTR = TEMPDeleteDataSTR.substring(1,TEMPDeleteDataSTR.length() - 1);
	                                            String[] dels = DeleteDataSTR.split(",");
	                                            for (int i = 0; i < dels.length; i++) {
	                                                CFVO cfvo=new CFVO();
	                                                cfvo.setCF_ID(dels[i]);
	                                                delCFs.add(cfvo);// 将得到删除动态的ID存起来
	                                            }
	                                        } catch (Exception e) {
	                                            e.printStackTrace();
	                                        }
	                                    }
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }

	                                try {
	                                    if (jo.has("UpdateData")) {
	                                        JSONArray newArr = jo.getJSONArray("UpdateData");
	                                        for (int i = 0; i < newArr.length(); i++) {
	                                            JSONObject jobj = newArr.getJSONObject(i);
	                                            CFVO cfvo = gson.fromJson(jobj.toString(),CFVO.class);
	                                            if (jobj.has("SourceFile")) {
	                                                JSONArray sourceArr = jobj.getJSONArray("SourceFile");
	                                                List<NoticeSourceVO> sources = gson
	                                                        .fromJson(
	                                                                sourceArr.toString(),
	                                                                new TypeToken<List<NoticeSourceVO>>() {
	                                                                }.getType());
	                                                cfvo.setSource_str(sourceArr+"");
	                                                cfvo.setSources(sources);
	                                            }
	                                            if (jobj.has("Good")) {
	                                                JSONArray goodArr = jobj
	                                                        .getJSONArray("Good");
	                                                List<GoodVO> goods = gson
	                                                        .fromJson(
	                                                                goodArr.toString(),
	                                                                new TypeToken<List<GoodVO>>() {
	                                                                }.getType());
	                                                cfvo.setGood_str(goodArr+"");
	                                                cfvo.setGoods(goods);
	                                            }
	                                            if (jobj.has("Comment")) {
	                                                JSONArray commentArr = jobj
	                                                        .getJSONArray("Comment");
	                                                List<CommentVO> comments = gson
	                                                        .fromJson(
	                                                                commentArr.toString(),
	                                                                new TypeToken<List<CommentVO>>() {
	                                                                }.getType());
	                                                cfvo.setComment_str(commentArr+"");
	                                                cfvo.setComments(comments);
	                                            }

	                                            // Inserting at the front reverses the update order,
	                                            // which has no effect because each update is applied
	                                            // by lookup.
	                                            updateCFs.add(0, cfvo);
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
		} else {
			// Without a network the request is skipped, and the header is stopped after 3000 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			}, 3000);
		}
	}
	/**
	 * A touch on the list closes the input state, and a touch on the input box opens the keyboard
	 * and closes the emoji panel. It returns false, so both views still handle the touch
	 * themselves.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zone_listview:
            inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			faceViewPage.mFaceViewPager.setCurrentItem(0);
			mIsFaceShow = false;
			if (isMain && MainActivity.rgs != null) {
				MainActivity.rgs.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mIsFaceShow = false;
			if (isMain)
				MainActivity.rgs.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	
	
	/**
	 * Sends the comment as a GET query with the text URL-encoded as UTF-8, so "a b" becomes "a+b".
	 * On success the input is cleared and closed; on failure or a server error the text stays in
	 * the box.
	 */
	public void apiAddComment(final String CF_ID, final String Comment, String Class_ID) {
		// The target is captured now, so opening the bar for another post before the reply arrives
		// does not change where this comment is added.
		final CFVO sentCFVO = commentCFVO;
		
		String comment = "";
		try {
			// If encoding fails, comment stays empty and the request carries an empty Comment.
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = Constant.BASE_URL
				+ "Api_V2/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment="
				+ comment + "&Class_ID=" + Class_ID;
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
						temp_name = jsonObject2.getString("TrueName");
						mEditText.setText("");
						inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
						faceViewPage.getmFaceRoot().setVisibility(View.GONE);
						mBottomView.setVisibility(View.GONE);
						faceViewPage.mFaceViewPager.setCurrentItem(0);
						mIsFaceShow = false;
						if (isMain)
							MainActivity.rgs.setVisibility(View.VISIBLE);
						// The new comment is appended locally after 500 ms, without reloading. It
						// goes onto the entry that was commented on, using the unencoded text and
						// the TrueName the server returned. If that entry is no longer in newCFs,
						// nothing is added and temp_name is kept.
						handler.postDelayed(new Runnable() {
							@SuppressWarnings("static-access")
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
	/**
	 * Pull-down refresh: it leaves load-more mode, clears both static filters, resets the filter
	 * popup and fetches from the current cursor. When online and not coming from publish, the
	 * cursor is also copied to MainActivity.avatarTimelog, except once after a CLASS_CF_REFRESH
	 * broadcast, which only clears isFromOther.
	 */
	@Override
	public void onRefresh() {
		isLoadMore = false;
		Constant.CLASS_QUERY_STR = "";
		Constant.KIND_QUERY_STR = "";
		if (ClassViewPagerFragemnt.filterPopClassWindow != null) {
			ClassViewPagerFragemnt.filterPopClassWindow.setFilterIsInit();
		}
		if (!isFromPublish) {
			if (CommonUtils.validateInternet(getActivity())) {
				if (isFromOther) {
					isFromOther = false;
				} else
					MainActivity.avatarTimelog = getDataTime;
			}
		}
		getForumFreshList("20", getDataTime);
	}
	/**
	 * Uses the CreateTimelog of the last post in newCFs, the oldest by publish date after sorting,
	 * as the cursor, so newCFs must hold at least one post. The response then posts message 1 with
	 * isLoadMore set.
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
		zoneListView.setPullLoadEnable(true);
		getForumLoadMoreList(newCFs.get(newCFs.size() - 1).getCreateTimelog());
	}
}
