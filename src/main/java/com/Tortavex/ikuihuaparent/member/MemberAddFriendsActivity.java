/*
 * Lets the user pick a phone contact and returns its number as the "phoneName" extra with
 * RESULT_OK. onCreate reads all contacts into contactList before initView, because initView copies
 * that list into showList, which both the adapter and the click handler index. Each change in the
 * filter box rebuilds showList from contactList and refreshes the adapter, so row positions always
 * refer to the current filtered list.
 */
package com.Tortavex.ikuihuaparent.member;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ContactVO;
import com.Tortavex.ikuihuaparent.utils.CharacterParser;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ClearEditText;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从手机通讯录选一个联系人：按姓名拼音排序，可按姓名、拼音或号码筛选，点选后把号码放在 extra "phoneName" 里返回。
 * 调用页打开本页前显示了"读取通讯录"进度框，通讯录读完后在这里关掉。
 */
public class MemberAddFriendsActivity extends UMBaseActivity {

	private ClearEditText filter_edit;
	private ListView contactListView;
	private ContactAdapter adapter;
	// 全部联系人，已按拼音排序
	private List<Contact> contactList = new ArrayList<Contact>();
	// 按输入筛选后显示的联系人
	private List<Contact> showList = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		readContacts();
		// Contacts have already been read synchronously on the main thread by this point, so the
		// progress dialog can close.
		CommonUtils.cancelProgressDialog();
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		filter_edit = getView(R.id.filter_edit);
		contactListView = getView(R.id.country_lvcountry);
		// Starts with every contact visible; this must follow readContacts, or the list would stay
		// empty until the user types.
		showList.addAll(contactList);
		adapter = new ContactAdapter();
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes showList, not contactList, so a click after filtering returns
				// the filtered contact's number.
				data.putExtra("phoneName", showList.get(position).contact.getPhoneNumber());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed so that surrounding spaces don't hide matches; an entry of only spaces
				// shows every contact.
				filterData(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 读手机通讯录里有号码的联系人，号码去掉空格和 "+86"
	 */
	private void readContacts() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null);
		// With no cursor the list stays empty, but the screen still opens.
		if (cursor == null) {
			LogUtil.showTost("获取通讯录失败");
			return;
		}
		CharacterParser parser = CharacterParser.getInstance();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Rows without a number are skipped. The query runs over phone rows, so a contact with
			// several numbers produces one entry per number.
			if (!TextUtils.isEmpty(phoneNumber)) {
				if (name == null) {
					name = "";
				}
				ContactVO contactVO = new ContactVO();
				contactVO.setName(name);
				// Spaces and every "+86" are removed, e.g. "+86 12 34" becomes "1234".
				contactVO.setPhoneNumber(phoneNumber.replaceAll(" ", "").replace("+86", ""));
				Contact contact = new Contact();
				contact.contact = contactVO;
				// Lowercase full pinyin and initials are cached per contact so that filtering
				// doesn't convert names again on every keystroke.
				contact.pinyin = parser.getSelling(name).toLowerCase();
				contact.firstSpelling = parser.getFistSpelling(name).toLowerCase();
				contactList.add(contact);
			}
		}
		cursor.close();
		Collections.sort(contactList, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				// A plain lexicographic comparison of the pinyin, so digits and other characters
				// the parser keeps sort by char code among the letters.
				return lhs.pinyin.compareTo(rhs.pinyin);
			}
		});
	}

	/**
	 * 姓名、全拼、拼音首字母或号码含有输入内容的联系人；输入为空时显示全部
	 */
	private void filterData(String text) {
		showList.clear();
		if (TextUtils.isEmpty(text)) {
			showList.addAll(contactList);
		} else {
			String lower = text.toLowerCase();
			for (Contact c : contactList) {
				// The name and number are matched against the text as typed, and the pinyin fields
				// against its lowercase form; e.g. "zs" matches a name whose initials are zs, and
				// "138" matches any number containing it.
				if (c.contact.getName().contains(text) || c.pinyin.contains(lower)
						|| c.firstSpelling.contains(lower)
						|| c.contact.getPhoneNumber().contains(text)) {
					showList.add(c);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 联系人和他姓名的拼音 */
	private static class Contact {
		ContactVO contact;
		String pinyin;
		String firstSpelling;
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both text views are set on every call so no stale data
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberAddFriendsActivity.this)
						.inflate(R.layout.phone_number_list_item, parent, false);
			}
			ContactVO contact = showList.get(position).contact;
			((TextView) convertView.findViewById(R.id.nameTextView)).setText(contact.getName());
			((TextView) convertView.findViewById(R.id.numberTextView)).setText(contact.getPhoneNumber());
			return convertView;
		}
	}
}
