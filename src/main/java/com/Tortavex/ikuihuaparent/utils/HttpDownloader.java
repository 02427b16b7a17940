/*
 * Downloads a link into a local file on the calling thread, streaming it with progress callbacks.
 * downFile names the target through FileUtils.getFileFromSDByFileLink, and downVoice names it from
 * the end of the link. Both call download, which copies paths starting with "/" from local storage
 * instead of using HTTP. Because the call blocks, the shown caller DownloadIMGService runs it on a
 * worker thread and reads its listener's flag right after it returns.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 附件、语音下载。在调用者的线程里同步下载，进度和出错通过 UpdataBarListerner 通知。
 */
public class HttpDownloader {

	/**
	 * 出错时 onError 的第一个参数。与 FujianUtil、ChatAdapter 等的 ERROR_DOWNLOAD_ATTACHMENT 同值，
	 * 它们的 handler 据此提示“网络连接异常”。
	 */
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;

	/**
	 * 当前是否有可用的网络连接。
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; isConnected is false while
		// a connection is still being set up.
		return info != null && info.isConnected();
	}

	/**
	 * 把附件下载到 dir 目录下，文件名取链接最后一段（见 FileUtils.getFileFromSDByFileLink）。
	 * 以 "/" 开头的链接是本机文件，直接复制过去。user 非空时带上 Basic 认证。
	 */
	public static void downFile(String fileLink, String dir, String user, String password,
			UpdataBarListerner listener) {
		download(fileLink, FileUtils.getInstance().getFileFromSDByFileLink(dir, fileLink), user, password,
				listener);
	}

	/**
	 * 下载语音到 dir 下的隐藏文件 "." + 链接末尾 21 个字符，聊天界面按这个名字找本地语音。
	 */
	public static void downVoice(String url, String dir, String user, String password,
			UpdataBarListerner listener) {
		// Takes the last 21 characters; the path is dir + "." + tail, so dir needs its trailing
		// separator for the file to land inside it.
		String fileName = url.substring(url.length() - 21);
		download(url, new File(dir + "." + fileName), user, password, listener);
	}

	/**
	 * 下载到 target。每读一段调用 onUpdate(已下载字节数, 总字节数)，总数未知时为 -1；
	 * 失败时删掉不完整的文件，调用 onError(ERROR_DOWNLOAD_ATTACHMENT, HTTP 状态码或 -1)。
	 */
	private static void download(String link, File target, String user, String password,
			UpdataBarListerner listener) {
		// Creates the target's directories first so that FileOutputStream does not fail on a
		// missing folder.
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Stays -1 for local copies and for failures before any response, and is passed as
		// onError's second argument.
		int status = -1;
		try {
			int total;
			if (link.startsWith("/")) {
				File source = new File(link);
				// The file length is cast to int and passed to onUpdate as the total.
				total = (int) source.length();
				in = new FileInputStream(source);
			} else {
				URL url = new URL(link); // 路径按手机的 HTTP 栈那样百分号编码，中文文件名才取得到
				URI uri;
				try {
					// new URI throws on characters not allowed in a URI, such as spaces or
					// non-ASCII text; the multi-argument constructor then quotes them, and
					// toASCIIString percent-encodes non-ASCII characters.
					uri = new URI(link); // 已含百分号编码的链接原样使用，不再重复编码
				} catch (URISyntaxException e) {
					uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
							url.getPort(), url.getPath(), url.getQuery(), null);
				}
				conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (StringUtil.notEmpty(user)) {
					String auth = user + ":" + password;
					conn.setRequestProperty("Authorization",
							"Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
				}
				status = conn.getResponseCode();
				// Any status other than 200 goes to the error path with that status code.
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + status);
				}
				// getContentLength gives -1 when the server sends no Content-Length.
				total = conn.getContentLength();
				in = conn.getInputStream();
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int downloaded = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				// Called for each chunk of up to 8192 bytes, with the running total downloaded so
				// far.
				listener.onUpdate(downloaded, total);
			}
			out.flush();
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
			// out is closed before delete so the partial file is released; setting it to null
			// keeps finally from closing it again.
			StreamTool.closeQuietly(out);
			out = null;
			target.delete();
			// Success has no callback of its own; it is signalled only by onError not being
			// called.
			listener.onError(ERROR_DOWNLOAD_ATTACHMENT, status);
		} finally {
			StreamTool.closeQuietly(in);
			StreamTool.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
