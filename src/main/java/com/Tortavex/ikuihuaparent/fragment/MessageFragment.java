/*
 * Shows the signed-in user's recent conversations and notices in a pull-to-refresh list, and sends
 * each tap to the screen for that kind of entry. On resume or on refresh it fetches the notice
 * list from the server and replaces noticeList. Handler message 0 then writes that list to the
 * local SQLite database before it is sorted and shown; when offline, the stored list is loaded
 * instead. A long press records the row index and opens an action dialog; delete, pin and unpin
 * write the change to the database and re-sort the same list. A broadcast receiver registered in
 * onCreateView starts refreshes and is unregistered in onDestroy.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.RecentChatAdapter;
import com.Tortavex.ikuihuaparent.classes.AboutActivity;
import com.Tortavex.ikuihuaparent.classes.ChooseChatTeacherActivity;
import com.Tortavex.ikuihuaparent.fragment.ClassNoticeViewPager;
import com.Tortavex.ikuihuaparent.classes.HomeWorkActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolBulletinActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherCommentActivity;
import com.Tortavex.ikuihuaparent.classes.VotingViewPageActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.database.DatabaseHelper;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.message.ContactActivity;
import com.Tortavex.ikuihuaparent.message.GroupChatActivity;
import com.Tortavex.ikuihuaparent.message.IkuihuaSystemNoticeActivity;
import com.Tortavex.ikuihuaparent.message.MessageAdd_Test;
import com.Tortavex.ikuihuaparent.message.ParentContactActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.Tortavex.ikuihuaschool.act.TeacherMyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pull-to-refresh gestures reach onRefresh, and
 * onLoadMore receives load-more calls, which are switched off in initView.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener{

	/**
	 * Reassigned from DatabaseHelper.open right before each database use, so every read or write
	 * goes through the handle opened at that moment.
	 */
	SQLiteDatabase db = null;
	private XListView mSwipeListView;

	private ImageView contacts;
	private LinearLayout tv_right_view;
	/**
	 * The one list shared by the adapter, the handler, the comparator sorts and the long-press
	 * actions. List row positions map to this list shifted by one.
	 */
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	RecentChatAdapter recentChatAdapter;
	/**
	 * Updated on every scroll with the first visible row position.
	 */
	private int currentposition = 0;
	private View rootview;
	RelativeLayout layout_back;

	private Dialog builder;

	private TextView tv_title;

	private PopupWindow popWindow;

	/**
	 * Index into noticeList of the row last long-pressed; read later by the delete, pin and unpin
	 * actions after the dialog closes.
	 */
	private int longClickIndex;

	/**
	 * Static, so the offline warning view set by the latest initView is the one that onResume and
	 * any other holder see.
	 */
	public static TextView warmView;

	/**
	 * Set by the publish broadcast and cleared by the next successful response that contains Data.
	 */
	private boolean isFromPublish = false;
	/**
	 * Set by the MESSAGE_UPDATE broadcast so that onRefresh skips copying getDataTime to
	 * MainActivity.avatarTimelog once.
	 */
	private boolean fromOther = false;
	/**
	 * True only until the first getNoticeList call, so the progress dialog is shown once per
	 * fragment instance.
	 */
	private boolean isInit = true;

	long time = System.currentTimeMillis();
	private PopupWindow popWindow1;

	private View topView;
	private View tran_view_top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so initView and its listeners run only
		// on the first onCreateView.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_message, container,
					false);
			initView();
		}
		// Detaches the cached view from any earlier parent, because Android throws when a view
		// that still has a parent is added to a container.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);
		}

		// Registered on every onCreateView call. Only MESSAGE_UPDATE and
		// CLASS_CF_REFRESH_FRAM_PUBLISH are acted on by the receiver; the other two actions arrive
		// and are ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CANCEL_CHILD_TIP");
		filter.addAction("MESSAGE_UPDATE");
		filter.addAction("AVATAR_REFRESH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		getActivity().registerReceiver(messageReceiver, filter);

		return rootview;
	}
	/**
	 * Looks up the platform status_bar_height dimension by name and returns 0 when the resource id
	 * is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint("NewApi")
	private void initView() {
		topView = rootview.findViewById(R.id.top_view);

		tran_view_top = rootview.findViewById(R.id.tran_view_top_message);
		// Sizes the top strip to the status bar height so that the content below starts under the
		// status bar.
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);

		warmView = (TextView)rootview.findViewById(R.id.warm_view);
		layout_back = (RelativeLayout) rootview.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView)rootview.findViewById(R.id.tv_title);
		mSwipeListView = (XListView) rootview.findViewById(R.id.recent_listview);
		contacts = (ImageView)rootview.findViewById(R.id.contacts);
		tv_right_view = (LinearLayout)rootview.findViewById(R.id.tv_right_view);
		//给添加按钮加监听事件
		tv_right_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// User types "2" and "4" open the parent contact list directly, and type "1" gets
				// a drop-down below topView whose clicks go to itemsOnClick2. Any other type does
				// nothing.
				if("2".equals(MyApplication.USER_INFO.getUserType()) ||"4".equals(MyApplication.USER_INFO.getUserType())){
					Intent intent = new Intent(getActivity(),
							ParentContactActivity.class);
					getActivity().startActivity(intent);
					startAnimation();

				}else{

					if("1".equals(MyApplication.USER_INFO.getUserType())){
						popWindow1 = 
								new MessageAdd_Test(getActivity(),itemsOnClick2,1);
						//显示窗口
						popWindow1.showAsDropDown(topView);

					}

				}
			}
		});
		// Only pull-down refresh is enabled, so onLoadMore is not triggered by the list.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);

		// Starts with no data; getLocalDatabase later hands it noticeList.
		recentChatAdapter = new RecentChatAdapter(null, getActivity());

		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				currentposition = firstVisibleItem;
			}
		});
		mSwipeListView.setAdapter(recentChatAdapter);

		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions here are one ahead of noticeList; for example, a tap at position 3
				// opens noticeList item 2. The size check stops taps on the no-data adapter's row
				// from indexing an empty list.
				if(noticeList.size()>0) {
					NoticeVO noticeVO = noticeList.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					// Routes by fromType. Types "1" and "2" open chat; "4", "5", "6" and "7" open
					// their notice screens; "11", "12" and "14" open OAListActivity with different
					// TYPE extras. Unlisted types do nothing.
					if ("1".equals(noticeVO.getFromType()) || "2".equals(noticeVO.getFromType())) {
						intent.setClass(getActivity(), ChatActivity.class);
						getActivity().startActivity(intent);
						startAnimation();
					} else if ("4".equals(noticeVO.getFromType())) {
						intent.setClass(getActivity(), IkuihuaSystemNoticeActivity.class);
						getActivity().startActivity(intent);
						startAnimation();
					} else if ("5".equals(noticeVO.getFromType())) {
						intent.setClass(getActivity(), ClassNoticeViewPager.class);
						intent.putExtra("fromType", noticeVO.getFromType());
						getActivity().startActivity(intent);
						startAnimation();
					} else if ("6".equals(noticeVO.getFromType())) {
						intent.setClass(getActivity(), SchoolBulletinActivity.class);
						getActivity().startActivity(intent);
						startAnimation();
					} else if ("7".equals(noticeVO.getFromType())) {
						intent.setClass(getActivity(), HomeWorkActivity.class);
						intent.putExtra("fromType", noticeVO.getFromType());
						getActivity().startActivity(intent);
						startAnimation();
					} else if ("8".equals(noticeVO.getFromType())) {
						// Type "8" opens the class attendance pager for user type "1"; every other
						// user type gets OAListActivity with TYPE "BJCJ".
						if("1".equals(MyApplication.USER_INFO.getUserType())) {//班级出勤
							intent.setClass(getActivity(), ClassNoticeViewPager.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						}else{
							Intent web_intent = new Intent(getActivity(), OAListActivity.class);
							web_intent.putExtra("TYPE","BJCJ");
							getActivity().startActivity(web_intent);
						}
					} else if ("9".equals(noticeVO.getFromType())) {
						// The group name is changed before the extra is put again, so the voting
						// screen receives the renamed notice.
						noticeVO.setGroupName("投票调查");
						intent.putExtra("noticeVO", noticeVO);
						intent.setClass(getActivity(), VotingViewPageActivity.class);
						intent.putExtra("fromType", noticeVO.getFromType());
						getActivity().startActivity(intent);
					}else if ("10".equals(noticeVO.getFromType())) {//评语
						Intent t_intent = new Intent(getActivity(), TeacherCommentActivity.class);
						getActivity().startActivity(t_intent);
					}else if ("11".equals(noticeVO.getFromType())) {
						Intent schedule_intent = new Intent(getActivity(), OAListActivity.class);
						schedule_intent.putExtra("TYPE","KB4P");
						schedule_intent.putExtra("isShow",false);
						getActivity().startActivity(schedule_intent);
					}else if ("12".equals(noticeVO.getFromType())) {
						Intent schedule_intent = new Intent(getActivity(), OAListActivity.class);
						schedule_intent.putExtra("TYPE", "ZHFX");
						getActivity().startActivity(schedule_intent);
					}else if ("14".equals(noticeVO.getFromType())) {
						Intent web_intent = new Intent(getActivity(), OAListActivity.class);
						web_intent.putExtra("TYPE","XSKQ");
						getActivity().startActivity(web_intent);
					}else if ("21".equals(noticeVO.getFromType())) {//自定义群 (GroupType 0)
						getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class)
								.putExtra("GroupID", noticeVO.getGroupID())
								.putExtra("tv_title",noticeVO.getGroupName())
								.putExtra("GroupType", 0)
								.putExtra("Timelog", "0")
						);
					}else if ("22".equals(noticeVO.getFromType())|| "23".equals(noticeVO.getFromType())) {
						getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class)
								.putExtra("GroupID", noticeVO.getGroupID())
								.putExtra("tv_title",noticeVO.getGroupName())
								.putExtra("GroupType", 1)
								.putExtra("Timelog", "0")
						);
					}
				}

			}
		});

		mSwipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int arg2, long arg3) {

				// Uses the same one-row shift as the tap handler. Returning false for out-of-range
				// rows lets the press fall through, with no dialog.
				longClickIndex = arg2 - 1;
				if (longClickIndex < 0 || longClickIndex >= noticeList.size()) {
					return false;
				}
				builder = new Dialog(getActivity(),
						R.style.Dialog);
				// The two calls differ only in their last two flags, chosen by whether the pressed
				// notice is pinned ("1"). Each button then reaches clickListenter.
				if("1".equals(noticeList.get(longClickIndex).getIsTop())){
					CommonUtils.showFunctionDialog(getActivity(), clickListenter, builder, false, false, false, false, true, false,true);
				}else{
					CommonUtils.showFunctionDialog(getActivity(), clickListenter, builder, false, false, false, false, true,true,false);
				}
				return true;
			}
		});
	}
	/**
	 * MESSAGE_UPDATE refreshes at once and marks the refresh as coming from elsewhere. The publish
	 * action only sets a flag for the next response.
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MESSAGE_UPDATE".equals(action)) {
				fromOther = true;
				onRefresh();
			}
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
				isFromPublish = true;
			}
		}
	};
	/**
	 * With an empty list, the adapter is swapped for a no-data adapter holding the handler.
	 * Otherwise the list is sorted and, on refresh, recentChatAdapter is put back before receiving
	 * it.
	 */
	private void getLocalDatabase() {
		if (noticeList.size() == 0) {
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(), "没有收到消息",handler);
			mSwipeListView.setAdapter(noDataAdapter);
		} else {
			Collections.sort(noticeList, new NVOComparator());
			// isOnRefresh is true only after onRefresh, so a pull-to-refresh replaces a no-data
			// adapter left from an earlier empty result.
			if (isOnRefresh) {
				mSwipeListView.setAdapter(recentChatAdapter);
			}
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	private static final int SELECT_FILE_SD = 2;
	/**
	 * Maps the dialog's delete, pin and unpin buttons to operationMessage codes 1, 2 and 3.
	 */
	private View.OnClickListener clickListenter = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.delete_text:
					operationMessage(1);
					break;
				case R.id.up_text:
					operationMessage(2);
					break;
				case R.id.down_text:
					operationMessage(3);
					break;

			}
		}
	};

	/**
	 * Asks for confirmation before deleting. The listener reads longClickIndex when the button is
	 * pressed, so it removes the row that was long-pressed last.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
						// Deletes by GroupID scoped to the current user id and type, then removes
						// the same index from memory so the list and the database stay in step.
						String longClickId = noticeList.get(longClickIndex).getGroupID();
						DatabaseHelper.deleteNoticeVOById(db, longClickId,MyApplication.USER_INFO.getUser_ID(),MyApplication.USER_INFO.getUserType());
						noticeList.remove(longClickIndex);
						Collections.sort(noticeList, new NVOComparator());
						recentChatAdapter.setNoticeList(noticeList);
						recentChatAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Code 1 closes the action dialog and defers to tipDelete. Codes 2 and 3 set IsTop to "1" or
	 * "0" in the database and in memory, then re-sort so that the pinned row moves to or from the
	 * top.
	 */
	protected void operationMessage(int i) {
		if (i == 1) {// 删除单聊,群聊
			builder.dismiss();
			tipDelete();
		} else if (i == 2) {// 置顶
			db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
			String longClickId = noticeList.get(longClickIndex).getGroupID();
			DatabaseHelper.setIsTopNoticeVOById(db, longClickId, "1",MyApplication.USER_INFO.getUser_ID(),MyApplication.USER_INFO.getUserType());
			noticeList.get(longClickIndex).setIsTop("1");
			Collections.sort(noticeList, new NVOComparator());
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
			builder.dismiss();
		}
		else if (i == 3) {// 取消置顶
			db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
			String longClickId = noticeList.get(longClickIndex).getGroupID();
			DatabaseHelper.setIsTopNoticeVOById(db, longClickId, "0",MyApplication.USER_INFO.getUser_ID(),MyApplication.USER_INFO.getUserType());
			noticeList.get(longClickIndex).setIsTop("0");
			Collections.sort(noticeList, new NVOComparator());
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
			builder.dismiss();
		}
	}

	View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		public void onClick(View v) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
			v.getId();
		}
	};
	/**点击好友按钮弹出的窗口监听事件  ****/
	View.OnClickListener itemsOnClick2 = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.add_chat_test:
					if("2".equals(MyApplication.USER_INFO.getUserType()) ||"4".equals(MyApplication.USER_INFO.getUserType())){
						Intent intent = new Intent(getActivity(),
								ParentContactActivity.class);
						getActivity().startActivity(intent);
						startAnimation();

					}else{

						if("1".equals(MyApplication.USER_INFO.getUserType())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), ContactActivity.class);
							startActivity(intent);
							startAnimation();
				  		}
					}
					if(popWindow1!=null){
						popWindow1.dismiss();
					}
					break;
				case R.id.add_groupchat://群聊
					Intent intent = new Intent(getActivity(), ChooseChatTeacherActivity.class);
					startActivity(intent);
					if(popWindow1!=null){
						popWindow1.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {

	}

	/**
	 * Created as a field, so it handles messages on the thread that built the fragment. The
	 * network callbacks post to it instead of touching views or the database directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtils.cancelProgressDialog();
			// The progress dialog is cancelled and the database opened for every message,
			// including those that only stop the refresh.
			db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
			switch (msg.what) {
				case 0:
					mSwipeListView.stopRefresh();
					try {
						// Inside one transaction, the rows cleared by deleteClassNoticeVO and
						// deleteNoticeVONoGroupId are removed and every fetched notice is
						// upserted. If anything outside the per-row try throws,
						// setTransactionSuccessful is skipped and endTransaction rolls all of it
						// back.
						db.beginTransaction();
						DatabaseHelper.deleteClassNoticeVO(db);
						DatabaseHelper.deleteNoticeVONoGroupId(db);
						for (NoticeVO notice : noticeList) {
							// Stamps each notice with the current user id and type, which the
							// delete and pin queries also filter by.
							notice.setUser_ID(MyApplication.USER_INFO.getUser_ID());
							notice.setUserType(MyApplication.USER_INFO.getUserType());
							// A failing single upsert is logged and skipped, so the remaining
							// notices are still written and committed.
							try {
								DatabaseHelper.insertOrUpdateNoticeVO(db, notice);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					getLocalDatabase();
					break;
				// The offline path: shows noticeList as loaded, without the empty-list check that
				// getLocalDatabase does.
				case 1:
					mSwipeListView.stopRefresh();
					recentChatAdapter.setNoticeList(noticeList);
					recentChatAdapter.notifyDataSetChanged();
					break;
				case 2:
					mSwipeListView.stopRefresh();
					break;
				// Lets other code, such as the no-data adapter that is given this handler, ask for
				// a refresh.
				case 100:
					onRefresh();

					break;
			}
		}
	};
	private boolean isOnRefresh = false;

	public String getDataTime;
	/**
	 * Each call first runs addHearder on the application object. Online, it requests notices newer
	 * than the stored timelog and reports back through handler codes 0 (data), 2 (failure or
	 * error); offline, it reads the database and posts 1.
	 */
	public void getNoticeList() {

		MyApplication.getInstance().addHearder();

		if (isInit) {// 第一次请求显示progressDialog
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}

		if (CommonUtils.validateInternet(getActivity())) {

			String time = "0";
			// Sends "0" unless getDataTime is non-null and StringUtil.empty returns true for it,
			// in which case that timelog is sent as CreateTimelog.
			if (getDataTime != null && StringUtil.empty(getDataTime)) {
				time = getDataTime;
			}
			String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetNoticeList?"
					+"CreateTimelog="+time;

			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						// A server-reported error is shown as a toast with its code, and only the
						// refresh indicator is stopped; noticeList keeps its contents.
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							handler.sendEmptyMessage(2);
						} else {
							List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
							Gson gson = new Gson();
							if (jsonObject.has("Data")) {
									// Stores the server's GetDataTime for the next request and for
									// onRefresh to copy to MainActivity.avatarTimelog.
									getDataTime = jsonObject.getJSONObject(
											"Data").getString("GetDataTime");
								if(!isFromPublish){
								}
								isFromPublish = false;
								JSONArray ja = jsonObject
										.getJSONObject("Data").getJSONArray(
												"NoticeList");
								// If Gson parsing fails, temp_noticeList stays empty, so the clear
								// below leaves noticeList empty and the no-data view is shown.
								try {
									temp_noticeList = gson.fromJson(
											ja.toString(),
											new TypeToken<List<NoticeVO>>() {
											}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}
									// Replaces contents rather than the reference, so the adapter,
									// which was given this same list, sees the new data.
									noticeList.clear();
									noticeList.addAll(temp_noticeList);
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			});
		} else {// 无网状态
			// Offline, the field is replaced with the list read from the database, so later
			// handlers work on that new list object.
			noticeList.clear();
			db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
			noticeList = DatabaseHelper.getNoticeVOList(db);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Ends the analytics page that onResume starts, so each visible period is counted once.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	private int[] location= new int[2];

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();

		try {
			// Offline, the warning view is made visible; nothing here hides it again when the
			// network returns.
			if (!CommonUtils.validateInternet(getActivity())) {
				if (warmView != null) {
					warmView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Online, isOnRefresh is cleared before fetching, so getLocalDatabase does not reset the
		// adapter for a resume-triggered load.
		if (CommonUtils.validateInternet(getActivity())) {
			isOnRefresh = false;
			getNoticeList();
		}else {
			// Offline, the stored list is loaded and sorted only when nothing is held in memory
			// yet; a non-empty list is left as it is.
			if(noticeList.size()>0){
			}else{
				noticeList.clear();
				db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
				noticeList = DatabaseHelper.getNoticeVOList(db);
				Collections.sort(noticeList, new NVOComparator());
				handler.sendEmptyMessage(1);
			}

		}

		try{
			// When the strip's on-screen top is below 0, it stays visible; when it has moved down
			// (y > 0), it is hidden.
			tran_view_top.getLocationOnScreen(location);
			tran_view_top.setAlpha(255);
			topView.setAlpha(255);
			if(location[1]>0){
				tran_view_top.setVisibility(View.GONE);
			}else{
				tran_view_top.setVisibility(View.VISIBLE);
			}
		}catch (java.lang.NoSuchMethodError e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Marks the load as a user refresh so that getLocalDatabase reinstalls recentChatAdapter.
		isOnRefresh = true;
		if (CommonUtils.validateInternet(getActivity())) {
			getNoticeList();
			if (fromOther) {// 来自其他页面的刷新
				fromOther = false;
			} else {
				// getNoticeList is asynchronous, so this copies the timelog from the previous
				// response, not from the request just sent.
				MainActivity.avatarTimelog = getDataTime;
			}
		} else {
			// Offline, only the pull indicator is stopped and the list is not reloaded.
			mSwipeListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View view) {
		// The back area opens the teacher profile for user type "1" and the about screen for
		// everyone else.
		switch (view.getId()) {
			case R.id.layout_back:
				if ("1".equals(MyApplication.USER_INFO.getUserType())) {//teacher
					startActivity(new Intent(getActivity(), TeacherMyActivity.class));
				} else {
					startActivity(new Intent(getActivity(), AboutActivity.class));
				}
				break;

			default:
				break;
		}
	}
	/**
	 * Orders pinned notices first, then fromType "6", "5", "7", "8", "9" and "3" in that priority;
	 * within a group, the larger CreateTimelog comes first.
	 */
	class NVOComparator implements Comparator<NoticeVO>{

		@Override
		public int compare(NoticeVO lhs, NoticeVO rhs) {
			int i = -1;
			// Each rule decides only when exactly one side matches it. For example, lhs type "5"
			// against rhs type "6" hits the "6" rule first and returns 1, so rhs sorts ahead.
			if("1".equals(lhs.getIsTop())&&!"1".equals(rhs.getIsTop())){
				i = -1;
			}else if("1".equals(rhs.getIsTop())&&!"1".equals(lhs.getIsTop())){
				i = 1;
			}else if("6".equals(lhs.getFromType())&&!"6".equals(rhs.getFromType())){
				i = -1;
			}else if("6".equals(rhs.getFromType())&&!"6".equals(lhs.getFromType())){
				i = 1;
			}else if("5".equals(lhs.getFromType())&&!"5".equals(rhs.getFromType())){
				i = -1;
			}else if("5".equals(rhs.getFromType())&&!"5".equals(lhs.getFromType())){
				i = 1;
			}else if("7".equals(lhs.getFromType())&&!"7".equals(rhs.getFromType())){
				i = -1;
			}else if("7".equals(rhs.getFromType())&&!"7".equals(lhs.getFromType())){
				i = 1;
			}else if("8".equals(lhs.getFromType())&&!"8".equals(rhs.getFromType())){
				i = -1;
			}else if("8".equals(rhs.getFromType())&&!"8".equals(lhs.getFromType())){
				i = 1;
			}else if("9".equals(lhs.getFromType())&&!"9".equals(rhs.getFromType())){
				i = -1;
			}else if("9".equals(rhs.getFromType())&&!"9".equals(lhs.getFromType())){
				i = 1;
			}else if("3".equals(lhs.getFromType())&&!"3".equals(rhs.getFromType())){
				i = -1;
			}else if("3".equals(rhs.getFromType())&&!"3".equals(lhs.getFromType())){
				i = 1;
			}else{
				// Reached when both sides fall in the same group. Comparing rhs to lhs reverses
				// the natural order; for example, timelogs "200" and "100" put "200" first.
				i = rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
			}
			return i;
		}

	}
}
