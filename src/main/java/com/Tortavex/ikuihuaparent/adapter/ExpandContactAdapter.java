/*
 * Backs an expandable contact list in which each group is a ClassVO and its children are the
 * TeacherVO or StudentVO objects in that class's getObjs list. Group rows show the class name,
 * class number, member count, a stage icon and an arrow. Child rows show an avatar, a name and a
 * message button. A tap on that button, or on a group's message button, sets a name on the shared
 * noticeVO and calls apiAddMsgGroup. That call fetches a group ID from the server, stores it in
 * noticeVO and posts to handler, which opens the chat or publish screen with that noticeVO.
 * setClasses must be called before any group is shown, because the child lookups assume classes is
 * not null.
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

public class ExpandContactAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Anchor view under which the parent-picker popup drops down.
	 */
	View topView;
	private List<ClassVO> classes;
	/**
	 * A single object filled over several steps: a click sets the group name, a successful
	 * apiAddMsgGroup adds group and class IDs, and handler sends it on. Every tap reuses it, so a
	 * later tap overwrites an earlier one's values.
	 */
	NoticeVO noticeVO = new NoticeVO();
	public List<ClassVO> getClasses() {
		return classes;
	}

	/**
	 * Only swaps the list reference; the caller must still notify the list of the change.
	 */
	public void setClasses(List<ClassVO> classes) {
		this.classes = classes;
	}

	public ExpandContactAdapter(Context context, View topView) {
		this.context = context;
		this.topView = topView;
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups, so the list can render before any data is set.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A class whose objs list is null has no children; this method assumes classes is already
		// set.
		return classes.get(groupPosition).getObjs() == null ? 0 : classes
				.get(groupPosition).getObjs().size();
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
		// IDs are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the tag, so the findViewById lookups only run
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.member_expandlist_group_tree_item, null);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			holder.topView = (LinearLayout) convertView
					.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView
					.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView
					.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_group_value2);
			holder.groupMsg = (TextView) convertView
					.findViewById(R.id.item_group_flagicon);
			holder.topViewIcon = (ImageView) convertView
					.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView
					.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The layout's top bar part is hidden on every bind, and only the row part is shown.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		final ClassVO classvo = classes.get(groupPosition);
		holder.name.setText(classvo.getName());
		// The default icon is set first so a recycled row does not keep the previous class's stage
		// icon when the season name matches none of the branches below.
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		if(classvo!=null){
			String season_Name = classvo.getSeason_Name();
			if(season_Name!=null && !"".equals(season_Name) && "幼儿园".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_you);
			}else if(season_Name!=null && !"".equals(season_Name) && "小学".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_xiao);
			}else if(season_Name!=null && !"".equals(season_Name) && "初中".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_chu);
			}else if(season_Name!=null && !"".equals(season_Name) && "高中".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_gao);
			}else if(season_Name!=null && !"".equals(season_Name) && "职校".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name!=null && !"".equals(season_Name) && "院校".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name!=null && !"".equals(season_Name) && "培训机构".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name!=null && !"".equals(season_Name) && "其他".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}
		}
		holder.item_class_value2.setText(classvo.getClass_NO());
		if (classvo.getObjs() != null) {
			// The count covers every entry in objs, teachers and students alike; for example, 3
			// entries show "(3人)".
			holder.content.setText("(" + classvo.getObjs().size() + "人)");
		} else{
			holder.content.setText("(0人)");
		}

		// The arrow image follows the expanded state passed in by the list.
		if (isExpanded) {
			holder.checkBox
					.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox
					.setImageResource(R.drawable.btn_arrowl_normal);
		}
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			holder.groupMsg.setVisibility(View.VISIBLE);
		} else{
			holder.groupMsg.setVisibility(View.INVISIBLE);
		}
		holder.groupMsg.setVisibility(View.INVISIBLE);
		// Asks for a type "3" group for the whole class with user ID "0"; on success, handler
		// opens the publish screen instead of the chat.
		holder.groupMsg.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		noticeVO.setGroupName(classvo.getName());
	    		apiAddMsgGroup(classvo.getClass_ID(),"0", "3");
	    	}
	    });
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild = null;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView
					.findViewById(R.id.item_child_checkbox);
			holderChild.avatar = (ImageView) convertView
					.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView
					.findViewById(R.id.item_child_name);
			holderChild.content = (TextView) convertView
					.findViewById(R.id.item_child_tel);
			holderChild.msg = (TextView) convertView
					.findViewById(R.id.item_child_message);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// The phone text is hidden on every child bind.
		holderChild.content.setVisibility(View.GONE);
		// When objs is null, the recycled row keeps whatever it showed last.
		if(null!=classes.get(groupPosition).getObjs()){
			Object obj = classes.get(groupPosition).getObjs().get(childPosition);
		
		if (obj instanceof TeacherVO) {
			final TeacherVO teachervo = (TeacherVO) obj;
			// Loads the avatar through AQuery at width 150, with the sunflower drawable as the
			// fallback.
			MyApplication.AQUERY.id(holderChild.avatar).image(
					teachervo.getURL(), true, true, 150,
					R.drawable.sunflower);
			holderChild.name.setText(teachervo.getTrueName());
			// Teachers always get the message button, which requests a type "1" (one-to-one) group
			// using the teacher's class and user IDs.
			holderChild.msg.setVisibility(View.VISIBLE);
			holderChild.msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//然后跳转到聊天Activity
					noticeVO.setGroupName(teachervo.getTrueName());
		    		apiAddMsgGroup(teachervo.getClassid(),teachervo.getUser_ID(), "1");
				}
			});
		}
		if (obj instanceof StudentVO) {
			final StudentVO student = (StudentVO) obj;
			// The button shows only if the student has at least one parent.
			if(student.getParent()!=null && student.getParent().size()!=0){
				holderChild.msg.setVisibility(View.VISIBLE);
			}else{
				holderChild.msg.setVisibility(View.GONE);
			}
				
			// A null parent list is looped as empty. If the signed-in user is one of this
			// student's parents, the button is hidden, so nobody messages themself.
			for (ParentVO parentVO : student.getParent() == null ? new ArrayList<ParentVO>() : student.getParent()) {
				if (MyApplication.getInstance().USER_INFO.getUserName()
						.equals(parentVO.getUserName())) {
					holderChild.msg.setVisibility(View.GONE);
					holderChild.content.setVisibility(View.GONE);
					break;
				}
			}
			MyApplication.AQUERY.id(holderChild.avatar).image(
					student.getURL(), true, true, 150,
					R.drawable.sunflower);
			// With more than one parent, the count is appended; for example, two parents give
			// "Name(2人)".
			if (student.getParent() != null && student.getParent().size()>1) {
				holderChild.name.setText(student.getSName()+"("+student.getParent().size()+"人)");
			} else {
				holderChild.name.setText(student.getSName()+"");
			}
			// Concatenating with "" turns a null name into the text "null" before the check.
			if(StringUtil.empty(student.getSName()+"")){
				holderChild.msg.setVisibility(View.GONE);
			}
			holderChild.msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// More than one parent: shows a picker built as a header string, the parents
					// and a cancel string, with type 2, below topView. Exactly one parent: opens a
					// type "2" group chat at once, named after that parent's getRela. With no
					// parents, nothing happens.
					if (student.getParent() != null
							&& student.getParent().size() > 1) {
						List<Object> objs = new ArrayList<Object>();
						objs.add("联系人信息");
						objs.addAll(student.getParent());
						objs.add("取消");
						int type = 2;
						popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick,type, objs);
						// 显示窗口
						popWindow.showAsDropDown(topView); // 设置layout在PopupWindow中显示的位置
					} else if (student.getParent() != null
							&& student.getParent().size() == 1) {
						noticeVO.setGroupName(student.getParent().get(0).getRela());
			    		apiAddMsgGroup(student.getParent().get(0).getClassid(),student.getParent().get(0).getUser_ID(), "2");
					}
				}

			});
			holderChild.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same picker with type 1. A single parent's user name is used as the phone
					// number for the dialer, and no parents gives a toast.
					if(student.getParent()!=null && student.getParent().size()>1){
						List<Object> objs = new ArrayList<Object>();
						objs.add("联系人信息");
						objs.addAll(student.getParent()); 
						objs.add("取消");
						int type = 1;
						popWindow = new MemberParentPopupWindow((Activity)context, itemsOnClick, type, objs);
				        //显示窗口
				        popWindow.showAsDropDown(topView); //设置layout在PopupWindow中显示的位置
					}else if(student.getParent()!=null && student.getParent().size()==1){
						Intent i = new Intent();
					    i.setAction(Intent.ACTION_DIAL);
					    // ACTION_DIAL only fills in the dialer and does not place the call.
					    i.setData(Uri.parse("tel:"+student.getParent().get(0).getUserName()));
					    context.startActivity(i);
					}else{
						LogUtil.showTost("没有找到该用户号码");
					}
				}
			});
			
		}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected; all interaction goes through their buttons.
		return false;
	}

	private static class ViewHolder {
		ImageView checkBox;
		TextView name;
		TextView content;
		TextView item_class_value2;
		LinearLayout topView;
		ImageView class_name_imageview;
		RelativeLayout itemView;
		TextView groupMsg; // 群发消息
		ImageView topViewIcon;
		TextView topViewText;
	}

	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		TextView content;
		TextView msg;
	}
	
	/**
	 * Holds the most recently created popup; each click builds a new one.
	 */
	private PopupWindow popWindow;
	
	/**
	 * 附加选项监听器
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	/**
	 * Built when the adapter is created, so it runs on that thread's Looper. what 0 opens
	 * ChatActivity; what 1 opens ZonePublishActivity for request code 101 with FROM_TYPE "0". Both
	 * pass noticeVO, and case 1 requires context to be an Activity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
		    	intent.setClass(context, ChatActivity.class);
		    	context.startActivity(intent);
				break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(context, ZonePublishActivity.class);
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticeVO);
		        ((Activity)context).startActivityForResult(intent2, 101);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取群ID
	 */
	public  void apiAddMsgGroup(final String ClassID,final String UserID,final String Type){
		CommonUtils.showProgressDialog(context, "");
		String url = Constant.BASE_URL+"Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="+
				ClassID+"&UserID="+UserID+"&Type="+Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){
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
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(context, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
						return;
					}else{
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						noticeVO.setClass_ID(ClassID);
						// Types "1" and "2" lead to chat (what 0) and type "3" to publishing (what
						// 1). Any other type stores the IDs but opens nothing.
						if("1".equals(Type)||"2".equals(Type)){
							//然后跳转到聊天Activity
							handler.sendEmptyMessage(0);

						}else if("3".equals(Type)){
							//群发
							handler.sendEmptyMessage(1);
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	
	}
	
}
