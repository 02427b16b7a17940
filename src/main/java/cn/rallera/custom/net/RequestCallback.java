/*
 * Callback pair that receives a request's response text on success or failure.
 */
package cn.rallera.custom.net;

/**
 * 网络请求回调
 */
public interface RequestCallback {
	void onSuccess(String content);

	void onFail(String content);

}
