// Small working replacement of Umeng social's Base64 helper: standard Base64 (no line breaks) by java.util.Base64.
package com.umeng.socialize.net.utils;

public class Base64 {

	public String encodeAsString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
