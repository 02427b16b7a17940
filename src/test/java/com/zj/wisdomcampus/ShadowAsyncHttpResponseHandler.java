package com.zj.wisdomcampus;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * android-async-http 1.4.4 reaches a response handler from its main-thread messages only through a
 * WeakReference, so a garbage collection between the reply and the test's idling of the main
 * looper drops the callback (a phone's looper runs at once). This keeps each handler until the test
 * ends. Registered in robolectric.properties, with com.loopj.android.http instrumented.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {

	private static final List<Object> ALIVE = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		synchronized (ALIVE) {
			ALIVE.add(real);
		}
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}

	@Resetter
	public static void reset() {
		synchronized (ALIVE) {
			ALIVE.clear();
		}
	}
}
