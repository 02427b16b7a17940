/*
 * Binds each ParentVO in the list to a my_relation_item row that shows the relative's name, a
 * masked phone number and an avatar loaded through the shared MyApplication.AQUERY instance.
 * getView builds the rows and reuses a ViewHolderChild only when the recycled view carries one
 * tagged for the same position. Tapping a row opens AddOrEditRelationActivity in edit mode with
 * that ParentVO as an extra, started from the owning MyRelationsActivity so the result returns
 * there.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.AddOrEditRelationActivity;
import com.Tortavex.ikuihuaparent.classes.MyRelationsActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "ViewHolder" })
public class MyRelationsAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 视图容器
	// The constructor keeps the caller's list as is, while setChildrenList stores a copy;
	// getChildrenList returns whichever is current.
	private List<ParentVO> childrenList;
	private MyRelationsActivity context;

	public MyRelationsAdapter(MyRelationsActivity context,
			List<ParentVO> childList) {
		this.inflater = LayoutInflater.from(context);
		this.childrenList = childList;
		this.context = context;
	}

	public List<ParentVO> getChildrenList() {
		return childrenList;
	}

	// Copies the entries into a new ArrayList, so later changes to the caller's list do not reach
	// the adapter; it does not call notifyDataSetChanged itself.
	public void setChildrenList(List<ParentVO> childrenList) {
		this.childrenList = new ArrayList<ParentVO>();
		this.childrenList.clear();
		this.childrenList.addAll(childrenList);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of throwing.
		return childrenList == null ? 0 : childrenList.size();
	}

	@Override
	public Object getItem(int position) {
		return childrenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Reassigned at the start of every getView call and only read within that call.
	private ViewHolderChild holderChild;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder is stored under a per-position tag key
		if (convertView != null
				&& convertView.getTag(2130838192 + position) != null) {
			holderChild = (ViewHolderChild) convertView
					.getTag(2130838192 + position);
		} else {
			// Reached when there is no recycled view or its holder was tagged for another
			// position, so a fresh view and holder are built for this position.
			convertView = inflater.inflate(R.layout.my_relation_item, null);

			holderChild = new ViewHolderChild();
			holderChild.relation_name = (TextView) convertView
					.findViewById(R.id.relation_name);
			holderChild.relation_phone = (TextView) convertView
					.findViewById(R.id.relation_phone);
			holderChild.relation_avatar = (ImageView) convertView
					.findViewById(R.id.relation_avatar);
			convertView.setTag(2130838192 + position,
					holderChild);
		}

		final ParentVO relation = childrenList.get(position);
		String mobile = relation.getPhone();
		// Keeps the first three characters and everything from index 7 on, e.g. 12345678901
		// becomes 123****8901; the phone needs at least seven characters or substring throws.
		mobile = mobile.substring(0, 3) + "****"
				+ mobile.substring(7, mobile.length());
		holderChild.relation_phone.setText("手机号：" + mobile);
		holderChild.relation_name.setText(relation.getTrueName());
		BitmapAjaxCallback cb = new BitmapAjaxCallback();
		cb.animation(AQuery.FADE_IN_NETWORK);
		// Loads the avatar with memory and file caching, 150 as target width, Constant.defPicId as
		// the fallback image and a fade-in for network loads.
		MyApplication.AQUERY.id(holderChild.relation_avatar).image(relation.getURL(),
				Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId, cb);

		RelativeLayout my_relation_item = (RelativeLayout) convertView
				.findViewById(R.id.my_relation_item);
		// The listener captures the final relation, so a click opens the entry bound in this call.
		my_relation_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AddOrEditRelationActivity.class);
				intent.putExtra("TYPE", "EDIT");
				intent.putExtra("Relation", relation);
				// The edit result is delivered to the MyRelationsActivity's onActivityResult under
				// request code 101.
				context.startActivityForResult(intent, 101);
			}
		});

		return convertView;
	}

	class ViewHolderChild {
		TextView relation_name;
		TextView relation_phone;
		ImageView relation_avatar;
	}

}
