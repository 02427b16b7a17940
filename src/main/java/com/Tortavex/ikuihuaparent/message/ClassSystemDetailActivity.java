/*
 * Shows the detail page for one class notice. It reads a NoticeVO from the launching Intent,
 * fetches the full record by its MainID, parses the reply with org.json and Gson, and then fills
 * in the sender header, the text, the picture grid and the read/unread summaries. The network
 * callback stores the parsed record in noticeDetail and sends message 0 to the Handler, which
 * closes the progress dialog and calls completeView, so the views are filled only after a
 * successful fetch. The "more" button opens a bottom dialog, built by initDialog and showDialog,
 * that can report the notice or, when the server marks it deletable, delete it and close the page.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassSystemDetailActivity extends UMBaseActivity implements
		OnClickListener {
	public ImageView avatar;
	public TextView name;
	public MyTextView comment;
	public TextView time;
	public MyGridView gridView;
	public TextView zoneSign;
	/**
	 * Screen width in pixels, captured in onCreate; completeView sizes the picture grid from it.
	 */
	float width;
	LinearLayout mBottomView;
	public String flag;
	/**
	 * Full record from the server; it stays null until apiGetClassMessage succeeds.
	 */
	private NoticeVO noticeDetail;
	/**
	 * Summary passed in the Intent; it supplies the MainID used by the fetch, delete and report
	 * calls.
	 */
	private NoticeVO noticevo;
	private InputMethodManager inputmanger;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	private View topView;
	EditText mEditText;
	private LinearLayout reply;
	TextView home_work_unview;
	TextView home_work_view;
	private PopupWindow popWindow;
	private TextView moreView;
	private View avatar_dialog;
	private TextView avatar_tip;
	private View lineDialog;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	private TextView readview;
	private TextView unreadview;
	AQuery aq;
    LinearLayout linear_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice_detail);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;

		// aq must exist before initView, because initView starts the fetch whose result is loaded
		// through AQuery.
		aq = new AQuery(this);

		initView();
	}

	private void initView() {
		// initView dereferences noticevo below, so the launching Intent must carry a NoticeVO
		// under the key "noticeVO".
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		home_work_unview = (TextView) findViewById(R.id.home_work_unview);
		home_work_view = (TextView) findViewById(R.id.home_work_view);

		reply = (LinearLayout) findViewById(R.id.reply);

		inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		// The bottom text-input bar starts hidden, and nothing in this class shows it again.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		// 初始化
		topView = findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		readview = (TextView) findViewById(R.id.readview);
		unreadview = (TextView) findViewById(R.id.unreadview);
		moreView = (TextView) findViewById(R.id.more_view);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int type;
				// Type 0 adds the delete option. Before the fetch completes, noticeDetail is null,
				// so the dialog offers only report and cancel.
				if (noticeDetail != null && "1".equals(noticeDetail.getCanDel())) {
					type = 0;
				} else {
					type = 1;
				}

				initDialog(type);
			}
		});
		// A user type of "1" shows the reply area and "2" or "4" hide it; any other value leaves
		// the layout's default visibility.
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.VISIBLE);
		} else if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.GONE);
		}
		// A notice whose fromType is "4" hides the reply area whatever the user type. INVISIBLE
		// keeps the more button's space in the layout.
		if ("4".equals(noticevo.getFromType())){
			reply.setVisibility(View.GONE);
			moreView.setVisibility(View.INVISIBLE);
		}
		linear_layout=(LinearLayout)findViewById(R.id.linear_layout);
		// The request is asynchronous; the views are filled later through the Handler.
		apiGetClassMessage(noticevo.getMainID());
	};


	/**
	 * Inflates a fresh dialog view on each call. Its three text rows become delete, report and
	 * cancel. Type 0 shows the delete row and its divider line, and any other value hides both.
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		} else {
			avatar_tip.setVisibility(View.GONE);
		    lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// builder is assigned in showDialog at the end of this method, before any row can
				// be clicked, so it refers to this dialog. It is closed first so that only the
				// progress dialog remains on screen.
				builder.cancel();
				apiDelClassMessage(noticevo.getMainID());
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
				apiAddExpose(noticevo.getMainID(), "2");
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});

		showDialog(avatar_dialog);
	}

	/**
	 * Creates a new Dialog on each call and stores it in builder. The dialog sits at the bottom of
	 * the screen with a transparent background and full opacity, and closes on an outside touch.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();

		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0F;
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is sized to the full screen width in pixels and fills the height the window
		// allows.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				dm.widthPixels, ViewGroup.LayoutParams.FILL_PARENT);
		builder.setContentView(view, params);

		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * The dialog currently shown; the row listeners in initDialog cancel it through this field.
	 */
	private Dialog builder = null;

	/**
	 * Runs on the main thread from the Handler and does nothing while noticeDetail is null. Each
	 * part of the view is set independently, so a bad timestamp does not stop the pictures or
	 * reader lists from showing.
	 */
	private void completeView() {
		if (noticeDetail != null) {
			try {
				name.setText(noticeDetail.getTrueName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			int picId = R.drawable.sunflower;
			String avatarUrl = noticeDetail.getURL();
			// AQuery loads the avatar with memory and file caching at a target width of 128, using
			// the sunflower drawable as the fallback.
			aq.id(avatar).image(avatarUrl, true, true, 128, picId);

			if (StringUtil.notEmpty(noticeDetail.getSContent())) {
				comment.setSpanText(noticeDetail.getSContent());
			} else {
				comment.setVisibility(View.GONE);
			}

			// 设置时间错显示
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			// Today is compared with the first ten characters of DateUtil's text, so the two match
			// only when that text starts in yyyy-MM-dd form; substring(11) then keeps what follows
			// the date and one separator character.
			String today = sdf1.format(new Date());
			try {
				String time1 = DateUtil
						.timestampt2Date(
								Long.parseLong(noticeDetail.getCreateTimelog()))
						.toString().subSequence(0, 10)
						+ "";
				if (today.equals(time1)) {
					time.setText("今天 "
							+ DateUtil.timestampt2Date(
									Long.parseLong(noticeDetail
											.getCreateTimelog())).substring(
									11));
				} else {
					Calendar cd = Calendar.getInstance();
					Date now = sdf1.parse(today);
					// Labels other than 昨天 and 前天 fall through to the full formatted timestamp. A
					// non-numeric CreateTimelog throws inside this try, leaving the time view
					// unset.
					String week = DateUtil.getWeekOfDay(now,
							Long.parseLong(noticeDetail
									.getCreateTimelog()));
					if ("昨天".equals(week)) {
						time.setText("昨天 "
								+ DateUtil
										.timestampt2Date(
												Long.valueOf(Long
														.parseLong(noticeDetail
																.getCreateTimelog())))
										.substring(11));
					} else if ("前天".equals(week)) {
						time.setText("前天 "
								+ DateUtil
										.timestampt2Date(
												Long.valueOf(Long
														.parseLong(noticeDetail
																.getCreateTimelog())))
										.substring(11));
					} else {
						time.setText(DateUtil.timestampt2Date(
								Long.parseLong(noticeDetail
										.getCreateTimelog())).toString());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The grid is hidden first and shown again only when at least one source exists.
			gridView.setVisibility(View.GONE);
			// 图片显示
			List<NoticeSourceVO> sources = noticeDetail.getClassNoticeSF();
			if (sources != null && sources.size() > 0) {
				// Two parallel lists in source order: the full image URLs and the 100-size
				// thumbnail URLs.
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				for (NoticeSourceVO sourceVO : sources) {
					images.add(sourceVO.getURL());
					images100.add(sourceVO.getThumb_Url_100());
				}
				gridView.setVisibility(View.VISIBLE);
				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
						this);
				int w = 0;
				// Exactly 2 or 4 pictures use two columns, giving one or two rows; any other count
				// uses three columns across the screen width minus 20dp. The two-column width is
				// two thirds of (width − 30dp) plus a 5dp gap. For a 1080-pixel screen where 30dp
				// converts to 90 px, that is (990 / 3) × 2 = 660 px before the gap is added.
				if (sources.size() != 4 && sources.size() != 2) {
					gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(this, 20);
				} else {
					gridView.setNumColumns(2);
					w = ((int) width - basedOnChildren.dip2px(this, 30)) / 3
							* 2 + basedOnChildren.dip2px(this, 5);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
				gridView.setLayoutParams(params);
				// The thumbnail and full-size lists are each passed twice, in the same order as
				// above.
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images,
						this, aq, images100, images));
			}

			// Both lists are read with size() below, so each is expected to be non-null here.
			List<StudentVO> workYReader = noticeDetail.getReadStudentList();// 已读
			List<StudentVO> workNReader = noticeDetail.getUnreadStudentList();// 未读
			String readstr = "";
			int readnum = workYReader.size();
			if (StringUtil.empty(readnum + "")) {
				readnum = 0;
			}
			// At most the first four names are listed, but the count is the full list size. Each
			// name is prefixed with ", " and the leading one is removed later. Six readers A…F
			// give "A, B, C, D等6人已读".
			if (workYReader.size() > 4) {
				for (int i = 0; i < 4; i++) {
					readstr += ", " + workYReader.get(i).getTrueName();
				}
			} else {
				for (int i = 0; i < workYReader.size(); i++) {
					readstr += ", " + workYReader.get(i).getTrueName();
				}
			}
			String unreadstr = "";
			int unreadnum = workNReader.size();
			if (StringUtil.empty(unreadnum + "")) {
				unreadnum = 0;
			}
			if (workNReader.size() > 4) {
				for (int i = 0; i < 4; i++) {
					unreadstr += ", " + workNReader.get(i).getTrueName();
				}
			} else {
				for (int i = 0; i < workNReader.size(); i++) {
					unreadstr += ", " + workNReader.get(i).getTrueName();
				}
			}
			if (StringUtil.notEmpty(readstr)) {
				home_work_view.setVisibility(View.VISIBLE);
				if (readnum > 0) {
					readstr = readstr.replaceFirst(", ", "");
					String text = readstr + "等" + readnum + "人已读";
					SpannableStringBuilder stringBu = new SpannableStringBuilder(
							text);
					ForegroundColorSpan spanColor = new ForegroundColorSpan(
							getResources().getColor(R.color.grey));
					// Only the names are coloured grey; the count suffix keeps the view's own text
					// colour.
					stringBu.setSpan(spanColor, 0, readstr.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					home_work_view.setText(stringBu);
				} else {
					home_work_view.setVisibility(View.GONE);
				}
			} else {
				home_work_view.setVisibility(View.GONE);
			}

			// There is no else branch here, so when no students are unread the unread view keeps
			// whatever visibility the layout gave it.
			if (StringUtil.notEmpty(unreadstr)) {
				home_work_unview.setVisibility(View.VISIBLE);
				if (unreadnum > 0) {
					unreadstr = unreadstr.replaceFirst(", ", "");
					String text = unreadstr + "等" + unreadnum + "人未读";
					SpannableStringBuilder stringBu = new SpannableStringBuilder(
							text);
					ForegroundColorSpan spanColor = new ForegroundColorSpan(
							getResources().getColor(R.color.btn_green_color));
					// The unread names are coloured green; the count suffix keeps the default
					// colour.
					stringBu.setSpan(spanColor, 0, unreadstr.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					home_work_unview.setText(stringBu);
				} else {
					home_work_unview.setText("0人未读");
				}
			}
		}
	}

	// 举报班级消息
	public void apiAddExpose(String CF_ID, String ExposeTypeID) {
		// Sends a GET with the notice id and report type as raw query parameters. Success shows
		// the toast without reading the response body, and failure only closes the progress
		// dialog.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/Common/ApiAddExpose?CF_ID=" + CF_ID
				+ "&ExposeTypeID=" + ExposeTypeID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							LogUtil.showTost("举报成功");
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	// 删除班级消息，成功后关闭页面
	public void apiDelClassMessage(String MainID) {
		// On any HTTP success the page closes without checking the response body. On failure the
		// progress dialog closes and the page stays open.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiDelClassMessage?MainID=" + MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_input_send:
			break;
		case R.id.zone_input_face:
			break;
		default:
			break;
		}
	}

	/**
	 * Message 0 comes from the success path of apiGetClassMessage and moves the view update onto
	 * this Handler; message 1 does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			case 1:
				break;
			}
		};
	};

	// 接口返回：获取班级消息详情
	public void apiGetClassMessage(String MainID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(Constant.BASE_URL
				+ "Api_V2/ClassNotice/ApiAppGetClassMessage?MainID=" + MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						CommonUtils.cancelProgressDialog();
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							// The reply is expected to carry HasError, plus Message and ErrorCode
							// on error, or a Data array whose first element is the notice.
							JSONObject jsonObject = new JSONObject(arg1);
							Gson gson = new Gson();
							if (jsonObject.getBoolean("HasError")) {
								CommonUtils.cancelProgressDialog();
								LogUtil.showToast(
										ClassSystemDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONArray jArray = jsonObject
										.getJSONArray("Data");
								JSONObject jobj = new JSONObject();
								jobj = jArray.getJSONObject(0);
								// Gson maps the flat fields first. Each nested list present in the
								// JSON is then parsed on its own with a TypeToken and set
								// explicitly, replacing what Gson produced for it.
								noticeDetail = gson.fromJson(jobj.toString(),
										NoticeVO.class);
								if (jobj.has("ClassNoticeSF")) {
									JSONArray sourceArr = jobj
											.getJSONArray("ClassNoticeSF");
									List<NoticeSourceVO> sources = gson
											.fromJson(
													sourceArr.toString(),
													new TypeToken<List<NoticeSourceVO>>() {
													}.getType());
									noticeDetail.setClassNoticeSF(sources);
								}

								if (jobj.has("ReadStudentList")) {
									JSONArray ReadStudent = jobj
											.getJSONArray("ReadStudentList");
									List<StudentVO> READS = gson.fromJson(
											ReadStudent.toString(),
											new TypeToken<List<StudentVO>>() {
											}.getType());
									noticeDetail.setReadStudentList(READS);
								}

								if (jobj.has("UnreadStudentList")) {
									JSONArray UnreadStudent = jobj
											.getJSONArray("UnreadStudentList");
									List<StudentVO> UNREADS = gson.fromJson(
											UnreadStudent.toString(),
											new TypeToken<List<StudentVO>>() {
											}.getType());
									noticeDetail.setUnreadStudentList(UNREADS);
								}
								// On this path the progress dialog is closed by the Handler. Any
								// parsing exception instead closes it below and leaves the views
								// empty.
								ClassSystemDetailActivity.this.handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});

	}

	// 下拉菜单
	OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shanchu:
				apiDelClassMessage(noticeDetail.getMainID());
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}

				break;
			case R.id.jubao:
				apiAddExpose(noticeDetail.getMainID(), "2");
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}

				break;
			case R.id.quxiao:
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;

			default:
				break;
			}

		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
