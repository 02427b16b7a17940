/*
 * Shows a class's students fetched from the server in a searchable list, and sends the user to
 * AddChildActivity to add a child to that class. onCreate reads ClassID, ClassName and fromParent
 * from the intent, registers a receiver that closes the screen on "CHOOSE_STUDENT", builds the
 * views and then calls getData. A successful response is parsed by Gson into ClassStudentVos and
 * handed to handler. handler runs filledData to add pinyin and a sort letter to each entry, stores
 * the result in SourceDateList and shows it. Each edit of the search box runs filterData against
 * SourceDateList, and the add-child panel appears when nothing matches.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassStudentAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassStudentVo;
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

/**选择学生  新建班级*/
public class ClassStudentActivity extends UMBaseActivity{
	private LinearLayout add_child_LL;
	private Button add_child_btn;

		private RelativeLayout layout_back;
		private EditText search_depart_et;
		private ListView depart_listview;
		/**
		 * Both values come from intent extras and are passed on to AddChildActivity; ClassID is
		 * also placed in the request URL.
		 */
		private String ClassID,ClassName;
		private CharacterParser characterParser;
		/**
		 * The full, enriched list that filterData searches. It stays empty until the first
		 * response arrives, so a search typed before then matches nothing and shows the add-child
		 * panel.
		 */
		private List<ClassStudentVo> SourceDateList = new ArrayList<ClassStudentVo>();
		private ClassStudentAdapter adapter;
		/**
		 * The raw list parsed from the response, passed from the network callback to handler.
		 */
		private List<ClassStudentVo> ClassStudentVos= new ArrayList<ClassStudentVo>();
		
		private TextView confirm;
		/**
		 * Selects BASE_URL when true and BASE_URL2 when false in getData.
		 */
		private boolean fromParent=false;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_class_student);
			ClassID=getIntent().getStringExtra("ClassID");
			ClassName=getIntent().getStringExtra("ClassName");
			fromParent=getIntent().getBooleanExtra("fromParent",false);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CHOOSE_STUDENT");// 选择学生结束通知
			// The matching unregisterReceiver call is in onDestroy.
			registerReceiver(receiver, intentFilter);
			initView();
			getData();
		}

		private void initView() {
			add_child_LL=(LinearLayout)getView(R.id.add_child_LL);
			add_child_btn=(Button)getView(R.id.add_child_btn);
			add_child_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassStudentActivity.this,AddChildActivity.class);
							intent.putExtra("ClassID", ClassID);
							intent.putExtra("ClassName", ClassName);
							startActivity(intent);
				}
			});
				confirm=(TextView)getView(R.id.confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Does the same as add_child_btn: it opens AddChildActivity with the same
						// two extras.
						Intent intent = new Intent(ClassStudentActivity.this,AddChildActivity.class);
						intent.putExtra("ClassID", ClassID);
						intent.putExtra("ClassName", ClassName);
						startActivity(intent);
					} 
				});
				layout_back=(RelativeLayout)getView(R.id.layout_back);
				layout_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				characterParser=CharacterParser.getInstance();

				search_depart_et=(EditText)getView(R.id.search_depart_et);
				depart_listview=(ListView)getView(R.id.depart_listview);

				adapter = new ClassStudentAdapter(this);
				depart_listview.setAdapter(adapter);
				search_depart_et.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Runs on every change, including deleting back to empty, which restores
						// the full list.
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
			finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
		}

		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("CHOOSE_STUDENT".equals(action)) {// 选择学生结束
					finish();
				} 
			}
		};

		private void filterData(String filterStr) {
			List<ClassStudentVo> filterDateList = new ArrayList<ClassStudentVo>();

			// An empty filter shows SourceDateList itself, the same list object rather than a
			// copy.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (ClassStudentVo sortModel : SourceDateList) {
					String name = sortModel.getSName();
					String AllPinyin=sortModel.getAllPinyin();
					String FirstPinyin=sortModel.getFirstPinyin();
					// An entry matches if its name contains the filter anywhere, or if its full or
					// first-letter pinyin starts with the filter as typed or lowercased. For
					// example, if AllPinyin is "zhangsan", typing "ZH" matches through the
					// lowercased "zh".
					if (name.indexOf(filterStr.toString()) != -1 || AllPinyin.startsWith(filterStr.toString()) || AllPinyin.startsWith(filterStr.toString().toLowerCase())
							|| FirstPinyin.startsWith(filterStr.toString()) || FirstPinyin.startsWith(filterStr.toString().toLowerCase())) {
						filterDateList.add(sortModel);
					}
				}
			}
			adapter.setReadList(filterDateList);
			adapter.notifyDataSetChanged();
			// With zero matches, the panel offering to add a child is shown in place of an empty
			// list.
			if (filterDateList.size() <= 0) {
				add_child_LL.setVisibility(View.VISIBLE);
			} else {
				add_child_LL.setVisibility(View.GONE);
			}
		}

		/**
		 * Builds new objects that copy only SName, PhoneNumber, SID, Phone and URL from the parsed
		 * entries, then derives AllPinyin, FirstPinyin and SortLetters from the name.
		 */
		private List<ClassStudentVo> filledData(List<ClassStudentVo> date) {
			List<ClassStudentVo> mSortList = new ArrayList<ClassStudentVo>();

			for (int i = 0; i < date.size(); i++) {
				ClassStudentVo sortModel = new ClassStudentVo();
				sortModel.setSName(date.get(i).getSName());
				sortModel.setPhoneNumber(date.get(i).getPhoneNumber());
				sortModel.setAllPinyin(characterParser.getSelling(date.get(i)
						.getSName()));
				sortModel.setFirstPinyin(characterParser.getFistSpelling(date.get(i)
						.getSName()));
				sortModel.setSID(date.get(i).getSID());
				sortModel.setPhone(date.get(i).getPhone());
				sortModel.setURL(date.get(i).getURL());

				// The sort letter is the uppercased first character of the full spelling. A
				// spelling "li..." gives "L", and one starting with a digit or other non-letter
				// gives "#".
				String sortString = characterParser
						.getSelling(sortModel.getSName()).substring(0, 1)
						.toUpperCase();
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}
			return mSortList;
		}


		private void getData() {
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			String url; 
			// SName is sent empty, so the request covers the whole class.
			if(fromParent){
				url=Constant.BASE_URL+"api/Authority/GetKCStudentList?ClassID="+ClassID+"&SName=";
			}else{
				url=Constant.BASE_URL2+"api/Authority/GetKCStudentList?ClassID="+ClassID+"&SName=";
			}

			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					CommonUtils.cancelProgressDialog();
					// The old list is cleared first. A successful parse then replaces it with a
					// new list.
					ClassStudentVos.clear();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// On a server-reported error, a toast shows Message and ErrorCode, and no
						// handler message is sent, so the displayed list is left as it was.
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showToast(ClassStudentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						} else {
							Gson gson = new Gson();
							JSONArray jarray = jsonObject.getJSONArray("Data");
							ClassStudentVos =gson.fromJson(jarray.toString(),new TypeToken<List<ClassStudentVo>>() {}.getType());
							// The list is rebuilt and displayed in handler rather than inside this
							// callback.
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}
		private Handler handler=new Handler(){

			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Any message, whatever its what value, rebuilds SourceDateList and shows the full
				// list, regardless of the current search text.
				SourceDateList = filledData(ClassStudentVos);
				adapter.setReadList(SourceDateList);
				adapter.notifyDataSetChanged();
			};
		};
	}
