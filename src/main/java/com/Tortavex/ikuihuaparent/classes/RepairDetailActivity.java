/*
 * Shows one repair request's details, loaded from the server each time the screen resumes, and
 * decides from its status code and the caller's permission value which actions appear. onCreate
 * reads the list item and the permission from the intent, onResume calls apiGetRepairDetail, and
 * its success handler stores the first returned record in repairDetail and calls completeView to
 * fill the labels and buttons. The dispose, evaluate and edit actions open RepairPublicActivity
 * with repairType 2, 3 or 4. Delete goes from a bottom sheet built by initDialog, through a
 * confirmation from tipDelete, to apiDeleteRepairDetail, which broadcasts a list refresh and
 * finishes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.RepairDetailVo;
import com.Tortavex.ikuihuaparent.entry.RepairVo;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairDetailActivity extends UMBaseActivity{
	private AQuery aq;
	private RelativeLayout layout_back;
	private RatingBar star_bar;
	private TextView status,repair_user,repair_date,dispose,evaluate;
	private TextView repair_department,apply_department,tv_right;
	private MyTextView title_text,audit_opinion_text,content_text,evaluation_text;
	private MyListView content_voice_list,check_voice_list,evaluation_voice_list;
	private MyGridView content_gridlist,check_gridlist,evaluation_gridlist;
	private LinearLayout evaluate_LL,option_LL;
	private RelativeLayout option_rl;
	private VoiceAdapter contentVoiceAdapter,checkVoiceAdapter,evaluateVoiceAdapter;
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> checkSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> assessSF = new ArrayList<NoticeSourceVO>();
	private MediaPlayer mediaPlayer;
	/**
	 * imageViews and isPlayMap are handed, together with mediaPlayer, to the VoiceAdapter built in
	 * setVoiceListView, so playback state lives in the activity rather than in the adapter.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private String copyS="";
	private RepairVo repairVo;
	private RepairDetailVo repairDetail;
	/**
	 * Permission value read from the intent. It is 0 when the extra is absent, and 1 unlocks the
	 * dispose button and the delete-only sheet in completeView.
	 */
	private int quanxian;
	private View avatar_dialog,lineDialog;
	private TextView avatar_cancel;
	private TextView avatar_confirm;
	private TextView avatar_tip;
	/**
	 * Holds the latest bottom sheet dialog. showDialog sets it, and the sheet's click handlers
	 * cancel it.
	 */
	private Dialog builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Screen width in pixels, kept as a float so that setGridView can size image grids in
		// quarters of the screen.
		width=displayMetrics.widthPixels;
		mediaPlayer = new MediaPlayer();
		aq = new AQuery(this);
		// repairVo must be present, because onResume and several click handlers dereference it to
		// get the repair ID.
		repairVo=(RepairVo)getIntent().getSerializableExtra("repairVo");
		quanxian=getIntent().getIntExtra("quanxian",0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in RepairPublicActivity appear when the user
		// comes back to this screen.
		apiGetRepairDetail(repairVo.getBaoxiuid());

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is shared with the voice adapters, so stopping it here ends any clip still
		// playing when the screen goes away; it is then released.
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}



	private void initView(){
		repair_department = (TextView)getView(R.id.repair_department);
		apply_department = (TextView)getView(R.id.apply_department);
		evaluate_LL = (LinearLayout)getView(R.id.evaluate_LL);
		option_LL = (LinearLayout)getView(R.id.option_LL);
		star_bar = (RatingBar)getView(R.id.star_bar);
		evaluation_gridlist = (MyGridView)getView(R.id.evaluation_gridlist);
		evaluation_voice_list = (MyListView)getView(R.id.evaluation_voice_list);
		option_rl = (RelativeLayout)getView(R.id.option_rl);
		evaluation_text = (MyTextView)getView(R.id.evaluation_text);
		tv_right = (TextView)getView(R.id.tv_right);
		audit_opinion_text= (MyTextView)getView(R.id.audit_opinion_text);
		evaluate = (TextView)getView(R.id.evaluate);
		evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// repairType 3 passes only the ID. completeView shows this button only for a
				// completed request (status 2) that belongs to the current user.
				startActivity(new Intent(RepairDetailActivity.this, RepairPublicActivity.class)
						.putExtra("repairType",3)
						.putExtra("MainID", repairVo.getBaoxiuid()));
			}
		});

		dispose = (TextView)getView(R.id.dispose);
		dispose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// repairType 2 also passes the loaded record. The button is shown only when the
				// status is 0 or 1 and quanxian is 1.
				startActivity(new Intent(RepairDetailActivity.this, RepairPublicActivity.class)
				.putExtra("repairType",2)
				.putExtra("MainID", repairVo.getBaoxiuid())
						.putExtra("repairDetail", repairDetail));
			}
		});

		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		status = (TextView)getView(R.id.status);
		repair_user= (TextView)getView(R.id.repair_user);
		repair_date= (TextView)getView(R.id.repair_date);
		content_text= (MyTextView)getView(R.id.content_text);
		title_text= (MyTextView)getView(R.id.title_text);
		content_voice_list = (MyListView)getView(R.id.content_voice_list);
		content_gridlist = (MyGridView)getView(R.id.content_gridlist);
		check_voice_list = (MyListView)getView(R.id.audit_opinion_voice_list);
		check_gridlist = (MyGridView)getView(R.id.audit_opinion_gridlist);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any clip that is still playing, so that audio does not continue while the activity
		// finishes.
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		finish();
	}

	private float width;



	public void completeView() {
		// The owner of a request still at status 0 gets the full sheet with edit and delete.
		// Otherwise an admin (quanxian 1) gets the delete-only sheet, and everyone else has the
		// right-hand button hidden. For example, status 1, owner, quanxian 0 falls through to the
		// last branch and hides it.
		if(repairDetail.getZhuangtai()==0&&repairDetail.getIsBenRen()==1) {
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initDialog(0);
				}
			});
		}else if(quanxian==1){
			tv_right.setOnClickListener(new View.OnClickListener() {  //管理员删除
				@Override
				public void onClick(View v) {
					initDialog(1);
				}
			});
		}else{
			tv_right.setVisibility(View.GONE);
		}

		if((repairDetail.getZhuangtai()==0||repairDetail.getZhuangtai()==1)&&quanxian==1){
			dispose.setVisibility(View.VISIBLE);
		}else{
			dispose.setVisibility(View.GONE);
		}

		if(repairDetail.getZhuangtai()==2&&repairDetail.getIsBenRen()==1){
			evaluate.setVisibility(View.VISIBLE);
		}else{
			evaluate.setVisibility(View.GONE);
		}

		// option_LL is only ever made visible here and never hidden, so for status 0 it keeps its
		// layout default.
		if(repairDetail.getZhuangtai()==1||repairDetail.getZhuangtai()==2){
			option_LL.setVisibility(View.VISIBLE);
		}

		String zhuangTai="";
		// Status codes 0, 1 and 2 map to the labels for applying, in progress and completed. Any
		// other code leaves the label empty.
		switch (repairDetail.getZhuangtai()){
			case 0:
				zhuangTai="申请中";
				break;
			case 1:
				zhuangTai="处理中";
				break;
			case 2:
				zhuangTai="已完成";
				break;
		}
		status.setText(zhuangTai);
		repair_user.setText(repairDetail.getShengqingren());
		repair_date.setText(repairDetail.getShengqingriqi());
		title_text.setSpanText(repairDetail.getZhuti());
		content_text.setSpanText(repairDetail.getNeirong());
		// Records the raw screen coordinates of each press on the content text in the static X and
		// Y. Returning false lets the view still handle the touch normally.
		content_text.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//得到当触摸发生时，触摸事件的x,y值，也是屏幕上点的坐标，不是相对控件的坐标。
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();

				}
				return false;
			}
		});
		audit_opinion_text.setSpanText(repairDetail.getShengheyijian());

		repair_department.setText(repairDetail.getShoulibumeng());
		apply_department.setText(repairDetail.getBaoxiubumeng());

		//评价
		if(StringUtil.notEmpty(repairDetail.getPingjia())) {
			evaluate_LL.setVisibility(View.VISIBLE);
			String pingjia="";
			// The rating text must be numeric. Integer.valueOf throws otherwise, and the response
			// handler's catch prints the error, leaving the rating label unset. Ratings 1 to 3 map
			// to dissatisfied, satisfied and very satisfied, and any other number gives an empty
			// label.
			switch (Integer.valueOf(repairDetail.getPingjia())){
				case 1:
					pingjia="不满意";
					break;
				case 2:
					pingjia="满意";
					break;
				case 3:
					pingjia="非常满意";
					break;
			}
			evaluation_text.setSpanText(pingjia);
		}
	}

	public void setVoiceListView(List<NoticeSourceVO> all_list, VoiceAdapter voiceAdapter, MyListView voice_list,MyGridView gridlist){
		ArrayList<String> imageVos = new ArrayList<String>();
		ArrayList<String> imageVos100 = new ArrayList<String>();
		ArrayList<WorkSFVO> adapter_sf_list = new ArrayList<WorkSFVO>();
		for(NoticeSourceVO tempVO : all_list){
		}
		// The adapter is built over adapter_sf_list and shares the activity's mediaPlayer,
		// imageViews and isPlayMap. When the image list is empty, setGridView hides the grid.
		VoiceAdapter adapter =  new VoiceAdapter(adapter_sf_list, this, mediaPlayer,0, imageViews, isPlayMap);
		voice_list.setAdapter(adapter);
		setGridView(gridlist,imageVos,imageVos100);
	}
	public void setGridView(MyGridView course_item_list,ArrayList<String> image,ArrayList<String> image100){
		//根据返回的图片资源长度来计算列表显示数
		if (image.size()==0) {
			course_item_list.setVisibility(View.GONE);
		}
		else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(RepairDetailActivity.this);
			LinearLayout.LayoutParams params = null;
			int w;
			// Four images use a 2x2 grid, and any other count uses three columns. The width is the
			// column count times a quarter of the screen, plus a 3dp gap between columns. The cast
			// truncates only the quarter, so on a 1079-pixel screen three columns give 269*3 = 807
			// pixels plus two gaps.
			if (image.size() == 4) {
				course_item_list.setNumColumns(2);
				w = (int) (width/4)*2+basedOnChildren.dip2px(RepairDetailActivity.this, 3)*1;
			}else{
				course_item_list.setNumColumns(3);
				w = (int) (width/4)*3+basedOnChildren.dip2px(RepairDetailActivity.this, 3)*2;
			}
			params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0,basedOnChildren.dip2px(RepairDetailActivity.this, 5),0,0);
			course_item_list.setLayoutParams(params);
			ZoneItemGridAdapter item_gridadapter = new ZoneItemGridAdapter(image100, image, this, aq, image100, image);
			course_item_list.setAdapter(item_gridadapter);
		}
	}

	/**
	 * These are static, so the last press position outlives the instance and can be read without a
	 * reference to this activity.
	 */
	public static int X;
	public static int Y;

	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// Copies copyS to the clipboard only when the clicked view has the id copy_text.
				// Clicks on any other id do nothing.
				case R.id.copy_text:
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(copyS);
					LogUtil.showTost("文字已复制到剪切板");
					break;

				default:
					break;
			}
		}
	};

	public void apiGetRepairDetail(int MainID){
		// The repair ID goes in the query string of a GET request. The expected reply has a
		// HasError flag, Message and ErrorCode for failures, and a Data array of records.
		String url =Constant.BASE_URL+ "API/Repair/GetSRepairxx_YS?ID="+MainID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The progress dialog is closed before parsing, so it goes away even when parsing
				// fails.
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						// 返回错误信息
						LogUtil.showToast(RepairDetailActivity.this ,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<RepairDetailVo> temp_noticeList = new ArrayList<RepairDetailVo>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<RepairDetailVo>>() {
								}.getType());
								// Only the first record is used. An empty array makes get(0)
								// throw, the inner catch prints the error, and the view stays
								// unfilled.
								repairDetail=temp_noticeList.get(0);
								completeView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	//删除报修
	public void apiDeleteRepairDetail(int MainID){
		RequestParams params = new RequestParams();
		// The ID is sent as a string form parameter of a POST request.
		params.put("BaoxiuID", MainID+"");
		String url = Constant.BASE_URL + "API/Repair/DelSRepair_YS";
		MyApplication.client.post(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						// 返回错误信息
						LogUtil.showToast(RepairDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// Listeners for REPAIR_LIST_REFRESH are told to reload before this screen
						// closes, since the deleted item no longer exists.
						sendBroadcast(new Intent().setAction("REPAIR_LIST_REFRESH"));
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	private void tipDelete(){
		// This local builder shadows the dialog field. Cancelling the bottom sheet does not
		// affect this confirmation dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(RepairDetailActivity.this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deletion starts only after this confirmation. The ID comes from the
						// intent's repairVo, not from the loaded record.
						apiDeleteRepairDetail(repairVo.getBaoxiuid());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	public void initDialog(int type) {

		// The sheet layout is inflated anew on each call. Type 0 shows edit and delete, and type 1
		// hides the edit entry and its separator line.
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog
				.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		avatar_tip.setText("编辑");
		lineDialog.setVisibility(View.VISIBLE);
		if(type==1){
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RepairDetailActivity.this, RepairPublicActivity.class);
				// repairType 4 passes the loaded record so that the next screen can edit it.
				intent.putExtra("repairType",4);
				intent.putExtra("repairDetail",repairDetail);
				startActivity(intent);
				// The builder field is the dialog created by showDialog for this sheet. It is
				// always assigned before any of these clicks can happen.
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete();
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

	public void showDialog(View view) {
		// A new dialog replaces the stored reference on each call. Only the latest one is
		// reachable through builder.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// Anchors the sheet at the bottom of the screen with a transparent window background, so
		// only the inflated layout is drawn.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		// An alpha of 1.0 keeps the window fully opaque.
		wlp.alpha = 1.0f;// (0.0-1.0)
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);

		builder.setCanceledOnTouchOutside(true); // 外部点击取消
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The content width is set to the full screen width in pixels, so the sheet spans the
		// screen from edge to edge.
		builder.setContentView(view, new LinearLayout.LayoutParams(
				dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));

		// 显示对话框
		if (null != builder) {
			builder.show();
		}
	}
}
