/*
 * Hosts the school app's main screen. onCreate resolves the theme's activity-open animations,
 * registers with MyApplication, copies the logged-in user's token and type into SharedPreferences
 * and picks the database name by user type. initView then builds five tab fragments bound to a
 * radio group. A handler walks a list of red-dot entries and shows or hides one badge per tab. A
 * first back press only warns; a second within 1.5 seconds sends the user to the home screen, and
 * pause and resume are reported to MobclickAgent.
 */
package com.Tortavex.ikuihuaschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaschool.fragment.WorkFragment;
import com.umeng.analytics.MobclickAgent;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity{
	
	private static String TAG = "MainActivity";
	/**
	 * Static, so the tab radio group, the red-dot timestamp and the school name are shared by
	 * every instance and can be reached without one.
	 */
	public static RadioGroup rgs;
	public List<Fragment> fragments;
	private SharedPreferences preference = null;
	TextView main_dian1,main_dian2,main_dian3,main_dian4;
	public static Long getDataTime; //红点数据中携带的时间戳
	public static String schoolName;
	private String uToken,uType;   //uToken:用户令牌，uType:用户类型
	
	private View tran_view;
	List<RedDotVO> redDotList = new ArrayList<RedDotVO>();
	
	public int activityOpenExitAnimation;
	public int activityOpenEnterAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, because the tabs are rebuilt below, and the contacts
		// tab's ParentMemberFragment needs its top view and type from the constructor.
		super.onCreate(null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_school_main);
		tran_view = findViewById(R.id.tran_view);
		
		// Two-step theme lookup: first the resource id of the theme's windowAnimationStyle, then,
		// from that style, the open enter and exit animations. Each falls back to 0 when the
		// attribute is absent, and each TypedArray is recycled before the variable is reused.
		TypedArray activityStyle1 = this.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId1 = activityStyle1.getResourceId(0, 0);

		activityStyle1.recycle();

		activityStyle1 = this.getTheme().obtainStyledAttributes(
				windowAnimationStyleResId1,
				new int[] { android.R.attr.activityOpenEnterAnimation,
						android.R.attr.activityOpenExitAnimation });

		activityOpenEnterAnimation = activityStyle1.getResourceId(0, 0);
		activityOpenExitAnimation = activityStyle1.getResourceId(1, 0);
		activityStyle1.recycle();
		MyApplication.getInstance().addActivity(this);
		preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);  //SharedPreferences:移动用户偏好存放的地方
		
		if (MyApplication.USER_INFO != null) {  //获取登录后保存的用户信息中的令牌和用户类型
			uToken = MyApplication.USER_INFO.getUserToken();
			uType = MyApplication.USER_INFO.getUserType();
		}
		
		// Only a non-empty token is written, so a missing USER_INFO leaves any token stored by an
		// earlier session in place; the type is written alongside it, even if null.
		if (uToken != null && !"".equals(uToken)) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("UserToken", uToken);
			editor.putString("UserType", uType);
			editor.commit();
		}

		schoolName=getIntent().getStringExtra("schoolName");

		 //判断当前是老师还是家长，此处暂用于修改当前的db文件
		try {
			// A null USER_INFO throws here and lands in the catch, which restarts the app instead
			// of going on without a database name. Type "1" selects TEACHER_VS_DB and any other
			// value PARENT_VS_DB.
			if ("1".equals(MyApplication.USER_INFO.getUserType())) {
				Constant.CURRENT_DATABASE_NAME = "TEACHER_VS_DB";
			} else {
				Constant.CURRENT_DATABASE_NAME = "PARENT_VS_DB";
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyApplication.getInstance().restartApp();
		}

		initView();
	}
	
	private void initView() {
		rgs=(RadioGroup) findViewById(R.id.main_radiogroup);
		// The list order is the order handed to FragmentTabAdapter with the container id and radio
		// group: index 0 WorkFragment, 1 MessageFragment, 2 ClassViewPagerFragemnt, 3
		// MemberFragment, 4 MyFragment.
		fragments = new ArrayList<Fragment>();
		WorkFragment workFragment = new WorkFragment();
		MessageFragment message = new MessageFragment();
		ClassViewPagerFragemnt classViewPagerFragemnt=new ClassViewPagerFragemnt();
		MemberFragment memberFragment = new MemberFragment();
		MyFragment myFragment = new MyFragment();
		fragments.add(workFragment);
		fragments.add(message);
		fragments.add(classViewPagerFragemnt);
		fragments.add(memberFragment);
		fragments.add(myFragment);
		
		new FragmentTabAdapter(this, fragments,
				R.id.main_frame, rgs, false);
		((RadioButton) rgs.getChildAt(0)).setChecked(true);

		// These are the four badges updated by handler: main_dian1 to main_dian4 follow red-dot
		// keys 5, 2, 1 and 3 respectively.
		main_dian1=(TextView)findViewById(R.id.main_dian1);
		main_dian2=(TextView)findViewById(R.id.main_dian2);
		main_dian3=(TextView)findViewById(R.id.main_dian3);
		main_dian4=(TextView)findViewById(R.id.main_dian4);
	}
	
	@SuppressLint("NewApi") 
    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {
		try{
			super.onWindowFocusChanged(hasFocus);  
	        // The layout-fullscreen and immersive flags are reapplied each time the window regains
	        // focus; any exception is logged and ignored.
	        if(hasFocus){  
	        	tran_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE);  
	        } 
		}catch(Exception e){ 
			e.printStackTrace();
		}
    } 
      
    /**
     * Callback whose saveMember returns a boolean; the activity only stores it and hands it out
     * through the setter and getter.
     */
    public interface SaveMemberLinstenter{
        public boolean saveMember();
    }
    
    public SaveMemberLinstenter saveMemberLinstenter;
    
    public SaveMemberLinstenter getSaveMemberLinstenter() {
		return saveMemberLinstenter;
	}

	public void setSaveMemberLinstenter(SaveMemberLinstenter saveMemberLinstenter){
		this.saveMemberLinstenter=saveMemberLinstenter;
	}

    
    //获取状态栏高度
    public int getStatusBarHeight(){
    	int result = 0;    
    	// getIdentifier returns 0 when the system has no status_bar_height dimension, and in that
    	// case the method returns 0 pixels.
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
		// Paired with the report in onResume, so each resume has a matching pause.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i("SchoolMainActivity", "onResume");
	}

    //再按一次回到桌面
  	private boolean backFlag = false;
  	Handler backHandler = new Handler();
  	@Override
  	public void onBackPressed() {
  		// A first press only shows the toast. A press while backFlag is still true launches the
  		// home screen through ACTION_MAIN with CATEGORY_HOME, and this activity is not finished.
  		if (!backFlag)
  		{
  			Toast.makeText(this, "再按一次回到桌面", 1000).show();
  		}
  		else
  		{
  			Intent i = new Intent();
  			i.setAction(Intent.ACTION_MAIN);
  			i.addCategory(Intent.CATEGORY_HOME);
  			startActivity(i);
  		}
  		// Every press sets the flag and posts its own reset 1500 ms later. For example, with
  		// presses at 0 ms and 1000 ms, the second press goes home, and the reset posted by the
  		// first press clears the flag at 1500 ms.
  		backFlag = true;
  		backHandler.postDelayed(new Runnable() {
  			public void run() {
  				backFlag = false;
  			}
  		}, 1500);
  	}
  	
  	Handler handler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			// Only what 0 is acted on. An entry with key 0 stores its time in getDataTime; keys 5,
			// 2, 1 and 3 show their badge when the value is above 0 and hide it otherwise; key 4
			// and other keys change nothing. When one key appears several times, the last entry
			// wins.
			switch(msg.what){ 
				case 0: 
					for(RedDotVO red:redDotList){
						if(red.getKey()==0){
							getDataTime=red.getTime();
						}else if(red.getKey()==5){
							if(red.getValue()>0){
								main_dian1.setVisibility(View.VISIBLE);
							}else{
								main_dian1.setVisibility(View.GONE);
							}
						}else if(red.getKey()==2){
							if(red.getValue()>0){
								main_dian2.setVisibility(View.VISIBLE);
							}else{
								main_dian2.setVisibility(View.GONE);
							}
						}else if(red.getKey()==1){
							if(red.getValue()>0){
								main_dian3.setVisibility(View.VISIBLE);
							}else{
								main_dian3.setVisibility(View.GONE);
							}
						}else if(red.getKey()==3){
							if(red.getValue()>0){
								main_dian4.setVisibility(View.VISIBLE);
							}else{
								main_dian4.setVisibility(View.GONE);
							}
						}else if(red.getKey()==4){
						}
					}
					break;
				default:
					break;
				} 
			}
		};
    
  	@Override
  	public void onDestroy() {
  		super.onDestroy();
  		// Dismisses any progress dialog held by CommonUtils when the activity is destroyed.
  		CommonUtils.cancelProgressDialog();
  	}
  	
  	@Override
  	protected void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);
  	}
  	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

}
