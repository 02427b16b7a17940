/*
 * Searches for classes by a text key, typically a phone number, and lists the results. onCreate
 * reads the phone contacts first, then initView wires the search field, a popup of matching
 * contacts filtered as the user types, and a receiver that repeats the current search on a refresh
 * broadcast. Every search path (Enter key, search button, a contact chosen in the popup, a number
 * returned from the contact picker, the broadcast) ends in getClassList. Its HTTP reply replaces
 * classes and posts message 0, and the handler then rebinds the list on the UI thread.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.ApplyClassAdapter;
import com.Tortavex.ikuihuaparent.adapter.NoDataAdapter;
import com.Tortavex.ikuihuaparent.adapter.PhoneNumberAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.ContactVO;
import com.Tortavex.ikuihuaparent.member.MemberAddFriendsActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.PhonePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyClassActivity extends UMBaseActivity implements
		View.OnClickListener  {

	private ListView class_list;
	private Button searchButton;
	ApplyClassAdapter applyClassAdapter;
	PhoneNumberAdapter phoneAdapter;
	PhonePopupWindow phonePopupWindow;
	ListView phoneNember_listView1;
	private EditText search_key;
	private ImageView search_contact;
	private List<ClassVO> classes;
	private List<ContactVO> contact_list;
	private View topView;
	private boolean isClearBtn = false;

	/**
	 * Repeats the search with whatever text is in the field. It is registered in initView and
	 * unregistered in both onBackPressed and onDestroy, so the second call can throw, which the
	 * catch in onDestroy absorbs.
	 */
	BroadcastReceiver applyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_VIEW_REFRESH".equals(action)) {
				String searchKey = search_key.getText().toString();
				getClassList(searchKey);
			}

		}
	};
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the ACTION_DOWN half of Enter searches, so one key press runs one request.
			// Returning true consumes it; other keys return false so the EditText still receives
			// typing.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 先隐藏键盘
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				if (phonePopupWindow != null) {
					phonePopupWindow.dismiss();
				}
				// 搜索按钮被点击了,使用输入法搜索
				String searchKey = search_key.getText().toString();
				getClassList(searchKey);
				return true;
			}
			// 默认返回false
			return false;
		}
	};

	TextWatcher searchKeyWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filters the popup's contacts by the whole current text rather than by s.
			phoneAdapter.getFilter().filter(search_key.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

			// Trimming makes blank input like "  " count as empty. Empty text turns the icon back
			// into the address-book button and hides the popup. Any other text turns the icon into
			// a clear button and shows the popup under the search bar.
			if ("".equals(search_key.getText().toString().trim())) {
				isClearBtn = false;
				search_contact.setBackgroundResource(R.drawable.icon_address);
				phonePopupWindow.dismiss();
			} else {
				isClearBtn = true;
				search_contact
						.setBackgroundResource(R.drawable.emotionstore_progresscancelbtn);
				phonePopupWindow.showAsDropDown(topView);
			}
		}
	};

	/**
	 * Created without a looper, so it runs on the thread that builds the activity. What 0 means
	 * new classes are ready, and what 1 carries a ContactVO in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A null or empty result swaps in a one-row "no results" adapter. This is why the
				// class adapter is set again on the non-empty branch.
				if (classes == null || classes.size() == 0) {
					NoDataAdapter noDataAdadpter = new NoDataAdapter(
							ApplyClassActivity.this, "没有搜索结果，请重新试试");
					class_list.setAdapter(noDataAdadpter);
				} else {
					class_list.setAdapter(applyClassAdapter);
					applyClassAdapter.setClassInfos(classes);
					applyClassAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				ContactVO contactVO = (ContactVO) msg.obj;
				// setText fires searchKeyWatcher, which shows the popup again for non-empty text,
				// so the dismiss has to come after it.
				search_key.setText(contactVO.getPhoneNumber() + "");
				phonePopupWindow.dismiss();
				getClassList(contactVO.getPhoneNumber());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_class);
		// initView is called at the end of getPhoneContracts, so contact_list already exists when
		// PhoneNumberAdapter is built from it.
		getPhoneContracts();
	}

	private void getPhoneContracts() {
		contact_list = new ArrayList<ContactVO>();
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {

				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				// 取得联系人名字
				String name = cursor.getString(nameFieldColumnIndex);
				// 取得电话号码
				String phoneNumber = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Rows without a number are skipped. Spaces and every "+86" are stripped, so "+86
				// 138 0000 0000" becomes "13800000000".
				if (!TextUtils.isEmpty(phoneNumber)) {
					ContactVO contractInfo = new ContactVO();
					contractInfo.setName(name);
					phoneNumber = phoneNumber.replaceAll(" ", "");
					phoneNumber = phoneNumber.replace("+86", "");
					contractInfo.setPhoneNumber(phoneNumber);
					contact_list.add(contractInfo);
				}
			}
			cursor.close();
		} else {
			// A null cursor only shows a toast. initView still runs, with an empty contact list.
			LogUtil.showTost("获取通讯录失败");
		}
		initView();
	}

	private void initView() {
		topView = findViewById(R.id.search_layout);
		phonePopupWindow = new PhonePopupWindow(this, handler);
		// phone_listview is a static field on PhonePopupWindow, read right after the popup
		// instance is built.
		phoneNember_listView1 = PhonePopupWindow.phone_listview;
		phoneAdapter = new PhoneNumberAdapter(this, contact_list, handler);
		phoneNember_listView1.setAdapter(phoneAdapter);
		// INPUT_METHOD_NEEDED lets the keyboard stay usable while the popup is showing.
		phonePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		class_list = (ListView) findViewById(R.id.class_list);
		search_key = (EditText) findViewById(R.id.search_key);
		search_key.setOnKeyListener(onKey);
		search_key
				.setOnFocusChangeListener(mOnFocusChangeListener);
		search_key.addTextChangedListener(searchKeyWatcher);
		search_contact = (ImageView) findViewById(R.id.search_contact);
		search_contact.setOnClickListener(this);

		// Starts with no data; the handler supplies classes after a successful search.
		applyClassAdapter = new ApplyClassAdapter(null, this);
		class_list.setAdapter(applyClassAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_VIEW_REFRESH");
		registerReceiver(applyReceiver, filter);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		initDate();
	}

	private void initDate() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(applyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On focus the hint is moved into the view's tag and cleared. On losing focus it is restored
	 * from that tag, which relies on the focus-gained branch having run first.
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			EditText textView = (EditText) view;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};

	/**
	 * Text is URL-encoded with Uri.encode, so "a b" is sent as "a%20b". The progress dialog is
	 * cancelled on failure, on success, and again if parsing throws.
	 */
	public void getClassList(String Text) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL
						+ "Api_V2/Class/ApiGetClassList?Text="+Uri.encode(Text),
				new AsyncHttpResponseHandler() {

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
							// A server-side error shows its Message and ErrorCode and leaves the
							// current list untouched.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										ApplyClassActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONArray joArray = jsonObject
										.getJSONArray("Data");
								Gson gson = new Gson();
								if (joArray != null) {
									// The previous list, which the adapter may still hold, is
									// emptied before the parsed list replaces it.
									if (classes != null) {
										classes.clear();
									}
									classes = gson
											.fromJson(
													joArray.toString(),
													new TypeToken<List<ClassVO>>() {
													}
															.getType());
									// The reply is handled off the view code, so the list is
									// rebound through the handler instead of being touched here.
									handler.sendEmptyMessage(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.search_contact:
			// In clear mode the icon only empties the field and refocuses it, without opening the
			// contact picker. setText("") also triggers the watcher's empty branch.
			if (isClearBtn) {
				search_key.setText("");
				search_contact.setBackgroundResource(R.drawable.icon_address);
				search_key.requestFocus();
				isClearBtn = false;
				return;
			}
			CommonUtils.showProgressDialog(this,"读取通讯录");
			Intent i = new Intent();
			i.setClass(this, MemberAddFriendsActivity.class);
			// Request code 101 is matched in onActivityResult to pick up the chosen number.
			startActivityForResult(i, 101);
			break;
		case R.id.searchButton:
			phonePopupWindow.dismiss();
			// 搜索按钮被点击了
			String searchKey = search_key.getText().toString();
			// Moving focus to the button takes it off the search field, which restores the field's
			// hint through mOnFocusChangeListener.
			searchButton.requestFocus();
			getClassList(searchKey);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (applyReceiver != null) {
			unregisterReceiver(applyReceiver);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 101 is used; its "phoneName" extra becomes the
		// search text. As in the handler, the dismiss follows setText.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String number = data.getStringExtra("phoneName");
			search_key.setText(number);
			phonePopupWindow.dismiss();
			getClassList(number);
		}
	}
}
