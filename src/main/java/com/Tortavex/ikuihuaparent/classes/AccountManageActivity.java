/*
 * Lists the accounts saved in the local "AccountDb" database (schema version 2) and lets the user
 * switch between them. Swiping a row and tapping delete removes that account from the database and
 * from the list. Tapping a row logs in again with that account's stored phone, password, type and
 * server address. A successful login stores the parsed user globally, points Constant.BASE_URL at
 * that server, saves the credentials to shared preferences and posts a message. The Handler then
 * opens the main screen that matches the user type. lastType is written by the network callback
 * and read by the Handler, so it must be set before message 0 is sent.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.AccountVO;
import com.Tortavex.ikuihuaparent.entry.UserInfo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.swipemenulistview.SwipeMenu;
import com.Tortavex.ikuihuaparent.view.swipemenulistview.SwipeMenuCreator;
import com.Tortavex.ikuihuaparent.view.swipemenulistview.SwipeMenuItem;
import com.Tortavex.ikuihuaparent.view.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.zj.wisdomcampus.login.LoginActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountManageActivity extends UMBaseActivity {

    Context mContext;
    private SwipeMenuListView mListView;
    RelativeLayout layout_back, add_account;
    private DbUtils db;
    /**
     * Backing list for AccountAdapter; it is filled by selectDate and shrunk by deleteAccount.
     */
    private List<AccountVO> mAccountList;
    private AccountAdapter mAdapter;
    private SharedPreferences preference  = null;
    private String lastType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        mContext = this;
        preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("AccountDb");
        config.setDbVersion(2);
        db = DbUtils.create(config);

        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        // Must run after mListView is found, because it creates the adapter and attaches it to the
        // list.
        selectDate();

        add_account = (RelativeLayout) findViewById(R.id.add_account);
        add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加账号
                startActivity(new Intent(mContext,LoginActivity.class).putExtra("ADD",true));
            }
        });
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item the creator adds, which is delete.
                switch (index) {
                    case 0:
                        // delete
                        deleteAccount(position);
                        break;
                }
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // item click: log in with the selected account
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AccountVO accountVO = mAccountList.get(position);
                // Uses the phone and password stored with the account, not fresh input.
                userLogin(accountVO.getPhone(),accountVO.getPwd(),accountVO.getUserType(),accountVO.getServerAddr());
            }
        });
    }

    /**
     * 删除账户
     * @param position
     */
    protected void deleteAccount(int position) {
        try {
            // A database failure is only logged; the row is still removed from the in-memory list
            // below.
            db.delete(mAccountList.get(position));
        } catch (DbException e) {
            e.printStackTrace();
        }
        mAccountList.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 查询数据库
     */
    private void selectDate() {
        // The empty list stays in place only if findAll throws; otherwise it is replaced by the
        // query result.
        mAccountList = new ArrayList<AccountVO>();
        try {
            mAccountList = db.findAll(Selector.from(AccountVO.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        mAdapter = new AccountAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * dp转换px
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Scales by screen density, for example 90dp at density 2.0 becomes 180px.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getResources().getDisplayMetrics());
    }

    /**
     * 登陆
     */
    public void userLogin(String UserName,String Password,String utype,String serverAddr) {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(mContext, "");
        // User name and password are URL-encoded; identity and the push channel id are appended as
        // they are.
        String url = serverAddr + "APi/Authority/CheckSUserLoginAuto?" + "UserName=" + Uri.encode(UserName) + "&Password=" + Uri.encode(Password)
                + "&identity=" + utype
                +"&PushChannelId="+Constant.J_PUSHUSER_ID;

        // 日志中隐藏密码
        Log.e("ERROR", "login-url2" + url.replace("&Password=" + Uri.encode(Password), "&Password=***"));


        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String message) {
                super.onFailure(throwable, message);
                // Message 3 has no case in the Handler, so it only dismisses the progress dialog.
                handler.sendEmptyMessage(3);
                CommonUtils.showToast(mContext, message);
                CommonUtils.cancelProgressDialog();
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A response with HasError true shows the server's Message and ends the
                    // attempt.
                    if (jsonObject.getBoolean("HasError")) {
                        CommonUtils.showToast(mContext, jsonObject.getString("Message"));
                        handler.sendEmptyMessage(3);
                    } else {
                        JSONObject jo = jsonObject.getJSONObject("Data");
                        // Only IsRegister "0" counts as a completed login; any other value posts
                        // message 1, the not-registered toast.
                        if (jo != null && jo.getString("IsRegister").equals("0")) {
                            //返回数据为json数据，用gson工具类
                            Gson gson = new Gson();
                            MyApplication.USER_INFO = gson.fromJson(jo.toString(),UserInfo.class);
                            // Kept in a field because the Handler reads it to choose the main
                            // screen.
                            lastType = utype;
                            MyApplication.USER_INFO.setUserType(lastType);
                            // Later requests go to the server saved with this account.
                            Constant.BASE_URL = serverAddr;
                            SharedPreferences.Editor editor = preference.edit();  //获取编辑器
                            editor.putString("LastUserName", UserName);
                            editor.putString("LastPassword", Password);
                            editor.putString("LastType", lastType);
                            editor.putString("UserToken", MyApplication.USER_INFO.getUserToken());
                            // commit writes synchronously, so the saved credentials are on disk
                            // before message 0 is sent.
                            editor.commit();
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The dialog is dismissed for every message, including 3, which has no case of its
            // own.
            CommonUtils.cancelProgressDialog();
            switch (what) {
                case 0:// 登录成功，进入主页
                    final Intent mainIntent;
                    // Type "1" opens the school main screen, "2" or "4" the parent one, "3" the
                    // student one, and any other value falls back to the parent screen.
                    if ("1".equals(lastType)) {
                        mainIntent = new Intent(mContext, com.Tortavex.ikuihuaschool.MainActivity.class);
                        mainIntent.putExtra("schoolName", MyApplication.USER_INFO.getSchool_Name());
                    } else if ("2".equals(lastType) || "4".equals(lastType)) {//家长
                        mainIntent = new Intent(mContext, com.Tortavex.ikuihuaparent.MainActivity.class);
                        mainIntent.putExtra("schoolName", MyApplication.USER_INFO.getSchool_Name());
                    } else if ("3".equals(lastType)) {//学生
                        mainIntent = new Intent(mContext, com.hxy.exy.StuMainActivity.class);
                    } else {
                        mainIntent = new Intent(mContext, com.Tortavex.ikuihuaparent.MainActivity.class);
                    }
                    mContext.startActivity(mainIntent);
                    break;
                case 1:// 账号未注册
                    CommonUtils.showToast(mContext, "该账号未注册");
                    break;
            }
        }
    };

    class AccountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mAccountList.size();
        }

        @Override
        public AccountVO getItem(int position) {
            return mAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a ViewHolder whose constructor stores itself as the tag, so recycled
            // rows reuse it through getTag.
            if(convertView==null){
                convertView=View.inflate(getApplicationContext(), R.layout.account_list_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            // The first row hides its divider and every other row shows it.
            if(position==0){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            AccountVO item = getItem(position);
            String img_url = item.getUrl();
            // Adds the "_100" suffix unless it is already there, so ".../a.jpg" becomes
            // ".../a.jpg_100" and an already suffixed URL is left unchanged.
            if(!img_url.endsWith("_100")){
                img_url = img_url + "_100";
            }
            CommonUtils.showAvatarByUrl(img_url, holder.iv_icon);
            holder.tv_name.setText(item.getUserName());
            String type = "";
            // "1" is labelled teacher, "2" and "4" parent, "3" student; any other type shows an
            // empty label.
            if(item.getUserType().equals("1")){
                type ="教师";
            }else if(item.getUserType().equals("2")||item.getUserType().equals("4")){
                type ="家长";
            }else if(item.getUserType().equals("3")){
                type ="学生";
            }
            holder.tv_type.setText(type);

            // A null or empty phone leaves the field blank instead of showing empty brackets.
            if(item.getPhone() != null && !"".equals(item.getPhone())){
                if(CommonUtils.isMobileNO(item.getPhone())){
                    String mobile = item.getPhone();
                    // Keeps the first three digits and everything from index 7 on, so
                    // "12345678901" is shown as "(123****8901)".
                    String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7,mobile.length());
                    holder.tv_phone.setText("("+maskNumber+")");
                }else{
                    holder.tv_phone.setText("("+item.getPhone()+")");
                }
            }else{
                holder.tv_phone.setText("");
            }
            holder.tv_school.setText(item.getSchoolName());
            // The current user's key is the concatenation of school ID, user name and user type,
            // the same three values compared with each saved row's ID.
            String id = MyApplication.USER_INFO.getSchool_ID()+ MyApplication.USER_INFO.getUserName()
                    + MyApplication.USER_INFO.getUserType();
            // The check mark appears only on the row whose ID equals the logged-in user's key.
            if(item.getID().equals(id)){
                holder.iv_chack.setVisibility(View.VISIBLE);
            }else{
                holder.iv_chack.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder{
            View divider;
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_type;
            ImageView iv_chack;
            TextView tv_phone;
            TextView tv_school;
            public ViewHolder(View view){
                divider = view.findViewById(R.id.divider);
                iv_icon = (ImageView) view.findViewById(R.id.recent_item_icon);
                tv_name = (TextView) view.findViewById(R.id.recent_item_name);
                tv_type = (TextView) view.findViewById(R.id.recent_item_type);
                iv_chack = (ImageView) view.findViewById(R.id.recent_item_next);
                tv_phone = (TextView) view.findViewById(R.id.recent_item_phone);
                tv_school = (TextView) view.findViewById(R.id.recent_item_content);
                view.setTag(this);
            }
        }
    }
}
