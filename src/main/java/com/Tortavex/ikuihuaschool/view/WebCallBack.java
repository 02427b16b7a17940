/*
 * Two overloads for handing a result back to page script, one with an index and one without.
 */
package com.Tortavex.ikuihuaschool.view;

/**
 * 把本地取得的结果(文件、图片、录音等)交回网页的 js 回调。
 */
public interface WebCallBack {

	String webCallBack(String callback, int _type, int _index);

	String webCallBack(String callback, int _type);
}
