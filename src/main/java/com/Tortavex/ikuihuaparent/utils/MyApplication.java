/*
 * Application subclass that sets up process-wide services at start and exposes them through static
 * fields: the shared AsyncHttpClient, AQuery, the social share controller, JPush and the cache
 * directory. getInstance and getmContext only return values after onCreate has run, because both
 * statics are assigned there. It keeps an activity stack that screens push with addActivity and
 * that exit, popActivity and popActivityToOne unwind from the top. Restart methods launch an
 * activity and then end the process, and addHearder copies the user token and device details onto
 * the shared client as request headers.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.rallera.custom.cache.CacheManager;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zj.wisdomcampus.HomeActivity;
import com.zj.wisdomcampus.SplashActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MyApplication mApplication;

    private static Context mContext;
    //友盟
    public static UMSocialService mController = null;
    // UserInfo
    public static UserInfo USER_INFO = null;

    public static AQuery AQUERY = null;
    private TelephonyManager mTm;
    // Activity堆栈
    private static Stack<Activity> activityStack;

    /**
     * Static and only created when null, so all callers share one client; onTerminate cancels its
     * requests and clears it.
     */
    public static AsyncHttpClient client = null;
    public final int NUM_PAGE = 6;
    public int NUM = 20;
    public int FACE_NUM = 105;
    // 表情<string,resource>
    private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
    // 表情<string,resource>
    private Map<String, Integer> mFaceGifMap = new LinkedHashMap<String, Integer>();


    public static MyApplication getInstance() {
        return mApplication;
    }


    public Map<String, Integer> getmFaceMap() {
        return mFaceMap;
    }


    public Map<String, Integer> getmFaceGifMap() {
        return mFaceGifMap;
    }

    public void clean() {
        Constant.isLogin = false;
    }

    /**
     * Installed first in onCreate, but init() replaces it at the end of onCreate, so it only
     * covers crashes in the steps between.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            restartApp2();
        }
    };

    /**
     * Queues SplashActivity in a new task, then kills this process at once.
     */
    public void restartApp2() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(restartHandler); // 程序崩溃时触发线程

        mApplication = this;
        mContext = this.getApplicationContext();
        AQUERY = new AQuery(mContext);
        mTm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        if (client == null) {
            client = new AsyncHttpClient();
            // The timeout is in milliseconds: 10000 is ten seconds.
            client.setTimeout(10000);
        }
        JPushInterface.setDebugMode(false); // 设置开启日志, 发布时请关闭日志
        JPushInterface.init(this);
        CacheManager.getInstance().initCacheDir();
        init();
    }

    /**
     * 初始化
     */
    public void init(){
        UnCeHandler catchExcep= new UnCeHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(catchExcep);

    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        MyApplication.mContext = mContext;
    }

    /**
     * push the activity into the stack.
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // The stack is created only here; popActivityToOne and popActivity() use it without a null
        // check, so they need at least one earlier addActivity.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        Log.v("add-", activity.getLocalClassName() + "!");
        activityStack.add(activity);
    }

    /**
     * 重启app，打开HomeActivity
     */
    public void restartApp(Context context) {

        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.getApplicationContext().startActivity(intent);
        // System.exit follows startActivity directly, so no code after this call runs in the
        // caller.
        System.exit(0);
    }

    /**
     * 重新启动引导Activity
     */
    public void restartApp() {
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.getApplicationContext().startActivity(intent);
        System.exit(0);
    }

    /**
     * pop all the activities from he stack.
     */
    public void exit() {

        try {
            // Stops when the stack is missing or empty; each pass finishes and removes the top
            // activity, so [A, B, C] finishes C, then B, then A.
            while (true) {
                if (activityStack == null) {
                    break;
                }
                Log.v("pop-", activityStack.size() + "!");
                if (activityStack.isEmpty()) {
                    break;
                }
                Activity activity = currentActivity();
                if (activity != null) {
                    popActivity(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pop the specified activity from the stack.
     *
     * @param activity
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            // Stack.remove drops the first equal element from the bottom, so an activity pushed
            // twice keeps its upper entry until the next pop.
            activityStack.remove(activity);
        }
    }

    /**
     * pop the activities from the last one to specified one.
     *
     * @param one
     */
    public void popActivityToOne(Activity one) {
        // With [A, B, C] and one = B, C is finished and B stays on top; if one is not in the
        // stack, the loop empties it.
        while (!activityStack.isEmpty()) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            Log.v("pop-", activity.getLocalClassName() + "!");
            if (activity.equals(one)) {
                break;
            } else {
                popActivity(activity);
            }
        }
    }

    /**
     * get the last activity in the stack. usually the top of the stack.
     */
    public Activity currentActivity() {
        Activity activity = null;
        try {
            // lastElement throws on an empty stack, and a null stack throws NullPointerException;
            // both are caught and null is returned.
            activity = activityStack.lastElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * pop the last activity from the stack.
     */
    public void popActivity() {
        // Unlike currentActivity this has no catch, so an empty stack throws
        // NoSuchElementException here.
        Activity activity = activityStack.lastElement();
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (client != null) {
            client.cancelRequests(getApplicationContext(), true);
            client = null;
        }
    }

    /**
     * Headers added here stay on the shared client for later requests, so this must run again
     * after USER_INFO changes for the new token to be sent.
     */
    public void addHearder() {
        try {
            if (USER_INFO != null) {
                client.addHeader("sgToken", USER_INFO.getUserToken());
                Log.i("addHearder", "USER_INFO != null");
            } else {
                Log.i("addHearder", "USER_INFO === null");
                client.addHeader("sgToken", null);
            }
            // getPhoneNumber falls back to the device id when the line number is null or empty.
            client.addHeader("sgPhone", getPhoneNumber());
            client.addHeader("sgDeviceType", "3");
            client.addHeader("sgDevice", android.os.Build.BRAND + " "
                    + android.os.Build.MODEL);
            client.addHeader("sgVersion", getVersion());
            client.addHeader("sgSystem", android.os.Build.VERSION.RELEASE);
            client.addHeader("sgKey", Constant.DEVICE_ID);
            client.addHeader("sgDesc", "");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersion(){
        String versionName="";
        try {
            PackageManager manager =MyApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Any exception, such as a missing permission, is caught, and whatever was read before it is
     * returned, starting from an empty string.
     */
    public static String getPhoneNumber() {
        String phone = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phone = tm.getLine1Number();
            String imei = tm.getDeviceId();
            if( phone==null||phone.isEmpty()) {
                phone = imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image cache held by AQuery's bitmap callback.
        BitmapAjaxCallback.clearCache();
    }

    public static boolean isRunningForeground(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        // Looks only at the topmost task; get(0) throws if the list comes back empty.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean isLastActivity(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);

        ComponentName top_cn = am.getRunningTasks(1).get(0).topActivity;
        ComponentName base_cn = am.getRunningTasks(1).get(0).baseActivity;

        // True when the top task's top and base components are equal, for example a task holding a
        // single activity.
        if (top_cn.equals(base_cn)) {
            return true;
        }

      return false;
    }

    /**
     * 程序是否在前台运行
     */
    public static boolean isAppInForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Any running process named like the package matches, whatever its importance, so a live
        // process in the background also returns true.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
