/*
 * Lets the user invite someone to a class by mobile number, after choosing the class and a role.
 * onCreate reads the role and class from the starting intent, then getPhoneContracts loads every
 * non-empty phone number from the device contacts and calls initView. initView binds those
 * contacts to a filterable suggestion list under the number field. Typing filters the suggestions
 * and switches the side button between a contacts link and a clear button; picking a suggestion,
 * or a number returned from MemberAddFriendsActivity under request 101, fills the field. The
 * finish button checks the number and sends it with the selected class ID and role_id in one GET
 * request.
 */
package com.Tortavex.ikuihuaparent.member;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ClassPopupAdapter;
import com.Tortavex.ikuihuaparent.adapter.PhoneNumberAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.ContactVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机添加成员
 * @packageName com.Tortavex.ikuihuaparent.member
 *
 */

public class InvitePhoneNumberActivity extends UMBaseActivity implements View.OnClickListener {

    // 通讯录
    ListView phoneNember_listView1;
    /**
     * Filled once by getPhoneContracts before initView hands it to phoneAdapter; it stays empty if
     * the contacts query returned null.
     */
    private List<ContactVO> contact_list;
    private EditText phone;
    /**
     * True while the field holds non-blank text, which makes tv_contact act as a clear button
     * instead of opening the contacts picker; afterTextChanged sets it and the clear branch of
     * onClick resets it.
     */
    private boolean isClearBtn = false;
    private TextView tv_contact; //从通讯录查找
    private TextView tv_right;  //完成

    private TextView choose_class, choose_role;
    private ClassVO selectClass;
    /**
     * role_id is the value sent as UserType and is derived from selectRole: "2" for "家长" and "1"
     * for any other role, both in onCreate and when a role is picked from the popup.
     */
    private String selectRole, role_id;
    /**
     * initPopuptWindow creates a new one for each list shown, and it is set to null when dismissed
     * through the background or an item tap; the class and role lists share this one field.
     */
    PopupWindow popupWindow;
    private ClassPopupAdapter classPopupAdapter;
    InputMethodManager manager; // 弹出键盘

    /**
     * Runs on the main thread; the adapter built in initView is given this handler, and a message
     * with what 1 must carry a ContactVO in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 设置列表的电话号码
                    ContactVO contactVO = (ContactVO) msg.obj;
                    // setText fires the TextWatcher, whose afterTextChanged makes the suggestion
                    // list visible again for non-empty text, so the list has to be hidden after
                    // this call.
                    phone.setText("" + contactVO.getPhoneNumber());
                    phoneNember_listView1.setVisibility(View.GONE);
                    break;
            }
        }
    };
    PhoneNumberAdapter phoneAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add_phone);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//实例化输入法控制类

        Intent intent = getIntent();
        // With no "role_str" extra, selectRole is null and role_id falls to "1".
        selectRole = intent.getStringExtra("role_str");
        if ("家长".equals(selectRole)) {
            role_id = "2";
        } else {
            role_id = "1";
        }
        // initView calls getName on this without a null check, so the starting intent must supply
        // "class_vo".
        selectClass = (ClassVO) intent.getSerializableExtra("class_vo");

        // Must run before any view is used: it fills contact_list and then calls initView, which
        // wires every widget.
        getPhoneContracts();
    }

    /**
     * 读取通讯录的姓名和电话
     */
    private void getPhoneContracts() {
        contact_list = new ArrayList<ContactVO>();
        ContentResolver resolver = getContentResolver();
        // 获得所有的联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                null);
        // A null cursor means the provider could not be queried; the list stays empty and initView
        // still runs.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到联系人名称所在列
                int nameColumnIndex = phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME);
                // 得到联系人名称
                String contactName = phoneCursor.getString(nameColumnIndex);
                int numberColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(numberColumnIndex);
                // Rows with a null or empty number are skipped, so every ContactVO holds some
                // number.
                if(!TextUtils.isEmpty(phoneNumber)){
                    ContactVO contractInfo = new ContactVO();
                    contractInfo.setName(contactName);
                    // 去除电话号码间的空格
                    String filterNumber = phoneNumber.replaceAll(" ", "");
                    // 去除电话号码中的"+86"
                    filterNumber = filterNumber.replace("+86", "");
                    // Spaces are removed first, then every "+86" substring, e.g. "+86 12 34"
                    // becomes "1234"; other separators such as dashes are kept.
                    contractInfo.setPhoneNumber(filterNumber);
                    contact_list.add(contractInfo);
                }
            }
            // The cursor is closed only on the non-null path, after every row has been read.
            phoneCursor.close();
        } else {
            LogUtil.showTost("获取通讯录失败");
        }
        // Called from here instead of from onCreate, so the views are wired only after
        // contact_list exists.
        initView();
    }

    private void initView() {
        phoneNember_listView1 = (ListView) findViewById(R.id.phoneNember_listView1);
        // Hidden at start; afterTextChanged shows it only while the field has text.
        phoneNember_listView1.setVisibility(View.GONE);
        phoneAdapter = new PhoneNumberAdapter(this, contact_list, handler);
        phoneNember_listView1.setAdapter(phoneAdapter);

        // One adapter serves both popups; initPopuptWindow replaces its items and selection each
        // time.
        classPopupAdapter = new ClassPopupAdapter(this);

        // 返回
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 班级选择
        choose_class = (TextView) findViewById(R.id.choose_class);
        choose_class.setText(selectClass.getName());
        choose_class.setOnClickListener(this);

        //角色选择
        choose_role = (TextView) findViewById(R.id.choose_role);
        choose_role.setText(selectRole);
        choose_role.setOnClickListener(this);

        // 从通讯录查找
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_contact.setOnClickListener(this);

        phone = (EditText) findViewById(R.id.phone_num);
        // 点击时清空提示内容

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone.setHint("");//设置内容为空
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the contact suggestions by the whole current text on each change,
                // including changes made by setText.
                phoneAdapter.getFilter().filter(phone.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 有输入字符时，显示取消按钮，反之，显示查找按钮
                if ("".equals(phone.getText().toString().trim())) {
                    // Blank or whitespace-only text restores the contacts icon and hides the
                    // suggestions.
                    isClearBtn = false;
                    tv_contact.setHint("通讯录查找");
                    Drawable contact_icon = getResources().getDrawable(R.drawable.icon_address);
                    contact_icon.setBounds(0, 0, contact_icon.getMinimumWidth(), contact_icon.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, contact_icon, null);
                    phoneNember_listView1.setVisibility(View.GONE);
                } else {
                    // Any visible text turns tv_contact into a clear button and shows the filtered
                    // suggestions.
                    isClearBtn = true;
                    tv_contact.setHint("");
                    Drawable clear_up = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
                    clear_up.setBounds(0, 0, clear_up.getMinimumWidth(), clear_up.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, clear_up, null);
                    phoneNember_listView1.setVisibility(View.VISIBLE);
                }
            }
        });
        // 完成
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that reach the activity itself, not ones a child view consumes, close the
        // soft keyboard here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//获取触摸事件
            if (this.getCurrentFocus() != null) {//有焦点
                if (this.getCurrentFocus().getWindowToken() != null) {//焦点有窗口令牌
                    manager.hideSoftInputFromWindow(this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手机添加，邀请
     */
    private void apiAddInviteUser(final String number) {
        // Headers are set on the shared client before each request, and the progress dialog shown
        // here is closed in both callbacks.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        // The class ID, role_id and number are appended to the query string as they are.
        MyApplication.client.get(Constant.BASE_URL
                        + "Api_V2/Class/ApiAddInviteUser?ClassID=" + selectClass.getClass_ID()
                        + "&UserType=" + role_id + "&Mobile=" + number,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        CommonUtils.cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // The body must be a JSON object with a boolean HasError; when it is
                            // true, Message and ErrorCode are shown, otherwise a success toast
                            // appears.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(InvitePhoneNumberActivity.this,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                LogUtil.showTost("邀请成功");
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON or lacks these keys ends up here and
                            // is only logged.
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_class:
                List<Object> objs1 = new ArrayList<Object>();
                // The popup lists every class of the current user, with the current selectClass
                // marked.
                for (ClassVO classVO : MyApplication.USER_INFO.getUserClass()) {
                    objs1.add(classVO);
                }
                getPopupWindow(objs1, selectClass);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
                break;
            case R.id.choose_role:
                List<Object> objs = new ArrayList<Object>();
                // The role list is fixed to these two entries; an item tap maps them back to
                // role_id.
                objs.add("家长");
                objs.add("老师");
                getPopupWindow(objs, selectRole);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
                break;
            case R.id.tv_right:
                String num = phone.getText().toString();
                // The raw field text is checked by CommonUtils.isMobileNO before any request is
                // made.
                if (CommonUtils.isMobileNO(num)) {
                    apiAddInviteUser(num);
                } else {
                    LogUtil.showTost("请检查手机号是否输入正确");
                }
                break;
            case R.id.tv_contact: // 打开通讯录
                // The setText("") below also triggers afterTextChanged, which hides the
                // suggestions.
                if (isClearBtn) { // 已输入手机号，显示清除按钮
                    phone.setText("");
                    Drawable contact_icon = getResources().getDrawable(R.drawable.icon_address);
                    contact_icon.setBounds(0, 0, contact_icon.getMinimumWidth(), contact_icon.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, contact_icon, null);
                    phone.requestFocus();
                    isClearBtn = false;
                } else { // 未输入手机号，显示查找按钮
                    // The dialog opens before the contacts picker starts; the number picked there
                    // comes back through onActivityResult.
                    CommonUtils.showProgressDialog(InvitePhoneNumberActivity.this, "读取通讯录");
                    Intent intent = new Intent();
                    intent.setClass(this, MemberAddFriendsActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
        }
    }

    private void getPopupWindow(List<Object> objs, Object obj) {
        // A popup is built unless one is showing, so one the back key closed (the field still set)
        // is replaced by the popup for the list that was tapped.
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }  else {
            initPopuptWindow(objs, obj);
        }
    }

    /**
     * Builds a full-screen popup for either list: the type of selectObj chooses the title, and the
     * type of the tapped item decides whether the class or the role is updated.
     */
    private void initPopuptWindow(final List<Object> objs, Object selectObj) {
        final View contactView = LayoutInflater.from(this).inflate(
                R.layout.class_pop_window, null);
        // getCurrentFocus can return null, which makes this call throw; the catch lets the popup
        // still be built.
        try {
            InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ListView listView = (ListView) contactView.findViewById(R.id.listview);
        final View bgView = contactView.findViewById(R.id.pop_bg_view);
        TextView title = (TextView) contactView.findViewById(R.id.title);
        classPopupAdapter.setObjs(objs);
        classPopupAdapter.setSelectObj(selectObj);
        // No title is set when selectObj is neither a ClassVO nor a String, for example a null
        // role.
        if (selectObj instanceof ClassVO) {
            title.setText("选择班级");
        } else if (selectObj instanceof String) {
            title.setText("选择角色");
        }
        listView.setAdapter(classPopupAdapter);
        // Touching the background view dismisses the popup and clears the field; returning false
        // leaves the event unconsumed.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // objs is the list captured for this popup, so position indexes the same items the
                // adapter was given.
                Object object = objs.get(position);
                if (object instanceof ClassVO) {
                    choose_class.setText(((ClassVO) object).getName());
                    selectClass = (ClassVO) object;
                } else if (object instanceof String) {
                    choose_role.setText(object.toString());
                    selectRole = object.toString();
                    // Uses the same mapping as onCreate, so a later invite sends the role now
                    // shown.
                    if ("家长".equals(selectRole)) {
                        role_id = "2";
                    } else {
                        role_id = "1";
                    }
                }
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // 获取屏幕和PopupWindow的width和height
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Sized to the whole display so the background view covers the screen behind the list.
        popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOutsideTouchable(true);
        // The popup is focusable and outside-touchable with a non-null background so that outside
        // touches and the back key can close it; closing it that way leaves the field set but not
        // showing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the contacts picker started with request code 101 are used; a
        // cancelled pick changes nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The picked number arrives under the "phoneName" key; hiding the list after setText
            // undoes the watcher showing it.
            String number = data.getStringExtra("phoneName");
            phone.setText(number);
            phoneNember_listView1.setVisibility(View.GONE);
        }
    }
}
