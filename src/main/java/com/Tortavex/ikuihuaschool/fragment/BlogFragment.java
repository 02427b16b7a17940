/*
 * Shows a pull-to-refresh list of blog posts for one of two feed types, and lets the user comment
 * on a post from an inline input bar with a face panel. Loads go through getForumFreshList, which
 * fetches the first page and replaces the list, or getForumLoadMoreList, which fetches the page
 * after the last post's CF_ID. Both parse NewData into newCFs and collect DeleteData and
 * UpdateData into delCFs and updateCFs, then post message 1 so that handler calls setArapter to
 * merge the pending lists and pick the adapter. Broadcasts, adapter messages, onResume and pull
 * gestures all trigger reloads. The isLoadMore and isFromDetail flags decide whether setArapter
 * re-sets the list adapter. apiAddComment sends a comment and, once the server confirms it,
 * appends it locally to the post.
 */
package com.Tortavex.ikuihuaschool.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneMainAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ActivityVo;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.fragment.BaseFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.FaceViewPage;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaschool.act.TeacherMyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the send and face buttons, touch listener for the list and input box,
 * and XListView listener for pull refresh and load more; the type passed to the constructor picks
 * the endpoint.
 */
public class BlogFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,XListView.IXListViewListener{
	private SharedPreferences preference=null;
	private List<ActivityVo> activityVos=new ArrayList<ActivityVo>();
	/**
	 * Posts currently shown; both loaders fill it and setArapter applies pending removals and
	 * updates to it.
	 */
	public List<CFVO> newCFs=new ArrayList<CFVO>();
	public List<CFVO> catchCFs=new ArrayList<CFVO>();
	/**
	 * Pending removals parsed from a response; setArapter removes each from newCFs through equals
	 * and then clears this list.
	 */
	private List<CFVO> delCFs=new ArrayList<CFVO>();
	/**
	 * Pending updates parsed from a response; setArapter copies their goods and comments onto
	 * matching held posts and then clears this list.
	 */
	private List<CFVO> updateCFs=new ArrayList<CFVO>();
	private InputMethodManager mInputMethodManager;
	/**
	 * True while the face panel is open; the back-key listener, the face button, onTouch, the hide
	 * listener and apiAddComment read or reset it.
	 */
	private boolean mIsFaceShow = false;
	private LinearLayout mFaceRoot;
	private Button mFaceSwitchBtn;
	EditText mEditText;
	private Button mSendMsgBtn;
	LinearLayout mBottomView;
	private View view;
	/**
	 * Static, so shared by all instances; set to "0" when empty at view creation and overwritten
	 * from the responses' GetDataTime.
	 */
	public static String getDataTime;
	private InputMethodManager inputmanger;
	private ZoneMainAdapter adapter;
	private NoDataAdapter noDataAdapter;
	/**
	 * Post chosen for the next comment, set by handler message 2 and read by the send button, so
	 * message 2 must come before a send.
	 */
	private CFVO commentCFVO;
	RelativeLayout cf_layout;
	FaceViewPage faceViewPage;
	View activityRootView;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private int scrolledX;
	private int scrolledY;
	private XListView zoneListView;
	/**
	 * Set by onLoadMore and cleared only by onRefresh; while true, setArapter only notifies the
	 * adapter.
	 */
	private boolean isLoadMore=false;
	private List<CFVO> tempCFVOS;
	String temp_name="";
	/**
	 * 1 and 0 select the two feed endpoints; any other value leaves the request URL empty.
	 */
	private int type;
	private boolean isFromPublish = false;
	/**
	 * When set, the next setArapter with posts keeps the current adapter instead of calling
	 * setAdapter, and clears the flag.
	 */
	private boolean isFromDetail = false;
	private boolean isFromOther = false;
	public BlogFragment(int type){
		this.type = type;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference=getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}
	public static boolean noClass=false;
	/**
	 * Looks up the platform status_bar_height dimension by name and returns its pixel size, or 0
	 * when no such resource id is found.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	         result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_blog_list, container,false);
		inputmanger=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Because getDataTime is static, only a view creation with no stored value sets it to "0";
		// later ones keep the last server value.
		if(StringUtil.empty(getDataTime)){
			getDataTime="0";
		}
		mInputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registers for five refresh actions each time the view is created; onDestroy unregisters
		// the same receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		filter.addAction("BLOG_DELETE_REFRESH");
		this.getActivity().registerReceiver(receiver, filter);
		initView();
		return view;
	}
	@SuppressLint("ClickableViewAccessibility") private void initView() {
		mBottomView=(LinearLayout)view.findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn=(Button)view.findViewById(R.id.zone_input_face);
		mFaceRoot=(LinearLayout)view.findViewById(R.id.face_ll);
		mSendMsgBtn=(Button)view.findViewById(R.id.zone_input_send);
		mEditText=(EditText)view.findViewById(R.id.zone_input_text);
		//默认隐藏输入界面
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		cf_layout = (RelativeLayout)view.findViewById(R.id.circle_layout);
		zoneListView = (XListView)view.findViewById(R.id.zone_listview);
		// The list's touch listener collapses the input bar; onTouch returns false so scrolling
		// still works.
		zoneListView.setOnTouchListener(this);
		// Load more stays off until a response returns a non-zero multiple of 20 posts.
		zoneListView.setPullLoadEnable(false);
		zoneListView.setPullRefreshEnable(true);
		zoneListView.setXListViewListener(this);
		initFacePage();
		//表情面板显示时，按返回键收起表情面板
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only when back closes the open face panel; otherwise false, so back
				// is handled normally.
				boolean flag=false;
				if(keyCode==KeyEvent.KEYCODE_BACK&&mIsFaceShow){
					faceViewPage.getmFaceRoot().setVisibility(View.GONE);
					mIsFaceShow=false;
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					flag = true;
				}
				return flag;
			}
		});
		// Both adapters get handler, so they can post the what codes that handler handles.
		adapter = new ZoneMainAdapter(getActivity(), zoneListView, handler, -1, mBottomView,true);
		noDataAdapter = new NoDataAdapter(getActivity(), "没有博文动态,下拉刷新", handler);
		// Called by the adapter to collapse the keyboard, face panel and input bar and reset the
		// face pager to its first page.
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {
			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				faceViewPage.mFaceViewPager.setCurrentItem(0);
				mIsFaceShow=false;	
			}
		});
		zoneListView.setAdapter(adapter);
		// The first load shows the progress dialog; onResume also reloads, without it.
		initData();
	}

	private void initFacePage() {
		faceViewPage = new FaceViewPage(mEditText, view,null);
		faceViewPage.initFacePage();
	}
	private void initData() {
		getForumFreshList("20","0",true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	/**
	 * Maps each registered action to a reload or a local re-apply, setting the flag that the
	 * matching path reads.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            String action = intent.getAction();
            if("CLASS_VIEW_REFRESH".equals(action)){
            	isFromOther = true;
            	onRefresh();
            }else if("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)){//发布跳转过来刷新
            	// onRefresh only starts the request and returns, so this flag is true only during
            	// that call, not while the response is parsed.
            	isFromPublish = true;
            	onRefresh();
            	isFromPublish = false;
            }else if("CLASS_CF_DELETE_REFRESH".equals(action)){
            	// Sends no request: setArapter applies whatever sits in delCFs and updateCFs, and
            	// isFromDetail keeps the existing adapter.
            	isFromDetail = true;
            	setArapter();
            }else if("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)){//详情跳转回来刷新
            	// The flag stays set until setArapter runs for the refresh response and clears it.
            	isFromDetail = true;
            	onRefresh();
            }else if("BLOG_DELETE_REFRESH".equals(action)){
            	onRefresh();
            }
        }
    };
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	private int mCurrentPage = 0;
	private List<View> lv = new ArrayList<View>();
	long time = System.currentTimeMillis();
	private int[] location = new int[2];
	/**
	 * Dispatches on what: 0, 1, 2 and 100 below; any other code is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the circle layout, broadcasts START_SLIDEING and reloads the first page with
			// the progress dialog.
			case 0:
				cf_layout.setVisibility(View.VISIBLE);
				Intent intent = new Intent();
				intent.setAction("START_SLIDEING");
				getActivity().sendBroadcast(intent);
				getForumFreshList("20","0",true);
				break;
			// Posted by both loaders after a successful parse; dismisses the dialog and merges the
			// pending changes into the list.
			case 1:
				CommonUtils.cancelProgressDialog();
				setArapter();
				break;
			// obj carries the post to comment on; the input bar opens with the keyboard shown and
			// the face panel closed.
			case 2:
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				//留言板
				mBottomView.setVisibility(View.VISIBLE);
				//表情板
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				//键盘获取焦点
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				// arg1 == 1 asks for a scroll; arg2 is stored in the y field for viewHandler,
				// which runs one second later.
				if(msg.arg1 == 1){
					y = msg.arg2;
					//1000毫秒后滚动列表
					Message me = new Message();
					me.what = 1;
					viewHandler.sendMessageDelayed(me,1000);
				}
				break;
			case 100:
				onRefresh();
				break;
			}
		};
	};
	/**
	 * Screen y handed in by message 2 and read by viewHandler.
	 */
	private int y;
	/**
	 * Scrolls the list by the gap between the stored y and the input bar's top, plus dp_22.
	 * Example: bar top at 1200 px, stored y 1500, dp_22 as 66 px gives
	 * smoothScrollBy(-(1200-1500-66)) = smoothScrollBy(366) over 1000 ms.
	 */
	Handler viewHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				int[] location = new int[2];
				//获取在屏幕上的位置
				mBottomView.getLocationOnScreen(location);
				int y = location[1];//输入框在屏幕上的y坐标
				int dic = (int) getResources().getDimension(R.dimen.dp_22);
				// BlogFragment.this.y is the stored field; the local y is the bar's top on screen.
				zoneListView.smoothScrollBy(-(y-BlogFragment.this.y-dic),1000);
			}
		}
	};
	/**
	 * Applies pending removals, then pending updates, clears both lists and chooses between the
	 * no-data adapter and the post adapter.
	 */
	private void setArapter(){
		// Does nothing when the fragment is detached or the view is not built; the pending lists
		// then wait for the next call.
		if(getActivity() != null && zoneListView != null && handler !=null){
			try{
				if(delCFs !=null && delCFs.size() > 0){
					// List.remove matches through CFVO.equals; delete entries from a refresh carry
					// only a CF_ID.
					for (CFVO cfvo : delCFs) {
						newCFs.remove(cfvo);
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			try{
				if(updateCFs !=null && updateCFs.size() > 0){
					for (CFVO cfvo : updateCFs) {
						// Only goods and comments are copied onto the held post; updates for posts
						// not in the list are dropped.
						int index = newCFs.indexOf(cfvo);
						if(index !=-1){
							newCFs.get(index).setGoods(cfvo.getGoods());
							newCFs.get(index).setComments(cfvo.getComments());
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Clearing here means each response's changes are applied once.
			delCFs.clear();
			updateCFs.clear();
			// An empty result swaps in the no-data adapter and drops isFromDetail.
			if(newCFs.size() <= 0){
				zoneListView.setAdapter(noDataAdapter);
				isFromDetail = false;
			}else{
				// isLoadMore stays true until onRefresh, so reloads from onResume or message 0
				// after a load more also take only the notify path.
				if(!isLoadMore){
					if(isFromDetail){
						//从详情返回时不重新设置适配器
						isFromDetail = false;
					}else{
						zoneListView.setAdapter(adapter);
					}
					adapter.setmData(newCFs);
				}
				adapter.notifyDataSetChanged();
			}
		}
			
	}
	@Override
	public void onPause() {
		// Analytics page end, paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		//友盟统计
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		// Every resume reloads the first page without the dialog, which replaces newCFs.
		getForumFreshList("20","0",false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar_img:
			Intent intent = new Intent(getActivity(), TeacherMyActivity.class);
			startActivity(intent);
			break;
		case R.id.zone_input_face://表情
			// Toggles between the face panel and the keyboard, swapping the button background
			// between the keyboard and emotion drawables.
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				//隐藏软键盘
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				//显示软键盘
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send://发送
			String content = mEditText.getText().toString().trim();
			// Sends only non-blank text and ignores rapid repeat taps through isFastDoubleClick.
			if(!"".equals(content.trim()) && !CommonUtils.isFastDoubleClick()){
				apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the page after blogID and merges it into newCFs. Load more stays on only while pages
	 * come back as full multiples of 20.
	 */
	public void getForumLoadMoreList(String blogID){
		if(CommonUtils.validateInternet(getActivity())){
			MyApplication.getInstance().addHearder();
			String url = "";
			// Top is fixed at 20 here; blogID is the paging cursor chosen by onLoadMore.
			if(type==1){
				url = Constant.BASE_URL+"APi/TeacherBlog/GetBlogSchoolList_Index?blogID="+blogID+"&Top=20";
			}else if(type==0){
				url = Constant.BASE_URL+"APi/TeacherBlog/ApiGetBlogList?blogID="+blogID+"&Top=20";
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					zoneListView.stopLoadMore();
				}
				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					// The load-more footer stops before parsing, whatever HasError says.
					zoneListView.stopLoadMore();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						boolean haserror = jsonObject.getBoolean("HasError");
						if(!haserror){
							JSONObject jo = jsonObject.getJSONObject("Data");
							if(jo!=null){
								Gson gson = new Gson();
								if(jo.has("GetDataTime")){
									getDataTime=jo.getString("GetDataTime");
									try {
										if(jo.has("NewData")){
											JSONArray newArr = jo.getJSONArray("NewData");
											// Example: 20 or 40 posts enable another load; 0, or
											// 13 (not a multiple of 20), disables it.
											if(newArr.length()==0||newArr.length()%20!=0){
												zoneListView.setPullLoadEnable(false);
											}else{
												zoneListView.setPullLoadEnable(true);
											}	
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj= newArr.getJSONObject(i);
												CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
												//存储图片的json字符串
												if(jobj.has("SourceFile")){
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),new TypeToken<List<NoticeSourceVO>>(){}.getType());
													cfvo.setSource_str(sourceArr+"");
													cfvo.setSources(sources);
												}
												
												//存储点赞的json字符串
												if(jobj.has("Good")){
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(),new TypeToken<List<GoodVO>>(){}.getType());
													cfvo.setGood_str(goodArr+"");
													cfvo.setGoods(goods);
												}
												
												//存储评论的json字符串
												if(jobj.has("Comment")){
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(),new TypeToken<List<CommentVO>>(){}.getType());
													cfvo.setComment_str(commentArr+"");
													cfvo.setComments(comments);
												}
												// An equal post already held is removed before
												// appending, so a repeated post moves to the end
												// instead of appearing twice.
												if(newCFs.contains(cfvo)){
													newCFs.remove(cfvo);
												}
												newCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Here DeleteData is an array of full post objects; the
										// refresh path reads a CF_IDS string instead.
										if(jo.has("DeleteData")&&jo.get("DeleteData")!=null){
											JSONArray newArr = jo.getJSONArray("DeleteData");
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj= newArr.getJSONObject(i);
												CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
												//解析图片
												if(jobj.has("SourceFile")){
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),new TypeToken<List<NoticeSourceVO>>(){}.getType());
													cfvo.setSources(sources);
												}
												//解析点赞
												if(jobj.has("Good")){
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(),new TypeToken<List<GoodVO>>(){}.getType());
													cfvo.setGoods(goods);
												}
												
												//解析评论
												if(jobj.has("Comment")){
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(),new TypeToken<List<CommentVO>>(){}.getType());
													cfvo.setComments(comments);
												}
												delCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Updates are appended in response order and applied by
										// setArapter.
										if(jo.has("UpdateData")&&jo.get("UpdateData")!=null){
											JSONArray newArr = jo.getJSONArray("UpdateData");
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj= newArr.getJSONObject(i);
												CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
												//存储图片的json字符串
												if(jobj.has("SourceFile")){
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),new TypeToken<List<NoticeSourceVO>>(){}.getType());
													cfvo.setSource_str(sourceArr+"");
													cfvo.setSources(sources);
												}
												
												//存储点赞的json字符串
												if(jobj.has("Good")){
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(),new TypeToken<List<GoodVO>>(){}.getType());
													cfvo.setGood_str(goodArr+"");
													cfvo.setGoods(goods);
												}
												
												//存储评论的json字符串
												if(jobj.has("Comment")){
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(),new TypeToken<List<CommentVO>>(){}.getType());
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
							// Message 1 is posted only when HasError is false, so setArapter then
							// runs through handler.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure only dismisses the dialog; the pending lists keep what
						// was added before the exception.
						CommonUtils.cancelProgressDialog();
					}
				}	
			});
		}
	}
	
	/**
	 * 获取博文列表
	 * Top：获取的条数
	 * blogID：博文ID，从0开始查询
	 */
	public void getForumFreshList(String Top,final String blogID,boolean isShowLoading){
		// Without network, no request is sent and the refresh header is stopped after 3000 ms on
		// handler.
		if(CommonUtils.validateInternet(getActivity())){
			MyApplication.getInstance().addHearder();
			if(isShowLoading){
				CommonUtils.showProgressDialog(getActivity(), "");
			}
			String url = "";
			if(type==1){
				url = Constant.BASE_URL+"APi/TeacherBlog/GetBlogSchoolList_Index?Top="+Top+"&blogID="+blogID;
			}else if(type==0){
				url = Constant.BASE_URL+"APi/TeacherBlog/ApiGetBlogList?Top="+Top+"&blogID="+blogID;
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Log.e("test", ""+arg1);
					zoneListView.stopRefresh();
					CommonUtils.cancelProgressDialog();
				}
				@Override
				public void onSuccess(int arg0, String arg1) {
					zoneListView.stopRefresh();
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						boolean haserror = jsonObject.getBoolean("HasError");
						// On an error response the list is kept and setArapter is not triggered.
						if(haserror){
							LogUtil.showTost(jsonObject.getString("Message"));
						}else{
							// A refresh that the server answers empties the held posts before
							// parsing, so the response replaces the list rather than merging into
							// it. The check at the page-size test below therefore always sees an
							// empty list.
							newCFs.clear();
							JSONObject jo = jsonObject.getJSONObject("Data");
							if(jo!=null){
								Gson gson = new Gson();
								if(jo.has("GetDataTime")){
									// Only a non-empty GetDataTime replaces the stored one,
									// whereas load more takes any value.
									if(StringUtil.notEmpty(jo.getString("GetDataTime"))){
										getDataTime=jo.getString("GetDataTime");
									}
									try {
										if(jo.has("NewData")){
											JSONArray newArr = jo.getJSONArray("NewData");
											//返回条数为20的倍数时允许加载更多
											if(newCFs==null||newCFs.size()==0){
												if(newArr.length()==0||newArr.length()%20!=0){
													zoneListView.setPullLoadEnable(false);
												}else{
													zoneListView.setPullLoadEnable(true);
												}
											}
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj= newArr.getJSONObject(i);
												CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
												//存储图片的json字符串
												if(jobj.has("SourceFile")){
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),new TypeToken<List<NoticeSourceVO>>(){}.getType());
													cfvo.setSource_str(sourceArr+"");
													cfvo.setSources(sources);
												}
												
												//存储点赞的json字符串
												if(jobj.has("Good")){
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(),new TypeToken<List<GoodVO>>(){}.getType());
													cfvo.setGood_str(goodArr+"");
													cfvo.setGoods(goods);
												}
												
												//存储评论的json字符串
												if(jobj.has("Comment")){
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(),new TypeToken<List<CommentVO>>(){}.getType());
													cfvo.setComment_str(commentArr+"");
													cfvo.setComments(comments);
												}
												if(newCFs.contains(cfvo)){
													newCFs.remove(cfvo);
												}
												newCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// CF_IDS is read as a string; its first and last
										// characters are dropped and the rest split on commas.
										// Example: "[12,15]" gives "12,15", then entries with
										// CF_ID "12" and "15" and no other fields.
										if(jo.has("DeleteData")&&jo.getJSONObject("DeleteData")!=null){
											JSONObject deleteData = jo.getJSONObject("DeleteData");
											try {
												String TEMPDeleteDataSTR = deleteData.getString("CF_IDS").toString();
												String DeleteDataSTR = TEMPDeleteDataSTR.substring(1, TEMPDeleteDataSTR.length()-1);
												String[] dels = DeleteDataSTR.split(",");
												for (int i = 0; i < dels.length; i++) {
													CFVO cfvo=new CFVO();
													cfvo.setCF_ID(dels[i]);
													delCFs.add(cfvo);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if(jo.has("UpdateData")){
											JSONArray newArr = jo.getJSONArray("UpdateData");
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj= newArr.getJSONObject(i);
												CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
												//存储图片的json字符串
												if(jobj.has("SourceFile")){
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),new TypeToken<List<NoticeSourceVO>>(){}.getType());
													cfvo.setSource_str(sourceArr+"");
													cfvo.setSources(sources);
												}
												
												//存储点赞的json字符串
												if(jobj.has("Good")){
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(),new TypeToken<List<GoodVO>>(){}.getType());
													cfvo.setGood_str(goodArr+"");
													cfvo.setGoods(goods);
												}
												
												//存储评论的json字符串
												if(jobj.has("Comment")){
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(),new TypeToken<List<CommentVO>>(){}.getType());
													cfvo.setComment_str(commentArr+"");
													cfvo.setComments(comments);
												}
												// Each update is inserted at index 0, so updateCFs
												// ends up in reverse response order.
												updateCFs.add(0, cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							zoneListView.stopRefresh();
							// Posts message 1 only on success; setArapter then applies newCFs and
							// the pending lists.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			}, 3000);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list closes every input; touching the text box shows the keyboard and
		// closes only the face panel.
		switch (v.getId()) {
		case R.id.zone_listview://触摸列表时隐藏输入框和表情面板
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);//隐藏输入法
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			faceViewPage.mFaceViewPager.setCurrentItem(0);
			mIsFaceShow=false;
			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mIsFaceShow=false;
			break;
		default:
			break;
		}
		// Returning false lets the list scroll and the text box handle the touch as usual.
		return false;
	}
	
	/**
	 * 添加评论
	 * @param CF_ID
	 * @param Comment
	 * @param Class_ID
	 */
	public void apiAddComment(String CF_ID,final String Comment,String Class_ID){
		// Captures the target post now, so a message 2 for another post before the reply arrives
		// does not redirect the local update.
		final CFVO sentCFVO = commentCFVO;
		String comment="";
		try {
			// Encodes the text as UTF-8 for the query string; if encoding throws, an empty NeiRong
			// is sent.
			comment=URLEncoder.encode(Comment,"utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Constant.BASE_URL+"Api_V2/TeacherBlog/AddSCommentNew?ID="+CF_ID+"&NeiRong="+comment; 
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// A failed request changes nothing: the text and the input bar stay as
						// they are.
						super.onFailure(arg0, arg1);
					}
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							boolean haserror = jsonObject.getBoolean("HasError");
							if(haserror){
								LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							}else{
								JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
								// The commenter's display name from the reply is held in temp_name
								// for the delayed local insert.
								temp_name=jsonObject2.getString("TrueName");
								mEditText.setText("");
								//隐藏表情板
								inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);//隐藏输入法
								mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
								faceViewPage.getmFaceRoot().setVisibility(View.GONE);
								mBottomView.setVisibility(View.GONE);
								faceViewPage.mFaceViewPager.setCurrentItem(0);
								mIsFaceShow=false;
								// After 500 ms, a CommentVO built from temp_name, the sent text
								// and the current user's id and type is appended to the post found
								// by indexOf; if the post is no longer in newCFs, nothing changes.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										int index = newCFs.indexOf(sentCFVO);
										if(index >=0){
											CFVO cfvo = newCFs.get(index);
											CommentVO commentvo = new CommentVO();
											commentvo.setTrueName(temp_name);
											commentvo.setCommentContent(Comment);
											commentvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
											commentvo.setUserType(MyApplication.USER_INFO.getUserType());
											cfvo.getComments().add(commentvo);
											adapter.setmData(newCFs);
											adapter.notifyDataSetChanged();
											// Cleared only when the post was found.
											temp_name="";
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
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Clears isLoadMore so setArapter re-binds the list, and empties the two shared query
		// strings in Constant before reloading page one without a dialog.
		isLoadMore=false;
		Constant.CLASS_QUERY_STR="";
		Constant.KIND_QUERY_STR="";
		getForumFreshList("20","0",false);
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Marks the coming response as a load more, so setArapter only notifies the adapter.
		isLoadMore=true;
		zoneListView.setPullLoadEnable(true);
		// Uses the last held post's CF_ID as the paging cursor. A refresh can empty the list while
		// load-more stays enabled; the query then starts from 0, as a refresh does.
		getForumLoadMoreList(newCFs.isEmpty() ? "0" : newCFs.get(newCFs.size()-1).getCF_ID());
	}
	
	/**
	 * Orders posts by descending getPublishDate, because rhs is compared to lhs.
	 */
	class CFVOComparator implements Comparator<CFVO>{
		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}
	}
}
