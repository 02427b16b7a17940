package com.Tortavex.ikuihuaparent.utils;

/**
 * 附件下载进度条监听器接口
 * 
 *
 */
public interface UpdataBarListerner {
	/**
	 * FujianUtil's implementation names these parameters differently. Go by position: it forwards
	 * the first argument as a message code.
	 */
	public void onUpdate(int total, int progress);
	public void onError(int total, int netWorkStatus);
}
