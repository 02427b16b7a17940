/*
 * Shows a searchable list of schools. onCreate builds the views and calls getData, which fetches
 * schools and posts a message to handler. The handler turns each school into a copy carrying full
 * pinyin, initials and a sort letter, stores the copies as SourceDateList, and reapplies whatever
 * search text is already typed. Each keystroke runs filterData, which matches the text against the
 * name and pinyin fields and hands the matches to ChooseSchoolAdapter.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.ChooseSchoolAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.SchoolVo;
import com.Tortavex.ikuihuaparent.utils.CharacterParser;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseSchoolActivity extends UMBaseActivity {

	private RelativeLayout layout_back;

	private CharacterParser characterParser;

	private EditText search_depart_et;
	private ListView depart_listview;
	private ChooseSchoolAdapter adapter;

	/**
	 * Raw list from the server. getData replaces it with Gson's parsed list instead of filling it
	 * in place.
	 */
	private List<SchoolVo> SchoolVos = new ArrayList<SchoolVo>();
	private String SchoolID;

	/**
	 * Pinyin-filled copies built by filledData, and the only list that filterData searches. It
	 * stays null until the first successful response.
	 */
	private List<SchoolVo> SourceDateList;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);
		
		SchoolID = getIntent().getStringExtra("SchoolID");
		initView();
		getData();
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		characterParser = CharacterParser.getInstance();

		search_depart_et = (EditText) getView(R.id.search_depart_et);
		depart_listview = (ListView) getView(R.id.depart_listview);
		adapter = new ChooseSchoolAdapter(this);
		depart_listview.setAdapter(adapter);
		// Filters on every change to the search text, so the list narrows as each character is
		// typed.
		search_depart_et.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	filterData(s.toString());
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
        }); 
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Rebuilds the searchable list from the new server data, then filters with the current
			// text, so anything typed while loading still applies.
			SourceDateList = filledData(SchoolVos);  
			filterData(search_depart_et.getText().toString());
			 
		};
	};
	 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	 
	
	/** 
     * 根据输入框中的值来过滤数据并更新ListView 
     *  
     * @param filterStr 
     */  
    private void filterData(String filterStr) {  
        List<SchoolVo> filterDateList = new ArrayList<SchoolVo>();  
  
        // Empty text shows the whole source list itself. Otherwise a new list is built containing
        // only the matches.
        if (TextUtils.isEmpty(filterStr)) {  
            filterDateList = SourceDateList;  
        } else if (SourceDateList != null) {  
            filterDateList.clear();  
            for (SchoolVo sortModel : SourceDateList) {  
                String name = sortModel.getSchoolName();  
                String allPinyin=sortModel.getAllPinyin();
                String firstPinyin=sortModel.getFirstPinyin();
                // A school matches if its name contains the text anywhere, or if either pinyin
                // form starts with the text as typed or lowercased. For example, typing "BJ"
                // matches a school whose firstPinyin is "bjsz" through the lowercased check.
                if (name.indexOf(filterStr.toString()) != -1  
                        || allPinyin.startsWith(filterStr.toString())  
                        ||allPinyin.startsWith(filterStr.toString().toLowerCase())
                        || firstPinyin.startsWith(filterStr.toString())  
                        ||firstPinyin.startsWith(filterStr.toString().toLowerCase())
                        ) {  
                    filterDateList.add(sortModel);  
                }  
            }  
        }  
  
        adapter.setReadList(filterDateList);
        adapter.notifyDataSetChanged();
    }  
	
	/**
	 * Builds new SchoolVo copies carrying name, phone, ID, full pinyin, initials and a sort
	 * letter. The input list and its items are not changed.
	 */
	private List<SchoolVo> filledData(List<SchoolVo> date) {  
        List<SchoolVo> mSortList = new ArrayList<SchoolVo>();  

        for (int i = 0; i < date.size(); i++) {  
            SchoolVo sortModel = new SchoolVo();  
            sortModel.setSchoolName(date.get(i).getSchoolName());
            sortModel.setPhoneNumber(date.get(i).getPhoneNumber());
            sortModel.setAllPinyin(characterParser.getSelling(date.get(i).getSchoolName()));
            sortModel.setFirstPinyin(characterParser.getFistSpelling(date.get(i).getSchoolName()));
            sortModel.setSchoolID(date.get(i).getSchoolID());
            // 汉字转换成拼音  
            String pinyin = characterParser.getSelling(sortModel.getSchoolName());  
            // The sort letter is the uppercased first pinyin character if it is A to Z, otherwise
            // "#". For example, pinyin "beijing" gives "B", while pinyin starting with "3" gives
            // "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();  
  
            // 正则表达式，判断首字母是否是英文字母  
            if (sortString.matches("[A-Z]")) {  
                sortModel.setSortLetters(sortString.toUpperCase());  
            } else {  
                sortModel.setSortLetters("#");  
            }  
  
            mSortList.add(sortModel);  
        }  
        return mSortList;  
  
    }  
	
	/**
	 * 获取数据
	 */
	private void getData() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "api/Authority/SearchSchools";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				SchoolVos.clear();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// On an error flag, the server's Message and ErrorCode are shown in a toast.
					// No message is posted, so the shown list stays as it was.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ChooseSchoolActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						JSONArray jarray = jsonObject.getJSONArray("Data");
						// Gson's list replaces SchoolVos outright. The pinyin fields and the
						// filtering are added afterwards by the handler.
						SchoolVos = gson.fromJson(jarray.toString(),
								new TypeToken<List<SchoolVo>>() {
								}.getType());
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}

			}
		});
	}
}
