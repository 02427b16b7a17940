/*
 * Binds one list row per ApprovlaPeson, showing the person's true name and, when there is a
 * handling suggestion or any attachment, a content block with the suggestion text and an image
 * grid. getView decides whether that block is shown and passes the attachments to
 * setVoiceListView. setVoiceListView splits them into parallel full-size and thumbnail URL lists
 * and hands those to setGridView. setGridView sizes the grid from the width field and installs a
 * ZoneItemGridAdapter that shares this adapter's AQuery. Only the three-argument constructor sets
 * width and aq, so grids built after the one-argument constructor get width 0 and a null AQuery.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.ApprovalAttachment;
import com.Tortavex.ikuihuaparent.entry.ApprovlaPeson;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalReadListAdapter extends BaseAdapter{

	private Context context;
	private List<ApprovlaPeson> readList = new ArrayList<ApprovlaPeson>();
	/**
	 * Width the grid is sized from; each column takes a quarter of it, truncated to int.
	 */
	private float width;

	public List<ApprovlaPeson> getReadList() {
		return readList;
	}
	
	public void setReadList(List<ApprovlaPeson> readList) {
		this.readList = readList;
	}

	public ApprovalReadListAdapter(Context  context){
		this.context = context;
	}
	
	
	private AQuery aq;

	
	public ApprovalReadListAdapter(Context  context,List<ApprovlaPeson> readList,float width){
		this.context = context;
		this.readList = readList;
		this.width = width;
		// The context must be an Activity here, or this cast throws ClassCastException.
		aq = new AQuery((Activity) context);
	}
	
	@Override
	public int getCount() {
		return readList.size();
	}

	@Override
	public Object getItem(int position) {
		return readList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.approval_read_list_item, null);
		}

		TextView name = (TextView) ViewHolder.get(convertView, R.id.read_name);

		LinearLayout content_LL = (LinearLayout) ViewHolder.get(convertView, R.id.content_LL); 
		MyTextView content_text = (MyTextView) ViewHolder.get(convertView, R.id.content_text);
		MyListView content_voice_list = (MyListView) ViewHolder.get(convertView, R.id.content_voice_list);
		MyGridView content_gridlist = (MyGridView) ViewHolder.get(convertView, R.id.content_gridlist);
		VoiceAdapter contentVoiceAdapter = null;
		
		ApprovlaPeson approlapeson = readList.get(position);
		
		// getHandleSuggestion must not return null, since equals is called on it. The block is
		// hidden only when the suggestion is empty and the attachment list is null or has no
		// entries.
		if(approlapeson.getHandleSuggestion().equals("")&&(approlapeson.getListURL() == null || approlapeson.getListURL().size() == 0)){
			
			content_LL.setVisibility(View.GONE);
		}else{
			content_LL.setVisibility(View.VISIBLE);
			content_text.setText(approlapeson.getHandleSuggestion());

			// With text but no attachments only the grid is hidden; the voice list's visibility is
			// not changed on that path.
			if (approlapeson.getListURL() != null && approlapeson.getListURL().size() > 0) {
				setVoiceListView(approlapeson.getListURL(), contentVoiceAdapter, content_voice_list, content_gridlist);
			} else {
				content_gridlist.setVisibility(View.GONE);
			}
			
			
		}
		name.setText(approlapeson.getTrueName());
		
		return convertView;
	}

	/**
	 * 附件列表：隐藏语音列表，以图片网格显示附件
	 * 
	 * @param all_list
	 * @param voiceAdapter
	 * @param voice_list
	 * @param gridlist
	 */
	public void setVoiceListView(List<ApprovalAttachment> all_list, VoiceAdapter voiceAdapter, MyListView voice_list, MyGridView gridlist) {
		
    	// Index i in images and images100 always refers to the same attachment: its full URL and
    	// the URL from getThumb_Url_100 respectively.
    	ArrayList<String> images = new ArrayList<String>();
    	ArrayList<String> images100 = new ArrayList<String>();
    	
    	for(ApprovalAttachment sourceVO : all_list){
    		images.add(sourceVO.getURL());
    		images100.add(sourceVO.getThumb_Url_100());
    	}
		
		// The voice list is hidden on every call, so attachments appear only as images.
		voice_list.setVisibility(View.GONE);
		setGridView(gridlist, images,images100);
	}
	
	public void setGridView(MyGridView course_item_list, ArrayList<String> images, ArrayList<String> images100){
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);

			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(context);
			int w = 0;
			// Four images get a two-by-two layout and any other count uses three columns. With
			// width 1080, four images give 270 * 2 = 540 plus one dip2px(context, 3) gap. Five
			// images give 270 * 3 = 810 plus two such gaps.
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				w = ((int) (width / 4) * 2) + basedOnChildren.dip2px(context, 3);
			} else {
				course_item_list.setNumColumns(3);
				w = (((int) (width / 4) * 3) + (2*basedOnChildren.dip2px(context, 3)));
			}

			// The computed width replaces the grid's layout params, and the height wraps its
			// content, with a top margin of dip2px(context, 5).
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(context, 5), 0, 0);
			course_item_list.setLayoutParams(params);

			
			// The thumbnail and full-size lists are each passed twice, and the adapter gets the
			// same list objects rather than copies.
			ZoneItemGridAdapter adapterGrid = new ZoneItemGridAdapter(images100, images,context,aq,images100, images);
			course_item_list.setAdapter(adapterGrid);

		}
	}
}
