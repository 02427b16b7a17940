/*
 * Shows the QQ or WeChat avatar and nickname held in Constant, with either a bind panel or a login
 * panel chosen from intent extras. The login panel forwards to RegistActivity, flagged to link an
 * existing account or a new one. The bind panel posts the open id, type, avatar and nickname to
 * the server. On a reply without an error, message 0 goes to the handler. The handler then either
 * returns result 1 to the caller, when opened from the profile, or routes by user type and
 * initialization flag.
 */
package com.Tortavex.ikuihuaparent.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.classes.ParentBaseInfoActivity;
import com.Tortavex.ikuihuaparent.classes.TeacherBaseInfoActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class BindDetailActivity extends UMBaseActivity implements View.OnClickListener {
	private RelativeLayout layout_back;
	private ImageView avatar;
	private TextView nickName, tv_title;
	private Button has_account_login, new_account_login, bind_login_btn;
	private LinearLayout bindView, loginView;
	/**
	 * Read from the "bind_qq", "bind_weixin" and "FromMy" extras, each false when absent; a true
	 * bind flag selects the bind panel.
	 */
	boolean isBindQQ, isBindWX, fromMy;
	/**
	 * Replaced in initView by the "login_way" extra, which getStringExtra returns as null when
	 * absent; "qq" or "weixin" selects the login panel.
	 */
	String loginWay = "";

	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread. This lets the HTTP callback start activities through message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				// When opened from the profile the caller only gets result code 1 and nothing new
				// is started.
				if (fromMy) {
					setResult(1);
					finish();
				} else {
					// Unlike BindActivity, IsInitialize is compared case-insensitively and any
					// value other than "1", null included, opens MainActivity. For example, type
					// "2" with IsInitialize null opens MainActivity, and a user type outside "0"
					// to "2" starts nothing.
					if ("0".equals(MyApplication.USER_INFO.getUserType())) {
						Intent intent = new Intent(BindDetailActivity.this, RoleActivity.class);
						intent.putExtra("FROME", "binddetail");
						startActivity(intent);
					} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
						if ("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())) {
							// 教师完善个人信息
							Intent intent = new Intent(BindDetailActivity.this, TeacherBaseInfoActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(BindDetailActivity.this, MainActivity.class);
							startActivity(intent);
						}
					} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
						if ("1".equalsIgnoreCase(MyApplication.USER_INFO.getIsInitialize())) {
							// 家长完善个人信息
							Intent intent = new Intent(BindDetailActivity.this, ParentBaseInfoActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(BindDetailActivity.this, MainActivity.class);
							startActivity(intent);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_detail);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		Intent intent = getIntent();

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		loginWay = intent.getStringExtra("login_way");
		isBindQQ = intent.getBooleanExtra("bind_qq", false);
		isBindWX = intent.getBooleanExtra("bind_weixin", false);
		fromMy = intent.getBooleanExtra("FromMy", false);

		avatar = (ImageView) findViewById(R.id.image_src);
		nickName = (TextView) findViewById(R.id.nick_name);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("绑定登录");

		has_account_login = (Button) findViewById(R.id.has_account_login);
		new_account_login = (Button) findViewById(R.id.new_account_login);
		bind_login_btn = (Button) findViewById(R.id.bind_login_btn);

		bindView = (LinearLayout) findViewById(R.id.bind_view);
		loginView = (LinearLayout) findViewById(R.id.login_view);

		has_account_login.setOnClickListener(this);
		bind_login_btn.setOnClickListener(this);
		new_account_login.setOnClickListener(this);

		// The bind flags are checked before loginWay, QQ before WeChat, so if both flags are true
		// the QQ account is shown. If nothing matches, both panels keep their layout visibility.
		if (isBindQQ) {
			MyApplication.AQUERY.id(avatar).image(Constant.QQ_AVATAR_SRC, true, true);
			nickName.setText(Constant.QQ_NICK_NAME);
			// Coming from the profile only changes the title and button text; the same bind
			// request is sent.
			if (fromMy) {
				tv_title.setText("QQ绑定");
				bind_login_btn.setText("绑定");
			}
			bindView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);

		} else if (isBindWX) {
			MyApplication.AQUERY.id(avatar).image(Constant.WX_AVATAR_SRC, true, true);
			nickName.setText(Constant.WX_NICK_NAME);
			if (fromMy) {
				tv_title.setText("微信绑定");
				bind_login_btn.setText("绑定");
			}
			bindView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
		} else if ("qq".equals(loginWay)) {
			MyApplication.AQUERY.id(avatar).image(Constant.QQ_AVATAR_SRC, true, true);
			nickName.setText(Constant.QQ_NICK_NAME);

			bindView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		} else if ("weixin".equals(loginWay)) {
			MyApplication.AQUERY.id(avatar).image(Constant.WX_AVATAR_SRC, true, true);
			nickName.setText(Constant.WX_NICK_NAME);

			bindView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.has_account_login:
			// The two account buttons differ only in the boolean extra they set, LOGIN_WITH_BIND
			// or LOGIN_REGISTER_BIND; both pass loginWay on.
			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("login_way", loginWay);
			intent.putExtra("LOGIN_WITH_BIND", true);
			startActivity(intent);
			break;
		case R.id.new_account_login:
			Intent intent2 = new Intent(this, RegistActivity.class);
			intent2.putExtra("login_way", loginWay);
			intent2.putExtra("LOGIN_REGISTER_BIND", true);
			startActivity(intent2);
			break;
		case R.id.bind_login_btn:
			// With neither bind flag set, the button sends nothing.
			if (isBindQQ) {
				addThirdPartyLogin(Constant.QQ_OPEN_ID, "1", Constant.QQ_AVATAR_SRC, Constant.QQ_NICK_NAME);
			} else if (isBindWX) {
				addThirdPartyLogin(Constant.WX_OPEN_ID, "2", Constant.WX_AVATAR_SRC, Constant.WX_NICK_NAME);
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	public void addThirdPartyLogin(String OpenId, String OpenType, String AvatarSrc, String NickName) {
		// The header is added before the request is built. The progress dialog is cancelled on
		// failure and at the start of onSuccess, so it is gone before handler message 0 runs.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("OpenId", OpenId);
		params.put("OpenType", OpenType);// 1 QQ、2 微信
		params.put("URL", AvatarSrc);
		params.put("NickName", NickName);

		MyApplication.client.post(Constant.BASE_URL + "Api_V2/Common/ApiAddThirdPartyLogin", params,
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
							// getBoolean throws when HasError is missing or not a boolean; that
							// lands in the catch below, which only logs, so the screen stays as it
							// is.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(BindDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								CommonUtils.cancelProgressDialog();
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
