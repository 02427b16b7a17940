/*
 * Backs an expandable list whose groups are classes (ClassVO) and whose children are the teachers
 * and students in each class's objs list, so the user can tick single members or whole classes.
 * Every tick writes the check flag into the model objects, calls the registered CheckListener,
 * then redraws the list. Each group's tick is worked out again from its children on every draw.
 * apiAddMsgGroup asks the server for a message group, stores the returned ID in the shared
 * noticeVO, and posts to the handler, which opens the chat or publish screen with that noticeVO.
 * setCheckListener must be called before any box is tapped, because both tick paths call the
 * listener without a null check.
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

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChooseClassContactAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ClassVO> classes;
	/**
	 * Shared by all group rows: each group checkbox's change listener writes its new state here.
	 * The group click handler then reads it. CompoundButton toggles and fires onCheckedChanged
	 * before the click listener runs, so the value is already the new state when read.
	 */
	private boolean isChecked;
	/**
	 * Filled with the group ID by apiAddMsgGroup and handed as the "noticeVO" extra to whichever
	 * screen the handler opens.
	 */
	NoticeVO noticeVO = new NoticeVO();
	private CheckListener checkListener;
	View topView;
	private PopupWindow popWindow;

	/**
	 * 自定义点击事件
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. The
	 * activity starts below therefore run there, not on the HTTP callback. What 0 and 1 were
	 * requested for is set by apiAddMsgGroup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 跳转到聊天界面
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;
			case 1:// 跳转到发布空间界面

				Intent intent1 = new Intent();
				intent1.setClass(context, ZonePublishActivity.class);
				intent1.putExtra("FROM_TYPE", "0");
				intent1.putExtra("noticeVO", noticeVO);
				context.startActivity(intent1);
				break;

			default:
				break;
			}

		};
	};




	public ChooseClassContactAdapter(Context context, View topView) {
		super();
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
		// A list that was never set counts as zero groups, so the list can draw before setClasses.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts objs, the mixed teacher/student list that child rows display. A null objs gives
		// no children.
		return classes.get(groupPosition).getObjs() == null ? 0 : classes.get(
				groupPosition).getObjs().size();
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
		// IDs are just positions, matching hasStableIds returning false.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard holder reuse: inflate and look up views once, then recover them from the tag on
		// recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_group_tree_item,
					null);
			holder.group_checkbox = (CheckBox) convertView
					.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView) convertView
					.findViewById(R.id.class_name_imageview);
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
			holder.topViewIcon = (ImageView) convertView
					.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView
					.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set again on every bind so they capture this call's groupPosition rather
		// than the one a recycled row was first drawn for.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cascades the new state to the class's getClassStudent and getClassUser lists.
				// These are separate from objs, so the objs entries change only where they are the
				// same objects. The teacher list may be null and is skipped.
				ClassVO classvo = classes.get(groupPosition);
				classvo.setCheck(isChecked);
				List<StudentVO> studentVOs = classvo.getClassStudent();
				for (StudentVO studentVO : studentVOs) {
					studentVO.setCheck(isChecked);
				}
				List<TeacherVO> teacherVOs = classvo.getClassUser();
				if (teacherVOs != null) {
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(isChecked);
					}
				}
				checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
		// Installed before the setChecked call further down, so drawing a group whose tick differs
		// from the box's current state also overwrites the shared isChecked.
		holder.group_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						isChecked = isCheck;
					}
				});

		holder.topView.setVisibility(View.GONE);

		holder.itemView.setVisibility(View.VISIBLE);

		// A class counts as ticked only if objs is non-empty and every teacher or student in it is
		// ticked. Entries of other types are ignored. For example, [checked teacher, unchecked
		// student] gives false, and an empty or null objs also gives false.
		ClassVO classvo = classes.get(groupPosition);
		List<Object> objs = classes.get(groupPosition).getObjs();
		if (objs == null) {
			objs = Collections.emptyList();
		}
		classvo.setCheck(true);
		if (objs.size() <= 0) {
			classvo.setCheck(false);
		}
		for (Object obj : objs) {
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				if (!teachervo.isCheck()) {
					classvo.setCheck(false);
					break;
				}

			} else if (obj instanceof StudentVO) {
				StudentVO student = (StudentVO) obj;
				if (!student.isCheck()) {
					classvo.setCheck(false);
					break;
				}
			}
		}
		holder.group_checkbox.setChecked(classvo.isCheck());
		holder.name.setText(classvo.getName());

		// Default icon. The four school-stage names below swap in their own tag icons. The other
		// listed names, null, empty or unknown values keep this one.
		holder.class_name_imageview
				.setBackgroundResource(R.drawable.icon_i_class);

		if (classvo != null) {
			String season_Name = classvo.getSeason_Name();
			if (season_Name != null && !"".equals(season_Name)
					&& "幼儿园".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_tag_you);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "小学".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_tag_xiao);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "初中".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_tag_chu);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "高中".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_tag_gao);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "职校".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_i_class);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "院校".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_i_class);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "培训机构".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_i_class);
			} else if (season_Name != null && !"".equals(season_Name)
					&& "其他".equals(season_Name)) {
				holder.class_name_imageview
						.setBackgroundResource(R.drawable.icon_i_class);
			}
		}

		holder.item_class_value2.setText(classvo.getClass_NO());
		// Headcount: each student adds its number of parents, and each teacher adds one. For
		// example, students with 2 and 1 parents plus one teacher give "(4人)".
		if (classvo.getObjs() != null) {
			int size = 0;
			for (Object object : classvo.getObjs()) {
				if (object instanceof StudentVO) {
					StudentVO studentVO = (StudentVO) object;
					size += studentVO.getParent().size();
				}
				if (object instanceof TeacherVO) {
					size++;
				}
			}
			holder.content.setText("(" + size + "人)");
		} else {
			holder.content.setText("(" + 0 + "人)");
		}

		// The arrow image mirrors whether the group is expanded.
		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_child_tree_item,
					null);
			holderChild = new ViewHolderChild();
			holderChild.checkBox = (ImageView) convertView
					.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			holderChild.avatar = (ImageView) convertView
					.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView
					.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}

		// This listener is set before the bind below calls setChecked. If a recycled box holds a
		// different state, it fires and writes the model's own value back, then calls
		// checkListener and notifyDataSetChanged.
		holderChild.child_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Looks the item up by the captured positions at event time, so it reads
						// whatever list is current then.
						Object obj = classes.get(groupPosition).getObjs()
								.get(childPosition);
						if (obj instanceof TeacherVO) {
							TeacherVO teachervo = (TeacherVO) obj;
							if (teachervo != null) {
								teachervo.setCheck(isChecked);
							}
						} else if (obj instanceof StudentVO) {
							StudentVO student = (StudentVO) obj;

							student.setCheck(isChecked);

						}
						checkListener.isCheck();
						notifyDataSetChanged();
					}
				});

		final ViewHolderChild child = holderChild;
		// Tapping anywhere on the row toggles the checkbox via performClick, which runs the change
		// listener above. Children are reported as not selectable, so this handler is what reacts
		// to row taps.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				child.child_checkbox.performClick();
			}
		});

		// With null objs the row is returned with whatever content the recycled view held.
		if (classes.get(groupPosition).getObjs() != null) {
			Object obj = classes.get(groupPosition).getObjs().get(childPosition);
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				// Avatar loads through the shared AQuery with memory and file cache, a 150 target
				// width and the sunflower fallback.
				MyApplication.AQUERY.id(holderChild.avatar).image(
						teachervo.getURL(), true, true, 150,
						R.drawable.sunflower);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			} else if (obj instanceof StudentVO) {
				StudentVO student = (StudentVO) obj;
				MyApplication.AQUERY.id(holderChild.avatar).image(
						student.getURL(), true, true, 150,
						R.drawable.sunflower);
				holderChild.child_checkbox.setChecked(student.isCheck());
				// The parent count is shown only when there is more than one parent, for example
				// "Name(2人)". A single parent shows the name alone.
				if (student.getParent().size() > 1) {
					holderChild.name.setText(new StringBuilder()
							.append(student.getSName()).append("(")
							.append(student.getParent().size()).append("人)")
							.toString());
				} else {
					holderChild.name.setText(new StringBuilder().append(student.getSName())
							.toString());
				}

			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Row taps go through the row's own click listener instead.
		return false;
	}

	private static class ViewHolder {
		CheckBox group_checkbox;
		ImageView class_name_imageview;
		LinearLayout topView;
		RelativeLayout itemView;
		ImageView checkBox;
		ImageView topViewIcon;
		TextView topViewText;

		TextView item_class_value2;

		TextView name;
		TextView content;
	}

	private static class ViewHolderChild {
		ImageView checkBox;
		CheckBox child_checkbox;
		ImageView avatar;
		TextView name;
	}

	/**
	 * Shows a progress dialog and sends a GET with the three values concatenated into the query
	 * string as given. Either callback dismisses the dialog. When HasError is true, a toast shows
	 * the server message and error code. Otherwise, Data becomes noticeVO's group ID. Type "1" or
	 * "2" then opens chat, "3" opens the publish screen, and any other Type stores the ID without
	 * navigating.
	 */
	public void apiAddMsgGroup(String ClassID, final String UserID,
			final String Type) {
		CommonUtils.showProgressDialog(context, "");
		String url = Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiAddMsgGroup?ClassID="
				+ ClassID + "&UserID=" + UserID + "&Type=" + Type;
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
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						String errorMessage = jsonObject.getString("Message");
						String errorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(context, errorMessage, errorCode);

					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						// 聊天
						if ("1".equals(Type) || "2".equals(Type)) {
							// Posting through the handler moves the startActivity call onto the
							// handler's looper thread.
							handler.sendEmptyMessage(0);
						}
						// 空间
						else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}

					}

				} catch (Exception e) {
					// JSON parse failures, such as a missing HasError or Data key, are only
					// printed and leave the dialog already dismissed.
					e.printStackTrace();
				}
			}
		});

	}

	public CheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * Called after every group or child tick change, once the model flags are updated and before
	 * the list redraws. The host uses it to react to the new selection.
	 */
	public interface CheckListener {
		public void isCheck();
	}


}
