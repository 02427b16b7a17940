package com.Tortavex.ikuihuaparent.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.zj.wisdomcampus.R;

import java.io.File;

/**
 * 附件下载与打开工具类
 */
public class FujianUtil {

	/**
	 * Public so download code can pass it to onError; errorCode becomes the message what directly,
	 * so the value 2 shows the network-error toast.
	 */
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	Context context;
	ProgressDialog progressDialog;

	private final int ATTACHMENT_DOWNLOAD_END = 0;//附件下载结束

	// 附件下载逻辑实现
	public FujianUtil(){

	}

	/**
	 * 根据列表项中对应的附件地址下载附件，下载完成后通过第三方软件（如WPS）打开。
	 */
	public void openAttachmentWebView(String fujianLink, String user,
			String user_pool, Context context) {
		// Must be set before the first message is handled, because the dialog cases read this
		// field.
		this.context = context;
		Message message = mHandler.obtainMessage();
		// Matches .apk anywhere in the link, so both a.apk and a.apk?v=1 get the installer
		// wording.
		if (fujianLink.indexOf(".apk") != -1) {
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		} else {
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		// Every path below sends a close or end message after this one, and the handler processes
		// them in order, so progressDialog is already assigned when dismiss runs.
		mHandler.sendMessage(message);
		fileLink = fujianLink;
		// 判断是否已有适合打开附件的软件，如果没有就提示用户先安装。
		if (FileUtils.getInstance().existSoftwareForTheFile(context, fileLink)) {

			// 1, 判断SD卡是否存在。
			// 2，判断网络是否可用，可用则下载这个文件到本地的SD卡上。

			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

			if (sdCardExist) {
				boolean isConnected = HttpDownloader.isNetAvailable(context);
				if (isConnected) {
					// Returns at once; the worker thread later sends the message that dismisses
					// the dialog.
					toDownloadAttachment(user, user_pool);
					return;
				}
				else{
					Message msg = mHandler.obtainMessage();
					msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
					mHandler.sendMessage(msg);
					Toast.makeText(context, "当前网络不可用，请检查",
							2000).show();
				}
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(msg);
				Toast.makeText(context,
						"您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好",
						2000).show();
			}
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(msg);
			Toast.makeText(
					context,
					"您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等",
					2000).show();
		}
	}

	/**
	 * Built without a Looper argument, so it belongs to the thread that creates this object and
	 * handles messages from the download thread there; overriding dispatchMessage sends every
	 * message straight into this switch.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END:// 附件下载结束。
				progressDialog.dismiss();
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT: // 关闭附件下载进度提示
				progressDialog.dismiss();
				break;
			case SHOW_DIALOG_BEFORE_DOWNLOAD: // 显示对话框
				progressDialog = ProgressDialog.show(FujianUtil.this.context,
						"", "正在加载附件...", true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD: // 显示对话框
				progressDialog = ProgressDialog.show(FujianUtil.this.context,
						"", "正在下载安装程序...", true, true);
				break;
			// Reached when onError passes errorCode 2; any other error code lands in whichever
			// case shares its value.
			case ERROR_DOWNLOAD_ATTACHMENT: // 网络异常，无法打开附件
				Toast toast = Toast.makeText(context, "网络连接异常。",
				 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
				break;
			default:
				break;
			}
		}
	};

	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;
	private final int UPDATE_DOWNLOAD_PROGRESS = -1;
	private String fileLink;
	/**
	 * 附件下载实现类
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {

		/**
		 * Written by onError and read by the worker after downFile returns; volatile makes the
		 * write visible if onError runs on a different thread.
		 */
		volatile boolean failed;

		@Override
		public void onUpdate(int progress, int max) {

			Message message = mHandler.obtainMessage();
			message.what = UPDATE_DOWNLOAD_PROGRESS;
			// Only the downloaded amount travels in arg1; max is not forwarded.
			message.arg1 = progress;
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int errorCode, int httpStatus) {
			Message message = mHandler.obtainMessage();
			failed = true;
			message.what = errorCode;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 在后台线程中把附件下载到SD卡，下载结束后通知打开附件。
	 */
	private void toDownloadAttachment(final String user, final String user_pool) {
		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android requires before a Handler is
				// created on that thread.
				Looper.prepare();
				// The download runs synchronously on this thread. Once it returns, the end message
				// is queued on success, otherwise only the dialog is closed.
				UpdataBarListernerImpl listener = new UpdataBarListernerImpl();
				HttpDownloader.downFile(fileLink, Constant.SD_DOWNLOAD,
						user, user_pool, listener);
				Message message = mHandler.obtainMessage();
				message.what = listener.failed ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT
						: ATTACHMENT_DOWNLOAD_END;
				mHandler.sendMessage(message);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 调用第三方软件打开已下载到SD卡上的附件。
	 */
	protected void choseThirdPartySoftwareToOpenAttachment() {
		// Looks up the file with the same directory and link passed to downFile, so fileLink must
		// still hold the downloaded link.
		File file = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DOWNLOAD,
				fileLink);// 根据附件的下载网络路径获得SD卡上的文件。
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		Intent intent = new Intent();
		/* 调用系统中所有可打开该类型文件的软件模块 */
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		/* 设置intent的Action属性 */

		try {
			String type = FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(file), type);
			/* 设置intent的data和Type属性 */
			context.startActivity(intent);
			/* 调用下载的文件 */

		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles the MIME type taken from the link.
			Toast.makeText(context, "您好，请先下载该附件相关的办公软件。", 2000).show();
		}
	}


	/**
	 * Picks an icon by extension, ignoring case: "Report.DOCX" gives icon_word, while null, names
	 * without a dot, and extensions such as ".pptx" or ".pdf" keep icon_txt.
	 */
	public static int parse(String mingcheng) {
		int icon_id = R.drawable.icon_txt;
		if (mingcheng!=null) {
			String suffix = getFileType(mingcheng);
			if (".doc".equalsIgnoreCase(suffix)|| ".docx".equalsIgnoreCase(suffix)){
				icon_id = R.drawable.icon_word;
			} else if (".txt".equalsIgnoreCase(suffix)){
				icon_id = R.drawable.icon_txt;
			} else if (".ppt".equalsIgnoreCase(suffix)){
				icon_id = R.drawable.icon_powerpoint;
			} else if (".xls".equalsIgnoreCase(suffix)||".xlsx".equalsIgnoreCase(suffix)){
				icon_id = R.drawable.icon_excel;
			} else if (".png".equalsIgnoreCase(suffix)||".jpg".equalsIgnoreCase(suffix)||".gif".equalsIgnoreCase(suffix)){
				icon_id = R.drawable.icon_jpg;
			}

		}
		return icon_id;
	}


	/**
	 * Returns the text from the last dot onward, dot included: "a.tar.gz" gives ".gz", "a." gives
	 * ".", and a name with no dot gives "".
	 */
	public static String getFileType(String mingcheng) {
		if (!TextUtils.isEmpty(mingcheng)) {
			int dot=mingcheng.lastIndexOf(".");
			if ((dot >-1) && (dot < (mingcheng.length()))) {
				return (mingcheng.substring(dot));
			}
		}
		return "";
	}

	public static String getFileName(String path) {
		if (!TextUtils.isEmpty(path)) {
			int slash=path.lastIndexOf("/");
			if ((slash >-1) && (slash < (path.length()))) {
				return (path.substring(slash+1));
			}
		}
		return "";
	}
}
