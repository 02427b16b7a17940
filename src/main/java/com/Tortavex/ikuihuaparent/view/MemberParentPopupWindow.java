/*
 * Shows a full-screen, dark list of mixed rows: each ParentVO becomes a parent row with optional
 * call and chat buttons, and each String becomes a centred label row. The int type passed in
 * becomes the adapter's fromType, which decides those buttons. Tapping chat stores the parent's
 * relation in the popup's single noticeVO and asks the server for a message group. The returned
 * group ID is written into the same noticeVO, then a Handler opens the next screen with it.
 * Because there is one noticeVO per popup, each chat request overwrites the previous name and
 * group ID.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

public class MemberParentPopupWindow extends PopupWindow {

	private View mMenuView;
	private ListView parent_listview;

	NoticeVO noticeVO = new NoticeVO();

	public MemberParentPopupWindow(final Activity context, View.OnClickListener itemsOnClick, final int type, List<Object> commInfos) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 关联布局文件
		mMenuView = inflater.inflate(R.layout.member_parent_popwindow, null);

		parent_listview = (ListView) mMenuView.findViewById(R.id.parents_listview);

		// 设置弹出窗体的内容
		setContentView(mMenuView);
		// 设置宽度和高度
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 半透明背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// type becomes a string because fromType is compared against "1", "2" and "3".
		ParentsAdapter parentsAdapter = new ParentsAdapter(context, type+"");
		parentsAdapter.setCommInfos(commInfos);
		parent_listview.setAdapter(parentsAdapter);

		// 触摸时关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				dismiss();
				return true;
			}
		});
	}

	class ParentsAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		private ViewHolderChild holderChild;
		private List<Object> commInfos;
		String fromType;	// 1：打电话     2：发聊天消息           3：全都有

		public ParentsAdapter(Context context, String fromType) {
			super();
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			this.fromType = fromType;
		}

		public List<Object> getCommInfos() {
			return commInfos;
		}

		public void setCommInfos(List<Object> commInfos) {
			this.commInfos = commInfos;
		}

		/**
		 * Built with the no-argument constructor, so it runs on the looper of the thread that
		 * creates the adapter. Message 0 opens chat and message 1 opens the class-circle publish
		 * screen, both carrying noticeVO; other values are ignored.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 聊天
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					break;

				case 1://班级圈

					Intent intent2 = new Intent();
					intent2.setClass(mContext,ZonePublishActivity.class);
					intent2.putExtra("FROM_TYPE", "0");
					intent2.putExtra("noticeVO", noticeVO);
					mContext.startActivity(intent2);

					break;

				default:
					break;
				}
			}
		};

		@Override
		public int getCount() {
			// A null list and an empty list both give zero rows.
			if (commInfos!=null && commInfos.size()!=0) {
				return commInfos.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Object obj = commInfos.get(position);
			// The holder is stored under a key that includes the position. A recycled view is
			// reused only when it was last built for this same position; otherwise a fresh row is
			// inflated.
			if (convertView!=null && convertView.getTag(2130837599+position)!=null) {
				holderChild = (ViewHolderChild) convertView.getTag(2130837599+position);
			}else {
				convertView = inflater.inflate(R.layout.member_parent_list_item, null);
				holderChild = new ViewHolderChild();
				holderChild.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holderChild.item_call = (TextView) convertView.findViewById(R.id.item_call);
				holderChild.item_msg = (TextView) convertView.findViewById(R.id.item_msg);
				holderChild.item_bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
				convertView.setTag(2130837599+position, holderChild);
			}

			if (obj instanceof ParentVO) {
				holderChild.item_name.setGravity(Gravity.CENTER_VERTICAL);
				holderChild.item_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				final ParentVO parentVO = (ParentVO) obj;
				holderChild.item_name.setText(parentVO.getRela());
				holderChild.item_name.setTextColor(mContext.getResources().getColor(R.color.grey));

				// 去名片页面
				CommonUtils.goToDetile(mContext, holderChild.item_name, parentVO.getUser_ID(), "2", "");

				// fromType 1 shows only call, 2 shows only chat, 3 shows both, and any other value
				// hides both.
				if ("1".equals(fromType)) {
					holderChild.item_msg.setVisibility(View.GONE);
					holderChild.item_call.setVisibility(View.VISIBLE);
				}else if ("2".equals(fromType)) {
					holderChild.item_msg.setVisibility(View.VISIBLE);
					holderChild.item_call.setVisibility(View.GONE);
				}else if ("3".equals(fromType)) {
					holderChild.item_msg.setVisibility(View.VISIBLE);
					holderChild.item_call.setVisibility(View.VISIBLE);
				}else {
					holderChild.item_msg.setVisibility(View.GONE);
					holderChild.item_call.setVisibility(View.GONE);
				}
				
				// Runs after the fromType choice and overrides it: the call button stays visible
				// only when the signed-in user's type is "1", even for fromType 1 or 3.
				if (!"1".equals(MyApplication.USER_INFO.getUserType())) {
					holderChild.item_call.setVisibility(View.GONE);
				}

				holderChild.item_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// ACTION_DIAL only opens the dialer with the number filled in. The
						// parent's user name is used as that number.
						i.setAction("android.intent.action.DIAL");
						i.setData(Uri.parse("tel:"+parentVO.getUserName()));
						mContext.startActivity(i);
						dismiss();
					}
				});

				holderChild.item_msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name is set before the request because the success handler only adds
						// the group ID. Type "2" makes a successful reply post message 0, which
						// opens ChatActivity.
						noticeVO.setGroupName(parentVO.getRela());
						apiAddMsgGroup(parentVO.getClassid(),parentVO.getUser_ID(),"2");
					}
				});
			}

			if (obj instanceof String) {
				holderChild.item_bg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_grey_color));
				holderChild.item_name.setText(obj.toString());
				holderChild.item_name.setTextColor(mContext.getResources().getColor(R.color.btn_green_color));
				holderChild.item_msg.setVisibility(View.GONE);
				holderChild.item_call.setVisibility(View.GONE);
				holderChild.item_name.setGravity(Gravity.CENTER);
				holderChild.item_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a label reading "取消" reacts to taps, by closing the popup.
						if ("取消".equals(obj.toString())) {
							dismiss();
						}
					}
				});
			}

			return convertView;
		}

		public void apiAddMsgGroup(String ClassID,String UserID,final String Type){
			CommonUtils.showProgressDialog(mContext, "");
			// ClassID and UserID are encoded with Uri.encode, while Type is appended as given. The
			// progress dialog opened above is closed on failure, on success, and again if parsing
			// throws.
			MyApplication.client.get(Constant.BASE_URL+"Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="+Uri.encode(ClassID)+"&UserID="+Uri.encode(UserID)+"&Type="+Type, new AsyncHttpResponseHandler() {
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

						// When HasError is true, the server's Message and ErrorCode are shown and
						// the popup stays open. Otherwise Data is taken as the group ID. Type "1"
						// or "2" posts message 0 and "3" posts message 1, and the popup closes in
						// every non-error case, including a Type that matches neither.
						if(jsonObject.getBoolean("HasError")){
							LogUtil.showToast(mContext, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
						}else {
							String GroupID = jsonObject.getString("Data");
							noticeVO.setGroupID(GroupID);
							if("1".equals(Type) || "2".equals(Type)){
								handler.sendEmptyMessage(0);
							}else if("3".equals(Type)){
								handler.sendEmptyMessage(1);
							}
							dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}

		class ViewHolderChild {
			TextView item_name,item_call,item_msg;
			LinearLayout item_bg;
		}
	}
}
