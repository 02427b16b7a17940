// Small working replacement of xUtils' HttpUtils: downloads a file over HTTP (java.net.HttpURLConnection) on a
// background thread and reports start, progress, success and failure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url to the file target. With autoResume an existing part of target is kept and the rest asked
	 * for (Range); the file keeps the name target (autoRename is accepted and not applied).
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread("HttpUtils download") {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					fetch(url, file, autoResume, callBack);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final IOException e) {
					final String msg = String.valueOf(e.getMessage());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(msg, e), msg);
						}
					});
				}
			}
		}.start();
	}

	private void fetch(String url, File file, boolean autoResume, final RequestCallBack<File> callBack) throws IOException {
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code >= 300) throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
			boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) have = 0;
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : have + length;
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) dir.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long current = have;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					current += n;
					final long now = current;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, now, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
