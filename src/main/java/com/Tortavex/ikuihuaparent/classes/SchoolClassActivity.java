/*
 * Lists the classes of the school named by the "SchoolID" extra and filters them as the user
 * types. getData fetches the list from one of two base URLs chosen by the "fromParent" extra and
 * Gson fills SchoolClassVos. A handler message then makes filledData build SourceDateList with
 * pinyin spellings and sort letters. filterData hands either the whole SourceDateList or the
 * entries matching the search text to SchoolClassAdapter.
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

import com.Tortavex.ikuihuaparent.adapter.SchoolClassAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.SchoolClassVo;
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

public class SchoolClassActivity extends UMBaseActivity{
	private ListView depart_listview;
	private RelativeLayout layout_back;
	private EditText search_depart_et;
	/**
	 * Enriched copies built by filledData; every search runs against this list.
	 */
	private List<SchoolClassVo> SourceDateList = new ArrayList<SchoolClassVo>();
	private SchoolClassAdapter adapter;
	
	/**
	 * Raw server list, replaced on each successful parse.
	 */
	private List<SchoolClassVo> SchoolClassVos = new ArrayList<SchoolClassVo>();

	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private String SchoolID;
	/**
	 * True selects BASE_URL for the class request, false selects BASE_URL2.
	 */
	private boolean fromParent = false; // 传过来是家长
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_depart);
		SchoolID =  this.getIntent().getStringExtra("SchoolID");
		fromParent = this.getIntent().getBooleanExtra("fromParent", false);
		initView();
		getData();
	}
	private void initView() {
		layout_back = (RelativeLayout) this.getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchoolClassActivity.this.onBackPressed();
			}
		});
		characterParser = CharacterParser.getInstance();
		search_depart_et = (EditText) this.getView(R.id.search_depart_et);
		depart_listview =  (ListView) this.getView(R.id.depart_listview);
		adapter = new SchoolClassAdapter(this);
		depart_listview.setAdapter(adapter);
		
		// Filters on every keystroke; before the data arrives SourceDateList is empty, and the
		// handler filters again with the typed text once the data is in.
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
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	
	/**
	 * Builds a new result list for each call and passes it to the adapter, then redraws.
	 */
	private void filterData(String filterStr){
		List<SchoolClassVo> filterDateList = new ArrayList<SchoolClassVo>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty text shows SourceDateList itself, not a copy.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SchoolClassVo sortModel : SourceDateList) {
				String name = sortModel.getClassName();
				String allPinyin = sortModel.getAllPinyin();
				String firstPinyin = sortModel.getFirstPinyin();
				// An entry matches if its name contains the text, or if its full or first-letter
				// spelling starts with the text as typed or lowercased; for example "YN" matches a
				// first-letter spelling "yn…" through the lowercase check.
				if (name.indexOf(filterStr.toString()) != -1 || allPinyin.startsWith(filterStr.toString())
						||allPinyin.startsWith(filterStr.toString().toLowerCase())||firstPinyin.startsWith(filterStr.toString())
						||firstPinyin.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.setReadList(filterDateList);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Makes a new object per entry, copying six fields and adding the full spelling, first-letter
	 * spelling and sort letter.
	 */
	private List<SchoolClassVo> filledData(List<SchoolClassVo> date){
		List<SchoolClassVo> mSortList = new ArrayList<SchoolClassVo>();
		for (int i = 0; i < date.size(); i++) {
			SchoolClassVo sortModel = new SchoolClassVo();
			sortModel.setClassName(date.get(i).getClassName());
			sortModel.setPhoneNumber(date.get(i).getPhoneNumber());
			sortModel.setAllPinyin(characterParser.getSelling(date.get(i).getClassName()));
			sortModel.setFirstPinyin(characterParser.getFistSpelling(date.get(i).getClassName()));
			sortModel.setClassID(date.get(i).getClassID());
			sortModel.setClassType(date.get(i).getClassType());
			
			// The sort letter is the first character of the full spelling, uppercased: a spelling
			// starting with "y" gives "Y", while one starting with "1" fails [A-Z] and gets "#".
			// substring(0, 1) throws if the spelling is empty.
			String sortString = characterParser.getSelling(sortModel.getClassName()).substring(0, 1).toUpperCase();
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
	 * 获取班级列表
	 */
	private void getData() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// Same path and query on both hosts; only the base URL differs, and ClassName is sent
		// empty so no name filter is applied on the server.
		String url = "";
		if(fromParent){
			url = Constant.BASE_URL + "api/Authority/GetKCClassList?SchoolID="+SchoolID+"&ClassName=";
		}else{
			url = Constant.BASE_URL2 + "api/Authority/GetKCClassList?SchoolID="+SchoolID+"&ClassName=";
		}
		MyApplication.client.get(url,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						// Cleared before parsing; on HasError or a parse failure it stays empty
						// and no message is posted, so the list on screen is not rebuilt.
						SchoolClassVos.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if(jsonObject.getBoolean("HasError")){
								LogUtil.showToast(SchoolClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
								
							}else{
								Gson gson = new Gson();
								JSONArray jarray = jsonObject.getJSONArray("Data");
								SchoolClassVos =  gson.fromJson(jarray.toString(),new TypeToken<List<SchoolClassVo>>() {}.getType());
								// The handler does not check the message number, so this posting
								// is enough to rebuild and refilter the list.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
		});
	}

	
	
	/**
	 * Runs on the UI thread. Any message rebuilds SourceDateList from SchoolClassVos and shows it
	 * filtered by the search text already typed.
	 */
	private Handler handler = new Handler(){
    	 public void handleMessage(android.os.Message msg) {
    		 super.handleMessage(msg);
    		 SourceDateList = filledData(SchoolClassVos);
    		 filterData(search_depart_et.getText().toString());
    	 }   
    };
}
