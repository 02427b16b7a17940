// Small working replacement of xUtils' HttpUtils: the error a download fails with.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
