/*
 * Static helpers shared across the app's screens: network checks and a raw HTTP fetch, progress,
 * menu and picker dialogs, toasts, view animations, share-content setup, asset-based emoji maps,
 * avatar reloading keyed by a local database, and a few input validators. The methods hold some
 * static state in common. `connManager` is cached from the first context that needs it.
 * `dialogProgress` holds the one progress dialog. `builder` is the bottom dialog that `showDialog`
 * creates and that the picker listeners later cancel. `imageMap` caches asset bitmaps and
 * `lastClickTime` drives click debouncing. Many helpers cast the given Context to Activity, so
 * they need an Activity context.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.classes.UserDetailActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CollectParamsVO;
import com.Tortavex.ikuihuaparent.entry.UserAvatarUpdateVo;
import com.Tortavex.ikuihuaparent.view.numberpicker.NumberPicker;
import com.Tortavex.ikuihuaparent.view.time.ScreenInfo;
import com.Tortavex.ikuihuaparent.view.time.WheelMain;
import com.androidquery.AQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.net.utils.Base64;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zj.wisdomcampus.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression applies to every method in the class, so API-level and date-format locale
 * warnings are hidden for all of them.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class CommonUtils {

	// Used only by `cancelProgressDialog` when it logs a throwable.
	private static final String TAG = CommonUtils.class.getSimpleName();
	
	// The single progress dialog shared by `showProgressDialog`, `updataProgressDialog` and
	// `cancelProgressDialog`. At most one exists at a time because showing a new one dismisses the
	// previous one first.
	private static Dialog dialogProgress;
	
	// Lazily taken from whichever context first reaches `isNetworkAvailable`, `is3G` or `isWIFI`,
	// then reused for every later call. `getConnectionType` reads it directly and relies on one of
	// those methods to fill it.
	private static ConnectivityManager connManager;
	
	// Asset bitmaps keyed by file name. Entries are only ever added, so every decoded image stays
	// in memory for the life of the process.
	public static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();

	// Reassigned from the caller's context on every `getLocalImageFromAssetsFile` call. No other
	// method reads it.
	private static AssetManager am = null;
	
	// Returns true when either the wifi or the mobile network reports connected. Any other
	// transport type is not considered, unlike `validateInternet`, which accepts any connected
	// network.
	public static boolean isNetworkAvailable(Context context){
		
		if(connManager==null){
			connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		// `getNetworkInfo` can return null for a network type the device lacks, which is why both
		// results are null-checked before `isConnected`.
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		 if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {  
		       return true;   
		    } else {  
		        return false;
		    } 
	}


	// Returns the `WifiManager` result for the request. That tells whether the request was
	// accepted, not that the radio has already finished switching.
	public static boolean toggleWiFi(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.setWifiEnabled(enabled);

	}
	
	// Switches mobile data through the hidden setMobileDataEnabled method of the connectivity service
	public static boolean toggleMobileData(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// The chain reads the private `mService` field of the manager's concrete class and
			// looks up the hidden method on that object's own class. Any missing class, field or
			// method lands in one of the catch blocks below and the method returns false.
			final Class<?> conMgrClass = Class.forName(conMgr.getClass().getName());
			final Field iConMgrField = conMgrClass.getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			final Object iConMgr = iConMgrField.get(conMgr);
			final Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			final Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
			try {
				// Blocks the calling thread for five seconds, giving the switch time to take
				// effect before the connection type is read.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The result is whether the active network is mobile after the wait, for both enable
			// and disable requests. A disable request therefore reports true only if mobile data
			// is still the active connection.
			if (getConnectionType(context) == ConnectivityManager.TYPE_MOBILE) {
				return true;
			} else {
				return false;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}
	// Returns the `ConnectivityManager` type constant of the active network, or -1 when there is
	// no active network.
	public static int getConnectionType(Context context) {
		int type = -1;
		if(connManager!=null){
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null)
				type = info.getType();
		}else{
			// When the shared manager is still null, `isNetworkAvailable` fills it. The recursive
			// call then takes the first branch, so the recursion is one level deep.
			isNetworkAvailable(context);
			type = getConnectionType(context);
		}
		
		return type;
	}

	// Hashes the input's bytes in the platform default charset, so the same text can hash
	// differently if the default charset differs. The digest is 20 bytes, giving a 40-character
	// lowercase hex string.
	public static String getSHA1Token(String input) throws NoSuchAlgorithmException {
		MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		byte[] result = mDigest.digest(input.getBytes());
		StringBuffer sb = new StringBuffer();
		for (byte aResult : result) {
			// Masking with 0xFF gives 0..255. Adding 0x100 makes a three-digit hex number whose
			// leading '1' is cut off, which yields zero-padded pairs. For example, byte 0x0A gives
			// 10 + 256 = 266, which is "10a" and becomes "0a".
			int temp = aResult & 0xFF;
			sb.append(Integer.toString(temp + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
	
	// Performs a blocking GET or POST and returns the whole body as text. It returns null when
	// reading the response fails. An IOException raised while opening the connection or writing
	// the POST body is thrown to the caller instead.
	public static String getConnResponse(String url,String input,boolean isGet,boolean isJson) throws IOException{
		HttpURLConnection conn;
		if(isGet){
			if(input==null){
				conn = (HttpURLConnection) new URL(url).openConnection();
			}else{
				 // The input is appended as-is after "?", so callers must pass an already encoded
				 // query string.
				 conn = (HttpURLConnection) new URL(url + "?" + input).openConnection();
			}
			// For GET, a URL ending in ".gz" asks for gzip encoding. Any other URL gets JSON
			// accept and content-type headers.
			if(url.endsWith(".gz")){
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}else{
				conn.setRequestProperty("Accept", "application/json,text/html");
				conn.setRequestProperty("Content-Type", "application/json");
			}		
		}else{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// For POST, `isJson` selects between a JSON body and a form-encoded body. The body is
			// always written as UTF-8.
			conn
			.setRequestProperty("Content-Type",isJson?"application/json":"application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// A null input on POST fails at `getBytes` before the try block, so it is not turned
			// into a null return.
			OutputStream os=conn.getOutputStream();
			os.write(input.getBytes("UTF-8"));
			os.flush();
			os.close();
		}
		
		InputStream is=null;
		try {
			is=conn.getInputStream();
			// For ".gz" URLs the body is read through a `GZIPInputStream`, so the response must
			// really be gzip data or decoding fails and null is returned.
			if(url.endsWith(".gz")){
				is=new GZIPInputStream(conn.getInputStream());
			}
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line;
			StringBuffer sb=new StringBuffer();
			while((line=br.readLine())!=null){
				// Each line gets a "\n" appended, so line endings are normalized and a non-empty
				// result always ends with a newline.
				sb.append(line).append("\n");
			}
			br.close();
			is.close();
			conn.disconnect();
			return sb.toString();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamTool.closeQuietly(is);
				conn.disconnect();
			}
		return null;
	}
	
	// The pattern allows zero digits, so an empty string counts as numeric. Signs, spaces and
	// decimal points make it return false. A null string throws.
	public static boolean isNumeric(String str){ 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	} 
	
	// Time of the last click that `isFastDoubleClick` accepted. It is shared by every caller, so
	// clicks on different views debounce each other.
	private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks update `lastClickTime`, so a burst is measured from the last
        // accepted one. With an accepted click at 1000 ms, a click at 1500 returns true, and a
        // click at 1900 returns false and becomes the new reference. A zero or negative gap also
        // counts as a new click.
        if ( 0 < timeD && timeD < 800) { 
            return true;
        }     
        lastClickTime = time;
        return false;
    }
	
	// Replaces any existing progress dialog with a new full-screen translucent one showing `msg`.
	public static void showProgressDialog(Context con, String msg){
		if(dialogProgress!=null){
			dialogProgress.dismiss();
			dialogProgress=null;
		}
		
		
		dialogProgress = new Dialog(con,android.R.style.Theme_Translucent_NoTitleBar);
		dialogProgress.setContentView(R.layout.dialog_progress2);
		TextView vMsg = (TextView) dialogProgress.findViewById(R.id.pb_msg);
		vMsg.setText(msg);
		// Only the exact empty string hides the message view. A null message leaves the view
		// visible with no text.
		if ("".equals(msg)) {
			vMsg.setVisibility(View.GONE);
		}
		dialogProgress.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The back key can cancel the dialog, but touching outside it cannot.
		dialogProgress.setCancelable(true);
		dialogProgress.setCanceledOnTouchOutside(false);
		dialogProgress.show();
        
	}
	
	// Does nothing when no progress dialog exists.
	public static void updataProgressDialog(String msg) {
		if(dialogProgress!=null){
			TextView vMsg = (TextView) dialogProgress.findViewById(R.id.pb_msg);
			vMsg.setText(msg);
		}
	}
	
	// Clears the shared dialog only when it is showing. A dialog that exists but is hidden stays
	// referenced until the next `showProgressDialog` replaces it. Any throwable from dismissing is
	// logged and not rethrown.
	public static void cancelProgressDialog(){
		try{
			if(dialogProgress!=null && dialogProgress.isShowing()){
				dialogProgress.dismiss();
				dialogProgress=null;
			}
		}catch(Throwable t){
			Log.e(TAG, t.getMessage(), t);
		}
	}
	
	
	// Loads "images/<fileName>" from the assets once and then serves it from `imageMap`. It
	// returns null when opening or decoding fails.
	public static Bitmap getLocalImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		am = context.getResources().getAssets();
		if (imageMap.containsKey(fileName)) {
			image = imageMap.get(fileName);
		}else{
			try {
	            InputStream is = am.open("images/"+fileName);
	            image = BitmapFactory.decodeStream(is);
	            // `decodeStream` can return null, and that null is cached too. `containsKey` then
	            // matches on later calls, which return null without retrying. An exception in
	            // `open` skips the put, so that file is retried next time.
	            imageMap.put(fileName, image);
	            is.close();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	    return image;
	}
	
	// True only when wifi is not connected and mobile is connected. When wifi is up, the method
	// returns false even if mobile is also connected.
	public static boolean is3G(Context context){
		if(connManager==null){
			connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if(connManager!=null){
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(wifiInfo==null || !wifiInfo.isConnected()){  
			    if(mobileInfo!=null && mobileInfo.isConnected()){  
			    	return true;
			    }else{  
			    	return false;
			    }  
			}else{  
				return false; 
			} 
		}
		return false;
	}
	
	// Checks the active network rather than the wifi entry, so it returns false when no network is
	// active.
	public static boolean isWIFI(Context context){
		if(connManager==null){
			connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		 NetworkInfo info = connManager.getActiveNetworkInfo();  
		 return   info==null?false:info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	
	
	
	// Shows a prompt only when external storage is not mounted. Otherwise it does nothing.
	public static void checkSDCard(final Context context){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			new AlertDialog.Builder(context).
			setTitle("提示").
			setMessage("请检查内存卡").
			setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				  }
			}).
			setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// The negative button ends the app through the application object's `exit`,
					// not just the dialog.
					MyApplication.getInstance().exit();
				  }
			}).
			create().show();
		}
	}
	
	// The raw value 2000 is passed as the duration argument. The toast is centred on screen.
	public static void showToast(Context context,String words){
		Toast toast = Toast.makeText(context, words, 2000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// Same as `showToast` except the toast sits at the bottom edge.
	public static void showToastBottom(Context context,String words){
		Toast toast = Toast.makeText(context, words, 2000);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	// Instance method rather than static, so it needs a `CommonUtils` object. It only logs the
	// device and subscriber identifiers with the build model and brand, and returns nothing.
	public  void getPhoneInfo(Context context) {
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// `getDeviceId` and `getSubscriberId` require the phone-state permission on the platform.
		String imei = mTm.getDeviceId();
		String imsi = mTm.getSubscriberId();
		String mtype = android.os.Build.MODEL;
		String mtyb = android.os.Build.BRAND;
		Log.i("text", "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号：" + mtype + "手机品牌：" + mtyb);

	}
	
	
	// Unlike `isNetworkAvailable`, this accepts any network type in the CONNECTED state, and it
	// does not use or fill the shared manager.
	public static boolean validateInternet(Context context) {
		ConnectivityManager manager = null;
		try {
			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (manager == null) {
			return false;
		}
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Builds the application's face map from the "Face.json" asset, which holds parallel arrays of
	// symbols and drawable names. Each symbol is mapped to the drawable resource id found by
	// reflection.
	public static void initFaceMap(Context context){
		String content = "";
		try {
			InputStream instream = context.getResources().getAssets().open("Face.json");
			if (instream != null) {
				// The asset is decoded as GB2312, so the file must be saved in that encoding for
				// the symbols to match.
				InputStreamReader inputreader = new InputStreamReader(instream,"gb2312");
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				while ((line = buffreader.readLine()) != null)
				{
					// Lines are joined without separators, which is safe for JSON as long as no
					// string value spans a line break. If reading fails, `content` stays empty and
					// the parse below throws and is caught.
					content += line;
				}
				instream.close();
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray ChineseSymbols = jsonObject.getJSONArray("ChineseSymbols");
			JSONArray FileName = jsonObject.getJSONArray("FileName");
			Class<R.drawable> draw = R.drawable.class;
			// The loop count comes from `FACE_NUM`, not from the array lengths. Both arrays need
			// at least that many entries, or `getString` throws and the loop stops with only the
			// earlier symbols mapped.
			for(int i=0;i<MyApplication.getInstance().FACE_NUM;i++){
				String key = ChineseSymbols.getString(i);
				String value = FileName.getString(i);
				Field field = draw.getDeclaredField(value);  
				// `getDeclaredField` fails for a name that has no matching drawable, which also
				// ends the loop. Because `R.drawable` fields are static, the argument to `getInt`
				// is ignored.
				int pic = field.getInt(value);
				MyApplication.getInstance().getmFaceMap().put(key, pic);
			}
			// The map size is only printed to standard output as a check.
			Map<String, Integer> map=MyApplication.getInstance().getmFaceMap();
			int i=map.size();
			System.out.println(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Fills the application's gif face map from "emoji_gif.json". The asset is read with the
	// platform default charset.
	public static void initFaceGifMap(Context context){
		String content = "";
		try {
			InputStream instream = context.getResources().getAssets().open("emoji_gif.json");
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				while ((line = buffreader.readLine()) != null)
				{
					content += line;
				}
				instream.close();
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray emoji = jsonObject.getJSONArray("emoji");
			// The "emoji" value is an array of two arrays: index 0 holds the symbols and index 1
			// holds the file names at matching positions.
			JSONArray ChineseSymbols = emoji.getJSONArray(0);
			JSONArray FileName = emoji.getJSONArray(1);
			Class<R.drawable> draw = R.drawable.class;
			for(int i=0;i<ChineseSymbols.length();i++){
				String key = ChineseSymbols.getString(i);
				String value = FileName.getString(i);
				// Entries whose file name does not end in ".gif" are skipped, so they never appear
				// in the gif map.
				if (value.endsWith(".gif")) {
					// drawable resource name is the file name without the ".gif" extension
					Field field = draw.getDeclaredField(value.substring(0, value.length() - 4));
					int pic = field.getInt(value);
					MyApplication.getInstance().getmFaceGifMap().put(key, pic);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Prompts the user to open system settings when no network is available. The negative button
	// only closes the dialog.
	public static void openWirelessSet(final Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("提示")
				.setMessage("无可用网络连接，请检查网络设置！")
				.setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						context.startActivity(intent);
					  }
				}).setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					  }
				});
		dialogBuilder.show();
	}
	
	// Converts dp to pixels, rounding to nearest. At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
	// which truncates to 21. A null context returns 0.
	public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }

	// The bottom dialog last created by `showDialog`. The picker confirm and cancel listeners call
	// `cancel` on it, so it must be set before any of their buttons can be clicked.
	static Dialog builder = null;
	// Configures share content for SMS, QZone, QQ, WeChat and the WeChat timeline on the
	// application's shared social controller. Any exception is printed and the remaining setup is
	// skipped.
	public static void initUMShare(Context context,String imgUrl,String content,String url){
		try {
			
			UMImage uMimage;
			// A non-empty image URL is shared by address. Otherwise the app icon is decoded and
			// shared as a bitmap.
			if(imgUrl != null&&!"".equals(imgUrl)){
				
				uMimage = new UMImage(context, imgUrl);
			}else{
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
				uMimage = new UMImage(context, bmp);
			}
			
			// Platform handlers are registered before content is attached. The QQ and WeChat
			// helpers cast the context to Activity, so a non-Activity context throws here and no
			// content is set.
			addQQQZonePlatform(context);
			
			addWXPlatform(context);
			
			addSMSPlatform(context);
			
			 // One content object per target platform is handed to the controller, each carrying
			 // the same text and target URL.
			 SmsShareContent smsContent = new SmsShareContent(); 
			 smsContent.setShareContent(content);
			 MyApplication.mController.setShareMedia(smsContent); 
			 
			 QZoneShareContent qzone = new QZoneShareContent();
			 qzone.setShareContent(content);
			 qzone.setTitle("易学云");
			 qzone.setTargetUrl(url);
			 qzone.setShareImage(uMimage);
		     MyApplication.mController.setShareMedia(qzone);
		     
		     QQShareContent qqShareContent = new QQShareContent();
		     qqShareContent.setShareContent(content);
		     qqShareContent.setTitle("易学云");
		     qqShareContent.setTargetUrl(url);
		     qqShareContent.setShareImage(uMimage);
		     MyApplication.mController.setShareMedia(qqShareContent);
		     
		     WeiXinShareContent weixinContent = new WeiXinShareContent();
		     weixinContent.setShareContent(content);
		     weixinContent.setTitle("易学云");
		     weixinContent.setTargetUrl(url);
		     weixinContent.setShareImage(uMimage);
		     MyApplication.mController.setShareMedia(weixinContent);
		     
		     CircleShareContent circleMedia = new CircleShareContent();
		     circleMedia.setShareContent(content);
		     // The timeline entry uses the share text as its title, while the other platforms get
		     // the fixed title string.
		     circleMedia.setTitle(content);
		     circleMedia.setTargetUrl(url);
		     circleMedia.setShareImage(uMimage);
		     MyApplication.mController.setShareMedia(circleMedia);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// QQ-only variant of `initUMShare` that attaches no image to either content object.
	public static void initUMShareInviteQQ(Context context,String imgUrl,String content,String url){
		try {
			addQQQZonePlatform(context);
			
			 QZoneShareContent qzone = new QZoneShareContent();
			 qzone.setShareContent(content);
			 qzone.setTitle("易学云");
			 qzone.setTargetUrl(url);
		     MyApplication.mController.setShareMedia(qzone);
		     
		     QQShareContent qqShareContent = new QQShareContent();
		     qqShareContent.setShareContent(content);
		     qqShareContent.setTitle("易学云");
		     qqShareContent.setTargetUrl(url);
		     MyApplication.mController.setShareMedia(qqShareContent);
		     
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// WeChat-only variant that registers the WeChat handlers and sets chat and timeline content
	// without an image.
	public static void initUMShareInviteWX(Context context,String imgUrl,String content,String url){
		try {
			addWXPlatform(context);
		     
		     WeiXinShareContent weixinContent = new WeiXinShareContent();
		     weixinContent.setShareContent(content);
		     weixinContent.setTitle("易学云");
		     weixinContent.setTargetUrl(url);
		     MyApplication.mController.setShareMedia(weixinContent);
		     
		     CircleShareContent circleMedia = new CircleShareContent();
		     circleMedia.setShareContent(content);
		     circleMedia.setTitle("易学云");
		     circleMedia.setTargetUrl(url);
		     MyApplication.mController.setShareMedia(circleMedia);
		     
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void addQQQZonePlatform(Context context) {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// Both the QQ and QZone handlers receive the same id and key pair. The context must be an
		// Activity.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,appId, appKey);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context,appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	private static void addWXPlatform(Context context) {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler((Activity) context,appId, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler((Activity) context,appId, appSecret);
		// Two handlers share the same id and secret. The second is switched to the timeline target
		// so it is registered as a separate share destination.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	private static void addSMSPlatform(Context context) {
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}
	
	// Attaches a click listener that opens `UserDetailActivity` with the user id, user type and
	// class id as extras.
	public static void goToDetile(final Context context, View iview , final String userId, final String userType, final String classId){

		iview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A class id of "0" makes the click do nothing. A null class id still opens the
				// screen, because `equals` returns false for null.
				if(!"0".equals(classId)){
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("userType", userType);
					intent.putExtra("classId", classId);
					context.startActivity(intent);
				}
			}
		});
	}
	

	// Same rounding as `dip2px` but without the null-context guard, so a null context throws.
	public static int dip2px2(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// Inverse of `dip2px` with rounding to nearest. At density 3.0, 45 px gives 15 + 0.5 = 15.5,
	// which truncates to 15.
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}


	public static ObjectAnimator tada(View view) {
		// Uses a shake factor of 1, giving a rotation of ±3 degrees.
		return tada(view, 1f);
	}

	// Builds a one-second animator, not yet started, that shrinks the view to 0.9 for the first
	// fifth of the run. It then holds a 1.1 scale while rocking left and right, and returns to
	// scale 1 and rotation 0 at the end.
	public static ObjectAnimator tada(View view, float shakeFactor) {

		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
				Keyframe.ofFloat(0f, 1f),
				Keyframe.ofFloat(.1f, .9f),
				Keyframe.ofFloat(.2f, .9f),
				Keyframe.ofFloat(.3f, 1.1f),
				Keyframe.ofFloat(.4f, 1.1f),
				Keyframe.ofFloat(.5f, 1.1f),
				Keyframe.ofFloat(.6f, 1.1f),
				Keyframe.ofFloat(.7f, 1.1f),
				Keyframe.ofFloat(.8f, 1.1f),
				Keyframe.ofFloat(.9f, 1.1f),
				Keyframe.ofFloat(1f, 1f)
		);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
				Keyframe.ofFloat(0f, 1f),
				Keyframe.ofFloat(.1f, .9f),
				Keyframe.ofFloat(.2f, .9f),
				Keyframe.ofFloat(.3f, 1.1f),
				Keyframe.ofFloat(.4f, 1.1f),
				Keyframe.ofFloat(.5f, 1.1f),
				Keyframe.ofFloat(.6f, 1.1f),
				Keyframe.ofFloat(.7f, 1.1f),
				Keyframe.ofFloat(.8f, 1.1f),
				Keyframe.ofFloat(.9f, 1.1f),
				Keyframe.ofFloat(1f, 1f)
		);
		// Rotation swings scale with `shakeFactor`, so a factor of 2 gives swings of ±6 degrees.
		// Because the first and last keyframes are 0, the view ends unrotated whatever the factor.
		PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
				Keyframe.ofFloat(0f, 0f),
				Keyframe.ofFloat(.1f, -3f * shakeFactor),
				Keyframe.ofFloat(.2f, -3f * shakeFactor),
				Keyframe.ofFloat(.3f, 3f * shakeFactor),
				Keyframe.ofFloat(.4f, -3f * shakeFactor),
				Keyframe.ofFloat(.5f, 3f * shakeFactor),
				Keyframe.ofFloat(.6f, -3f * shakeFactor),
				Keyframe.ofFloat(.7f, 3f * shakeFactor),
				Keyframe.ofFloat(.8f, -3f * shakeFactor),
				Keyframe.ofFloat(.9f, 3f * shakeFactor),
				Keyframe.ofFloat(1f, 0f)
		);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
	}

	// Returns a 400 ms horizontal shake that is not yet started, moving by `dp_4` pixels
	// alternately left and right and ending back at translation 0.
	public static ObjectAnimator nope(View view) {
		ObjectAnimator animator = null;
		try{
			// `getDimensionPixelOffset` truncates the dimension to whole pixels, and the shake
			// uses that value as its amplitude.
			int delta = view.getResources().getDimensionPixelOffset(R.dimen.dp_4);
			PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
					Keyframe.ofFloat(0f, 0f),
					Keyframe.ofFloat(.10f, -delta),
					Keyframe.ofFloat(.26f, delta),
					Keyframe.ofFloat(.42f, -delta),
					Keyframe.ofFloat(.58f, delta),
					Keyframe.ofFloat(.74f, -delta),
					Keyframe.ofFloat(.90f, delta),
					Keyframe.ofFloat(1f, 0f)
			);
			 animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(400);
		}catch(NoSuchFieldError e){
			e.printStackTrace();
		}
		return animator;
	}
	
	// Matches the extension case-insensitively and requires the leading dot: ".PDF" is accepted
	// but "pdf" is not. A null argument returns false.
	public static boolean legalDocument(String type){
		if(".txt".equalsIgnoreCase(type)||".doc".equalsIgnoreCase(type)||".docx".equalsIgnoreCase(type) 
				||".flv".equalsIgnoreCase(type)||".mp4".equalsIgnoreCase(type)||".avi".equalsIgnoreCase(type) 
				||".rmvb".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)||".pdf".equalsIgnoreCase(type) 
				||".ppt".equalsIgnoreCase(type)||".pptx".equalsIgnoreCase(type)||".rar".equalsIgnoreCase(type) 
				||".rar5".equalsIgnoreCase(type)||".zip".equalsIgnoreCase(type)||".mp3".equalsIgnoreCase(type) 
				||".wav".equalsIgnoreCase(type)||".aif".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type) 
				||".wmv".equalsIgnoreCase(type)||".xls".equalsIgnoreCase(type)||".xlsx".equalsIgnoreCase(type)){
			return true;
		}
		return false;
	}
	
	// The same check as `legalDocument` minus ".mp4", ".avi", ".rmvb" and ".mp3".
	public static boolean legalDocument2(String type){
		if(".txt".equalsIgnoreCase(type)||".doc".equalsIgnoreCase(type)||".docx".equalsIgnoreCase(type)
				||".flv".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)||".pdf".equalsIgnoreCase(type)		
				||".ppt".equalsIgnoreCase(type)||".pptx".equalsIgnoreCase(type)||".rar".equalsIgnoreCase(type)
				||".rar5".equalsIgnoreCase(type)||".zip".equalsIgnoreCase(type)
				||".wav".equalsIgnoreCase(type)||".aif".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)
				||".wmv".equalsIgnoreCase(type)||".xls".equalsIgnoreCase(type)||".xlsx".equalsIgnoreCase(type)){
			return true;
		}
		return false;
	}
	

	// Shows a centred, full-width menu dialog whose rows are switched on or off by the flags. All
	// visible rows report clicks to the same listener.
	public static void showFunctionDialog(final Context context,final View.OnClickListener clickListener,Dialog builder,boolean show_copy_text,boolean show_forword_text,boolean show_collect_text,
			boolean show_share_text,boolean show_delete_text,boolean show_up_text,boolean show_down_text) {
		View avatar_dialog = LayoutInflater.from(context).inflate(R.layout.dialog_more_function, null);
		TextView copy_text = (TextView) avatar_dialog.findViewById(R.id.copy_text);
		TextView forword_text = (TextView) avatar_dialog.findViewById(R.id.forword_text);
		TextView collect_text = (TextView) avatar_dialog.findViewById(R.id.collect_text);
		TextView share_text = (TextView) avatar_dialog.findViewById(R.id.share_text);
		TextView delete_text = (TextView) avatar_dialog.findViewById(R.id.delete_text);
		TextView up_text = (TextView) avatar_dialog.findViewById(R.id.up_text);
		TextView down_text = (TextView) avatar_dialog.findViewById(R.id.down_text);
		View lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		View lineDialog2 = avatar_dialog.findViewById(R.id.lineDialog2);
		View lineDialog3 = avatar_dialog.findViewById(R.id.lineDialog3);
		View lineDialog4 = avatar_dialog.findViewById(R.id.lineDialog4);
		View lineDialog5 = avatar_dialog.findViewById(R.id.lineDialog5);
		View lineDialog6 = avatar_dialog.findViewById(R.id.lineDialog6);
		// Each flag shows or hides one row together with its divider line.
		if(show_copy_text) {
			copy_text.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		}else{
			copy_text.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		if(show_forword_text) {
			forword_text.setVisibility(View.VISIBLE);
			lineDialog2.setVisibility(View.VISIBLE);
		}else{
			forword_text.setVisibility(View.GONE);
			lineDialog2.setVisibility(View.GONE);
		}
		if(show_collect_text) {
			collect_text.setVisibility(View.VISIBLE);
			lineDialog3.setVisibility(View.VISIBLE);
		}else{
			collect_text.setVisibility(View.GONE);
			lineDialog3.setVisibility(View.GONE);
		}
		if(show_share_text) {
			share_text.setVisibility(View.VISIBLE);
			lineDialog4.setVisibility(View.VISIBLE);
		}else{
			share_text.setVisibility(View.GONE);
			lineDialog4.setVisibility(View.GONE);
		}
		if(show_delete_text) {
			delete_text.setVisibility(View.VISIBLE);
			lineDialog5.setVisibility(View.VISIBLE);
		}else{
			delete_text.setVisibility(View.GONE);
			lineDialog5.setVisibility(View.GONE);
		}
		// `lineDialog5` is switched by both the delete flag and the up flag. The up flag is
		// applied last, so it decides that divider's visibility.
		if(show_up_text) {
			up_text.setVisibility(View.VISIBLE);
			lineDialog5.setVisibility(View.VISIBLE);
		}else{
			up_text.setVisibility(View.GONE);
			lineDialog5.setVisibility(View.GONE);
		}
		if(show_down_text) {
			down_text.setVisibility(View.VISIBLE);
			lineDialog6.setVisibility(View.VISIBLE);
		}else{
			down_text.setVisibility(View.GONE);
			lineDialog6.setVisibility(View.GONE);
		}
		// All rows share one listener, so the listener must tell the rows apart by view id.
		copy_text.setOnClickListener(clickListener);
		forword_text.setOnClickListener(clickListener);
		collect_text.setOnClickListener(clickListener);
		share_text.setOnClickListener(clickListener);
		delete_text.setOnClickListener(clickListener);
		up_text.setOnClickListener(clickListener);
		down_text.setOnClickListener(clickListener);
		// A null `builder` argument creates a dialog that only this call holds. The static
		// `builder` field is not touched by this method.
		if (builder == null) {
			builder = new Dialog(context, R.style.Dialog);
		}
		// `requestWindowFeature` must run before `setContentView`, which is why the window is
		// configured first.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		android.view.WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		// The content width is the display width in pixels, read from the Activity's window
		// manager. The context must therefore be an Activity.
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		builder.setContentView(avatar_dialog, new ViewGroup.LayoutParams( 
                dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT)); 
		if (builder != null) {
			builder.show();
		}
	}

	// The same menu as the ten-argument overload, with an additional save-image row and its
	// divider controlled by `save_image`.
	public static void showFunctionDialog(final Context context,final View.OnClickListener clickListener,Dialog builder,boolean show_copy_text,boolean show_forword_text,boolean show_collect_text,
										  boolean show_share_text,boolean show_delete_text,boolean show_up_text,boolean show_down_text,boolean save_image) {
		View avatar_dialog = LayoutInflater.from(context).inflate(R.layout.dialog_more_function, null);
		TextView copy_text = (TextView) avatar_dialog.findViewById(R.id.copy_text);
		TextView forword_text = (TextView) avatar_dialog.findViewById(R.id.forword_text);
		TextView collect_text = (TextView) avatar_dialog.findViewById(R.id.collect_text);
		TextView share_text = (TextView) avatar_dialog.findViewById(R.id.share_text);
		TextView delete_text = (TextView) avatar_dialog.findViewById(R.id.delete_text);
		TextView up_text = (TextView) avatar_dialog.findViewById(R.id.up_text);
		TextView down_text = (TextView) avatar_dialog.findViewById(R.id.down_text);
		TextView save_image_text = (TextView) avatar_dialog.findViewById(R.id.save_image);
		View lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		View lineDialog2 = avatar_dialog.findViewById(R.id.lineDialog2);
		View lineDialog3 = avatar_dialog.findViewById(R.id.lineDialog3);
		View lineDialog4 = avatar_dialog.findViewById(R.id.lineDialog4);
		View lineDialog5 = avatar_dialog.findViewById(R.id.lineDialog5);
		View lineDialog6 = avatar_dialog.findViewById(R.id.lineDialog6);
		View lineDialog7 = avatar_dialog.findViewById(R.id.lineDialog7);
		if(save_image) {
			save_image_text.setVisibility(View.VISIBLE);
			lineDialog7.setVisibility(View.VISIBLE);
		}else{
			save_image_text.setVisibility(View.GONE);
			lineDialog7.setVisibility(View.GONE);
		}
		if(show_copy_text) {
			copy_text.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		}else{
			copy_text.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		if(show_forword_text) {
			forword_text.setVisibility(View.VISIBLE);
			lineDialog2.setVisibility(View.VISIBLE);
		}else{
			forword_text.setVisibility(View.GONE);
			lineDialog2.setVisibility(View.GONE);
		}
		if(show_collect_text) {
			collect_text.setVisibility(View.VISIBLE);
			lineDialog3.setVisibility(View.VISIBLE);
		}else{
			collect_text.setVisibility(View.GONE);
			lineDialog3.setVisibility(View.GONE);
		}
		if(show_share_text) {
			share_text.setVisibility(View.VISIBLE);
			lineDialog4.setVisibility(View.VISIBLE);
		}else{
			share_text.setVisibility(View.GONE);
			lineDialog4.setVisibility(View.GONE);
		}
		if(show_delete_text) {
			delete_text.setVisibility(View.VISIBLE);
			lineDialog5.setVisibility(View.VISIBLE);
		}else{
			delete_text.setVisibility(View.GONE);
			lineDialog5.setVisibility(View.GONE);
		}
		if(show_up_text) {
			up_text.setVisibility(View.VISIBLE);
			lineDialog5.setVisibility(View.VISIBLE);
		}else{
			up_text.setVisibility(View.GONE);
			lineDialog5.setVisibility(View.GONE);
		}
		if(show_down_text) {
			down_text.setVisibility(View.VISIBLE);
			lineDialog6.setVisibility(View.VISIBLE);
		}else{
			down_text.setVisibility(View.GONE);
			lineDialog6.setVisibility(View.GONE);
		}
		copy_text.setOnClickListener(clickListener);
		forword_text.setOnClickListener(clickListener);
		collect_text.setOnClickListener(clickListener);
		share_text.setOnClickListener(clickListener);
		delete_text.setOnClickListener(clickListener);
		up_text.setOnClickListener(clickListener);
		down_text.setOnClickListener(clickListener);
		save_image_text.setOnClickListener(clickListener);
		if (builder == null) {
			builder = new Dialog(context, R.style.Dialog);
		}
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		android.view.WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(avatar_dialog, new ViewGroup.LayoutParams(
				dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	// Animates the view's height from its current laid-out height down to 0, then sets it to GONE
	// once the animation ends.
	public static void animateCollapsing(final View view) {
		// `getHeight` is 0 for a view that has not been laid out yet, in which case the animation
		// has nothing to shrink.
		int origHeight = view.getHeight();

		ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				view.setVisibility(View.GONE);
			}
		});
		animator.start();
	}

	// Makes the view visible and animates its height from 0 up to its measured natural height.
	public static void animateExpanding(View view) {
		view.setVisibility(View.VISIBLE);

		// Measuring with unspecified bounds gives the height the view wants without any parent
		// limit. That value becomes the animation's end height.
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);

		ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
		animator.start();
	}

	// Returns an unstarted int animator that writes each animated value into the view's
	// layout-params height. The view must already have layout params, or the update listener
	// throws.
	public static ValueAnimator createHeightAnimator(final View view,int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}


	// Loads the image at `url`, writes it as a JPEG on external storage, registers it with the
	// media store and announces it to the media scanner. Load failure or cancellation does
	// nothing.
	public static void saveImageToGallery(final Context context,String url){
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(context);
		// The image loader is initialized with a default configuration on every call, before the
		// load starts.
		imageLoader.init(imageLoaderConfiguration);
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
				// The target folder sits directly under the external storage root. `mkdir` creates
				// only that one level.
				File appDir = new File(Environment.getExternalStorageDirectory(), "iKuihua");
				if (!appDir.exists()) {
					appDir.mkdir();
				}
				// Naming by the current time in milliseconds keeps each save in a separate file.
				String fileName = System.currentTimeMillis() + ".jpg";
				File file = new File(appDir, fileName);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// Quality 100 keeps the maximum JPEG quality. A false return from `compress`
					// is turned into an `IOException` so that it leaves through the same path as
					// write errors.
					if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						throw new IOException("compress failed");
					}
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// On a write failure the method returns before the media-store insert, so
					// nothing is added to the gallery.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					StreamTool.closeQuietly(fos);
				}
				try {
					// A `FileNotFoundException` from the insert is only printed. The scan
					// broadcast and success toast still follow.
					MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Uri uri = Uri.fromFile(file);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				LogUtil.showTost("保存成功！");
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});

	}
	
	// Base64-encodes the text's default-charset bytes using the bundled `Base64` class.
	public static String encodeStr( String pwd) {
		Base64 base64 = new Base64();
		String encode = base64.encodeAsString(pwd.getBytes());
		return new String(encode);
	}
	
	// Maps five fixed relation labels to "1" through "5". Any other value, including null, also
	// yields "5".
	public static String Relations4intStr(String relation){
		return "妈妈".equals(relation)?"1":
			"爸爸".equals(relation)?"2":
				"爷爷".equals(relation)?"3":
					"奶奶".equals(relation)?"4":
						"家长".equals(relation)?"5":
							"5";
	}
	
	
	// Looks up the framework's status bar height dimension by name. It returns 0 when the resource
	// id is not found.
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	// Opens or creates the local avatar database at version 1 and ensures its table exists. The db
	// handle is returned even when table creation fails.
	public static DbUtils getAvtarDb(Context context){
		
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName("UserAvatarDB");
        config.setDbVersion(1);
        DbUtils db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(UserAvatarUpdateVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	// Returns the stored time of the first avatar row whose URL or URL2 column equals `url`. It
	// returns "13" when there is no row or the stored time is "0".
	public static String getAvatarTimelogByUrl(DbUtils db, String url){
		List<UserAvatarUpdateVo> teacherAndParentVos = null;
		try {
			teacherAndParentVos = db.findAll(Selector.from(UserAvatarUpdateVo.class).where(WhereBuilder.b("URL", "=", url).or("URL2", "=", url)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		String timelog = "0";
		if (teacherAndParentVos != null && teacherAndParentVos.size() > 0) {
			timelog = teacherAndParentVos.get(0).getTime();
		}
		// A missing record and a stored "0" both become "13", so this method never returns "0".
		if ("0".equals(timelog)) {
			timelog = "13";
		}
		return timelog;
	}
	
	// Same lookup by primary key. A missing row or a query error returns "13".
	public static String getAvatarTimelogByUserId(DbUtils db, String ID){
		UserAvatarUpdateVo teacherAndParentVo = null;
		try {
			teacherAndParentVo = db.findById(UserAvatarUpdateVo.class, ID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		String timelog = "0";
		if (teacherAndParentVo != null) {
			timelog = teacherAndParentVo.getTime();
		}
		if ("0".equals(timelog)) {
			timelog = "13";
		}
		return timelog;
	}
	
	public static void changeAvatarByByUserId(DbUtils db, String url, String id, ImageView imageView){
		String timelog = getAvatarTimelogByUserId(db, id);
		// Appending the stored time as a query parameter makes the URL change whenever the stored
		// time changes. The cached image is then bypassed and the new avatar is fetched.
		MyApplication.AQUERY.id(imageView).image(url + "?timelog=" + timelog, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
	}

	// Loads the URL unchanged, so the avatar is served from cache when present.
	public static void showAvatarByUrl(String url, ImageView imageView){
		MyApplication.AQUERY.id(imageView).image(url, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
	}

	// Identical to `changeAvatarByByUserId` except that the fallback image is the student default.
	public static void changeStuAvatarByByUserId(DbUtils db, String url, String id, ImageView imageView){
		String timelog = getAvatarTimelogByUserId(db, id);
		MyApplication.AQUERY.id(imageView).image(url + "?timelog=" + timelog, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defStuPicId);
	}
	
	// Cache-busts using the time found by URL rather than by user id.
	public static void changeAvatarByByUserUrl(DbUtils db, String url, ImageView imageView){
		String timelog = getAvatarTimelogByUrl(db, url);
		MyApplication.AQUERY.id(imageView).image(url + "?timelog=" + timelog, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
	}

	// Shows a bottom dialog for picking a day count in half-day steps. Confirming writes the
	// choice into `view` as text.
	public static void api_getLocalNumberWidget(final Context mContext, String number, final TextView view) {
		int num1 = 0;
		int num2 = 0;
		if (number != null && !"".equals(number) && !"undefined".equals(number)) {
			// A value with no dot gets ".0", so "3" parses to 3 and 0, and "2.5" parses to 2 and
			// 5. A non-numeric part makes `parseInt` throw, which is not caught here.
			if (number.indexOf(".") < 0) {
				number = number + ".0";
			}
			num1 = Integer.parseInt(number.substring(0, number.indexOf(".")));
			num2 = Integer.parseInt(number.substring(number.indexOf(".") + 1));
		}
		// The theme is set on the caller's context before inflation, so it also affects that
		// context afterwards.
		mContext.setTheme(R.style.SampleTheme_Light);
		View tianshu_dialog = LayoutInflater.from(mContext).inflate(R.layout.selecttianshu_dialog, null);
		TextView tianshu_confirm = (TextView) tianshu_dialog.findViewById(R.id.tianshu_confirm);
		TextView tianshu_cancel = (TextView) tianshu_dialog.findViewById(R.id.tianshu_cancel);
		final NumberPicker np1 = (NumberPicker) tianshu_dialog.findViewById(R.id.numberPicker1);
		// The whole-day part ranges from 0 to 90.
		np1.setMaxValue(90);
		np1.setMinValue(0);
		np1.setValue(num1);
		np1.setFocusable(true);
		np1.setFocusableInTouchMode(true);
		final NumberPicker np2 = (NumberPicker) tianshu_dialog.findViewById(R.id.numberPicker2);
		np2.setMaxValue(1);
		np2.setMinValue(0);
		// second picker index 0 shows ".5", index 1 shows ".0"
		if(num2==0){
			np2.setValue(1);
		}else if(num2==5){
			np2.setValue(0);
		}
		
		np2.setFocusable(true);
		np2.setFocusableInTouchMode(true);
		np2.setDisplayedValues(new String[] { "5", "0" });

		tianshu_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int text1 = np1.getValue();
				int text2 = np2.getValue();
				// A choice of 0 and ".0" is refused with a toast and the dialog stays open.
				if (text1 == 0 && text2 == 1) {
					LogUtil.showTost("不能选择0.0天");
				} else {
					// Index 0 maps back to 5, so picking 3 and index 0 writes "3.5".
					String time = text1 + "." + (text2 == 0 ? 5 : 0);
					view.setText(time);
					builder.cancel();
				}
			}
		});

		tianshu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});

		// `showDialog` stores the new dialog in the static `builder`, which the listeners above
		// cancel on click.
		showDialog(mContext, tianshu_dialog);
	}



	// Opens a bottom date picker preset from `date`, or from today when `date` is null, empty or
	// "undefined". The date picked on confirm is written into `view`.
	public static void api_getLocalDateWidget(final Context mContext, String date, final TextView view, int type) {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (date != null) {
			try {
				if (!"".equals(date) && !"undefined".equals(date)) {
					// The text must be year-month-day followed by a space and more text. Month is
					// reduced by one because `Calendar` months start at 0.
					year = Integer.parseInt(date.substring(0, date.indexOf("-")));
					month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"))) - 1;
					// Without a space, `indexOf(" ")` returns -1 and `substring` throws an index
					// exception, which the `NumberFormatException` catch does not handle.
					day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		}

		View date_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_selecttime, null);
		TextView title = (TextView) date_dialog.findViewById(R.id.title);
		title.setText("选择日期");
		
		TextView confirm = (TextView) date_dialog.findViewById(R.id.confirm);
		TextView cancel = (TextView) date_dialog.findViewById(R.id.cancel);
		final ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
		
		final WheelMain wheelMain = new WheelMain(date_dialog, false, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// Year, zero-based month and day preset the wheels. The first and last arguments are fixed
		// values passed to `WheelMain`.
		wheelMain.initDateTimePicker(1,year,month,day,0);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String date = wheelMain.getTime();
				view.setText(date);
				builder.cancel();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(mContext, date_dialog);
	}

	// Date-only variant that also refuses dates before today on confirm. Here the preset text must
	// be exactly year-month-day.
	public static void api_getLocalDateWidget(final Context mContext, String date, final TextView view) {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (date != null && !"".equals(date) && !"undefined".equals(date)) {
			year = Integer.parseInt(date.substring(0, date.indexOf("-")));
			month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"))) - 1;
			// The day runs to the end of the string, so a trailing time part would make `parseInt`
			// throw.
			day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1));
		}

		View date_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_selecttime, null);
		TextView title = (TextView) date_dialog.findViewById(R.id.title);
		title.setText("选择日期");
		
		TextView confirm = (TextView) date_dialog.findViewById(R.id.confirm);
		TextView cancel = (TextView) date_dialog.findViewById(R.id.cancel);
		final ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
		
		final WheelMain wheelMain = new WheelMain(date_dialog);
		wheelMain.screenheight = screenInfo.getHeight();
		
		wheelMain.initDateTimePicker(1,year,month,day,0);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String date = wheelMain.getTime();
				// The picked text is parsed as year-month-day, giving midnight of that day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date selectDate = sdf.parse(date);
					// `nowDate` carries the current time of day, so today's midnight would test as
					// earlier than now. The same-day check excludes today from the rejection so it
					// stays selectable.
					Date nowDate = new Date();
					// dates before today are rejected
					if (!(selectDate.getYear() == nowDate.getYear() && selectDate.getMonth() == nowDate.getMonth() && selectDate.getDate() == 		nowDate.getDate()) && selectDate.getTime() < nowDate.getTime()) {
							LogUtil.showTost("您不能选择小于当前时间");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				view.setText(date);
				builder.cancel();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		showDialog(mContext, date_dialog);
	}
	

	// Creates a fresh bottom-aligned, full-width dialog around `view`, stores it in the static
	// `builder` and shows it. The context must be an Activity.
	public static void showDialog(Context mContext, View view) {
		// Each call replaces the static reference, so picker listeners cancel whichever dialog was
		// created last.
		builder = new Dialog(mContext, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		android.view.WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	
	// Posts a favourite-item request built from `collectParamsVO`, showing the progress dialog
	// until the reply arrives. A success marks an `ImageView` with the active star background.
	public static void globalCollect(final Context context,final View view,CollectParamsVO collectParamsVO) {
		
		// `addHearder` on the application runs before the request so the shared client carries it.
		MyApplication.getInstance().addHearder();
		// The empty message hides the progress text, leaving only the spinner layout.
		CommonUtils.showProgressDialog(context, "");
		
		RequestParams params = new RequestParams();
		params.put("Fa_SourceUserID", ""+collectParamsVO.getFa_SourceUserID());
		params.put("Fa_SourceType", ""+collectParamsVO.getFa_SourceType());
		params.put("Fa_SourceTrueName", collectParamsVO.getFa_SourceTrueName());
		params.put("Fa_Type", ""+collectParamsVO.getFa_Type());
		
		// Optional fields are sent only when set. A zero id or type and null strings are left out
		// rather than sent as "0" or "null".
		if(collectParamsVO.getFa_Source_ID() !=0){
			params.put("Fa_Source_ID", ""+collectParamsVO.getFa_Source_ID());
		}
		if(collectParamsVO.getFa_Content()!=null){
			params.put("Fa_Content", ""+collectParamsVO.getFa_Content());
		}
		if(collectParamsVO.getFa_Desc()!=null){
			params.put("Fa_Desc", ""+collectParamsVO.getFa_Desc());
		}
		if(collectParamsVO.getFa_MiniURL()!=null){
			params.put("Fa_MiniURL", ""+collectParamsVO.getFa_MiniURL());
		}
		if(collectParamsVO.getFa_URL()!=null){
			params.put("Fa_URL", ""+collectParamsVO.getFa_URL());
		}
		if(collectParamsVO.getFa_SingleSourceType()!=0){
			params.put("Fa_SingleSourceType", ""+collectParamsVO.getFa_SingleSourceType());
		}
		// Content length is sent only when `StringUtil.notEmpty` accepts it.
		if(StringUtil.notEmpty(collectParamsVO.getFa_ContentLength())){
			params.put("Fa_ContentLength", collectParamsVO.getFa_ContentLength());
		}
		String url = Constant.BASE_URL + "/Api/AppCloudFavorite/ApiAddCloudFavoriteInfo";
		
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler(){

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
					JSONObject jsonObject = new JSONObject(arg1);
					// The reply is JSON with a `HasError` flag and a `Message`. An error toast
					// also passes `ErrorCode`. Any parse error is printed without a toast.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast((Activity) context, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}else{
						LogUtil.showToast((Activity) context, jsonObject.getString("Message"));
						// Only an `ImageView` gets the active star background. Other view types
						// are left unchanged.
						if(view!=null&&view instanceof ImageView){
							view.setBackgroundResource(R.drawable.btn_conmenu_star_active);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		});
			
	};
	
		
	// Accepts exactly eleven digits starting with 1. An empty string returns false and a null
	// string throws.
	@SuppressLint("NewApi")
	public static boolean isMobileNO(String mobiles){
		
		String telRegex = "[1]\\d{10}";
		if(mobiles.isEmpty())return false;
		else return mobiles.matches(telRegex);
	}

		
	// Requires a local part of letters, digits, underscore, hyphen or dot, then an @. The domain
	// must be dotted labels, or a bracketed three-part numeric prefix, followed by a final part of
	// two to four letters or one to three digits. A five-letter final label fails, and a null
	// argument throws.
	public static boolean isEmail(String email) {

		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p=Pattern.compile(str);
		Matcher m=p.matcher(email);
		return m.matches();
	}

	
}
