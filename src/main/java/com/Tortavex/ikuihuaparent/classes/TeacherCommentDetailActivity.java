/*
 * Shows one teacher comment and its replies, lets the user post a reply, and lets the comment's
 * author delete it. The comment arrives as the intent extra "teacherComment", and its YMT_ID
 * drives a GET whose parsed result is stored in teacherCommentDetail. The handler then turns that
 * result into a list with the comment itself as row 0, followed by the replies. Posting a reply
 * reloads the whole detail. A confirmed delete sends a refresh broadcast and closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.adapter.TCDetailAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherComment4CommentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentDetailVO;
import com.Tortavex.ikuihuaparent.entry.TeacherCommentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 老师评语详情
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class TeacherCommentDetailActivity extends UMBaseActivity implements View.OnClickListener,View.OnTouchListener{

	// Null until the first load succeeds. The reply and delete paths read its YMT_ID, so they
	// depend on that load having completed.
	private TeacherCommentDetailVO teacherCommentDetail;
	private ListView listView;
	private TCDetailAdapter courseAdapter;
	TextView tv_title,more_view;
	// Its YMT_ID starts the first load, and its AddUser decides whether the delete entry in
	// more_view is offered.
	private TeacherCommentVO teacherComment;

	private TextView avatar_tip, avatar_confirm, avatar_cancel;
	private View avatar_dialog;
	// Replaced by a new Dialog on every showDialog call; the listeners set up in initDialog cancel
	// whichever dialog is current.
	private Dialog builder = null;
	private View lineDialog;

	// Holds the replies from the loaded detail, with a header row for the comment itself inserted
	// at index 0 by handler case 1.
	private  List<TeacherComment4CommentVO> comment4comment;

	private boolean mIsFaceShow = false;	//表情控件是否显示的标志
	
	private Button mFaceSwitchBtn;
	private LinearLayout mFaceRoot;
	private InputMethodManager inputmanger;
	LinearLayout mBottomView;
	ImageView img_comment;
	private Button mSendMsgBtn;
	EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_comment_detail);
		// Must follow setContentView, because initView looks up views from that layout.
		initView();
	}


	private void initView() {
		// 返回
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeacherCommentDetailActivity.this.onBackPressed();
			}
		});
		tv_title = (TextView) getView(R.id.tv_title);
		more_view = (TextView) getView(R.id.more_view);
		
		// The caller must supply this extra; initView reads it without a null check.
		teacherComment = (TeacherCommentVO) getIntent().getSerializableExtra("teacherComment");
		
		
		
		listView = (ListView) findViewById(R.id.course_list);

		// The request is asynchronous, so the rest of initView runs before any response arrives.
		getTeacherCommentDetail(teacherComment.getYMT_ID()+"");
		
		
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mFaceSwitchBtn.setVisibility(View.GONE);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		mEditText.setHint("");
		// Touching the field brings up the keyboard through onTouch, which returns false so the
		// EditText still handles the touch.
		mEditText.setOnTouchListener(this);
		//  发送按钮
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		
		// Compares as strings, e.g. AddUser 42 becomes "42" and matches a User_ID of "42"; only
		// then can the user open the delete dialog.
		if(String.valueOf(teacherComment.getAddUser()).equals(MyApplication.USER_INFO.getUser_ID())){
			more_view.setVisibility(View.VISIBLE);
			more_view.setOnClickListener(this);
		}
	}


	// Runs after each successful load and builds a fresh adapter, so after a reply the list
	// reflects the newly fetched data.
	private void showView() {
		tv_title.setText(teacherCommentDetail.getClassStuName());
		if(comment4comment != null){
			// The handler is handed to the adapter so its rows can post messages back to this
			// activity.
			courseAdapter = new TCDetailAdapter(this,handler);
			courseAdapter.setWorkDetails(comment4comment);
			listView.setAdapter(courseAdapter);
		}
		courseAdapter.notifyDataSetChanged();
	}
	
	
	private void showHeadView(){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_view:
			initDialog(0);
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
            // The text is trimmed first, so input such as "   " becomes "" and nothing is sent.
            if(!"".equals(content)){
                // The input is cleared and the bar hidden before the request; a failed post
                // puts the typed text back.
                mEditText.setText("");
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                mBottomView.setVisibility(View.GONE);
                mFaceRoot.setVisibility(View.GONE);
                mIsFaceShow = false;
                
                apiAddTeacherComment(content);
            }
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 回复老师评语
	 * @param content
	 */
	private void apiAddTeacherComment(String content) {
		// Every request in this class calls addHearder on the application instance first.
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		params.put("YMT_ID", teacherCommentDetail.getYMT_ID() + "");
		params.put("Words", content);

		// Posts the comment's YMT_ID and the reply text as Words.
		String url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_AddTeaWords_Reply";
		// The callbacks' own parameter named content shadows this method's argument, so the reply
		// text is kept under a separate name for onFailure.
		final String replyText = content;
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Restores the text and reopens the bar so the user can resend.
				mEditText.setText(replyText);
				mBottomView.setVisibility(View.VISIBLE);
				Toast.makeText(TeacherCommentDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The response body is not parsed; any success-status response reloads the detail,
				// which brings in the new reply.
				getTeacherCommentDetail(teacherCommentDetail.getYMT_ID()+"");
			}
		});
	}
	
	// Shows a progress dialog and GETs the detail with Main_ID as YMT_ID. It expects an envelope
	// with HasError, Message, ErrorCode and Data. On success it stores the first Data element and
	// signals the handler with message 1.
	public void getTeacherCommentDetail(String Main_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_GetTeaWords?YMT_ID="+Main_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Dismissing here keeps the progress dialog from staying on screen after a network
				// failure.
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On HasError the server's message and error code are shown, and
					// teacherCommentDetail keeps its previous value.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(TeacherCommentDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						// Only the first element of Data is read. An empty array throws here, and
						// the catch below shows a message.
						JSONObject jo = jsonObject.getJSONArray("Data").getJSONObject(0);
						teacherCommentDetail = gson.fromJson(jo.toString(), TeacherCommentDetailVO.class);
						// List building is handed to the handler, which uses the detail just
						// stored.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TeacherCommentDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	/**
	 * 删除弹出框
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(TeacherCommentDetailActivity.this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);

		avatar_confirm.setText("举报");
		avatar_confirm.setVisibility(View.GONE);
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0){
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
			avatar_confirm.setVisibility(View.GONE);
		}else{
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}

		avatar_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bottom dialog is closed before the delete confirmation opens.
				builder.cancel();

					tipDelete();
			}
		});

		avatar_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								builder.cancel();
			}
		});
		
		
		avatar_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		showDialog(avatar_dialog);

	}

	// Builds a title-less dialog pinned to the bottom of the screen with a transparent background
	// and shows the given view in it.
	public void showDialog(View view) {
		builder = new Dialog(TeacherCommentDetailActivity.this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);

		builder.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width comes from the display metrics, e.g. a 1080-pixel-wide screen gives a
		// 1080-pixel-wide dialog.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));

		if (builder != null) {
			builder.show();
		}
	}
	
	/**
	 * 弹出删除提示
	 */
	private void tipDelete() {
		// This local builder shadows the builder field; it is a CustomDialog.Builder, not the
		// bottom Dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Type 1 selects the endpoint that deletes the comment itself by YMT_ID.
				apiDelClassWork(teacherCommentDetail.getYMT_ID()+"",1);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 删除
	 */
	public void apiDelClassWork(String ID,int type) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url;
		if(type == 1){
			url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords?YMT_ID="+ID;
		}else{
			url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords_Reply?YMTR_ID="+ID;
		}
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
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(TeacherCommentDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						// A server error leaves the screen open with the comment still shown.
						return;
					}
				} catch (Exception e) {
					// If the body can't be parsed, the code still falls through to the broadcast
					// and finish below.
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setAction("TEACHER_COMMENT_REFRESH");
				// Sends the TEACHER_COMMENT_REFRESH broadcast, then closes this screen.
				sendBroadcast(intent);
				finish();
			}
		});
	}

	// Created with the no-argument constructor, so messages run on the thread that constructs the
	// activity. Message 1 builds the list from the loaded detail, and message 2 opens the input
	// bar with the keyboard.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:

					// Inserting the header row changes the list that getTeaReplys returns.
					comment4comment = teacherCommentDetail.getTeaReplys();

					TeacherComment4CommentVO comment1 = new TeacherComment4CommentVO();
					comment1.setYMT_ID(teacherCommentDetail.getYMT_ID());
					// The header row reuses the comment's YMT_ID as its YMTR_ID and takes its
					// text, teacher name, time and IsAddOption from the detail.
					comment1.setYMTR_ID(teacherCommentDetail.getYMT_ID());
					comment1.setTWordReply(teacherCommentDetail.getTWord());
					comment1.setReplyType(1);
					comment1.setReplyUser(0);
					comment1.setReplyTrueName(teacherCommentDetail.getTeaTrueName());
					comment1.setReplyTime(teacherCommentDetail.getAddTime());
					comment1.setIsAddOption(teacherCommentDetail.getIsAddOption());

					// With three replies the list ends up with four rows, the teacher's comment
					// first.
					comment4comment.add(0,comment1);

					showView();
					break;
				case 2:
					// Shows the bar and focuses the field before asking for the keyboard, so the
					// keyboard targets mEditText.
					mBottomView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					inputmanger.showSoftInput(mEditText, 0);
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
					break;
				default:
					break;
			}
		}
	};


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.course_list:
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				// Touching the list throws away any unsent text along with hiding the bar.
				mEditText.setText("");
				mIsFaceShow = false;
				break;
			case R.id.zone_input_text:
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				break;
			default:
				break;
		}
		return false;
	}
}
