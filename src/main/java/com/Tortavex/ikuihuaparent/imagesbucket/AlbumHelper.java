package com.Tortavex.ikuihuaparent.imagesbucket;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 访问手机相册（MediaStore）的单例，用之前先 init。
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;
	private ContentResolver contentResolver;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 记下应用的 Context 和它的 ContentResolver，之后从 MediaStore 查询图片用。
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			this.contentResolver = context.getContentResolver();
		}
	}
}
