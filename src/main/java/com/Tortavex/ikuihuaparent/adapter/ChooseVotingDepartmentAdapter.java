/*
 * Backs a two-level expandable list where each group is a department and each child is a teacher
 * in it, so the user can tick whole departments or single teachers. Check state is stored on the
 * DepartVO and TeacherVO objects themselves, and each group row re-derives its department's state
 * from its teachers every time it binds. After any tick change the adapter refreshes itself and
 * calls the DepartCheckListener, which must be set before the first tap because it is called
 * without a null check. Separately, apiAddMsgGroup asks the server for a group ID, stores it on
 * noticeVO, and posts to the handler, which opens either a chat or a publish screen carrying that
 * notice.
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

public class ChooseVotingDepartmentAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<DepartVO> departVOs;
	private PopupWindow popWindow;
	/**
	 * Shared between apiAddMsgGroup's success callback, which writes the GroupID, and the handler,
	 * which puts this same object into the launched Intent.
	 */
	NoticeVO noticeVO = new NoticeVO();
	private DepartCheckListener checkListener;

	public ChooseVotingDepartmentAdapter(Context context) {
		this.context = context;
	}

	public List<DepartVO> getClasses() {
		return departVOs;
	}

	public void setClasses(List<DepartVO> classes) {
		this.departVOs = classes;
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the list can be bound before setClasses is called.
		return (departVOs == null ? 0 : departVOs.size());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only called for group positions that getGroupCount reported, so departVOs is non-null
		// here. A department with a null teacher list has zero children.
		return (departVOs.get(groupPosition).getDepartUserInfo() == null ? 0
				: departVOs.get(groupPosition).getDepartUserInfo().size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departVOs.get(groupPosition).getDepartUserInfo()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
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

	/**
	 * Holds the state most recently reported by any group checkbox's OnCheckedChangeListener, and
	 * all group rows share it. A CompoundButton toggles and fires its checked-change listener
	 * before its click listener runs, so the click handler reads the box's new state here.
	 */
	protected boolean isChecked;

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Rows are inflated once and their views cached in a ViewHolder tag. Recycled rows reuse
		// the holder and are rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_group_tree_item,
					null);
			// 全选复选框
			holder.group_checkbox = (CheckBox) convertView
					.findViewById(R.id.group_checkbox);
			// 班级头像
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
			// 部门名称
			holder.name = (TextView) convertView
					.findViewById(R.id.item_group_value1);
			// 部门人数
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

		// 全选
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DepartVO departVO = departVOs.get(groupPosition);
				// Example: tapping an unchecked box toggles it to checked, so isChecked is true,
				// and the department and every one of its teachers become checked before the
				// refresh.
				departVO.setCheck(isChecked);

				// A null teacher list is swapped for an empty list so the loop just does nothing.
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo() == null ? new ArrayList<TeacherVO>()
						: departVO.getDepartUserInfo();
				for (TeacherVO teacherVO : teacherVOs) {
					teacherVO.setCheck(isChecked);
				}

				ChooseVotingDepartmentAdapter.this.notifyDataSetChanged();
				// 判断是否有选中项
				checkListener.isCheck();
			}
		});

		// Binding at setChecked below also fires this listener and rewrites isChecked, but a real
		// click always overwrites it before the click handler reads it.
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

		DepartVO departVO = departVOs.get(groupPosition);
		// Shows the teacher count, e.g. " [3]" for three teachers.
		holder.content.setText(" ["
				+ getChildrenCount(groupPosition) + "]");

		List<TeacherVO> teacherVOs = departVO.getDepartUserInfo() == null ? new ArrayList<TeacherVO>()
				: departVO.getDepartUserInfo();

		// The department's stored check is recomputed, not trusted. It starts true, becomes false
		// when there are no teachers, and becomes false at the first unchecked teacher. Example:
		// three teachers with two checked gives false, all three checked gives true, and zero
		// teachers gives false.
		departVO.setCheck(true);
		if (teacherVOs.size() <= 0) {
			departVO.setCheck(false);
		}
		for (TeacherVO teacherVO : teacherVOs) {
			if (!teacherVO.isCheck()) {
				departVO.setCheck(false);
				break;
			}
		}

		holder.group_checkbox.setChecked(departVO.isCheck());
		holder.name.setText(departVO.getName());
		holder.class_name_imageview
				.setBackgroundResource(R.drawable.icon_i_class);

		// The arrow icon mirrors the group's expanded state.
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

		ViewHolderChild holderChild = null;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_child_tree_item,
					null);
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

		// Writes the new state onto the teacher at this exact group and child position, notifies
		// the listener, then refreshes. The refresh makes the group row re-derive whether all of
		// its teachers are now checked.
		holderChild.child_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A child position only exists when the teacher list is non-null, so no
						// null check is needed here.
						Object obj = departVOs.get(groupPosition)
								.getDepartUserInfo().get(childPosition);

						if (obj instanceof TeacherVO) {
							TeacherVO teachervo = (TeacherVO) obj;
							teachervo.setCheck(isChecked);
						}
						// 判断是否有选中项
						checkListener.isCheck();

						ChooseVotingDepartmentAdapter.this.notifyDataSetChanged();
					}
				});

		final ViewHolderChild child = holderChild;
		// 点击整行时切换复选框
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				child.child_checkbox.performClick();
			}
		});

		// When the list is null, the recycled row keeps whatever it showed before.
		if (departVOs.get(groupPosition).getDepartUserInfo() != null) {
			Object obj = departVOs.get(groupPosition).getDepartUserInfo()
					.get(childPosition);

			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				// AQuery loads the avatar with memory and file caching, a target width of 150, and
				// a fallback drawable that is shown when loading fails.
				MyApplication.AQUERY.id(holderChild.avatar).image(
						teachervo.getURL(), true, true, 150,
						R.drawable.icon__childphoto_s);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}

		}
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps are handled by the row click listener set above.
		return false;
	}

	/**
	 * Caches view lookups for a group row so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		CheckBox group_checkbox;
		LinearLayout topView;
		ImageView topViewIcon;
		TextView topViewText;
		RelativeLayout itemView;
		ImageView checkBox;
		ImageView class_name_imageview;
		TextView name;
		TextView content;
		TextView item_class_value2;
	} 

	private static class ViewHolderChild {
		ImageView checkBox;
		CheckBox child_checkbox;
		ImageView avatar;
		TextView name;

	}

	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * Shows a progress dialog and issues a GET with ClassID, UserID and Type appended as query
	 * parameters. The dialog is cancelled on both failure and success. On success the JSON is
	 * read: when HasError is true, Message and ErrorCode are toasted; otherwise Data is taken as
	 * the group ID. Any parse exception is only printed, so nothing opens.
	 */
	public void apiAddMsgGroup(String ClassID, String UserID,
			final String Type) {
		CommonUtils.showProgressDialog(context, "");
		String url = Constant.BASE_URL+"/Api/ClassNotice/ApiAddMsgGroup?ClassID="
				+ ClassID + "&UserID=" + UserID + "&Type=" + Type;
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
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);

					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						// Type "1" or "2" leads to the chat screen, "3" to the publish screen, and
						// any other Type only stores the ID.
						if ("1".equals(Type) || "2".equals(Type)) {
							handler.sendEmptyMessage(0);
						} else if ("3".equals(Type)) {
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
	 * Created without an explicit Looper, so it runs on the thread that constructed the adapter.
	 * The context must be able to start activities.
	 */
	Handler handler = new Handler() {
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
				// The publish screen is told FROM_TYPE "0" along with the notice carrying the new
				// group ID.
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticeVO);
				context.startActivity(intent2);
				break;

			default:
				break;
			}
		}
	};

	public DepartCheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(DepartCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * Called after any group or teacher check change so the host can react to the current
	 * selection.
	 */
	public interface DepartCheckListener {
		public void isCheck();
	}
}
