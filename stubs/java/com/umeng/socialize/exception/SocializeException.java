// Stand-in for Umeng social: the error handed to a sign-in listener's onError.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
