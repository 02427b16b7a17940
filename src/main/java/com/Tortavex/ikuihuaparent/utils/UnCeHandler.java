/*
 * Uncaught-exception handler that logs the throwable with its thread name and then hands control
 * to the given MyApplication's restartApp2.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.util.Log;

/**
 * 未捕获异常的处理：记下异常，重新启动程序(回到启动页)。
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UnCeHandler";

	private MyApplication application;

	public UnCeHandler(MyApplication application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		application.restartApp2();
	}
}
