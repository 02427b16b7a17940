/*
 * Shows up to nine thumbnails in a grid and handles taps on them. Thumbnails load through AQuery,
 * with a scaled default picture as placeholder and fallback. A tap on an image type opens
 * ImageViewPagerActivity with the full and preview lists; any other type is downloaded on a worker
 * thread by HttpDownloader and then opened in an outside app. The tap path and the worker thread
 * post message codes to mHandler, which shows and dismisses the progress dialog, reports errors
 * and starts the viewer on its own thread.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.HttpDownloader;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.UpdataBarListerner;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoneItemGridAdapter extends BaseAdapter {
	/**
	 * Public because its value can arrive from the downloader: onError posts whatever code it is
	 * given as the message what.
	 */
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	/**
	 * Message codes handled by mHandler; SHOW_MY_PROGRESS and ADJUST_LAYOUT_FOR_ATTACHMENT reach
	 * cases that do nothing.
	 */
	private final int ATTACHMENT_DOWNLOAD_END = 0;
	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;
	private final int UPDATE_DOWNLOAD_PROGRESS = -1;
	LayoutInflater inflater;
	PopupWindow popupWindow;
	Context context;
	private ArrayList<String> images;
	private ArrayList<String> images100;
	private ArrayList<String> imagesTopager;
	private ArrayList<String> images100Topager;
	float density;
	float width;
	ProgressDialog progressDialog;
	AQuery aq;
	private String  fileLink;
	private ProgressBar pb=null;
	/**
	 * These user details are only set by the longer constructor and only forwarded to the pager
	 * activity; the shorter constructor leaves them 0 or null.
	 */
	private long public_userID = 0;
	private int public_userType = 0;
	private String public_TrueName;
	private List<NoticeSourceVO> source_id;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the adapter, and
	 * that thread must have a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END:
				progressDialog.dismiss();
				// Reads the link back from the message, since that is the copy the finished
				// download used.
				fileLink = (String) msg.obj;
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case ADJUST_LAYOUT_FOR_ATTACHMENT:
				break;
			case ERROR_DOWNLOAD_ATTACHMENT:
				Toast toast = Toast.makeText(context, "网络连接异常。", 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT:
				progressDialog.dismiss();
				break;
			case SHOW_MY_PROGRESS:
				break;
			case SHOW_DIALOG_BEFORE_DOWNLOAD:
				progressDialog = ProgressDialog.show(context, "",
						"正在加载附件...", true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD:
				progressDialog = ProgressDialog.show(context, "",
						"正在下载安装程序...", true, true);
				break;
			case UPDATE_DOWNLOAD_PROGRESS:
				// Progress lands on pb, which the constructor creates hidden.
				pb.setProgress(msg.arg1);
				break;
			}
		}
	};
	
	/**
	 * The context must be an Activity, because it is cast to read the screen width and density
	 * that size the cells.
	 */
	public ZoneItemGridAdapter(ArrayList<String> lImages100,
			ArrayList<String> lImages, Context context, AQuery aq,
			ArrayList<String> topagerImages100,
			ArrayList<String> topagerImages) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		density = displayMetrics.density;
		width = displayMetrics.widthPixels;
		this.aq = aq;
		this.images = lImages;
		this.images100 = lImages100;
		this.imagesTopager = topagerImages;
		this.images100Topager = topagerImages100;
		pb = new ProgressBar(context);
		pb.setVisibility(View.GONE);
	}
	
	public ZoneItemGridAdapter(ArrayList<String> lImages100,
			ArrayList<String> lImages, Context context, AQuery aq,
			ArrayList<String> topagerImages100,
			ArrayList<String> topagerImages,long public_userID,int public_userType,String public_TrueName,List<NoticeSourceVO> source_id) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		this.density = displayMetrics.density;
		this.width = displayMetrics.widthPixels;
		this.aq = aq;
		this.images = lImages;
		this.images100 = lImages100;
		this.imagesTopager = topagerImages;
		this.images100Topager = topagerImages100;
		this.pb = new ProgressBar(context);
		this.pb.setVisibility(View.GONE);
		this.public_userID = public_userID;
		this.public_userType = public_userType;
		this.public_TrueName = public_TrueName;
		this.source_id = source_id;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		// Never more than nine cells: a list of 12 images shows 9, and a null list counts as
		// empty.
		return images == null ? 0 : (images.size()<=9 ? images.size() : 9);
	}

	@Override
	public Object getItem(int position) {
		// Positions come from the images count but items come from images100, so images100 needs
		// at least as many entries as there are cells shown.
		return this.images100.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rounds to the nearest pixel: 30 dp at density 3 is 90.5, which is cast to 90. With no
	 * context it returns 0.
	 */
	public int dip2px(Context context, float dpValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.zone_list_item_gridview_item,
				null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.list_gridview_item_img);
		AQuery aQuery = this.aq.recycle(convertView);
		String img = (String) getItem(position);
		ViewGroup.LayoutParams para = iv.getLayoutParams();
		// Splits the screen width into three square cells after margins: at 1080 px and density 3,
		// (1080 - 90 - 180) / 3 = 270 px.
		para.width = (int) (((int) this.width - dip2px(context, 30) - 60 * density) / 3);
		para.height = para.width;
		// The default picture is scaled to the cell size once per row and used as the preset, the
		// delayed image and the error image.
		Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.zone_pic_default);
		Log.v("pic", para.width + "--" + para.height);
		final Bitmap bitmap = PicUtil.zoomImage(bitmap2, para.width, para.height);
		iv.setLayoutParams(para);
		BitmapAjaxCallback cb = new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				super.callback(url, iv, bm, status);
				// Any status other than 200 replaces the result with the default picture.
				if (status.getCode() == 200) {

				} else {
					iv.setImageBitmap(bitmap);
				}
			}
		};
		cb.animation(AQuery.FADE_IN_NETWORK);
		cb.rotate(true);
		cb.ratio(1);
		cb.preset(bitmap);
		String smallName = img;
		// While AQuery judges the list to be scrolling fast it shows only the placeholder;
		// otherwise it loads the thumbnail with memory and file cache at a target width of 256.
		if (aQuery.shouldDelay(position, convertView, parent, smallName)) {
			aQuery.id(iv).image(bitmap);
		} else {
			aQuery.id(iv).image(smallName, true, true, 256, 0, cb);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The MIME type is taken from the full link, not the thumbnail, and only types
				// ending in jpg, jpeg, png or gif open the pager.
				String MIMEType=FileUtils.getInstance().getMIMEType(images.get(position));
				if(MIMEType==null){
					Toast.makeText(context,"附件格式无法识别", Toast.LENGTH_SHORT).show();
				}
				else if(MIMEType.endsWith("jpg")||MIMEType.endsWith("jpeg")||MIMEType.endsWith("png")||MIMEType.endsWith("gif")){
					Intent intent = new Intent(context,
							ImageViewPagerActivity.class);
					// The tapped cell's screen position and size travel with both image lists, the
					// tapped position and the user details.
					int location[] = new int[2];
					v.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", v.getWidth());
					intent.putExtra("height", v.getHeight());
					intent.putStringArrayListExtra("selectedImgs", imagesTopager);
					intent.putStringArrayListExtra("presetImgs",
							images100Topager);
					intent.putExtra("postion", position);
					intent.putExtra("public_userID", public_userID);
					intent.putExtra("public_TrueName", public_TrueName);
					intent.putExtra("public_userType", public_userType);
					intent.putExtra("source_id", (Serializable)source_id);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0); 
				}else{
					// Other types go to the download path with empty credentials.
					openAttachmentWebView(images.get(position), "" ,"");
				}
			}
		});
		return convertView;
	}
	/**
	 * Posts the dialog message first, and any close message sent later is queued behind it, so the
	 * dialog has been created by the time it is dismissed. A link containing .apk gets the
	 * installer text.
	 */
	public void openAttachmentWebView(String strUrl, String userId, String passwd){
		Message  message = mHandler.obtainMessage();
		if(strUrl.indexOf(".apk") != -1){
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		}else{
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		mHandler.sendMessage(message);
		
		// Kept in a field for the checks below. The download thread takes its own copy and hands
		// it back with the end message, so a new tap before the download ends does not change
		// which file is opened.
		this.fileLink = strUrl;
		// Downloads only when some installed app can open the file, external storage is mounted
		// and the network is available; each failing check posts the close message and shows a
		// toast instead.
		if(FileUtils.getInstance().existSoftwareForTheFile(context, fileLink)){
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
			if(!sdCardExist||sdCardExist)
			{
				if(sdCardExist)
				{
					if(HttpDownloader.isNetAvailable(context)){						
						toDownloadAttachment(userId, passwd);
					}else{
						//取消进度条
						message = mHandler.obtainMessage();
						message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
						mHandler.sendMessage(message);
						Toast.makeText(context,"当前网络不可用，请检查",2000).show();						
					}
				}else{
					//取消进度条
					message = mHandler.obtainMessage();
					message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
					mHandler.sendMessage(message);
					Toast.makeText(context,"您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好",2000).show();
				}
			}
		}else{
			//取消进度条
			message = mHandler.obtainMessage();
			message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(message);
			Toast.makeText(context,"您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等",2000).show();
		}
	}
	private void toDownloadAttachment( final String username, final String password){
		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		final String link = fileLink;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android requires before code on that
				// thread creates a Handler.
				Looper.prepare();
					 UpdataBarListernerImpl listener = new UpdataBarListernerImpl();
					 HttpDownloader.downFile(link, Constant.SD_DOWNLOAD,
							 username, password, listener);
					 Message message = mHandler.obtainMessage();
					 // Checked after downFile returns: a failed download only closes the dialog,
					 // while a successful one posts the end message with the link that opens the
					 // file.
					 message.what = listener.failed ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT
							 : ATTACHMENT_DOWNLOAD_END;
					 message.obj = link;
					 mHandler.sendMessage(message);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	protected void choseThirdPartySoftwareToOpenAttachment() {
		// Relies on fileLink having been set from the end message, which names the file under
		// Constant.SD_DOWNLOAD.
		File f = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DOWNLOAD, fileLink);
		Intent intent = new Intent();
		// NEW_TASK lets the intent start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		try {
			String type = FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(f), type);
			this.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,"您好，请先下载该附件相关的办公软件。",2000).show();
		}
	}
	
	/**
	 * Turns download callbacks into handler messages so that progress and error handling run on
	 * the handler's thread.
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner{

		/**
		 * Volatile so that a value set from any thread is seen when the worker thread picks the
		 * final message.
		 */
		volatile boolean failed;

		@Override
		public void onUpdate(int value,int status) {
			Message message = mHandler.obtainMessage();
			message.what = UPDATE_DOWNLOAD_PROGRESS;
			message.arg1 = value;
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int value,int status) {
			Message message = mHandler.obtainMessage();
			// Set before the message is sent. The value doubles as the message code, so it must
			// match one of the handler's cases to have an effect.
			failed = true;
			message.what = value;
			mHandler.sendMessage(message);
		}
		
	}

}
