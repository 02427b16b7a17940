/*
 * Lists mixed items (SessionVO, StudentVO or plain String) as single text rows and turns a tap on
 * a row into a broadcast. The broadcast is chosen by the item's type and, for strings, by the
 * fromType given at construction; after sending, the host activity is finished. Each row caches
 * its holder as a view tag whose key is a fixed base plus the position, so a recycled view is
 * reused only if it was built for that same position. The list from setCommInfos is read as is,
 * and title is only stored and returned.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.SessionVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.zj.wisdomcampus.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CommTextAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Object> commInfos;
	/**
	 * Selects the broadcast for String items. "Create" and "Invitation" both send
	 * CREATE_CLASS_SELECT_ROLE with the string as rolestr, and "InviteParent" sends
	 * INVITE_PARENT_SELECT_ROLE. Any other value sends nothing and leaves the activity open.
	 */
	String fromType;
	/**
	 * A single field shared by all rows, overwritten on each getView call, so it refers to the
	 * holder of the row being bound at that moment.
	 */
	private ViewHolderChild holderChild;

	private String title;

	public CommTextAdapter(Context context, String title, String fromType) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.title = title;
		this.fromType = fromType;
	}

	public List<Object> getCommInfos() {
		return commInfos;
	}

	public void setCommInfos(List<Object> commInfos) {
		this.commInfos = commInfos;
	}

	@Override
	public int getCount() {
		// Null and empty lists both give 0, so getView is not asked for rows before a list is set.
		return (commInfos == null || commInfos.size() == 0) ? 0 : commInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; the click handling reads items straight from commInfos instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The tag key is 2130838192 plus the position, so position 3 uses 2130838195. A view built
		// for position 3 but offered again for position 5 has no tag at 2130838197, so it is
		// replaced by a fresh inflation.
		if ((convertView != null) && (convertView.getTag(2130838192 + position) != null)) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838192 + position);
		} else {
			convertView = inflater.inflate(R.layout.comm_list_item, null);
			holderChild = new ViewHolderChild();
			holderChild.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(2130838192 + position, holderChild);
		}
		// The three type checks are separate ifs, and an item matching none of them sets no text.
		final Object obj = commInfos.get(position);
		if (obj instanceof SessionVO) {
			SessionVO sessionVO = (SessionVO) obj;
			holderChild.textView.setText(sessionVO.getSeason_Name());
		}
		if (obj instanceof StudentVO) {
			StudentVO studentVO = (StudentVO) obj;
			holderChild.textView.setText(studentVO.getTrueName());
		}
		if (obj instanceof String) {
			holderChild.textView.setText(obj.toString());
		}

		// The listener covers the whole row and uses the captured obj, so each binding sends its
		// own item. SessionVO and StudentVO objects travel as intent extras under "sessionvo" and
		// "studentvo".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj instanceof SessionVO) {
					Intent intent = new Intent();
					intent.putExtra("sessionvo", (SessionVO) obj);
					intent.setAction("CLASS_SELECT_SESSION");
					mContext.sendBroadcast(intent);
					((Activity) mContext).finish();
				} else if (obj instanceof StudentVO) {
					Intent intent = new Intent();
					intent.putExtra("studentvo", (StudentVO) obj);
					intent.setAction("RELATION_SELECT_CHILD");
					mContext.sendBroadcast(intent);
					((Activity) mContext).finish();
				} else if (obj instanceof String) {
					if ("Create".equals(fromType)) {//创建或编辑
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("CREATE_CLASS_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity) mContext).finish();
					}
					if ("Invitation".equals(fromType)) {//邀请
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("CREATE_CLASS_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity) mContext).finish();
					}
					if ("InviteParent".equals(fromType)) {// 邀请家长
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("INVITE_PARENT_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity) mContext).finish();
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolderChild {
		TextView textView;
	}

}
