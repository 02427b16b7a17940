/*
 * Builds one comment row by inflating comment_item and filling in the author name, avatar, comment
 * text and a relative timestamp, then deciding whether a delete icon is shown. Each constructor
 * only sets the state it needs (handler, post id, fromBlog, notice flag) and then calls initView,
 * which reads that state. Tapping the icon opens a confirmation dialog in tipDelete. The dialog
 * either deletes a forum comment by post id and add time, or deletes a class-notice or blog
 * comment by id. When the server answers without HasError, the handler receives empty message 2.
 */
package com.Tortavex.ikuihuaparent.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.message.ClassNotificationDetailActivity;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 评论控件
 */
public class CommentView extends LinearLayout {
    private LayoutInflater inflater;
    private View view;
    private Context context;
    private CommentVO commentvo;
    private Handler handler;
    private String cf_id;   //帖子id
    /**
     * Set only by the class-notice constructor; when true, deletes go to the class-notice endpoint
     * and use the comment's CF_ID.
     */
    private boolean istongzhi = false;
    /**
     * Defaults to true. Only the constructor that takes a boolean can make it false, which routes
     * deletes to the forum endpoint and enables the own-comment delete check in initView.
     */
    private boolean fromBlog = true;
    private String fromSchool;
    
	/**
     * 构造方法
     * @param context
     * @param commentVO
     */
    public CommentView(Context context,CommentVO commentVO) {
        super(context);
        this.context=context;
        this.commentvo=commentVO;
        inflater=LayoutInflater.from(context);
        initView();
    }
    /*
     * 博客
     * 删除操作
     */
    public CommentView(Context context,CommentVO commentVO,Handler handler,String cf_id,boolean fromBlog){
    	super(context);
    	this.fromBlog=fromBlog;
    	this.context=context;
    	this.commentvo=commentVO;
    	this.cf_id=cf_id;
    	this.handler=handler;
    	inflater=LayoutInflater.from(context);
    	initView();
    }
    /*
     * 博客
     * （从学校页面来时）
     * 删除操作
     */
    public CommentView(Context context,CommentVO commentVO,Handler handler,String cf_id,String fromSchool){
    	super(context);
    	this.fromSchool=fromSchool;
    	this.context=context;
    	this.commentvo=commentVO;
    	this.cf_id=cf_id;
    	this.handler=handler;
    	inflater=LayoutInflater.from(context);
    	initView();
    }
    
    /**
     * Leaves fromBlog at true, so deletes from rows built here take the id-based path.
     */
    public CommentView(Context context,CommentVO commentVO,Handler handler,String cf_id) {
        super(context);
        this.context=context;
        this.commentvo=commentVO;
        this.cf_id=cf_id;
        this.handler=handler;
        inflater=LayoutInflater.from(context);
        initView();
    }
    /**
     * 班级通知
     * @param context
     * @param commentVO
     */
    public CommentView(Context context, CommentVO commentVO, boolean istongzhi, Handler handler) {
        super(context);
        this.context=context;
        this.commentvo=commentVO;
        this.handler = handler;
        this.istongzhi = istongzhi;
        inflater=LayoutInflater.from(context);
        initView();
    }

    /**
     * 初始化界面
     */
	private void initView(){

        //找到ViewGroup中的控件
        view = inflater.inflate(R.layout.comment_item,null);
        TextView name= (TextView) view.findViewById(R.id.user_name);
        TextView time= (TextView) view.findViewById(R.id.user_time);
        // Slashes in AddTime are turned into dashes before parsing, so both separator styles are
        // read the same way.
        Date date=DateUtil.str2Date(commentvo.getAddTime().replace("/", "-"));
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    	// In the pattern "yyyy-MM-dd HH:mm" the time starts at index 11, so the substring(11)
    	// calls below yield just "HH:mm".
    	String time_str = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
    	String now = sdf.format(new Date());
    	// A comment from today is shown as "今天" plus its hour and minute.
    	if(now.equals(DateUtil.getDay(date.getTime()))){
    		time.setText("今天 "+time_str.substring(11));
    	}else{
    		Calendar cal = Calendar.getInstance();   
    		try {
				Date todayDate = sdf.parse(now);
				// Parsing the full time string with the day-only pattern reads only the leading
				// date, so both values passed to getWeekOfDay are midnight of their day.
				Long time_long = sdf.parse(time_str).getTime();
				String week = DateUtil.getWeekOfDay(todayDate, time_long);
				if("昨天".equals(week)){
					time.setText("昨天 "+time_str.substring(11));
				}else if("前天".equals(week)){
					time.setText("前天 "+time_str.substring(11));
				}else{
					// Older comments show the full date and time. If parsing throws, the time view
					// is left unset.
					time.setText(time_str.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}  
    	}
        MyTextView comment_str = (MyTextView) view.findViewById(R.id.comment_str);
        ImageView user_avatar= (ImageView) view.findViewById(R.id.user_avatar);
        AQuery aQuery= MyApplication.AQUERY;
        // The avatarTimelog query value is appended to the avatar URL. AQuery loads the image with
        // memory and file caching, a target width of 120 and Constant.defPicId as the fallback
        // image.
        aQuery.id(user_avatar).image(commentvo.getURL()+"?timelog="+MainActivity.avatarTimelog,Constant.MEMCACHE,Constant.FILECACHE,120,Constant.defPicId);
        
        //设置控件值
        name.setText(commentvo.getTrueName());
        // Appending "" turns a null comment into the text "null" instead of passing null.
        comment_str.setSpanText(commentvo.getCommentContent()+"");
        
        //删除按钮
        ImageView comment_delete= (ImageView) view.findViewById(R.id.comment_delete);
        //班级通知删除
        if((Activity)context instanceof ClassNotificationDetailActivity){
        	// Inside the class-notice detail screen, only the comment's AddUser matching the
        	// logged-in user shows the icon; the CanBeDel and IsDel checks below are not consulted
        	// there.
        	if(MyApplication.USER_INFO.getUser_ID().equals(commentvo.getAddUser())){
        		comment_delete.setVisibility(VISIBLE);
        		comment_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tipDelete();
					}
				});
        	}
        }else if("1".equals(commentvo.getCanBeDel())){
			// Elsewhere, CanBeDel of "1" shows the icon, then IsDel of 1. Otherwise, the icon is
			// shown only outside blogs and only when both user id and user type match the
			// logged-in user. In every other case the icon keeps its layout visibility.
			comment_delete.setVisibility(VISIBLE);
			comment_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDelete();
			    }
			});
		}else{
    	if(commentvo.getIsDel()==1){
    		comment_delete.setVisibility(VISIBLE);
    		comment_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDelete();
			    }
			});
    	}else{
    		if(!fromBlog && commentvo.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID())&&commentvo.getUserType().equals(MyApplication.USER_INFO.getUserType())){
    			comment_delete.setVisibility(VISIBLE);
    			comment_delete.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					tipDelete();
    			    }
    			});
    		}
    	}
		}
    	// The inflated row becomes this layout's single child.
    	this.addView(view);        
    }
    /*删除评论*/
    @SuppressWarnings("deprecation")
	protected void deleteComment(String addTime,String cf_id) {
    	// addHearder is called before each request on the shared MyApplication.client.
    	MyApplication.getInstance().addHearder();
		try {
			// The add time contains spaces and separators, so it is URL-encoded before going into
			// the query string. If encoding fails, the raw value is sent.
			addTime=URLEncoder.encode(addTime,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	String url = Constant.BASE_URL+"API/AppCloudForum/ApiDelForumComment?CF_ID="+cf_id+"&AddTime="+addTime;
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("test", "删除评论"+content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// When HasError is true, the server's message and error code are toasted.
					// Otherwise the message is toasted and the owner is told through message 2.
					// Malformed JSON is only printed.
					Boolean hasError = jsonObject.getBoolean("HasError");
					if(hasError){
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(2);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    /*删除班级通知或博客的评论*/
    protected void deleteComment(long id) {
    	MyApplication.getInstance().addHearder();
    	String url = "";
    	// The notice endpoint takes the id as CF_ID, while the blog endpoint takes it as ID. The
    	// response handling matches the forum delete.
    	if(istongzhi){
    		url = Constant.BASE_URL+"/Api_V2/ClassNotice/ApiDelMsgComment?CF_ID="+id;
    	}else{
			url= Constant.BASE_URL +"/api/TeacherBlog/DelBlogComment?ID="+id;    		
    	}
    	MyApplication.client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					Boolean hasError = jsonObject.getBoolean("HasError");
					if(hasError){
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(2);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    /*删除提示*/
	private void tipDelete() {
		 CustomDialog.Builder builder = new CustomDialog.Builder(context);
		 builder.setTitle("提示");
		 builder.setMessage("是否确定删除？");
		 builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before the request is started, so a slow response
						// does not keep it open.
						dialog.dismiss();
						// Outside blogs the forum delete always runs. Otherwise a request is sent
						// when IsDel or CanBeDel is 1, or for a class notice comment.
						if(!fromBlog){//论坛
							deleteComment(commentvo.getAddTime(),cf_id);
						}else{
								if(commentvo.getIsDel() == 1 || "1".equals(commentvo.getCanBeDel()) || istongzhi){//可删除
									if(istongzhi){
										// Notice comments are deleted by their CF_ID, and blog
										// comments by their CommentID.
										deleteComment(commentvo.getCF_ID());
									}else{
										deleteComment(commentvo.getCommentID());
									}
								}
						}
					}
				});
		 
		 builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		 
		 builder.create().show();
	}
}
