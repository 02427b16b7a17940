/*
 * Checks the installed app version against a remote service, offers a bottom dialog to download a
 * newer installer, and, when no app update is needed, checks for and downloads web content
 * packages. checkVersion starts the flow. A "Data.IsNeed" of "1" leads to updateVersionDialog and
 * then dowload; otherwise checkVersion4H5 asks which packages changed and dowloadZip fetches each
 * one. m_type decides where installer progress shows: "about" uses a system notification, and
 * other values use the progress bar and text view passed to the four-argument checkVersion, so
 * those must be set first. The optional Handler receives empty messages: 2 on most exits of the
 * checks, 4 and 5 around the installer download.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-screen state of one update flow; the dialog and the package counters are static,
 * so they are shared by every instance.
 */
public class UpdateVersion {
	/**
	 * Installer URL taken from the reply's VersionUrl; dowload reads it and names the saved file
	 * after the text following its last slash.
	 */
	private String Dizhi = "";
	private Activity context;
	private TextView cancel;
	private TextView update;
	private View version_dialog;
	private static  Dialog VerBuilder = null;
	/**
	 * Always 0, so the download notification is posted and updated under the same id, then removed
	 * by it.
	 */
	private static int notifyId = 0;
	private NotificationManager manager;
	private Notification notif;
	private Handler handler;
	private String m_type;
	private ProgressBar progressBar;
	private TextView tv_progress;
	/**
	 * Set only in checkVersion4H5, so dowloadZip relies on that method having run before it stores
	 * package versions.
	 */
	private SharedPreferences preference = null;
	/**
	 * Counts packages that downloaded successfully in the current round; failures do not increment
	 * it.
	 */
	private static int loadZipNum = 0;
	/**
	 * Number of packages listed by the server; with 2 packages the progress dialog closes when
	 * loadZipNum reaches 2.
	 */
	private static int totalZipNum = 0;

    public UpdateVersion(Activity context) {
		this.context = context;
	}

	/**
	 * Keeps the handler and progress views in fields because the download callbacks read them long
	 * after this call returns.
	 */
	public void checkVersion(String _type,Handler _handler,ProgressBar _progressBar,TextView _tv_progress) {
		m_type=_type;
		handler = _handler;
		progressBar = _progressBar;
		tv_progress=_tv_progress;
		checkVersion(m_type);
	}
	public void checkVersion(String _type) {
		m_type=_type;
		//检测版本信息
		if(handler==null) CommonUtils.showProgressDialog(context, "");
		MyApplication application = MyApplication.getInstance();
		application.addHearder();
		String curVersion = getVersionName();//当前版本号
		String url =Constant.UPDATE_URL + "API/Version/GetVersionAndroid?sgVersionNO="+curVersion;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				if(handler!=null) handler.sendEmptyMessage(2);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Reply shape: HasError, Message and ErrorCode for errors, Data for the
					// version result.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						if(handler!=null) handler.sendEmptyMessage(2);
					} else {
						JSONObject data=jsonObject.getJSONObject("Data");
						// Only "1" means an update is needed; any other value falls through to the
						// web content check, so both updates are never offered in one pass.
						if("1".equals(data.getString("IsNeed"))){
							Dizhi=data.getString("VersionUrl");//新版本地址
							String IsEnforce= data.getString("IsEnforce");//是否强制更新
							String currentVer = getVersionName();
							String newVer= data.getString("VersionNo");
							updateVersionDialog(currentVer,newVer,IsEnforce);
						}else{
							if("about".equals(m_type)){
								LogUtil.showTost("当前已经是最新版本");
							}
							checkVersion4H5();
						}
					}
				} catch (Exception e) {
					if(handler!=null) handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Builds a new dialog on each call and stores it in the static VerBuilder, replacing any
	 * earlier one.
	 */
	public void updateVersionDialog(String currentVer,String newVer,final String IsEnforce){
		version_dialog = LayoutInflater.from(context).inflate(R.layout.version_dialog, null);
		cancel = (TextView) version_dialog.findViewById(R.id.cancel);
		update = (TextView) version_dialog.findViewById(R.id.confirm);
		TextView current_version=(TextView)version_dialog.findViewById(R.id.current);
		TextView new_version=(TextView)version_dialog.findViewById(R.id.new_version);
		LinearLayout layout =(LinearLayout)version_dialog.findViewById(R.id.layout_cancel);

		current_version.setText(currentVer);
		new_version.setText(newVer);


		VerBuilder	= new Dialog(context, R.style.Dialog);
		VerBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = VerBuilder.getWindow();
		win.setGravity(Gravity.BOTTOM);  //设置dialog 在布局中的位置
		win.setBackgroundDrawableResource(android.R.color.transparent);  //将window的背景设置成透明

		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;      //设置透明度
		win.setAttributes(wlp);
		VerBuilder.getWindow().setAttributes(wlp);
		VerBuilder.setCanceledOnTouchOutside(false);       //点击dialog外面不消失
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is given the screen width in pixels so the bottom-aligned dialog spans the
		// display.
		VerBuilder.setContentView(version_dialog, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only "1" makes the dialog ignore the back key.
		if("1".equals(IsEnforce)) {
			VerBuilder.setCancelable(false);
		}else{
			VerBuilder.setCancelable(true);
		}

		if (VerBuilder != null) {
			VerBuilder.show();
		}


		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "0" the dialog closes; for any other value the button exits the process on
				// "main" and does nothing elsewhere, so a value such as "2" still allows back-key
				// cancel yet leaves this button inert outside "main".
				if("0".equals(IsEnforce)) {
					VerBuilder.cancel();
					if (handler != null) handler.sendEmptyMessage(2);
				}else{
					if (m_type.equals("main")) {
						System.exit(0);
					}
				}
			}
		});
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the download starts, so progress appears only in the
				// notification or progress views.
				if (VerBuilder != null) {
					VerBuilder.cancel();
				}
				dowload();
			}
		});
	}

	/**
	 * Reads versionName for this package; returns null when the lookup throws.
	 */
	private String getVersionName() {
		PackageManager packageManager = context.getPackageManager();
		String s = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			s = packInfo.versionName;
		} catch (Exception e) {
		}
		return s;
	}

	public void dowload() {
		LogUtil.showTost("下载中...");
		// For a URL ending in ".../files/app.apk" this yields "app.apk".
		final String appName = Dizhi.substring(Dizhi.lastIndexOf("/")+1);
		HttpUtils http = new HttpUtils();
		final File path = new File(Constant.SD_DOWNLOAD+"/"+appName);
		// An old file with the same name is removed so the download writes a fresh copy.
		if(path.exists()) path.delete();
		http.download(Dizhi, path.toString(), true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				if(m_type.equals("about")){
					Intent intent = new Intent();
					PendingIntent pIntent = PendingIntent.getActivity(context, 0,intent,Intent.FLAG_ACTIVITY_NEW_TASK);
					manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notif =new Notification();
					notif.icon=R.drawable.app_icon;
					notif.tickerText ="正在下载...";
					notif.contentView = new RemoteViews(context.getPackageName(),R.layout.notify_download_progress);
					notif.contentView.setTextViewText(R.id.notify_top, "正在下载...");
					notif.contentView.setTextViewText(R.id.notify_file_name, appName);
					// Auto-cancel removes the notification when the user taps it.
					notif.flags |= Notification.FLAG_AUTO_CANCEL ;
					notif.contentIntent=pIntent;
					manager.notify(notifyId, notif);
				}else{
					progressBar.setVisibility(View.VISIBLE);
					tv_progress.setVisibility(View.VISIBLE);
					if(handler!=null) handler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Multiplying before dividing keeps integer precision: 2,500,000 of 10,000,000
				// bytes gives 25.
				int progress=(int) (current*100 / total);
				if(m_type.equals("about")){
					notif.contentView.setTextViewText(R.id.notify_top, "正在下载..."+progress + "%");
					notif.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
					manager.notify(notifyId, notif);
				}else{
					progressBar.setProgress(progress);
					tv_progress.setText("正在下载..." + progress + "%");
				}

			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// "about" opens the downloaded file right away through FilePreviewUtil and clears
				// the notification.
				if(m_type.equals("about")){
					context.startActivity(FilePreviewUtil.openFile(path.toString()));
					manager.cancel(notifyId);
				}else{
					progressBar.setVisibility(View.GONE);
					tv_progress.setText("下载完成,点击安装");
					// The text stays clickable so the installer can be reopened if the user leaves
					// it.
					tv_progress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(FilePreviewUtil.openFile(path.toString()));
						}
					});
					context.startActivity(FilePreviewUtil.openFile(path.toString()));
					if(handler!=null) handler.sendEmptyMessage(5);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("test-onFailure",msg,error);
				if(m_type.equals("about")){
					notif.contentView.setTextViewText(R.id.notify_top, "下载失败");
					manager.notify(notifyId, notif);
				}else{
					// Tapping retries dowload with the same Dizhi, which deletes the partial file
					// first.
					tv_progress.setText("下载失败,点击重新下载");
					tv_progress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dowload();
						}
					});
					if(handler!=null) handler.sendEmptyMessage(5);
				}
			}
		});
	}
	//下载更新的html包、
	public void dowloadZip(final String url,final String type,final String ver) {
		// Takes the name after the last slash; the file goes to the app's private files directory.
		final String filename = url.substring(url.lastIndexOf("/")+1,url.length());
		HttpUtils http = new HttpUtils();
		final File path = new File(context.getFilesDir(), filename);
		if(path.exists()) path.delete();
		http.download(url, path.toString(), true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				CommonUtils.showProgressDialog(context, "正在下载...");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loadZipNum++;
				// Extraction runs as a separate task into the files directory while this callback
				// continues.
				new ZipExtractorTask(path.toString(), context.getFilesDir().toString(),context,true).execute();//解压
				SharedPreferences.Editor editor = preference.edit();
				// The version is stored under H5V1 or H5V2 by package type, so the next check
				// reports it; other types store nothing.
				if(type.equals("1")) editor.putString("H5V1",ver);
				else if(type.equals("2")) editor.putString("H5V2",ver);
				editor.commit();
				// The progress dialog stays open until every listed package has succeeded; any
				// failure closes it at once with message 2.
				if(loadZipNum==totalZipNum) {//最后一个文件下载完成
					CommonUtils.cancelProgressDialog();
					if (handler != null) handler.sendEmptyMessage(2);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("test-onFailure",msg,error);
				CommonUtils.cancelProgressDialog();
				if(handler!=null) handler.sendEmptyMessage(2);
			}
		});
	}

	//检测html版本是否要更新
	public void checkVersion4H5() {
		MyApplication application = MyApplication.getInstance();
		application.addHearder();
		// Defaults used until a package version has been stored in preferences.
		String h5version1 = "1.0.1";//app升级之前的版本号
		String h5version2 = "1.0.0";//app升级之前的版本号
		preference = context.getSharedPreferences(Constant.PREFS_NAME, context.MODE_PRIVATE);
		h5version1 = preference.getString("H5V1", h5version1);
		h5version2 = preference.getString("H5V2", h5version2);
		// With the defaults this builds
		// {OS:'2',list:[{Type:'1',VersionNo:'1.0.1'},{Type:'2',VersionNo:'1.0.0'}]} and
		// URL-encodes it with the platform default charset.
		String jsonVer="{OS:'2',list:[{Type:'1',VersionNo:'"+h5version1+"'},{Type:'2',VersionNo:'"+h5version2+"'}]}";
		jsonVer= URLEncoder.encode(jsonVer);
		MyApplication.client.get(Constant.UPDATE_URL + "API/Version/GetH5Content?H5VersionEdit="+jsonVer, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(handler!=null) handler.sendEmptyMessage(2);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						if(handler!=null) handler.sendEmptyMessage(2);
					} else {
						final String msg = jsonObject.getString("Message");
						// With HasError false, a non-zero ErrorCode means updates exist; Message
						// becomes the dialog text and Data lists the packages.
						if(jsonObject.getInt("ErrorCode")!=0){//有更新
							final JSONArray ja = jsonObject.getJSONArray("Data");
							// Counters are reset before asking, so this round's count starts from
							// zero.
							totalZipNum = ja.length();
							loadZipNum = 0;
							new AlertDialog.Builder(context).setTitle("数据更新").setMessage(msg).setNeutralButton("是",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									for(int i=0;i<ja.length();i++){
										try {
											JSONObject jo = (JSONObject) ja.get(i);
											String url = jo.getString("FileURL");
											String type = jo.getString("VersionType");
											String ver = jo.getString("FileVersion");
											// Skips entries whose index is below loadZipNum, the
											// number already downloaded in this round; on first
											// confirm that count is 0, so every entry is
											// requested.
											if(i>=loadZipNum) {
												dowloadZip(url,type,ver);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								// Declining leaves the stored versions unchanged, so the same
								// packages are offered on the next check.
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									if(handler!=null) handler.sendEmptyMessage(2);
								}
							}).show();
						}else{
							if(handler!=null) handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					if(handler!=null) handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		});
	}

}
