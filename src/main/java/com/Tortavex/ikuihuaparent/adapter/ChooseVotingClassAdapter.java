/*
 * Backs an expandable list in which each group is a class and each child is one of its teachers or
 * students, and it keeps check state on those model objects rather than in the views. Ticking a
 * group box pushes the new state down to the class's students and teachers, while ticking a child
 * sets only that member; after either change the CheckListener is told and the list redraws. Each
 * group row rederives its box on every bind from whether all of its members are checked.
 * Separately, apiAddMsgGroup asks the server for a message group and, through a handler, opens a
 * chat or publishing screen carrying the returned group ID.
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
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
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

public class ChooseVotingClassAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Receives the group ID from apiAddMsgGroup and is the object passed to whichever screen the
	 * handler opens.
	 */
	NoticeVO noticeVO = new NoticeVO();
    /**
     * Called after every group or child toggle, before the redraw; both handlers call it without a
     * null check, so it must be set before the user can tick anything.
     */
    public static interface CheckListener{
    	public void isCheck();
    }
    /**
     * New state of the most recently changed group box, written by the checked-change listener;
     * one field serves all group rows, and it is also rewritten when a bind's setChecked changes a
     * recycled box.
     */
    private boolean isChecked;
    private CheckListener checkListener;
	private List<ClassVO> classes;
	private Context context;
	public ChooseVotingClassAdapter(Context context) {
		this.context = context;
	}

	public void setCheckListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	public List<ClassVO> getClasses() {
		return classes;
	}

	/**
	 * Does not refresh the list; the caller must notify the adapter after replacing the classes.
	 */
	public void setClasses(List<ClassVO> classes) {
		this.classes = classes;
	}

	@Override
	public int getGroupCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroupCount, this assumes classes is non-null.
		return classes.get(groupPosition).getObjs() == null ? 0 : classes.get(groupPosition).getObjs().size();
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
		// Ids are plain positions and shift when the data changes, which is why hasStableIds
		// returns false.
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Row views are inflated once and their child views cached in the tag, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView)convertView.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Checking or unchecking the whole group copies the box's new state to the class and to
		// every student and teacher in it. Either list may be null.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CompoundButton toggles itself and fires onCheckedChanged before this click
				// listener runs, so isChecked already holds the box's new state here.
				ClassVO classvo = classes.get(groupPosition);
				classvo.setCheck(isChecked);
				List<StudentVO> studentVOs = classvo.getClassStudent();
				if(studentVOs != null){
					for (StudentVO studentVO : studentVOs) {
						studentVO.setCheck(isChecked);
					}
				}
				List<TeacherVO> teacherVOs = classvo.getClassUser();
				if(teacherVOs != null){
					for(TeacherVO teacherVO: teacherVOs){
						teacherVO.setCheck(isChecked);
					}
				}
				// The redraw rebinds every group row, and each bind recomputes the class's check
				// state from getObjs.
				checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
		holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {  	
                isChecked = isCheck;  
            }  
        });
		// Every group row hides the top menu and shows the class item.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		ClassVO classvo = classes.get(groupPosition);
		List<Object> objs = classvo.getObjs() == null ? new ArrayList<Object>() : classvo.getObjs();
		// The class counts as checked only when it has members and every teacher or student among
		// them is checked; other object types are ignored. Example: a checked teacher and an
		// unchecked student give false, and an empty or null list gives false.
		classvo.setCheck(true);
		if(objs.size() <= 0)
			classvo.setCheck(false);
		for (Object obj : objs) {
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				if(!teachervo.isCheck()){
					classvo.setCheck(false);
					break;
				}
			}
			if(obj instanceof StudentVO){
				StudentVO student = (StudentVO) obj;
				if(!student.isCheck()){
					classvo.setCheck(false);
					break;
				}
			}
		}
		holder.group_checkbox.setChecked(classvo.isCheck());
		holder.name.setText(classvo.getName());
		// The generic class icon is the default; only the four school-stage names below swap in
		// their own tag icon, and any other name keeps the default.
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		if(classvo != null){
			String season_Name = classvo.getSeason_Name();
			if(season_Name != null && !"".equals(season_Name) &&"幼儿园".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_you);
			}else if(season_Name != null && !"".equals(season_Name) &&"小学".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_xiao);
			}else if(season_Name != null && !"".equals(season_Name) &&"初中".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_chu);
			}else if(season_Name != null && !"".equals(season_Name) &&"高中".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_gao);
			}else if(season_Name != null && !"".equals(season_Name) &&"职校".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name != null && !"".equals(season_Name) &&"院校".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name != null && !"".equals(season_Name) &&"培训机构".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}else if(season_Name != null && !"".equals(season_Name) &&"其他".equals(season_Name)){
				holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			}
		}
		holder.item_class_value2.setText(classvo.getClass_NO());
		if(classvo.getObjs() != null){
			// Each student counts as its number of parents and each teacher as one. Example:
			// students with 1 and 2 parents plus one teacher show "[4]".
			int size = 0;
			for(Object object : classvo.getObjs()){
				if(object instanceof StudentVO){
					StudentVO studentVO = (StudentVO)object;
					size += (studentVO.getParent().size());
				}
				if(object instanceof TeacherVO){
					size+=1;
				}
			}
			holder.content.setText("["+size+"]");
		}
		else{
			holder.content.setText("["+0+"]");
		}
		// The arrow image shows whether the group is expanded.
		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// Writes the box's state onto the child's teacher or student. Because it is installed
		// before the setChecked calls below, it also fires when binding changes a recycled box,
		// and then it writes back the value the object already has.
		holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Object obj = classes.get(groupPosition).getObjs().get(childPosition);
				if (obj instanceof TeacherVO) {
					TeacherVO teachervo = (TeacherVO) obj;
					if(teachervo != null)
						teachervo.setCheck(isChecked);
				}else if(obj instanceof StudentVO){
					StudentVO student = (StudentVO) obj;
					student.setCheck(isChecked);
				}
				checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
		
		// Final copy so the row click listener can reach this row's checkbox.
		final ViewHolderChild child = holderChild;
		//整个条目的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row clicks the checkbox, which toggles it and runs the
				// listener above.
				child.child_checkbox.performClick();
			}
		});

		if(classes.get(groupPosition).getObjs() != null){
			Object obj = classes.get(groupPosition).getObjs().get(childPosition);
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				// AQuery loads the avatar with memory and file caching at a target width of 150,
				// and falls back to the default child photo.
				MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}else if(obj instanceof StudentVO){
				StudentVO student = (StudentVO) obj;
				MyApplication.AQUERY.id(holderChild.avatar).image(student.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.child_checkbox.setChecked(student.isCheck());
				// A student with several parents shows the count after the name, for example two
				// parents add "(2人)".
				if(student.getParent().size()>1){
					holderChild.name.setText(student.getSName()+"("+student.getParent().size()+"人)");
				}else{
					holderChild.name.setText(String.valueOf(student.getSName()));
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps are handled by each row's own click listener instead.
		return false;
	}

	/**
	 * Shows a progress dialog, sends a GET request built from the three parameters, and on success
	 * stores the returned group ID in noticeVO before navigating according to Type.
	 */
	public void apiAddMsgGroup(String ClassID,String UserID,final String Type){
		CommonUtils.showProgressDialog(context, "");
		StringBuffer url = new StringBuffer();
		url.append(Constant.BASE_URL);
		url.append("/Api/ClassNotice/ApiAddMsgGroup?");
		url.append("ClassID=").append(ClassID);
		url.append("&UserID=").append(UserID);
		url.append("&Type=").append(Type);
		MyApplication.client.get(url.toString(), new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				
				super.onFailure(arg0, arg1);
				// A failed request only closes the dialog; no message is shown.
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg1);
					// Server-reported errors are shown as a toast with the message and error code,
					// and noticeVO is left unchanged.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						// Types "1" and "2" open the chat screen and "3" opens the publishing
						// screen; any other type stores the group ID without navigating.
						if("1".equals(Type)||"2".equals(Type)){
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
	
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the adapter. Both cases pass the same noticeVO that holds the new group ID.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:					
				Intent intentchat = new Intent();
				intentchat.putExtra("noticeVO", noticeVO);
				intentchat.setClass(context, ChatActivity.class);
				context.startActivity(intentchat);
				break;
			case 1:
				Intent intentoly = new Intent();
				intentoly.setClass(context, ZonePublishActivity.class);
				// The publishing screen is told it was opened with source type "0".
				intentoly.putExtra("FROM_TYPE", "0");
	        	intentoly.putExtra("noticeVO", noticeVO);
				context.startActivity(intentoly);
				break;
			}
		};
	};
	private PopupWindow popWindow;
	/**
	 * Views cached for one group row; topView and its icon and text are only hidden here.
	 */
	private static class ViewHolder {
		ImageView class_name_imageview;
		CheckBox group_checkbox;
		ImageView checkBox;
		TextView name;
		TextView content;
		LinearLayout topView;
		ImageView topViewIcon;
		TextView topViewText;
		RelativeLayout itemView;
		TextView item_class_value2;
	}

	/**
	 * Views cached for one child row.
	 */
	private static class ViewHolderChild {
		CheckBox child_checkbox;
		ImageView checkBox;
		ImageView avatar;
		TextView name;
	}
}
