/*
 * Shows a web page for picking a school and links it to the activity through a JavaScript object
 * named "Android". The school passed in by the caller is stored as JSON, which the page can read
 * back to preselect it. When the page reports a choice that has a non-empty URL, the activity
 * returns name, city, URL and id as an OK result and closes.
 */
package com.zj.wisdomcampus.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaschool.view.BaseWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceSchoolActivity extends BaseWebActivity implements View.OnClickListener {
	JSONObject json = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传递过来的数据
		Intent data = getIntent();
		String name = data.getStringExtra("name");
		String city = data.getStringExtra("city");
		String id = data.getStringExtra("id");	
		// A missing extra is null rather than "", so it passes this check. org.json drops keys
		// whose value is null, leaving them absent from json.
		if(!"".equals(name) && !"".equals(city)){
			try {
				json.put("name", name);
				json.put("city", city);
				// The seed always carries an empty url, which is the value that
				// api_SetSelectedSchool treats as "no choice".
				json.put("url", "");
				json.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String url = Constant.BASE_SCHOOL_URL + "web/choseSchool.html";
		getBaseWebView().loadUrl(url);
		getBaseWebView().addJavascriptInterface(new WebViewInterface(this), "Android"); // Android为注入后js对于对象的标识
        tv_right.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
        }
    }
    
	private class WebViewInterface {
		Context mContext;
		
		WebViewInterface(Context c) {
			mContext = c;
		}
		
		@JavascriptInterface  
		public void api_SetSelectedSchool(final String city, final String name, final String url, final String id) { 
			
			try {
				// JavaScript bridge calls arrive on a background thread, so setResult and finish
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
		  			@Override
		  			public void run() {
		  				
				  		// An empty url sends nothing back and keeps the page open for another
				  		// choice.
				  		if(!"".equals(url)){
				  			Intent data = new Intent();
				  			data.putExtra("name", name); //学校名称
				  			data.putExtra("city", city); //城市名称
				  			data.putExtra("url", url); //学校URL
				  			data.putExtra("id", id); //学校ID
				  			setResult(Activity.RESULT_OK, data);
		            		finish();
				  		}
		  			}
				});
			} catch (Exception e) {
				Log.e(getPackageName(), "Failed to create JSON object from web view data");
			}  
		}
		
		@JavascriptInterface
		public String api_GetSelectedSchool() {
			 Log.i("test", "json:"+json.toString());
			 return json.toString();
		}  
	}

}
