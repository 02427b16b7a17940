/*
 * Shows one out record fetched by ID and lets the record's owner act on it. onCreate reads MainID
 * from the intent and measures the screen width; onResume calls apiGetOutDetail, whose success
 * handler parses the first element of Data into repairDetail and calls completeView to fill the
 * views and choose which actions are shown. The dispose button goes through tipBack to apiBack,
 * which on success fetches the detail again. The tv_right button opens a bottom sheet through
 * initDialog and showDialog, and its confirm button goes through tipDelete to
 * apiDeleteRepairDetail, which broadcasts OUT_DELETE and finishes. mediaPlayer is created in
 * onCreate and released in onDestroy.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.OutDetailVo;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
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

public class OutDetailActivity extends UMBaseActivity {
	private AQuery aq;
	private TextView status, tv_right, repair_user, dispose;
	private MyTextView substitute;
	private MyTextView content_text;
	private VoiceAdapter contentVoiceAdapter;
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private MyListView content_voice_list;
	private MyGridView content_gridlist;
	private MediaPlayer mediaPlayer;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Play-state map shared with the VoiceAdapter built in setVoiceListView, together with
	 * imageViews and mediaPlayer.
	 */
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	/**
	 * Record ID read from the "MainID" intent extra, or 0 when the extra is absent; used for the
	 * fetch, return and delete requests.
	 */
	private int MainID;
	/**
	 * Stays null until a fetch succeeds with a non-empty Data array; completeView dereferences it,
	 * so it may only run after that.
	 */
	private OutDetailVo repairDetail;
	private RelativeLayout layout_back, option_rl;
	/**
	 * Screen width in pixels, taken once in onCreate; setGridView sizes grid columns from it.
	 */
	private float width;
	/**
	 * Text that the copy_text click writes to the clipboard.
	 */
	private String copyS = "";

	/**
	 * Only the copy_text id does anything; any other id falls through to the empty default.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text: {
				// 复制文字到剪切板
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(copyS);
				LogUtil.showTost("文字已复制到剪切板");
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		aq = new AQuery(this);
		mediaPlayer = new MediaPlayer();
		width = dm.widthPixels;
		// Must be read before initView, because the dispose listener passes this field to tipBack.
		MainID = getIntent().getIntExtra("MainID", 0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the detail is fetched again each time the screen comes back
		// into view.
		apiGetOutDetail(MainID);
	}

	@Override
	protected void onDestroy() {
		// The null check and reset make sure the player is released at most once.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds views from the layout that onCreate set, so it must run after setContentView; tv_right
	 * opens the delete sheet and dispose asks for return confirmation.
	 */
	private void initView() {
		option_rl = (RelativeLayout) getView(R.id.option_rl);
		substitute = (MyTextView) getView(R.id.substitute);
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initDialog(0);
			}
		});
		
		dispose = (TextView) getView(R.id.dispose);
		dispose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipBack(MainID);
			}
		});
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		status = (TextView) getView(R.id.status);
		repair_user = (TextView) getView(R.id.repair_user);
		content_text = (MyTextView) getView(R.id.content_text);
		content_voice_list = (MyListView) getView(R.id.content_voice_list);
		content_gridlist = (MyGridView) getView(R.id.content_gridlist);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The parameter is final so the confirm listener can pass it to apiBack; the cancel button
	 * only closes the dialog.
	 */
	private void tipBack(final int MainID) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认已返校？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				apiBack(MainID);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Worked cases: status 0 with the record's user ID equal to the logged-in TID shows option_rl
	 * and hides tv_right; status 2 with the same owner hides option_rl and shows tv_right; any
	 * other status, or another user's record, hides both. The return-time text is drawn in #df463c
	 * for status 0 and in #444444 otherwise.
	 */
	public void completeView() {
		status.setText(repairDetail.getWaichutime());
		repair_user.setText(repairDetail.getFanxiaoTime());
		if (repairDetail.getZhuangtai() == 0)
			repair_user.setTextColor(Color.parseColor("#df463c"));
		else
			repair_user.setTextColor(Color.parseColor("#444444"));
		if (repairDetail.getZhuangtai() == 0 && repairDetail.getUserID().equals(MyApplication.USER_INFO.getTID()))
			option_rl.setVisibility(View.VISIBLE);
		else
			option_rl.setVisibility(View.GONE);
		if (repairDetail.getZhuangtai() == 2 && repairDetail.getUserID().equals(MyApplication.USER_INFO.getTID()))
			tv_right.setVisibility(View.VISIBLE);
		else
			tv_right.setVisibility(View.GONE);
		content_text.setSpanText(repairDetail.getShiyou());
		substitute.setText(repairDetail.getDaike());
	}

	/**
	 * Builds images and images100 in step, one entry per source, so index i in both lists refers
	 * to the same source; the voice adapter shares this activity's mediaPlayer, imageViews and
	 * isPlayMap.
	 */
	public void setVoiceListView(List<NoticeSourceVO> all_list, VoiceAdapter adapter, MyListView voice_list,
			MyGridView gridlist) {
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> images100 = new ArrayList<String>();
		ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();
		for (NoticeSourceVO SourceVO : all_list) {
			images.add(SourceVO.getURL());
			images100.add(SourceVO.getThumb_Url_100());
		}
		VoiceAdapter voiceAdapter = new VoiceAdapter(contentVoiceList, this, mediaPlayer, 0, imageViews, isPlayMap);
		voice_list.setAdapter(voiceAdapter);

		setGridView(gridlist, images, images100);
	}

	/**
	 * An empty list hides the grid. Example with width 1080: four images give 2 columns and w =
	 * 270*2 + dip2px(3) = 540 + dip2px(3); any other count gives 3 columns and w = 270*3 +
	 * 2*dip2px(3). Each column is a quarter of the screen, with one 3dp gap between neighbouring
	 * columns.
	 */
	public void setGridView(MyGridView course_item_list, ArrayList<String> images, ArrayList<String> images100) {
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
			int w = 0;
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				// The cast truncates width/4 before it is multiplied, so every column uses the
				// same whole-pixel width.
				w = (int) (width / 4f) * 2 + basedOnChildren.dip2px(this, 3f);
			} else {
				course_item_list.setNumColumns(3);
				w = (int) (width / 4f) * 3 + basedOnChildren.dip2px(this, 3f) * 2;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(this, 5f), 0, 0);
			course_item_list.setLayoutParams(params);
			// The adapter receives the thumbnail list and the full-size list, each passed twice.
			course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images));
		}
	}

	/**
	 * GET with the ID in the query string. The response holds HasError, Message, ErrorCode and
	 * Data, and Data is an array of which only element 0 is used.
	 */
	public void apiGetOutDetail(int MainID) {
		MyApplication.client.get(Constant.BASE_URL + "APi_V2/Out/GetSOutDetail?ID=" + MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// The progress dialog is dismissed on failure as well as on success.
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								// When the server reports an error, only a toast with Message and
								// ErrorCode is shown, and repairDetail and the views keep their
								// old state.
								LogUtil.showToast(OutDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								Gson gson = new Gson();
								List<OutDetailVo> temp_noticeList = new ArrayList<OutDetailVo>();
								// Without a Data key nothing changes.
								if (jsonObject.has("Data")) {
									JSONArray ja = jsonObject.getJSONArray("Data");
									try {
										temp_noticeList = gson.fromJson(ja.toString(),
												new TypeToken<List<OutDetailVo>>() {
												}.getType());
										// An empty Data array makes get(0) throw; the inner catch
										// swallows it and leaves repairDetail and the views as
										// they were.
										repairDetail = temp_noticeList.get(0);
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

	/**
	 * POSTs the ID as a string form field; it is reached only from the tipDelete confirm button.
	 */
	public void apiDeleteRepairDetail(int MainID) {
		RequestParams params = new RequestParams();
		params.put("ID", MainID + "");
		MyApplication.client.post(Constant.BASE_URL + "APi_V2/Out/DelSOut_API", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(OutDetailActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Intent intent = new Intent();
						// OutListActivity's receiver listens for this action and refreshes its
						// list.
						intent.setAction("OUT_DELETE");
						sendBroadcast(intent);
						// Finishes only on success; on a server error the user stays on the detail
						// screen.
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a progress dialog that the handler dismisses on every outcome.
	 */
	public void apiBack(int MainID) {
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("ID", MainID + "");
		MyApplication.client.post(Constant.BASE_URL + "APi_V2/Out/UpSWcdjfx_API", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(OutDetailActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Uses the field rather than the parameter; both hold the same ID when the
						// call comes from tipBack. Fetching again runs completeView, so the status
						// text and buttons match the server's new state.
						apiGetOutDetail(OutDetailActivity.this.MainID);
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Confirmation step between the bottom sheet and the delete request; only the positive button
	 * sends the request.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				apiDeleteRepairDetail(MainID);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Views of the bottom sheet, inflated again and reassigned on each initDialog call.
	 */
	private View avatar_dialog, lineDialog;
	/**
	 * Held per instance. The sheet's handlers cancel whichever dialog showDialog stored last.
	 */
	private Dialog builder = null;
	private TextView avatar_confirm, avatar_cancel, avatar_tip;

	/**
	 * Inflates a new sheet layout on each call, relabels its buttons, and hides the tip text and
	 * divider before showing it.
	 */
	public void initDialog(int type) {
		// 设置底部弹出对话框
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		lineDialog.setVisibility(View.GONE);
		avatar_tip.setVisibility(View.GONE);

		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tipDelete shows its own dialog first; then the sheet stored by the showDialog
				// call below is cancelled, so only the confirmation remains on screen.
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
		// Runs before any button can be clicked, so builder is already set when the listeners
		// above cancel it.
		showDialog(avatar_dialog);
	}

	/**
	 * Creates a new dialog on every call, replacing the stored reference.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// Bottom gravity with a transparent, fully opaque window gives a sheet that slides up from
		// the screen edge; a touch outside it cancels it.
		win.setGravity(Gravity.BOTTOM);// 设置弹出的窗口在底部
		win.setBackgroundDrawableResource(android.R.color.transparent);// 去边框
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;// 设置透明度
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is given the full screen width in pixels, so the sheet spans edge to edge.
		builder.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}

	public static int X = 0;
	public static int Y = 0;
}
