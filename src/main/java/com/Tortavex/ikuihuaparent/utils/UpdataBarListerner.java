/*
 * Callback contract for download progress and errors; FujianUtil's implementation forwards both to
 * its handler.
 */
package com.Tortavex.ikuihuaparent.utils;

/**
 * 附件下载进度条监听器接口
 * 
 *
 */
public interface UpdataBarListerner {
	public void onUpdate(int downloaded, int total);
	public void onError(int errorCode, int httpStatus);
}
