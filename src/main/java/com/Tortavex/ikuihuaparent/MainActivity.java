/*
 * Hosts the main tabbed screen. onCreate restarts the whole app when the running flag is off.
 * Otherwise it saves the user's token, picks the database name by user type, and builds five tab
 * fragments that it hands to FragmentTabAdapter with the radio group. Static fields expose the
 * current instance and shared values to other code. onResume restarts ReConnectService every time
 * the screen returns, and a Handler updates four badge views from redDotList when it receives
 * message 0. A back press needs a second press within 1.5 seconds to go to the home screen.
 */
package com.Tortavex.ikuihuaparent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.adapter.FragmentTabAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.RedDotVO;
import com.Tortavex.ikuihuaparent.fragment.ClassViewPagerFragemnt;
import com.Tortavex.ikuihuaparent.fragment.MemberFragment;
import com.Tortavex.ikuihuaparent.fragment.MessageFragment;
import com.Tortavex.ikuihuaparent.fragment.MyFragment;
import com.Tortavex.ikuihuaparent.service.ReConnectService;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.fragment.Fragment3;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    private static Intent intent;

    /**
     * Static so other classes can reach the tab radio group; it is set in onCreate from
     * R.id.main_radiogroup.
     */
    public static RadioGroup rgs;

    public static boolean isForeground = false;

    public List<Fragment> fragments;

    private AudioManager audio;

    /**
     * Holds the last instance that reached the assignment in onCreate; it stays null until some
     * instance gets past the restart check, and onResume skips the service restart while it is
     * null.
     */
    private static Context context;

    // 用户信息首选项
    private SharedPreferences preference = null;

    private String uToken, uType;

    public static Activity activity = null;

    /**
     * Resource IDs of the theme's activity-open animations, read in onCreate; each is 0 when the
     * theme defines none.
     */
    public int activityOpenEnterAnimation; // 进
    public int activityOpenExitAnimation;// 出

    private View tran_view;

    /**
     * Set to the current time in milliseconds, as a string, each time onCreate runs.
     */
    public static String avatarTimelog;

    /**
     * Filled by handler from the red dot entry with key 0.
     */
    public static Long getDataTime;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Registered through setSaveMemberLinstenter; the field stays null until something sets it.
     */
    public interface SaveMemberLinstenter {
        boolean saveMember();
    }

    public SaveMemberLinstenter saveMemberLinstenter;

    public SaveMemberLinstenter getSaveMemberLinstenter() {
        return saveMemberLinstenter;
    }

    public void setSaveMemberLinstenter(SaveMemberLinstenter saveMemberLinstenter) {
        this.saveMemberLinstenter = saveMemberLinstenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Saved fragments are not restored, because the tabs are rebuilt below, and the
            // contacts tab's ParentMemberFragment needs its top view and type from the constructor.
            super.onCreate(null);
            // The translucent status bar works with the full-screen layout flags set on tran_view
            // in onWindowFocusChanged, so content draws under the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            setContentView(R.layout.activity_main_tab);
            tran_view = findViewById(R.id.tran_view);

            // Two lookups: first the theme's windowAnimationStyle resource, then the open enter
            // and exit animations inside that style; each TypedArray is recycled before the next
            // one is obtained or the method moves on.
            TypedArray activityStyle1 = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
            int windowAnimationStyleResId1 = activityStyle1.getResourceId(0, 0);
            activityStyle1.recycle();
            activityStyle1 = getTheme().obtainStyledAttributes(windowAnimationStyleResId1, new int[]{
                    android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
            activityOpenEnterAnimation = activityStyle1.getResourceId(0, 0);
            activityOpenExitAnimation = activityStyle1.getResourceId(1, 0);

            activityStyle1.recycle();

            avatarTimelog = String.valueOf(System.currentTimeMillis());

            MyApplication.getInstance().addActivity(this);
            // If the app is not flagged as running, the whole app is restarted and the rest of
            // setup is skipped, so the fields below stay unset for this instance.
            if (!Constant.IS_RUNNING) {
                MyApplication.getInstance().restartApp();
                return;
            }
            preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);

            // User type "1" selects the teacher database name; any other type selects the parent
            // one.
            if ("1".equals(MyApplication.USER_INFO.getUserType())) {
                Constant.CURRENT_DATABASE_NAME = "TEACHER_VS_DB";
            } else {
                Constant.CURRENT_DATABASE_NAME = "PARENT_VS_DB";
            }

            if (MyApplication.USER_INFO != null) {
                uToken = MyApplication.USER_INFO.getUserToken();
                uType = MyApplication.USER_INFO.getUserType();
            }

            // Token and type are persisted only when the token is non-empty; commit writes
            // synchronously before setup continues.
            if (uToken != null && !uToken.isEmpty()) {
                SharedPreferences.Editor editor = preference.edit();
                editor.putString("UserToken", uToken);
                editor.putString("UserType", uType);
                editor.commit();
            }

            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The volume keys adjust the ring stream while this activity is in front.
            setVolumeControlStream(AudioManager.STREAM_RING);

            context = this;
            activity = this;
            // 初始化首页
            rgs = (RadioGroup) findViewById(R.id.main_radiogroup);
            // These five fragments go to FragmentTabAdapter in this order, with the radio group
            // and the frame R.id.main_frame; checking the first radio button afterwards selects
            // the first tab.
            fragments = new ArrayList<Fragment>();
            fragments.add(new MessageFragment()); // 消息
            fragments.add(new Fragment3(0));
            fragments.add(new ClassViewPagerFragemnt()); // 班级
            fragments.add(new MemberFragment()); // 通讯录
            MyFragment myFragment = new MyFragment();
            myFragment.setuType(uType);
            fragments.add(myFragment); // 我的
            Constant.isLogin = true;
            // 初始化界面切换控件，默认选中第一个
            @SuppressWarnings("unused")
            FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_frame, rgs, true);
            ((RadioButton) rgs.getChildAt(0)).setChecked(true);
            main_dian1 = (TextView) findViewById(R.id.main_dian1);
            main_dian2 = (TextView) findViewById(R.id.main_dian2);
            main_dian3 = (TextView) findViewById(R.id.main_dian3);
            main_dian4 = (TextView) findViewById(R.id.main_dian4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            // The flags are applied again each time the window regains focus, which restores them
            // after the system clears them when the bars are shown.
            if (hasFocus) {
                int uiOptions;
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                tran_view.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels, or
        // 0 when no such resource is found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("MainActivity", "onResume");
        if (context != null) {
            try {
                // Stopping and then starting ReConnectService forces a fresh start on every
                // resume; any failure is only printed.
                Intent reconnectInt = new Intent(context, ReConnectService.class);
                context.stopService(reconnectInt);
                context.startService(reconnectInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean backFlag = false;
    Handler backHandler = new Handler();

    @Override
    public void onBackPressed() {
        // On a first press this shows a hint and sets backFlag; a second press within 1500 ms
        // starts the home screen instead of finishing. Example: presses at 0 ms and 800 ms go
        // home, while presses at 0 ms and 2000 ms show the hint twice. Each press posts its own
        // reset, so a reset from an earlier press can clear the flag less than 1500 ms after a
        // later press.
        if (!backFlag) {
            Toast.makeText(this, "再按一次回到桌面", 1000).show();
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
        backFlag = true;
        backHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                backFlag = false;
            }
        }, 1500);
    }

    /**
     * Badge views assigned at the end of onCreate and toggled by handler; they are null if setup
     * stopped earlier.
     */
    TextView main_dian1, main_dian2, main_dian3, main_dian4;

    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog that CommonUtils left showing when the screen goes away.
        CommonUtils.cancelProgressDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Entries read by handler on message 0; the list must be filled before that message is sent.
     */
    List<RedDotVO> redDotList = new ArrayList<RedDotVO>();

    Handler handler = new Handler() {
        @SuppressWarnings("incomplete-switch")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled. Key 2 drives main_dian1, key 1 main_dian2, key 3 main_dian3
            // and key 4 main_dian4; each badge is shown when its value is above 0 and hidden
            // otherwise. Key 0 stores its time in getDataTime, and key 5 changes nothing. For
            // example, an entry with key 1 and value 3 shows main_dian2.
            switch (msg.what) {
                case 0:
                    for (RedDotVO red : redDotList) {
                        if (red.getKey() == 0) {
                            getDataTime = red.getTime();
                        } else if (red.getKey() == 5) {

                        } else if (red.getKey() == 2) {
                            if (red.getValue() > 0) {
                                main_dian1.setVisibility(View.VISIBLE);
                            } else {
                                main_dian1.setVisibility(View.GONE);
                            }
                        } else if (red.getKey() == 1) {
                            if (red.getValue() > 0) {
                                main_dian2.setVisibility(View.VISIBLE);
                            } else {
                                main_dian2.setVisibility(View.GONE);
                            }
                        } else if (red.getKey() == 3) {
                            if (red.getValue() > 0) {
                                main_dian3.setVisibility(View.VISIBLE);
                            } else {
                                main_dian3.setVisibility(View.GONE);
                            }
                        } else if (red.getKey() == 4) {
                            if (red.getValue() > 0) {
                                main_dian4.setVisibility(View.VISIBLE);
                            } else {
                                main_dian4.setVisibility(View.GONE);
                            }
                        }

                    }
                    break;

            }
        }
    };
}
