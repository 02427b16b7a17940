package com.Tortavex.ikuihuaparent.utils;

/**
 * 字符串判空工具
 */
public class StringUtil {

	/**
	 * 为空：null、只有空白，或者是文本 "null"（调用处常把 null 拼成 "null" 再判断）。
	 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}
}
