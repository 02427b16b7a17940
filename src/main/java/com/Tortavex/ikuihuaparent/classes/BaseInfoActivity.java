/*
 * Base activity that fetches the signed-in user's class list from the server and stores it in
 * classList. The request is asynchronous, so classList stays unset until a successful reply
 * arrives.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Handler;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfoActivity extends UMBaseActivity {

	// 班级列表
	private List<ClassVO> classList;

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	// 获取用户班级列表
	public void getUserClassList(final Handler handler) {

		// addHearder is called on the shared application instance before the request goes out on
		// the shared client.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(Constant.BASE_URL
				+ "Api/Class/ApiGetUserClassList",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							JSONObject jsonObject = new JSONObject(content);
							boolean haserr = jsonObject.getBoolean("HasError");

							// On a server error only a toast is shown, and any earlier classList
							// is kept.
							if (haserr) {

								LogUtil.showTost(jsonObject
										.getString("Message"));
							} else {
								JSONArray jo = jsonObject
										.getJSONArray("Data");

								// 获取列表
								if (jo != null) {
									Gson gson = new Gson();

									// A successful reply replaces classList as a whole rather than
									// merging into it.
									classList = gson.fromJson(jo.toString(),
											new TypeToken<List<ClassVO>>() {
											}.getType());

								}

							}

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

				});
	}

}
