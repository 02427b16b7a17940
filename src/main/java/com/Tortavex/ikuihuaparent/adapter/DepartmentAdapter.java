/*
 * Backs an expandable list in which each group is a department (DepartVO) and its children are
 * that department's members from getDepartUserInfo. Group rows show the department name, a member
 * count and an expand arrow; child rows show a teacher's avatar and name, plus message and call
 * buttons. The group message button and each child message button write a display name into the
 * one shared noticeVO, then call apiAddMsgGroup to ask the server for a group ID. On success the
 * ID is written into the same noticeVO, and the handler opens ChatActivity or ZonePublishActivity
 * with it. The list must be supplied through setClasses before the list asks for children.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.content.DialogInterface;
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
import com.Tortavex.ikuihuaparent.entry.DepartVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 说明：科组适配器
 */
public class DepartmentAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private List<DepartVO> departVOs;
	/**
	 * A single instance is shared by every click: the click writes the group name, the server
	 * response writes the group ID, and the handler sends the object in an Intent. A later click
	 * overwrites both values.
	 */
	NoticeVO noticeVO = new NoticeVO();		// 留言对象
	View topView;
	
	public DepartmentAdapter(Context context, View topView) {
		this.context = context;
		this.topView = topView;
	}
	
	public List<DepartVO> getClasses() {
		return departVOs;
	}

	/**
	 * Stores the reference as given; getGroupCount treats a null list as zero groups.
	 */
	public void setClasses(List<DepartVO> classes) {
		this.departVOs = classes;
	}



	@Override
	public int getGroupCount() {
		return departVOs == null ? 0 : departVOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A department whose member list is null reports zero children instead of failing.
		return departVOs.get(groupPosition).getDepartUserInfo() == null ? 0 : departVOs.get(groupPosition).getDepartUserInfo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child IDs are just positions, which is why hasStableIds returns false.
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
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its cached
		// ViewHolder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.depart_member_expandlist_group_tree_item,null);
			
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			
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
		
		
		// 显示部门和部门查询方式
		holder.topView.setVisibility(View.GONE);
		// Visibility is set on every bind because a recycled row keeps whatever state it last had.
		holder.itemView.setVisibility(View.VISIBLE);
		
		
		// 显示部门title
		// 获取部门对象
		final DepartVO departVO = departVOs.get(groupPosition);
		
		// The content view gets " /" plus the member count, so five members show " /5" and a null
		// list shows " /0".
		holder.name.setText(departVO.getName());
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		
		// 设置部门人数
		holder.content.setText(" /"+ (departVO.getDepartUserInfo() == null ? 0 : departVO.getDepartUserInfo().size()));
		// The arrow image is reset on every bind to match the current expanded state.
		if (isExpanded) {		// 是否是展开状态
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}
		
		// 设置部门群组留言按钮
		holder.groupMsg.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noticeVO.setGroupName(departVO.getName());
				// The listener is attached again on every bind, so a recycled row always targets
				// the department it currently shows. Type "3" with UserID "0" leads, on success,
				// to handler message 1, the publish screen.
				apiAddMsgGroup(departVO.getClass_ID(), "0", "3");		// 创建科组群组
			}
		});
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		
		if (null == convertView) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_child_tree_item,null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			holderChild.content = (TextView) convertView.findViewById(R.id.item_child_tel);
			holderChild.msg = (TextView) convertView.findViewById(R.id.item_child_message);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		
		// Both views are made visible again first, because a recycled row may have been hidden for
		// the current user.
		holderChild.msg.setVisibility(View.VISIBLE);		
		holderChild.content.setVisibility(View.VISIBLE);
		// 设置子View值
		if (departVOs.get(groupPosition).getDepartUserInfo() != null) {
			
			// Only TeacherVO entries get bound below; rows for any other type are left as they
			// were.
			Object obj = departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);		// 教师
			
			if (obj instanceof TeacherVO) {
				final TeacherVO teachervo = (TeacherVO) obj;
				
				// AQuery loads the image with memory and file caching at a target width of 150,
				// and shows the teacher drawable as the fallback.
				MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL(), true, true, 150, R.drawable.teacher);;
				
				// A row for the logged-in user hides both the message and phone controls.
				if (MyApplication.USER_INFO.getUser_ID().equals(teachervo.getUser_ID())) {
					holderChild.msg.setVisibility(View.GONE);		// 隐藏创建留言按钮
					holderChild.content.setVisibility(View.GONE);	// 该成员是自己 不显示联系方式		
				}
				
				holderChild.name.setText(teachervo.getTrueName());
				// 设置留言按钮点击事件
				holderChild.msg.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						noticeVO.setGroupName(teachervo.getTrueName());
						// Type "1" uses the teacher's class and user IDs; on success it leads to
						// handler message 0, which opens the chat screen.
						apiAddMsgGroup(teachervo.getClassid(),teachervo.getUser_ID(),"1");
					}
				});
				
				holderChild.content.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The number comes from getUserName; a null value shows a toast instead of
						// the confirm dialog.
						if (teachervo.getUserName() != null) {
							CustomDialog.Builder builder = new CustomDialog.Builder(context);
						    builder.setTitle("");
						    builder.setMessage("是否拨打"+teachervo.getUserName()+"？");
						    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent i=new Intent();
								    // ACTION_DIAL only opens the dialer with the number filled in.
								    // The user still places the call.
								    i.setAction(Intent.ACTION_DIAL);    
								    i.setData(Uri.parse("tel:" + teachervo.getUserName()));
								    context.startActivity(i);
								}
							});
						    
						    builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						    
						    builder.create().show();
						} else {
							LogUtil.showTost("没有找到该用户号码");
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Caches the group row's views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		ImageView checkBox;
		TextView name;
		TextView content;
		TextView item_class_value2;
		TextView groupMsg;
		RelativeLayout itemView;
		TextView topViewText;
		ImageView topViewIcon;
		LinearLayout topView;
		ImageView class_name_imageview;
	}
	
	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		TextView content;
		TextView msg;
	}
		
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so taps on a child row act only through its message and
		// phone listeners.
		return false;
	}

	/**
	 * 创建部门群组留言
	 * 
	 * @param ClassID
	 * @param UserID
	 * @param Type
	 */
	public void apiAddMsgGroup(String ClassID, final String UserID, final String Type) {
		
		// The progress dialog is dismissed in both the failure and the success callback.
		CommonUtils.showProgressDialog(context, "");
		
		// Parameters are joined into the query string as-is; for example ClassID 12, UserID 0 and
		// Type 3 give "...ApiAddMsgGroup?ClassID=12&UserID=0&Type=3".
		String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="+ClassID+"&UserID="+UserID +"&Type="+ Type;
		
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
					// The response is read as JSON with HasError, Message, ErrorCode and Data
					// fields.
					Boolean isError = jsonObject.getBoolean("HasError");
					if (isError) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else {
						// The group ID is stored before the handler is signalled, so the screen it
						// opens receives a noticeVO that already holds the ID.
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						// Types "1" and "2" open the chat screen (message 0), type "3" opens the
						// publish screen (message 1), and any other type opens nothing.
						if ("1".equals(Type)||"2".equals(Type)) {
							handler.sendEmptyMessage(0);				
						}else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// A malformed response is only printed, and no screen opens.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A Handler built with no Looper argument runs handleMessage on the looper of the thread that
	 * created the adapter; startActivity is called from there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:			// 打开聊天界面
				Intent intent = new Intent();
				// The shared noticeVO goes in as the "noticeVO" extra, holding the name and group
				// ID from the latest request.
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;

			case 1:			// 生成群组留言
				Intent intent2 = new Intent();
				intent2.setClass(context, ZonePublishActivity.class);
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticeVO);
				context.startActivity(intent2);
				break;
			}
		};
	};
	
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			default:
				break;
			}
		}
	};
	
	 private PopupWindow popWindow ;
	 
}
