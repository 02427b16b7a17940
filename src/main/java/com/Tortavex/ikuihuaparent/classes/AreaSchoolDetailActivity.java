/*
 * Shows one area-school notice, with a header, an HTML body and a list of attachment rows, loaded
 * by the ASNoticeID from the launching intent. onCreate calls initView, which binds the views and
 * starts the request. The response is parsed with Gson into areaSchoolList and fujianList, and
 * handler message 1 then draws whatever those lists hold on the main thread. Each attachment row
 * is a CommentView that shows a thumbnail and file name and opens the file's URL when tapped.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.AreaSchoolDetailVO;
import com.Tortavex.ikuihuaparent.entry.AreaSchoolFuJianVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaschool.view.MyWebViewInterface;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSchoolDetailActivity extends UMBaseActivity implements OnClickListener{
     String ASNoticeID;
	 RelativeLayout layout_back;
     TextView name,time,thetype,title,textfujian;
     ImageView recent_item_icon;
     LinearLayout the_content,thefujian;
	 MyTextView comment;
	 private View tran_view_top;
	private List<AreaSchoolDetailVO> areaSchoolList = new ArrayList<AreaSchoolDetailVO>();
	private List<AreaSchoolFuJianVO> fujianList = new ArrayList<AreaSchoolFuJianVO>();
	/**
	 * Cleared on the first request, so the progress dialog appears only for that one.
	 */
	private boolean isInit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areaschool_detail);
		ASNoticeID = getIntent().getStringExtra("ASNoticeID");
		initView();
	}
	private void initView() {
		tran_view_top = findViewById(R.id.tran_view_top);
    	// The top spacer takes the status bar's height, so the content below starts under the bar.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
    			(ViewGroup.LayoutParams.FILL_PARENT, CommonUtils.getStatusBarHeight(this));
    	tran_view_top.setLayoutParams(layoutParams);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		thetype = (TextView) findViewById(R.id.thetype);
		title = (TextView) findViewById(R.id.title);
		recent_item_icon = (ImageView) findViewById(R.id.recent_item_icon);
		layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		the_content = (LinearLayout)findViewById(R.id.the_content);
		thefujian = (LinearLayout)findViewById(R.id.the_fujian);
		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		textfujian = (TextView) findViewById(R.id.textfujian);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AreaSchoolDetailActivity.this.finish();;
			}
		});
		apiGetOAAsNoticeInfo(ASNoticeID);
	}
	@Override
	public void onClick(View v) {
		
	}
	
     Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			// Each detail item writes over the same header views and replaces the_content's
    			// children. With several items, the last one is what stays on screen.
    			case 1:
    				if (areaSchoolList != null) {
    					for (AreaSchoolDetailVO repairVo : areaSchoolList) {
                        name.setText(repairVo.getAsName());
                        title.setText(repairVo.getTitle());
                        thetype.setText(repairVo.getKind_name());
                        time.setText(repairVo.getPublicTime());
                        // When SRC has text, it is rendered as UTF-8 HTML in a new WebView that
                        // replaces the previous content. The comment view is hidden in both
                        // branches.
                        if(StringUtil.notEmpty(repairVo.getSRC())){
                        	comment.setVisibility(View.GONE);
                       		the_content.removeAllViews();
                       		WebView webView = new WebView(AreaSchoolDetailActivity.this); 
                       		webView.setBackgroundColor(2);
                          	webView.loadDataWithBaseURL(null,repairVo.getSRC(),"text/html","utf-8",null);
                          	the_content.addView(webView);
                        }else{
                        	comment.setVisibility(View.GONE);
                        }
    					}
    				}
    				// The rows are rebuilt every time: old rows are removed, and the rows and
    				// their label are shown only for a non-empty list. One CommentView is added
    				// per attachment, in list order.
    				if(fujianList!=null){
    					thefujian.removeAllViews();
    					if(fujianList.size()>0){
    						thefujian.setVisibility(View.VISIBLE);
    						textfujian.setVisibility(View.VISIBLE);
    					}else{
    						thefujian.setVisibility(View.GONE);
    						textfujian.setVisibility(View.GONE);
    					}
    					for (AreaSchoolFuJianVO comment : fujianList) {
    						CommentView commentView = new CommentView(
    								AreaSchoolDetailActivity.this, comment);
    						thefujian.addView(commentView);
    						}
    				}
    				break;
    			}
    		}
    	};
    	
    /**
     * Row for one attachment. All setup runs from the constructor, so itemVO is read right away
     * and must be non-null.
     */
    class CommentView extends LinearLayout {
    		private View view;
    		private Context context;
    		private AreaSchoolFuJianVO itemVO;
    		private LayoutInflater inflater;
    			public CommentView(Context context ,AreaSchoolFuJianVO itemVO) {
    			super(context);
    			this.context = context;
    			this.itemVO = itemVO;
    			inflater = LayoutInflater.from(context);
    			initView();
    		}

    		private void initView() {
    			view = inflater.inflate(R.layout.areaschoolfujian, null);
    			TextView name = (TextView) view.findViewById(R.id.user_name);;
    			ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
    			// 头像
    			AQuery aq = MyApplication.AQUERY.id(avatar);
    			// Loads the thumbnail URL through AQuery with memory and file caching, a target
    			// width of 120, and Constant.defPicId as the fallback image.
    			aq.image(itemVO.getThumb_Url_100(), Constant.MEMCACHE, Constant.FILECACHE, 120, Constant.defPicId);

    			name.setText(itemVO.getSF_FileName());
    			view.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// A tap opens the attachment URL through MyWebViewInterface, using the
    					// context passed to the row.
    					new MyWebViewInterface(context).openAttachmentWebView(itemVO.getURL());
    				
    				}
    			});
    			addView(view);
    		}
    		
    	}
		private void apiGetOAAsNoticeInfo(String ASNoticeID) {
			if(isInit){
				CommonUtils.showProgressDialog(AreaSchoolDetailActivity.this, "");
				isInit = false;
			}
			String base_url = Constant.BASE_URL + "API/OAAsNotice/EXY_Get_OAAsNoticeInfo"
					+ "?ASNoticeID=" + ASNoticeID ;
			MyApplication.client.get(base_url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					CommonUtils.cancelProgressDialog();
					super.onSuccess(statusCode, content);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						Boolean hasError = jsonObject.getBoolean("HasError");

						// On HasError the server message is shown as a toast, and message 1 still
						// draws the lists. These are empty unless an earlier call filled them.
						if (hasError) {
							LogUtil.showToast(AreaSchoolDetailActivity.this,
									jsonObject.getString("Message"),
									jsonObject.getString("ErrorCode"));
							handler.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							List<AreaSchoolDetailVO> temp_noticeList = new ArrayList<AreaSchoolDetailVO>();
							List<AreaSchoolFuJianVO> temp_noticeList1 = new ArrayList<AreaSchoolFuJianVO>();
							// A missing dataList or sflist makes getJSONArray throw to the outer
							// catch, which still sends message 1.
							if (jsonObject.has("Data")) {
                                 JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
                                 JSONArray jar = jsonObject.getJSONObject("Data").getJSONArray("sflist");

								// If Gson fails, the inner catch leaves any list not yet assigned
								// empty. For example, a bad sflist keeps the parsed details but
								// gives no attachments.
								try {
									temp_noticeList = gson.fromJson(ja.toString(),						
											new TypeToken<List<AreaSchoolDetailVO>>() {
											}.getType());	
									temp_noticeList1 = gson.fromJson(jar.toString(),						
											new TypeToken<List<AreaSchoolFuJianVO>>() {
											}.getType());	
								} catch (Exception e) {
									e.printStackTrace();
								}
								// addAll appends, so this response's items go after anything the
								// lists already hold.
								areaSchoolList.addAll(temp_noticeList);// 信息列表
								fujianList.addAll(temp_noticeList1);
								// handleMessage has no case for message 0. Drawing comes from
								// message 1, which is sent next whether or not Data was present.
								handler.sendEmptyMessage(0);				

							}
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						CommonUtils.cancelProgressDialog();
						handler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}
			});
		}
    	
				
}
