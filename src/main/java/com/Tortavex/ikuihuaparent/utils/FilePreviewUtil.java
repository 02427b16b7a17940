/*
 * Builds an ACTION_VIEW intent for a local file, taking the MIME type from its name through
 * FileUtils.getMIMEType.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用手机上的应用打开本地文件（下载好的安装包等）。
 */
public class FilePreviewUtil {

	/**
	 * 打开 filePath 的 Intent：ACTION_VIEW，类型按后缀（.apk 为安装包），可从非 Activity 启动。
	 */
	public static Intent openFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), FileUtils.getInstance().getMIMEType(filePath));
		return intent;
	}
}
