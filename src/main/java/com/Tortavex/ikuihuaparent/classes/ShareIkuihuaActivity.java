/*
 * Shows a share screen with a QR code image and a one-tap share button. onCreate calls
 * getShareInfo before building the views; the reply fills shareContent and shareUrl
 * asynchronously, and stays silent on error. initView loads the QR image through AQuery with
 * caching and a fallback drawable. openShare passes the image URL and the current text and link to
 * CommonUtils.initUMShare, then opens the Umeng share panel with QQ, Qzone, WeChat, WeChat Moments
 * and SMS. initPlatform defines a custom SMS entry whose click hands shareContent to sendSMS,
 * which opens the system messaging screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.ShadowImageView;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class ShareIkuihuaActivity extends UMBaseActivity implements
		View.OnClickListener {
	RelativeLayout layout_back;
	CustomPlatform mCustomPlatform;
	private ShadowImageView QRCode;
	/**
	 * The QR image lives at a fixed path under Constant.QRCODE_URL, and the same URL is given to
	 * the share call in openShare.
	 */
	String imgUrl = Constant.QRCODE_URL + "sourcefile/qrcode/qr.jpg";
	private Button btn_share;
	private String shareContent;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareikuihua);
		getShareInfo();
		initView();
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		QRCode = (ShadowImageView) findViewById(R.id.imageView_QRCode);
		BitmapAjaxCallback callback = new BitmapAjaxCallback();
		callback.animation(AQuery.FADE_IN_NETWORK);
		// Uses the memory and file cache flags from Constant and a target width of 150, and shows
		// defPicId as the fallback; FADE_IN_NETWORK animates only images fetched from the network.
		MyApplication.AQUERY.id(QRCode).image(imgUrl, Constant.MEMCACHE,
				Constant.FILECACHE, 150, Constant.defPicId, callback);
		// setPadding takes pixels, so this adds 20 px on the right and bottom edges only.
		QRCode.setPadding(0, 0, 20, 20);
		
		btn_share = (Button) findViewById(R.id.btn_oneKeyshare);
		btn_share.setOnClickListener(this);
 	}
	
	private void initPlatform() {
		mCustomPlatform = new CustomPlatform("SMS", "短信", R.drawable.icon_message);
		// The same icon is used for the normal and gray states of the platform.
		mCustomPlatform.mGrayIcon = R.drawable.icon_message;
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
    		@Override
    		public void onClick(Context context, SocializeEntity se, SocializeListeners.SnsPostListener spl) {
    			// shareContent is read at click time, so it holds whatever getShareInfo has stored
    			// by then, or null if the reply has not arrived.
    			sendSMS(shareContent);
    		}
    	};
 	}
	
	public void getShareInfo() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/AppCommon/ApiGetShare", new AsyncHttpResponseHandler() {
 			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
 			}
 
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
 				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean hasError = jsonObject.getBoolean("HasError");
					// On an error reply or a failed request, shareContent and shareUrl keep their
					// earlier values, null until a good reply arrives.
					if(!hasError){
						JSONObject jsonData = jsonObject.getJSONObject("Data");
						shareContent = jsonData.getString("Msg");
						shareUrl = jsonData.getString("Url");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
 			}
		});
 	}

	private void sendSMS(String smsBody) {
		// 系统短信界面
		Uri smsToUri = Uri.parse("smsto:");

		// 创建Intent
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

		// 设置短信内容
		intent.putExtra("sms_body", smsBody);

		// 跳转界面
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.btn_oneKeyshare:   //一键分享
	        this.openShare();
			break;
		}

	}
	
	protected void openShare() {
		// If the button is tapped before getShareInfo has answered, the text and link passed here
		// are null.
		CommonUtils.initUMShare(ShareIkuihuaActivity.this, imgUrl, shareContent, shareUrl);
        // 设置分享平台
        MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
        MyApplication.mController.openShare(ShareIkuihuaActivity.this, false);
    }
}
