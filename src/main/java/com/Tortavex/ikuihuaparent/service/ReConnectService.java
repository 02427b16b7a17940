/*
 * Service whose only work is re-initialising the push SDK in onCreate; it offers no binding,
 * because onBind returns null.
 */
package com.Tortavex.ikuihuaparent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

/**
 * 重新连接推送服务。MainActivity 每次回到前台都先停掉再启动本服务，所以每次都会走一遍 onCreate。
 */
public class ReConnectService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
