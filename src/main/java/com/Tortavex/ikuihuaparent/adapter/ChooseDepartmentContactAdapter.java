/*
 * Binds a list of departments and their teacher members to a two-level expandable list in which
 * each department row and each member row has a check box. Checking a department copies that state
 * to all of its members. Checking a member updates only that member. Both paths redraw the list
 * and notify the listener given to setCheckListener, and each department's own state is recomputed
 * from its members every time its row is drawn. Separately, apiAddMsgGroup gets a message group ID
 * from the server and stores it on a shared NoticeVO. A Handler then opens either a chat screen or
 * a zone publishing screen with that NoticeVO.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseDepartmentContactAdapter extends BaseExpandableListAdapter{
	private Context		context;
	/**
	 * Departments shown as groups, each one's member list giving the children; null until
	 * setClasses is called, which yields zero groups. setClasses only replaces the reference, so
	 * the caller has to call notifyDataSetChanged afterwards.
	 */
	private List<DepartVO>	departVOs;
	/**
	 * Must be set before any check box is tapped, because both the group and the member handlers
	 * call it directly.
	 */
	private DepartCheckListener checkListener;
	private PopupWindow		popWindow;

	public ChooseDepartmentContactAdapter(Context context,View topView){
		this.context=context;
		this.topView=topView;
	}

	public List<DepartVO> getClasses() {
		return departVOs;
	}

	public void setClasses(List<DepartVO> classes) {
		departVOs=classes;
	}

	@Override
	public int getGroupCount() {
		// With no data the list has zero groups and draws nothing.
		return departVOs==null?0:departVOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A department whose member list is null counts as having no children.
		return departVOs.get(groupPosition).getDepartUserInfo()==null?0:departVOs.get(groupPosition).getDepartUserInfo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition,int childPosition) {
		return departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay with an item when the data changes.
		return false;
	}

	/**
	 * Holds the last state reported by any group check box's change listener, and the group click
	 * handler reads it; because it is shared by all group rows it only reflects the box most
	 * recently toggled or rebound.
	 */
	protected boolean isChecked;
	/*顶部菜单布局*/
	View topView;

	/**
	 * 获取显示指定组的视图对象
	 * 
	 * @param groupPosition 组位置
	 * @param isExpanded 该组是展开状态还是伸缩状态
	 * @param convertView 重用已有的视图(View)对象
	 * @param parent 返回的视图(View)对象始终依附于的视图组
	 */
	@Override
	public View getGroupView(final int groupPosition,boolean isExpanded,View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a group row only when no recycled view is given; otherwise it reuses the
		// ViewHolder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);

			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// A CheckBox toggles itself and fires its change listener before its click listener runs,
		// so isChecked already holds the new state when this handler copies it to the department
		// and every member.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DepartVO departVO = departVOs.get(groupPosition);
				departVO.setCheck(isChecked);
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo() == null ? new ArrayList<TeacherVO>()
						: departVO.getDepartUserInfo();
				for (TeacherVO teacherVO : teacherVOs) {
					teacherVO.setCheck(isChecked);
				}
				// Redraws so that the member rows show the new state, then tells the listener.
				notifyDataSetChanged();
				checkListener.isCheck();
			}
		});

		holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isCheck) {
				isChecked=isCheck;
			}
		});

		// Only the item part of the shared row layout is used here; the top menu part is always
		// hidden.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		DepartVO departVO = departVOs.get(groupPosition);
		// Member count in brackets, e.g. 3 members gives " [3]". Null member info counts as none.
		holder.content.setText(" ["+getChildrenCount(groupPosition)+"]");
		List<TeacherVO> teacherVOs=departVO.getDepartUserInfo() == null ? new ArrayList<TeacherVO>()
				: departVO.getDepartUserInfo();

		// The department's state is derived from its members: it starts true and is cleared when
		// there are no members or any member is unchecked, e.g. [checked, unchecked, checked]
		// gives false, an empty list gives false and three checked gives true.
		departVO.setCheck(true);

		if(teacherVOs.size()<=0){
			departVO.setCheck(false);
		}

		for(TeacherVO teacherVO:teacherVOs){
			if(teacherVO.isCheck()==false){
				departVO.setCheck(false);
				break;
			}
		}

		// The change listener is already attached, so if this changes the box's state it also
		// overwrites isChecked with this row's state.
		holder.group_checkbox.setChecked(departVO.isCheck());
		holder.name.setText(departVO.getName());
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		// The arrow image shows whether the group is expanded or collapsed.
		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}

	/**
	 * 获取一个视图对象，显示指定组中的指定子元素数据
	 * 
	 * @param groupPosition 组位置
	 * @param childPosition 子元素位置
	 * @param isLastChild 子元素是否处于组中的最后一个
	 * @param convertView 重用已有的视图对象
	 * @param parent 返回的视图对象始终依附于的视图组
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolderChild holderChild;
		// Inflates a member row only when no recycled view is given; otherwise it reuses the
		// holder from the view's tag.
		if (convertView == null) {
			holderChild=new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView
					.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar = (ImageView) convertView
					.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		}else{
			holderChild=(ViewHolderChild) convertView.getTag();
		}

		// The listener is set before setChecked below, so each bind points it at this row's
		// current position. It updates that member and redraws, and the redraw makes the group row
		// recompute its own state.
		holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				DepartVO departVO = departVOs.get(groupPosition);
				Object obj=departVO.getDepartUserInfo().get(childPosition);
				// Only TeacherVO entries are updated, and only TeacherVO entries are drawn below.
				if(obj instanceof TeacherVO){
					TeacherVO teachervo = (TeacherVO) obj;
					teachervo.setCheck(isChecked);
				}
				checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
		
		final ViewHolderChild child=holderChild;
		// Tapping anywhere on the row clicks the check box, which toggles it and so runs the
		// change listener above.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				child.child_checkbox.performClick();
			}
		});

		if (departVOs.get(groupPosition).getDepartUserInfo() != null) {
			Object obj=departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
			if(obj instanceof TeacherVO){
				TeacherVO teachervo = (TeacherVO) obj;
				// Loads the avatar through AQuery with memory and file caching, a target width of
				// 150, and the sunflower drawable as fallback.
				MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL(), true, true, 150, R.drawable.sunflower);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}
		}
		return convertView;
	}

	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		CheckBox child_checkbox; 
	}
	// ViewHolder for group
	private static class ViewHolder {
		ImageView checkBox;
		TextView name;
		TextView content;
		TextView topViewText;
		TextView item_class_value2;
		ImageView topViewIcon;
		ImageView class_name_imageview;
		LinearLayout topView;
		RelativeLayout itemView;
		CheckBox group_checkbox;
	}

	/**
	 * 是否选中指定位置上的子元素
	 * 
	 * @param groupPosition 组位置
	 * @param childPosition 子元素位置
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means child rows are never selected by the list itself; selection goes
		// through their check boxes.
		return false;
	}

	// 创建会话消息的实体
	NoticeVO noticeVO=new NoticeVO();

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the adapter. Message 0 opens the chat screen, and message 1 opens the zone
	 * publishing screen with FROM_TYPE "0"; both carry noticeVO.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				
				Intent intent = new Intent();
				// 加通知vo对象传入下级页面
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				
				break;

			case 1:
				
				Intent zoneIntent = new Intent();
				zoneIntent.setClass(context, ZonePublishActivity.class);
				zoneIntent.putExtra("FROM_TYPE", "0");
				zoneIntent.putExtra("noticeVO", noticeVO);
				context.startActivity(zoneIntent);

				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a progress dialog and requests a message group for the given class, user and type,
	 * which are joined into the URL as given; the dialog is closed on both failure and success.
	 */
	public void apiAddMsgGroup(String ClassID,String UserID,final String Type) {
		CommonUtils.showProgressDialog(context, "");
		String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="+ ClassID+ "&UserID="+UserID + "&Type=" + Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
					// A server-side error is shown as a toast with its message and error code, and
					// no screen opens.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {

							String GroupID = jsonObject.getString("Data");
							noticeVO.setGroupID(GroupID);
							
							// Type "1" or "2" leads to chat and "3" to zone publishing; any other
							// type only stores the group ID.
							if("1".equals(Type) || "2".equals(Type)){
								handler.sendEmptyMessage(0);
							}else if("3".equals(Type)){
								handler.sendEmptyMessage(1);
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/** 图片布局的点击事件*/
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	public DepartCheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(DepartCheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	/**
	 * The callback invoked after any group or member check change, once the data has been updated.
	 */
	public interface DepartCheckListener{
		void isCheck();
	}
}
