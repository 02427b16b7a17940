/*
 * Row view for one comment: it inflates a layout, fills the name, time, avatar and comment text
 * from a NoticeCommentVO, and adds the result to itself. The constructors differ only in which of
 * the handler, cf_id and extra values they store before calling initView. The two deleteComment
 * methods send a GET request to a server endpoint and, on a reply without an error, toast the
 * server message and send message 2 to the stored handler.
 */
package com.Tortavex.ikuihuaparent.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeCommentVO;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NoticeInCommentView extends LinearLayout{
	private Context context;
	/**
	 * Source of every displayed field; it is read once in initView.
	 */
	private NoticeCommentVO commentvo;
	private LayoutInflater inflater;
	private View view;
	/**
	 * Forum comment id placed in the first delete URL.
	 */
	private String cf_id;
	/**
	 * Receives message 2 after a successful delete; the two-argument constructor leaves it null.
	 */
	private Handler handler;
	private boolean fromBlog = true;
	private String fromSchool;
	public NoticeInCommentView(Context context, NoticeCommentVO comment){
		super(context);
		this.context=context;
		this.commentvo=comment;
		inflater=LayoutInflater.from(context);
		initView();
	}
	public NoticeInCommentView(Context context, NoticeCommentVO comment, Handler handler, String cf_id) {
		super(context);
		this.context=context;
		this.commentvo=comment;
		this.cf_id = cf_id;
		this.handler = handler;
		inflater=LayoutInflater.from(context);
		initView();
	}
	public NoticeInCommentView(Context context, NoticeCommentVO comment, Handler handler, String cf_id, String fromSchool) {
		super(context);
		this.fromSchool=fromSchool;
		this.context=context;
		this.commentvo=comment;
		this.cf_id = cf_id;
		this.handler = handler;
		inflater=LayoutInflater.from(context);
		initView();
	}
	public NoticeInCommentView(Context context, NoticeCommentVO comment, Handler handler, String cf_id,boolean fromBlog){
		super(context);
		this.fromBlog = fromBlog;
		this.context=context;
		this.commentvo=comment;
		this.cf_id=cf_id;
		this.handler=handler;
		inflater=LayoutInflater.from(context);
		initView();
	}
	private void initView(){
		view=inflater.inflate(R.layout.comment_item, null);
		TextView name = (TextView) view.findViewById(R.id.user_name);
		TextView time = (TextView) view.findViewById(R.id.user_time);
		time.setText(commentvo.getShijian());
		MyTextView commentStr = (MyTextView) view.findViewById(R.id.comment_str);
		ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
		// The avatar URL gets a timelog query parameter from MainActivity, so the URL changes
		// whenever that value changes; the image uses memory and file caching, a 120 px target
		// width and defPicId as fallback.
		MyApplication.AQUERY.id(avatar).image(commentvo.getPicUrl() + "?timelog=" + MainActivity.avatarTimelog, Constant.MEMCACHE, Constant.FILECACHE, 120, Constant.defPicId);
		name.setText(commentvo.getXingming());
		// setSpanText(String) draws static faces only, with no animation handler.
		commentStr.setSpanText(commentvo.getNeirong());
		ImageView view = (ImageView) this.view.findViewById(R.id.comment_delete);
		
		addView(this.view);
	}

	protected void deleteComment(String addTime,String forumId) {
		// Called on the shared client before the request is sent.
		MyApplication.getInstance().addHearder();
		try {
			// AddTime goes into a query string, so it is URL-encoded; UTF-8 is supported on every
			// Java platform, so the catch is not expected to run.
			addTime = URLEncoder.encode(addTime, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url=Constant.BASE_URL + "API/AppCloudForum/ApiDelForumComment?CF_ID="+cf_id+"&AddTime="+addTime;
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {				
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("test", "删除评论"+content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// A reply with HasError true shows Message and ErrorCode; otherwise Message is
					// shown and message 2 goes to handler. Malformed JSON or a missing key ends in
					// the catch with no toast.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
		});
	}
	protected void deleteComment(long id) {
		MyApplication.getInstance().addHearder();
		// The id is appended as a decimal number, e.g. 42 gives "...DelBlogComment?ID=42".
		String url=Constant.BASE_URL + "/api/TeacherBlog/DelBlogComment?ID="+id;
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {				
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// The reply is handled the same way as in the forum delete above.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
		});
	}

}
