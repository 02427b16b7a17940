/*
 * Downloads theme background images into a directory and sets a downloaded image as a View's
 * background. startDownload fetches a whole list on one worker thread and reports once on the main
 * looper. setLayoutBack uses the local file if it already exists; otherwise it downloads on a new
 * thread and sets the background through view.post. Both paths go through download, which skips
 * files that are already present. download reads the error flag as soon as HttpDownloader.downFile
 * returns, so it depends on downFile running synchronously.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.Tortavex.ikuihuaparent.comm.Constant;

import java.io.File;
import java.util.List;

/**
 * 主题背景图下载到 SD 卡，文件名取链接最后一段(FileUtils.getFileFromSDByFileLink)。
 */
public class DownloadIMGService {

	public interface DownloadStateListener {
		void onFinish();

		void onFailed();
	}

	private String dir;
	private List<String> urls;
	private DownloadStateListener listener;

	public DownloadIMGService(String dir, List<String> urls, DownloadStateListener listener) {
		this.dir = dir;
		this.urls = urls;
		this.listener = listener;
	}

	/**
	 * 在后台线程逐个下载，已下载过的跳过。全部成功在主线程回调 onFinish，有失败的回调 onFailed。
	 */
	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				boolean failed = false;
				// A failed URL does not stop the loop; the remaining URLs are still tried, and
				// only the combined flag is reported.
				for (String url : urls) {
					if (!download(url, dir)) {
						failed = true;
					}
				}
				final boolean result = failed;
				// Posting to the main looper lets the listener update the UI; each startDownload
				// ends in exactly one of onFinish or onFailed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result) {
							listener.onFailed();
						} else {
							listener.onFinish();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 把主题图 url 设为 view 的背景：已在 Constant.SD_DATA_PIC 下的直接用，否则先下载。url 为空时不动。
	 */
	public static void setLayoutBack(final View view, final String url) {
		if (url == null || "".equals(url)) {
			return;
		}
		final File file = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DATA_PIC, url);
		if (file.exists()) {
			setBack(view, file);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (download(url, Constant.SD_DATA_PIC)) {
					// The background is set only after a successful download; on failure the view
					// is left unchanged and nothing is reported.
					view.post(new Runnable() {
						@Override
						public void run() {
							setBack(view, file);
						}
					});
				}
			}
		}.start();
	}

	/** 下载到 dir 下，已存在时不再下载；成功(或已存在)返回 true */
	private static boolean download(String url, String dir) {
		if (FileUtils.getInstance().getFileFromSDByFileLink(dir, url).exists()) {
			return true;
		}
		// A one-element array lets the anonymous listener set a flag that this method reads after
		// downFile returns.
		final boolean[] error = { false };
		HttpDownloader.downFile(url, dir, "", "", new UpdataBarListerner() {
			@Override
			public void onUpdate(int value, int status) {
			}

			@Override
			public void onError(int value, int status) {
				error[0] = true;
			}
		});
		return !error[0];
	}

	@SuppressWarnings("deprecation")
	private static void setBack(View view, File file) {
		// decodeFile returns null for an unreadable or non-image file, and the background is then
		// left as it was.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
