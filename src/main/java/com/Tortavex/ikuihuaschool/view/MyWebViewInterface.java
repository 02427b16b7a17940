/*
 * Connects JavaScript in the app's web pages to native Android behavior. The api_ methods are
 * called from page scripts and open activities, broadcast refresh actions, change title-bar views
 * held as static fields of BaseWebActivity, or show bottom dialogs for picking a date, a time, a
 * day count or an attachment source. Results go back to the page as "javascript:" URLs loaded into
 * BaseWebActivity's web view. Attachments go through mHandler: a progress-dialog message is queued
 * first, then a local path is opened directly or a background download runs, and its completion
 * message opens the file. The builder field holds whichever dialog showDialog created last. index
 * and type, set by api_showOperationMenu, are sent back to the page by webCallBack.
 */
package com.Tortavex.ikuihuaschool.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.classes.SoundRecordingActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.HttpDownloader;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UpdataBarListerner;
import com.Tortavex.ikuihuaparent.view.numberpicker.NumberPicker;
import com.Tortavex.ikuihuaparent.view.time.ScreenInfo;
import com.Tortavex.ikuihuaparent.view.time.WheelMain;
import com.Tortavex.ikuihuaschool.act.OAListActivity;
import com.google.gson.Gson;
import com.hxy.exy.hjw.HJWHomeWorkActivity;
import com.zj.wisdomcampus.login.LoginActivity;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Most methods cast mContext to Activity, so the context passed in must be an Activity for them to
 * work.
 */
public class MyWebViewInterface implements WebCallBack {
	/**
	 * These are the message codes for mHandler's switch. ADJUST_LAYOUT_FOR_ATTACHMENT and
	 * SHOW_MY_PROGRESS lead to no action, and any what value outside these codes reaches the
	 * default branch.
	 */
	private final int ATTACHMENT_DOWNLOAD_END = 0;
	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;
	/**
	 * Negative, which keeps it apart from the codes 0 to 6 used above.
	 */
	private final int UPDATE_DOWNLOAD_PROGRESS = -1;
	/**
	 * Only the SHOW_DIALOG_BEFORE_* messages create it. The dismiss cases depend on one of those
	 * messages having been handled earlier on the same queue.
	 */
	ProgressDialog progressDialog;
	Context mContext;
	private static String TAG = "MyWebViewInterface";
	/**
	 * Points at the dialog most recently built by showDialog. Every confirm and cancel listener
	 * closes the dialog through this field, so showing a new dialog re-points it.
	 */
	Dialog builder;
	/**
	 * Replaced on each date or time widget call. Confirm listeners read the field, so they see the
	 * picker built for the latest call.
	 */
	WheelMain wheelMain;
	NumberPicker np1;
	NumberPicker np2;

	/**
	 * The hosting activity receives the results of startActivityForResult with these request
	 * codes.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 101;// 从相册中选择
	private static final int PHOTO_REQUEST_CAMERA = 102;// 来自相机拍照
	private static final int PHOTO_REQUEST_SOUND = 103;// 来自录音
	/**
	 * Set by api_showOperationMenu. initDialog3 overwrites index when the picture or sound choice
	 * is picked. webCallBack sends both values to the page.
	 */
	private int index;
	private int type;

	public MyWebViewInterface(Context context) {
		mContext = context;
	}

	// @see 应用内部登陆信息
	/**
	 * 获取系统登陆信息
	 */
	@JavascriptInterface
	public String api_getLoginInfo() {
		// With no logged-in user the page gets an empty string instead of JSON.
		String json = "";
		Gson g = new Gson();
		if (MyApplication.USER_INFO != null) {
			json = g.toJson(MyApplication.USER_INFO);
		}
		Log.i("test", "json:" + json);
		return json;
	}

	/**
	 * api_AuthFailed 认证失败退回到登陆页面
	 */
	@JavascriptInterface
	public void api_AuthFailed() {
		// CLEAR_TOP removes the activities above an existing login screen in the task. The current
		// activity is then finished.
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	/**
	 * 学校新知跳转
	 */
	@JavascriptInterface
	public void api_gotoSchoolNewsIndex() {
		// Each goto method differs only in the TYPE extra that OAListActivity receives.
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "XW");
		mContext.startActivity(intent);
	}

	/**
	 * 我的公告跳转
	 */
	@JavascriptInterface
	public void api_gotoAnounceIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "GG");
		mContext.startActivity(intent);
	}

	/**
	 * oa通知跳转
	 */
	@JavascriptInterface
	public void api_gotoNoticeIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "TZ");
		mContext.startActivity(intent);
	}

	/**
	 * 审批跳转
	 */
	@JavascriptInterface
	public void api_gotoApprovalIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "PW");
		mContext.startActivity(intent);
	}

	/**
	 * 校园报修跳转
	 */
	@JavascriptInterface
	public void api_gotoRepairIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "BX");
		mContext.startActivity(intent);

	}

	/**
	 * 外出登记跳转
	 */
	@JavascriptInterface
	public void api_gotoOutIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "WC");
		mContext.startActivity(intent);
	}

	/**
	 * 请假跳转
	 */
	@JavascriptInterface
	public void api_gotoAskForLeaveIndex() {
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "QJ");
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void api_gotoBlogIndex() {
		// This method has no doc comment but follows the same pattern, with the code "BW".
		Intent intent = new Intent(mContext, OAListActivity.class);
		intent.putExtra("TYPE", "BW");
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void api_IsDelSuccess(boolean isSuccess) {
		Log.d(TAG, "api_IsAddSuccess: " + isSuccess);
		// A false flag does nothing and the page stays open.
		if (isSuccess) {
			try {

				// The broadcast goes out before the Activity cast. If the cast fails, the
				// exception is caught and logged after the broadcast has already been sent.
				Intent intent = new Intent();
				intent.setAction("LIST_REFRESH");
				mContext.sendBroadcast(intent);
				((Activity) mContext).finish();

			} catch (Exception e) {
				Log.e(TAG, "Failed from web view data");
			}
		}
	}

	@JavascriptInterface
	public void api_IsAddSuccess(boolean isAdd) {
		Log.d(TAG, "api_IsAddSuccess: " + isAdd);
		if (isAdd) {
			try {

				Intent intent = new Intent();
				intent.setAction("LIST_REFRESH");
				mContext.sendBroadcast(intent);
				((Activity) mContext).finish();

			} catch (Exception e) {
				Log.e(TAG, "Failed from web view data");
			}
		}
	}

	@JavascriptInterface
	public void api_IsEditSuccess(boolean isSuccess) {
		Log.d(TAG, "api_IsAddSuccess: " + isSuccess);
		if (isSuccess) {
			try {

				Intent intent = new Intent();
				// Sends DETAIL_REFRESH rather than LIST_REFRESH. Otherwise the
				// broadcast-then-finish flow matches api_IsAddSuccess.
				intent.setAction("DETAIL_REFRESH");
				mContext.sendBroadcast(intent);
				((Activity) mContext).finish();

			} catch (Exception e) {
				Log.e(TAG, "Failed from web view data");
			}
		}
	}

	/**
	 * js 允许按钮可以点击
	 */
	@JavascriptInterface
	public void api_button_can_click() {
		// JavascriptInterface methods run on a WebView background thread, so view changes are
		// posted to the UI thread.
		BaseWebActivity.tv_right.post(new Runnable() {
			public void run() {
				BaseWebActivity.tv_right.setClickable(true);
			}
		});
	}

	@JavascriptInterface
	public void api_IsReplySuccess(boolean isSuccess, int id) {
		// Behaves like api_IsEditSuccess: it broadcasts DETAIL_REFRESH and finishes the activity.
		if (isSuccess) {
			try {

				Intent intent = new Intent();
				intent.setAction("DETAIL_REFRESH");
				mContext.sendBroadcast(intent);
				((Activity) mContext).finish();

			} catch (Exception e) {
				Log.e(TAG, "Failed from web view data");
			}
		}
	}

	@JavascriptInterface
	public void api_getLocalDateWidget() {
		// Passing "" skips parsing, so the picker opens on today's date.
		api_getLocalDateWidget("");
	}

	@JavascriptInterface
	public void api_getLocalDateWidget(String date) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The expected form is year-month-day. The year is the text before the first dash, the
		// month is the text between the first and last dash, and the day is the text after the
		// last dash. The month is reduced by one because Calendar months start at 0, so 12 becomes
		// 11. Without two dashes, substring or parseInt throws and no dialog opens.
		if (date != null && !"".equals(date) && !"undefined".equals(date)) {
			year = Integer.parseInt(date.substring(0, date.indexOf("-")));
			month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-"))) - 1;
			day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1));
		}

		View date_dialog = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_selecttime, null);
		((TextView) date_dialog.findViewById(R.id.title)).setText("选择日期");
		TextView confirm = (TextView) date_dialog.findViewById(R.id.confirm);
		TextView cancel = (TextView) date_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(((Activity) mContext));
		wheelMain = new WheelMain(date_dialog);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(1, year, month, day, 1);
		confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The picked text must match the yyyy-MM-dd pattern below so the past-date check
				// can run.
				final String date = wheelMain.getTime();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date selectDate = sdf.parse(date);
					Date nowDate = new Date();
					// 当天允许选择，其余早于当前时间的日期不允许
					if (!(selectDate.getYear() == nowDate.getYear()
							&& selectDate.getMonth() == nowDate.getMonth() && selectDate
							.getDate() == nowDate.getDate())) {
						// A parsed date sits at midnight, so today's own date is also earlier than
						// now. That is why today is excluded above before this millisecond
						// comparison rejects earlier days.
						if (selectDate.getTime() < nowDate.getTime()) {
							LogUtil.showTost("您不能选择小于当前时间");
							// Returning before builder.cancel keeps the dialog open so another
							// date can be chosen.
							return;
						}
					}
				} catch (ParseException e) {
					// If the text cannot be parsed, the check is skipped and the text is still
					// sent to the page.
					e.printStackTrace();
				}
				// The date is placed inside single quotes as the argument of the page's
				// selectDateFromLocal.
				BaseWebActivity.getBaseWebView().post(new Runnable() {
					public void run() {

						BaseWebActivity.getBaseWebView().loadUrl(
								"javascript:selectDateFromLocal('" + date + "')");
					}
				});
				builder.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(date_dialog);
	}

	@JavascriptInterface
	public void api_getLocalTimeWidget(String date) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// The expected form is year-month-day hour:minute. The day ends at the space, the hour
		// runs from the space to the first colon, and the minute follows the last colon. The month
		// gets the same minus-one shift as in the date widget.
		if (date != null && !"".equals(date) && !"undefined".equals(date)) {
			year = Integer.parseInt(date.substring(0, date.indexOf("-")));
			month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-"))) - 1;
			day = Integer.parseInt(date.substring(
					date.lastIndexOf("-") + 1, date.indexOf(" ")));
			hour = Integer.parseInt(date.substring(date.indexOf(" ") + 1,
					date.indexOf(":")));
			min = Integer.parseInt(date.substring(date.lastIndexOf(":") + 1,
					date.length()));
		}
		View date_dialog = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_selecttime, null);
		((TextView) date_dialog.findViewById(R.id.title)).setText("选择日期");
		TextView confirm = (TextView) date_dialog.findViewById(R.id.confirm);
		TextView cancel = (TextView) date_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(((Activity) mContext));
		wheelMain = new WheelMain(date_dialog, true, false);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker4Web(1, year, month, day, hour, min);
		confirm.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View arg0) {
				final String date = wheelMain.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date selectDate = sdf.parse(date);
					Date nowDate = new Date();
					// Unlike the date widget, there is no exception for the present. The current
					// minute parses with zero seconds, so it is earlier than now in nearly every
					// case and is rejected.
					if (selectDate.getTime() < nowDate.getTime()) {
						LogUtil.showTost("您不能选择小于当前时间");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				BaseWebActivity.getBaseWebView().post(new Runnable() {
					public void run() {

						BaseWebActivity.getBaseWebView().loadUrl(
								"javascript:selectDateFromLocal('" + date + "')");
					}
				});
				builder.cancel();
			}

		});
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(date_dialog);
	}

	@JavascriptInterface
	public void api_getLocalNumberWidget() {
		api_getLocalNumberWidget("");
	}

	@JavascriptInterface
	public void api_getLocalNumberWidget(String number) {
		int num1 = 0;
		int num2 = 0;
		// The expected form is days.half. For example, "3.5" gives num1 3 and num2 5, and "3.0"
		// gives num2 0. A string without a dot throws in substring.
		if (number != null && !"".equals(number) && !"undefined".equals(number)) {
			num1 = Integer.parseInt(number.substring(0, number.indexOf(".")));
			num2 = Integer.parseInt(number.substring(number.indexOf(".") + 1));
		}
		// The theme is applied to the context before inflation so the inflated pickers use it.
		mContext.setTheme(R.style.SampleTheme_Light);
		View tianshu_dialog = LayoutInflater.from(mContext).inflate(
				R.layout.selecttianshu_dialog, null);
		TextView tianshu_confirm = (TextView) tianshu_dialog
				.findViewById(R.id.tianshu_confirm);
		TextView tianshu_cancel = (TextView) tianshu_dialog
				.findViewById(R.id.tianshu_cancel);
		np1 = (NumberPicker) tianshu_dialog.findViewById(R.id.numberPicker1);
		np1.setMaxValue(90);// 90天
		np1.setMinValue(0);
		np1.setValue(num1);
		np1.setFocusable(true);
		np1.setFocusableInTouchMode(true);

		np2 = (NumberPicker) tianshu_dialog.findViewById(R.id.numberPicker2);
		np2.setMaxValue(1);
		np2.setMinValue(0);
		// 第二个选择器：0 显示 "5"，1 显示 "0"
		if (num2 == 0) {
			// A num2 other than 0 or 5 leaves np2 at whatever value it starts with.
			np2.setValue(1);
		} else if (num2 == 5) {
			np2.setValue(0);
		}
		np2.setFocusable(true);
		np2.setFocusableInTouchMode(true);
		// Index 0 shows "5" and index 1 shows "0", matching the mapping above.
		String[] displayedValues = { "5", "0" };
		np2.setDisplayedValues(displayedValues);
		tianshu_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int text1 = np1.getValue();
				int text2 = np2.getValue();
				// Index 1 on np2 shows "0", so np1 0 with np2 1 means 0.0 days. That pick is
				// refused and the dialog stays open.
				if (text1 == 0 && text2 == 1) {
					LogUtil.showTost("不能选择0.0天");
				} else {
					// For example, np1 2 with np2 0 sends "2.5", and np1 2 with np2 1 sends "2.0".
					final String time = text1 + "." + (text2 == 0 ? "5" : "0");
					BaseWebActivity.getBaseWebView().post(new Runnable() {
						public void run() {
							BaseWebActivity.getBaseWebView().loadUrl(
									"javascript:selectNumberFromLocal('" + time
											+ "')");
						}
					});
					builder.cancel();
				}

			}

		});

		tianshu_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(tianshu_dialog);
	}

	/**
	 * 是否显示标题
	 * 
	 * @param isShow
	 */
	@JavascriptInterface
	public void api_ShowTitle(boolean isShow) {
		// Besides changing visibility, this overload also records the matching state with
		// BaseWebActivity.setCanBack.
		if (isShow) {
			BaseWebActivity.webView_title.post(new Runnable() {
				public void run() {
					BaseWebActivity.webView_title.setVisibility(View.VISIBLE);
				}
			});
			BaseWebActivity.setCanBack(true);
		} else {
			BaseWebActivity.webView_title.post(new Runnable() {
				public void run() {
					BaseWebActivity.webView_title.setVisibility(View.GONE);
				}
			});
			BaseWebActivity.setCanBack(false);
		}
	}

	/**
	 * 是否显示标题
	 * 
	 * @param state
	 *            0-不显示 1-显示
	 */
	@JavascriptInterface
	public void api_ShowTitle(int state) {
		// Values other than 0 and 1 change nothing. Unlike the boolean overload, this one never
		// calls setCanBack.
		if (state == 1) {
			BaseWebActivity.webView_title.post(new Runnable() {
				public void run() {
					BaseWebActivity.webView_title.setVisibility(View.VISIBLE);
				}
			});
		} else if (state == 0) {
			BaseWebActivity.webView_title.post(new Runnable() {
				public void run() {
					BaseWebActivity.webView_title.setVisibility(View.GONE);
				}
			});
		}
	}

	@JavascriptInterface
	public void api_EditTitle(final String title) {
		// All the title-bar edits are posted through webView_title so they run together on the UI
		// thread.
		BaseWebActivity.webView_title.post(new Runnable() {
			public void run() {
				BaseWebActivity.tv_back.setText("取消");
				BaseWebActivity.tv_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling first tells the page through its api_Cancle function. It then
						// restores the normal title bar via api_EditSuccessTitle.
						BaseWebActivity.getBaseWebView().loadUrl("javascript:api_Cancle()");
						api_EditSuccessTitle();
					}
				});
				BaseWebActivity.tv_title2.setText(title);
				BaseWebActivity.tv_title2.setVisibility(View.VISIBLE);
				BaseWebActivity.tv_title.setVisibility(View.GONE);
				BaseWebActivity.tv_right.setVisibility(View.GONE);
			}
		});
		// This runs right away on the bridge thread, before the posted view changes take effect.
		BaseWebActivity.setPopBack(true);

	}

	@JavascriptInterface
	public void api_EditSuccessTitle() {
		// Undoes api_EditTitle. It shows tv_right again even if api_showRightMenu had hidden it
		// earlier.
		BaseWebActivity.webView_title.post(new Runnable() {
			public void run() {
				BaseWebActivity.tv_back.setText("返回");
				// Going through onBackPressed lets the activity's own back handling decide what
				// happens.
				BaseWebActivity.tv_back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {  
								((Activity) mContext)
										.onBackPressed();
							}
						});
				BaseWebActivity.tv_title2.setVisibility(View.GONE);
				BaseWebActivity.tv_title.setVisibility(View.VISIBLE);
				BaseWebActivity.tv_right.setVisibility(View.VISIBLE);
			}
		});
		BaseWebActivity.setPopBack(false);

	}

	/**
	 * 是否显示右键
	 * 
	 * @param isShow
	 */
	@JavascriptInterface
	public void api_showRightMenu(final boolean isShow) {
		BaseWebActivity.tv_right.post(new Runnable() {
			public void run() {
				if (isShow) {
					BaseWebActivity.tv_right.setVisibility(View.VISIBLE);
				} else {
					BaseWebActivity.tv_right.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 是否显示添加按钮
	 * 
	 * @param isShow
	 */
	@JavascriptInterface
	public void api_showAddMenu(final boolean isShow) {
		// Controls img_right, which is separate from the tv_right toggled by api_showRightMenu.
		BaseWebActivity.img_right.post(new Runnable() {
			public void run() {
				if (isShow) {
					BaseWebActivity.img_right.setVisibility(View.VISIBLE);
				} else {
					BaseWebActivity.img_right.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 可返回时执行返回，否则关闭当前页面
	 * 
	 * @param isCan
	 */
	@JavascriptInterface
	public void api_canBack(boolean isCan) {
		// True goes through the activity's back handling; false closes the activity outright.
		if (isCan) {
			((Activity) mContext).onBackPressed();
		} else {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 流程模块 获取Openid
	 */
	@JavascriptInterface
	public String api_getOpenId() {
		// Returns an empty string when no user information is loaded.
		String openid = "";
		if (MyApplication.USER_INFO != null) {
			openid = MyApplication.USER_INFO.getOpenid();
		}
		Log.i("test", "openid:" + openid);
		return openid;
	}

	/**
	 * 显示操作菜单
	 */
	@JavascriptInterface
	public String api_showOperationMenu(int index, int type) {
		// Both values are stored before the dialog opens, so webCallBack can report them after the
		// user's choice returns. Types other than 1, 2 and 3 show no dialog, and the result is
		// always "".
		this.index = index;
		this.type = type;
		initDialog(type);
		return "";
	}

	private String fileLink;
	private ProgressBar pb = null;

	@JavascriptInterface
	public void openAttachmentWebView(String fileLink) {
		// mHandler's progress cases update pb. A new bar is made on every call.
		pb = new ProgressBar(mContext);
		pb.setVisibility(android.view.View.GONE);
		Message message = mHandler.obtainMessage();
		// A link containing ".apk" anywhere selects the installer text for the progress dialog.
		// Any other link selects the generic loading text.
		if (fileLink.indexOf(".apk") != -1) {// 说明是apk文件
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		} else {
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		// This message is queued before any close message. Because the handler processes messages
		// in order, progressDialog exists before it is dismissed.
		mHandler.sendMessage(message);
		// Both branches below read the field, so it must be set first.
		this.fileLink = fileLink;
		// 说明是本地文件
		if (fileLink.startsWith("/")) {
			// A path starting with "/" is treated as local. It is opened right away with no
			// download, and the queued message closes the progress dialog.
			Message msg = mHandler.obtainMessage();
			msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(msg);
			choseThirdPartySoftwareToOpenAttachment();
		} else {
			// A remote file needs three things, checked in this order: an app for the file type,
			// mounted external storage and a network. Each failure closes the progress dialog and
			// shows a toast.
			if (FileUtils.getInstance().existSoftwareForTheFile(mContext,
					this.fileLink)) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					if (HttpDownloader.isNetAvailable(mContext)) {
						// Empty credentials are passed on to the downloader.
						toDownloadAttachment("", "");
					} else {

						Message msg = mHandler.obtainMessage();
						msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
						mHandler.sendMessage(msg);
						Toast.makeText(mContext, "当前网络不可用，请检查", 2000).show();
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
					mHandler.sendMessage(msg);
					Toast.makeText(mContext,
							"您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好", 2000)
							.show();
				}

			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(msg);
				Toast.makeText(mContext,
						"您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等",
						2000).show();
			}

		}
	}

	private void toDownloadAttachment(final String username,
			final String password) {
		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		// Copying to a final local means the worker downloads the link that was current at start,
		// even if a later call changes the field.
		final String link = fileLink;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, so code on it that creates a Handler or Toast
				// does not throw. The looper is never started.
				Looper.prepare();
				UpdataBarListernerImpl listener = new UpdataBarListernerImpl();
				// failed is read as soon as downFile returns. The choice between closing the
				// dialog and opening the file therefore depends on errors reaching the listener
				// before that point.
				HttpDownloader.downFile(link, Constant.SD_DOWNLOAD,
						username, password, listener);
				Message message = mHandler.obtainMessage();
				message.what = listener.failed ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT
						: ATTACHMENT_DOWNLOAD_END;
				// The handler writes this link back to fileLink, so the file that opens is the one
				// just downloaded.
				message.obj = link;
				mHandler.sendMessage(message);
			}
		};
		// As a daemon thread, it does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object.
	 * dispatchMessage is overridden, so every message goes straight into this switch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END:
				progressDialog.dismiss();
				fileLink = (String) msg.obj;
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT:
				progressDialog.dismiss();
				break;
			case ERROR_DOWNLOAD_ATTACHMENT:
				Toast toast = Toast.makeText(mContext, "网络连接异常。", 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case ADJUST_LAYOUT_FOR_ATTACHMENT:
			case SHOW_MY_PROGRESS:
				break;
			case SHOW_DIALOG_BEFORE_DOWNLOAD:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载附件...",
						true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD:
				progressDialog = ProgressDialog.show(mContext, "", "正在下载安装程序...",
						true, true);
				break;
			// The progress value arrives in arg1 from onUpdate.
			case UPDATE_DOWNLOAD_PROGRESS:
				pb.setProgress(msg.arg1);
				break;
			default:
				// onError sends its value as what. Error values that do not match a code above end
				// up here and are applied as a progress value.
				pb.setProgress(msg.what);
				break;
			}
		}
	};

	/**
	 * An inner class, so that it can reach mHandler.
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {

		/**
		 * It is volatile so that a write from whichever thread the downloader calls onError on is
		 * seen by the worker thread that reads it after downFile returns.
		 */
		volatile boolean failed;

		@Override
		public void onUpdate(int value, int status) {
			Message message = mHandler.obtainMessage();
			message.what = UPDATE_DOWNLOAD_PROGRESS;
			message.arg1 = value;
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int value, int status) {
			Message message = mHandler.obtainMessage();
			// The flag is set before the message is sent.
			failed = true;
			message.what = value;
			mHandler.sendMessage(message);

		}
	}

	/**
	 * Paths starting with "/" are used as given. Other links are looked up under SD_DOWNLOAD
	 * through FileUtils. The MIME type comes from the link text, and if no viewer app exists the
	 * user sees a toast.
	 */
	protected void choseThirdPartySoftwareToOpenAttachment() {
		File file;
		if (fileLink.startsWith("/")) {
			file = new File(fileLink);
		} else {
			file = FileUtils.getInstance().getFileFromSDByFileLink(
					Constant.SD_DOWNLOAD, fileLink);
		}
		final Intent intent = new Intent();
		// NEW_TASK is added to the viewer intent before it is started from mContext.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		try {
			String type = FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(file), type);
			mContext.startActivity(intent);

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mContext, "您好，请先下载该附件相关的办公软件。", 2000).show();
		}
	}

	/**
	 * Builds a dialog anchored at the bottom with a transparent background and full screen width,
	 * which closes on an outside touch. Each call replaces builder.
	 */
	public void showDialog(View view) {
		builder = new Dialog(mContext, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉dialog的标题
		Window win = builder.getWindow(); // 得到对话框
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f; // 设置透明度
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// The width comes from the display metrics in pixels, and the height is set to match the
		// parent.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}

	/**
	 * Types 1 and 2 share the same dialog layout; initDialog1 hides the sound option for type 2.
	 */
	public void initDialog(int type) {
		if (type == 1) {
			initDialog1(type);
		} else if (type == 2) {
			initDialog1(type);
		} else if (type == 3) {
			initDialog3();
		}
	}

	// 主要是用于select_type=1 或2 内的内容，图片或者相机拍照
	public void initDialog1(final int type) {
		// The layout offers gallery, camera, sound and cancel choices.
		View web_add_dialog = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_add_file, null);
		TextView add_pic = (TextView) web_add_dialog
				.findViewById(R.id.add_pic);
		TextView add_camera = (TextView) web_add_dialog
				.findViewById(R.id.add_camera);

		final View line = web_add_dialog.findViewById(R.id.sound_line);
		final TextView add_sound = (TextView) web_add_dialog
				.findViewById(R.id.add_sound);

		final TextView add_cancel = (TextView) web_add_dialog
				.findViewById(R.id.add_cancel);
		
		// For type 2, both the sound choice and its divider line are hidden.
		if(type==2){
			line.setVisibility(View.GONE);
			add_sound.setVisibility(View.GONE);
		};

		// The dialog is closed before the external picker starts, so it is not left open when the
		// user returns.
		add_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				builder.cancel();
				gallery(arg0);
			}

		});

		add_camera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				builder.cancel();
				camera(v);
			}
		});

		add_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				sound(v);
			}
		});

		add_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(web_add_dialog);
	}

	// 主要是用于select_type=3内的内容，包括 文字， 图片，语音，说明，打分；
	public void initDialog3() {
		// Words, explanation and points call webCallBack at once with type 3 and indices 0, 3 and
		// 4. Picture and sound first set index to 1 or 2, then start an activity whose result is
		// reported later.
		View web_add_dialog = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_add_file_type3, null);
		TextView add_words = (TextView) web_add_dialog
				.findViewById(R.id.add_words);
		TextView add_pic = (TextView) web_add_dialog
				.findViewById(R.id.add_pic);
		TextView add_sound = (TextView) web_add_dialog
				.findViewById(R.id.add_sound);
		TextView add_explain = (TextView) web_add_dialog
				.findViewById(R.id.add_explain);
		TextView add_point = (TextView) web_add_dialog
				.findViewById(R.id.add_point);
		TextView add_cancel = (TextView) web_add_dialog
				.findViewById(R.id.add_cancel);

		add_words.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				builder.cancel();
				// Index 0 here, like 3 and 4 below, is passed straight in as _index instead of
				// being stored in the index field.
				webCallBack("", 3, 0);
			}

		});

		add_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				builder.cancel();
				// The field is set before the gallery starts, so the two-argument webCallBack
				// later reports index 1.
				index=1;
				gallery(arg0);
			}

		});

		add_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				index=2;
				sound(v);
			}
		});

		add_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				webCallBack("", 3, 3);
			}
		});

		add_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				webCallBack("", 3, 4);
			}
		});
		add_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(web_add_dialog);
	}

	/**
	 * 相册选择
	 * 
	 * @param view
	 */
	public void gallery(View view) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The result returns to the hosting activity with PHOTO_REQUEST_GALLERY.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		((Activity) mContext).startActivityForResult(intent,
				PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 手机拍照
	 * 
	 * @param view
	 */
	public void camera(View view) {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			new FileUtils();
			// The current millisecond time makes each name distinct. The name is also recorded in
			// HJWHomeWorkActivity.temp_file when that activity is the context. Without mounted
			// storage, no output file is set and the camera still launches.
			String filename = "temp_" + System.currentTimeMillis() + ".jpg";
			if (mContext instanceof HJWHomeWorkActivity) {
				HJWHomeWorkActivity.temp_file = filename;
			}
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constant.SD_DATA_PIC, filename)));
		}
		((Activity) mContext).startActivityForResult(intent,
				PHOTO_REQUEST_CAMERA);

	}

	/**
	 * 录音
	 * 
	 * @param view
	 */
	public void sound(View view) {
		// The result returns with PHOTO_REQUEST_SOUND.
		Intent intent = new Intent((mContext), SoundRecordingActivity.class);
		((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_SOUND);

	}

	/**
	 * 检查SD卡是否存在
	 */
	private boolean hasSdcard() {
		// Returns true only when external storage reports MEDIA_MOUNTED.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	 /**
	  * _type 1 calls the page's getFile with the stored index. _type 2 calls getFileUrl with
	  * _index, and _type 3 calls getFile with _index. The stored type field is always sent as the
	  * third argument, and any other _type loads nothing. The callback text is placed inside
	  * single quotes as is and returned unchanged.
	  */
	 @Override
	 public String webCallBack(String callback, int _type, int _index) {
	 if (_type == 1) {
	 String url = "javascript:getFile('" + callback
	 + "', '" + index + "', '" + type
	 + "')";
	 BaseWebActivity.getBaseWebView().loadUrl(url);
	 } else if (_type == 2) {
		 String url = "javascript:getFileUrl('" + callback
				 + "', '" + _index + "', '" + type
				 + "')";
			BaseWebActivity.getBaseWebView().loadUrl(url);
	 }else if (_type == 3) {
		 String url = "javascript:getFile('" + callback
				 + "', '" + _index + "', '" + type
				 + "')";
			BaseWebActivity.getBaseWebView().loadUrl(url);
	 }
	 return callback;
	 }

	/**
	 * Ignores _type and always calls getFile with the stored index and type.
	 */
	@Override
	public String webCallBack(String callback, int _type) {
		String url = "javascript:getFile('" + callback + "', '" + index + "', '"
				+ type + "')";
		BaseWebActivity.getBaseWebView().loadUrl(url);
		return callback;
	}
}
