/*
 * Shows one row per CommentVO with the commenter's name, the comment text and its time. Each row
 * caches its views in a holder tagged under a fixed base plus the position. The list set through
 * setComments is read directly by getCount and getView, and a null or empty list gives zero rows.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.zj.wisdomcampus.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CommentAdapter extends BaseAdapter {
	private List<CommentVO> comments;

	private Context mContext;
	
	private LayoutInflater inflater;
	public List<CommentVO> getComments() {
		return comments;
	}

	public void setComments(List<CommentVO> comments) {
		this.comments = comments;
	}

	public CommentAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);	
	}

	@Override
	public int getCount() {
		return (comments == null || comments.size() == 0) ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared across calls and overwritten each time a row is bound.
	 */
	private ViewHolderChild holderChild;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it carries a holder under this exact position's key.
		// Otherwise a new comment_item row is inflated, its four views are looked up once, and it
		// is tagged for this position.
		if ((convertView != null)
				&& (convertView
						.getTag(2130838192 + position) != null)) {
			holderChild = (ViewHolderChild) convertView
					.getTag(2130838192 + position);
		} else {
			convertView = inflater.inflate(
					R.layout.comment_item, null);
			holderChild = new ViewHolderChild();					
			holderChild.avator = (ImageView)convertView.findViewById(R.id.avatar);
			holderChild.name = (TextView)convertView.findViewById(R.id.user_name);
			holderChild.time=(TextView)convertView.findViewById(R.id.user_time);
			holderChild.commentStr = (TextView)convertView.findViewById(R.id.comment_str);
			convertView.setTag(2130838192 + position,
					holderChild);
		}
		
		CommentVO commentvo=comments.get(position);
		// The avatar is requested with an empty URL and sunflower as the fallback drawable, so
		// nothing from the comment feeds the picture.
		MyApplication.AQUERY.id(holderChild.avator).image("",true,true, 200, R.drawable.sunflower);
		holderChild.name.setText(commentvo.getTrueName());
		holderChild.commentStr.setText(commentvo.getCommentContent());
		// getAddTime is shown exactly as stored, with no formatting applied here.
		holderChild.time.setText(commentvo.getAddTime());

		return convertView;
	}

	class ViewHolderChild {
		ImageView avator;
		TextView name;
		TextView time;
		TextView commentStr;

	}

}
