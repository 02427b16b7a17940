/*
 * Backs an expandable contact list whose groups are ClassVO classes and whose child rows are bound
 * when they are TeacherVO or StudentVO objects, reusing row views through view holders. A message
 * button on a row calls apiAddMsgGroup, which asks the server for a message group id. A successful
 * reply fills the shared noticeVO and posts to handler, which opens the chat screen for teacher or
 * parent contacts, or the publishing screen for a whole class. The caller must set the list with
 * setClasses, and each click stores the display name in noticeVO before its request starts.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.view.MemberParentPopupWindow;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseContactAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Holds the most recent parent popup; each click that shows a popup replaces it.
	 */
	private PopupWindow popWindow;
	private List<ClassVO> classes;
	private Context context;
	/**
	 * The anchor view that parent popups drop down beneath.
	 */
	View topView;
	/**
	 * A single instance shared by every row: a click overwrites its group name, and a successful
	 * request then writes the group and class ids before the object is handed to the next screen.
	 */
	NoticeVO noticeVO = new NoticeVO();

	public ChooseContactAdapter(Context context, View topView) {
		this.context = context;
		this.topView = topView;
	}
	public List<ClassVO> getClasses() {
		return classes;
	}
	public void setClasses(List<ClassVO> classes) {
		this.classes = classes;
	}
	@Override
	public int getGroupCount() {
		// A null list counts as zero groups, so the list requests no children, and the child
		// methods below never read classes while it is null.
		return classes == null? 0:classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A class whose member list is null has no children; getChild and getChildView index into
		// this same list.
		return classes.get(groupPosition).getObjs()==null?0:classes.get(groupPosition).getObjs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return classes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return classes.get(groupPosition).getObjs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds reports false, so an id names a row only until
		// the data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view, so every field must be set
		// again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_group_tree_item, null);
			holder.class_name_imageview=(ImageView) convertView.findViewById(R.id.class_name_imageview);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
			holder.groupMsg = (TextView) convertView.findViewById(R.id.item_group_flagicon);
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Group rows always hide the top menu strip and show the item area, which also resets any
		// value a recycled view might carry.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		final ClassVO classvo = classes.get(groupPosition); 
		holder.name.setText(classvo.getName());
		// This is the default icon; the branch below replaces it only for the first four stage
		// names, while the last four listed names set this same icon again.
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		if (classvo!=null) {
			String season_Name=classvo.getSeason_Name();
			if (season_Name!=null&&!"".equals(season_Name)&&"幼儿园".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_you);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"小学".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_xiao);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"初中".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_chu);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"高中".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_gao);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"职校".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"院校".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"培训机构".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if (season_Name!=null&&!"".equals(season_Name)&&"其他".equals(season_Name)) {
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}
		}
		
		holder.item_class_value2.setText(classvo.getClass_NO());
		if (classvo.getObjs()!=null) {
			// The member count goes in brackets; for example, 12 members gives "(12人)" and a null
			// list gives "(0人)".
			holder.content.setText("(" + classvo.getObjs().size() + "人)");
		}else{
			holder.content.setText("(0人)");
		}
        if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			holder.groupMsg.setVisibility(View.VISIBLE);
		}else{
			holder.groupMsg.setVisibility(View.INVISIBLE);
		}
		// Whatever the user-type branch above decided, this line leaves the class message button
		// invisible, while the click listener is still attached below.
		holder.groupMsg.setVisibility(View.INVISIBLE);
		holder.groupMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeVO.setGroupName(classvo.getName());
				// User id "0" with type "3" asks for a class-wide group, and a success opens the
				// publishing screen.
				apiAddMsgGroup(classvo.getClass_ID(), "0", "3");
			}
		});
		return convertView;
	}
	
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderChild holder = null;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_child_tree_item, null);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.item_child_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_child_tel);
			holder.msg = (TextView) convertView.findViewById(R.id.item_child_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		if (classes.get(groupPosition).getObjs()!=null) {
			Object obj = classes.get(groupPosition).getObjs().get(childPosition);
			if (obj instanceof TeacherVO) {
				final TeacherVO teachervo = (TeacherVO) obj; 
				AQuery aq = MyApplication.AQUERY.id(holder.avatar);
				// AQuery caches the image in memory and on file, targets a width of 150, and falls
				// back to the sunflower drawable.
				aq.image(teachervo.getURL(), true, true, 150, R.drawable.sunflower);
				holder.name.setText(teachervo.getTrueName());
				holder.msg.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noticeVO.setGroupName(teachervo.getTrueName());
						// Type "1" asks for a one-to-one group with this teacher, and a success
						// opens the chat screen.
						apiAddMsgGroup(teachervo.getClassid(), teachervo.getUser_ID(), "1");
					}
				});
				return convertView;
			}else if (obj instanceof StudentVO) {
				final StudentVO student = (StudentVO) obj;
				holder.content.setVisibility(View.VISIBLE);
				// The message button is shown only when the student has at least one parent.
				if (student.getParent() != null && student.getParent().size()!=0) {
					holder.msg.setVisibility(View.VISIBLE);
				}else{
					holder.msg.setVisibility(View.GONE);
				}
				if (student.getParent() != null) {
					for (ParentVO parentVO : student.getParent()) {
						// When the logged-in user's user name matches one of this student's
						// parents, both the message and phone buttons are hidden for this row.
						if (MyApplication.getInstance().USER_INFO.getUserName().equals(parentVO.getUserName())) {
							holder.msg.setVisibility(View.GONE);
							holder.content.setVisibility(View.GONE);
							break;
						}
					}
				}
				AQuery aq = MyApplication.AQUERY.id(holder.avatar);
				aq.image(student.getURL(), true, true, 150, R.drawable.sunflower);
				// A count suffix appears only for several parents; for example, student "A" with 3
				// parents shows "A(3人)", and with one parent shows "A".
				if (student.getParent() != null && student.getParent().size()>1) {
					holder.name.setText(String.valueOf(student.getSName()) + "(" + student.getParent().size() + "人)");
				}else{
					holder.name.setText(String.valueOf(student.getSName()));
				}
				
                if (StringUtil.empty(String.valueOf(student.getSName()))) {
                    holder.msg.setVisibility(View.GONE);
                }
				holder.msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//【点击孩子，弹出家长的方式】
						int type = 2;
						// With several parents, a popup lists a header string, then each ParentVO,
						// then a cancel string; type 2 marks it as opened from the message button.
						if (student.getParent() != null && student.getParent().size() > 1) {
							List<Object> items = new ArrayList<Object>();
							items.add("联系人信息");
							items.addAll(student.getParent());
							items.add("取消");
							popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, items);
							popWindow.showAsDropDown(topView);
						}else if(student.getParent()!=null && student.getParent().size()==1){
							noticeVO.setGroupName(student.getParent().get(0).getRela());
							apiAddMsgGroup(student.getParent().get(0).getClassid(), student.getParent().get(0).getUser_ID(), "2");
						}

					}
				});
				holder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//【点击孩子，弹出家长的方式】
						int type = 1;
						// Same popup as the message button, but type 1 marks it as opened from the
						// phone button.
						if (student.getParent() != null && student.getParent().size() > 1) {
							List<Object> items = new ArrayList<Object>();
							items.add("联系人信息");
							items.addAll(student.getParent());
							items.add("取消");
							popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, items);
							popWindow.showAsDropDown(topView);
						}else if(student.getParent()!=null && student.getParent().size()==1){
							Intent i = new Intent();
							i.setAction(Intent.ACTION_DIAL);
						    // The parent's user name is used as the phone number; ACTION_DIAL only
						    // opens the dialer and does not place the call.
						    i.setData(Uri.parse("tel:"+student.getParent().get(0).getUserName()));  
						    context.startActivity(i);
						}else{
							   // Reached when the parent list is null or empty.
							   LogUtil.showTost("没有找到该用户号码")  ;
						}
					}
				});
				return convertView;
			}
		}
		// Objects that are neither teachers nor students come back unbound, showing whatever a
		// recycled view last held.
		return convertView;
	}
	//点击条目
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; every action goes through the buttons inside a row.
		return false;
	}

	private static class ViewHolder {
		ImageView class_name_imageview;
		LinearLayout topView;
		RelativeLayout itemView;
		TextView name;
		TextView content;
		TextView groupMsg;
		ImageView checkBox;
		ImageView topViewIcon;
		TextView topViewText;
		TextView item_class_value2;
	}
	
	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		TextView content;
		TextView msg;
	}
	
	
	// Clicks inside the parent popup are not acted on here
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	public void apiAddMsgGroup(String ClassID, String UserID, final String Type){
		// The progress dialog shown here is closed in both the failure and success callbacks.
		CommonUtils.showProgressDialog(context, "");
		// For example, ClassID "12", UserID "0" and Type "3" produce BASE_URL followed by
		// "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID=12&UserID=0&Type=3".
		String url = Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID=" + ClassID
				+ "&UserID=" + UserID + "&Type=" + Type;
		// A final copy so the anonymous handler can store the class id once the response arrives.
		final String ClassID2 = ClassID;
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){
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
					// The reply is a JSON object: HasError selects between showing Message with
					// ErrorCode, or reading the group id from Data.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						noticeVO.setClass_ID(ClassID2);
						// Types "1" and "2" lead to chat and type "3" leads to publishing; any
						// other type stores the ids but opens nothing.
						if ("1".equals(Type) || "2".equals(Type)) {
							handler.sendEmptyMessage(0);
						}else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * adapter, so it starts activities on that thread using the context passed in.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(context,ChatActivity.class);
				context.startActivity(intent);
				break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(context,ZonePublishActivity.class);
				// The publishing screen receives FROM_TYPE "0" together with the filled noticeVO.
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticeVO);
				context.startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
	
}
