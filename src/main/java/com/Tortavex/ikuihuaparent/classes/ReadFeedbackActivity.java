package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.Tortavex.ikuihuaparent.fragment.ReadFragment;
import com.Tortavex.ikuihuaparent.fragment.UnReadFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFeedbackActivity extends FragmentActivity implements View.OnClickListener{
	private RelativeLayout top_view;
	private TextView tv_title;
	//部门
	private TextView department_tv;
	private View department_view;
	//家长
	private TextView parent_tv;
	private View parent_view;
	//字体颜色
	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	
	/**fragment*/
	private UnReadFragment unReadFragment;
	private ReadFragment readFragment;
	private List<Read> Read=new ArrayList<Read>();
	private List<Read> unRead=new ArrayList<Read>();
	private boolean isRead=false;

	private int group_size=0;
	
	/**viewPager*/
	private ViewPager vpPages;
	private List<Fragment> fragments=new ArrayList<Fragment>();
	private String MainID;

	private int votei = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		votei = getIntent().getIntExtra("votei", 0);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.read_feedback_layout);

		initView();
	}
	
	@SuppressLint("InlinedApi") 
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView(){
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		
		parent_tv = (TextView)findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv=(TextView)findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		if (votei == 1) {
			department_tv.setText("未投票");
			parent_tv.setText("已投票");
			tv_title.setText("投票反馈");
		}
		department_view=findViewById(R.id.department_view);
		parent_view=findViewById(R.id.parent_view);
		
		unReadFragment=(UnReadFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_infodetial_pages + ":0");
		if (unReadFragment == null) {
			unReadFragment=new UnReadFragment();
		}
		readFragment=(ReadFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_infodetial_pages + ":1");
		if (readFragment == null) {
			readFragment=new ReadFragment();
		}
		fragments.add(unReadFragment);
		fragments.add(readFragment);
		
		vpPages = (ViewPager)findViewById(R.id.vp_infodetial_pages);

		RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		//设置适配器
		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		
		isRead = getIntent().getBooleanExtra("read",false);
		if (isRead) {
			vpPages.setCurrentItem(1);//默认显示已读
			parent_tv.performClick();
		}else{
			vpPages.setCurrentItem(0);//默认显示未读
		}
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			   @SuppressLint("ResourceAsColor")
			public void onPageSelected(int position) {      
			    if(position == 0){
			    	setDepart();
			    }
			    if (position==1) {
			    	setParent();
				}
			   }      
			   //position ：当前页面，及你点击滑动的页面
			   //arg1:当前页面偏移的百分比
			   //arg2:当前页面偏移的像素位置
			   public void onPageScrolled(int position, float arg1, int arg2) { }      
			   //当滑动状态改变时调用
			   public void onPageScrollStateChanged(int position) { } 
		}); 
		
		MainID=(String)getIntent().getCharSequenceExtra("MainID");
		apiNoticeReadInfo();
	}
	public void setDepart(){
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}
	public void setParent(){
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {  
	    super.onResume();  
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if ((requestCode == 101) && (resultCode == RESULT_OK)) {
			finish();
	    }
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {  
		  ArrayList<Fragment> listFragments = new ArrayList<Fragment>(); 
	      public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> framlist) {  
	          super(fm);  
	          listFragments=framlist;  
	      }  
	      @Override  
	      public Fragment getItem(int position) {  
	          return listFragments.get(position);   
	      }  
	      @Override  
	      public int getCount() {   
	          return listFragments.size();   
	      }     
	 }
	
	public void apiNoticeReadInfo() {
		MyApplication.getInstance().addHearder();
		String urlTail = "";
		if (votei == 1) {
			urlTail = "/API/Vote/ApiVoteChooseInfo?VoteID=" + MainID;
		}else{
			urlTail = "Api_V2/ClassNotice/ApiNoticeReadInfo?MainID=" + MainID;
		}
		String url = Constant.BASE_URL + urlTail;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				Toast.makeText(ReadFeedbackActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("msg", arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ReadFeedbackActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						getJsonDate(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
			
		});
	}
	private void getJsonDate(JSONObject jsonObject)throws JSONException{
		JSONObject dataJsonObject = jsonObject.getJSONArray("Data").getJSONObject(0);
		JSONArray ReadList = dataJsonObject.getJSONArray("ReadList");
		JSONArray unReadList = dataJsonObject.getJSONArray("UnReadList");
		
		Gson gson=new  Gson();
		if (ReadList != null) {
			Read=(List<Read>)gson.fromJson(ReadList.toString(), new TypeToken<List<Read>>(){}.getType());
		}
		if (unReadList != null) {
			unRead = (List<Read>)gson.fromJson(unReadList.toString(), new TypeToken<List<Read>>(){}.getType());
		}
		handler.sendEmptyMessage(1);
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				unReadFragment.setReads(unRead);
				readFragment.setReads(Read);
				break;

			default:
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0 );
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1 );
			break;
		default:
			break;
		}
	}
}
