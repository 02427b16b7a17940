// Small working replacement of xUtils' HttpUtils: the result of a finished request (for a download, the file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
