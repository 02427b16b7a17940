/*
 * Fetches the theme list from the server, shows it in a grid, and downloads every theme image into
 * Constant.SD_DATA_PIC. The network callback only parses into dataList and then messages
 * myhandler, which does all grid and image work. Message 0 binds the grid and starts the
 * downloads, message 2 reports a parse failure, and message 1 sets RESULT_OK and closes. myhandler
 * is also given to the grid adapter.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.BackgroundImageGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ThemesVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DownloadIMGService;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseBackgroundActivity extends UMBaseActivity {

	GridView gridView;
	BackgroundImageGridAdapter gridAdapter;
	/**
	 * SharedPreferences，配置文件
	 */
	private SharedPreferences preference = null;
	private File cache;
	/**
	 * Replaced as a whole by the Gson result, so the adapter, built with the first empty list,
	 * gets the new one through setDataList.
	 */
	List<ThemesVO> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_background);

		dataList = new ArrayList<ThemesVO>();

		initView();
	}

	private void initView() {

		preference = getSharedPreferences(Constant.PREFS_NAME,
				Activity.MODE_PRIVATE);

		gridView = (GridView) findViewById(R.id.back_ground_gridview);
		// myhandler is a field initializer, so it already exists when onCreate reaches this call.
		gridAdapter = new BackgroundImageGridAdapter(this, dataList, myhandler);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// 主题列表
		getThemesList();

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	private void getThemesList() {

		// Dismissed in both callbacks, so the dialog closes whatever the outcome.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		AsyncHttpClient client = MyApplication.client;
		client.get(Constant.BASE_URL + "Api_V2/Common/ApiGetThemesList",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("test", "ApiGetThemesList:" + content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showTost(jsonObject.getString("Message"));
							} else {
								Gson gson = new Gson();
								// getJSONArray throws when Data is missing or not an array; that
								// goes to the outer catch and sends message 2.
								JSONArray jo = jsonObject.getJSONArray("Data");
								if (jo != null) {

									// If Gson fails, dataList keeps its old, empty contents and
									// message 0 is still sent, so the grid stays empty with no
									// error toast.
									try {
										dataList = gson.fromJson(
												jo.toString(),
												new TypeToken<List<ThemesVO>>() {
												}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									myhandler.sendEmptyMessage(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							myhandler.sendEmptyMessage(2);
						}

					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter is attached only when at least one theme arrived; an empty list
				// leaves the grid without one.
				if (dataList.size() > 0) {
					gridView.setAdapter(gridAdapter);
					gridAdapter.setDataList(dataList);

					List<String> imglist = new ArrayList<String>();

					// URLs are collected in the same order as dataList, one per theme.
					for (int i = 0; i < dataList.size(); i++) {
						imglist.add(dataList.get(i).getThemesURL());
					}
					loadImage(imglist);
				}
				break;
			case 1:

				// Nothing in this class sends 1; myhandler goes to the grid adapter in initView.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 2:
				LogUtil.showTost("解析数据异常");
				break;
			default:
				break;
			}
		}
	};

	protected void loadImage(List<String> listUrl) {
		// Both listener callbacks are empty, so the download result is not shown on this screen.
		new DownloadIMGService(Constant.SD_DATA_PIC, listUrl,
				new DownloadIMGService.DownloadStateListener() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailed() {

					}
				}).startDownload();
	}

}
