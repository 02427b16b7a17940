/*
 * File helpers built around the app's SD-card directories. Constructing the singleton creates
 * those directories. getFileFromSDByFileLink maps a link to the local file that downloads are
 * saved as, and getMIMEType maps a file name's extension through a fixed table. getFile turns a
 * picker Uri into a File, copying content Uris into the cache directory; createGetContentIntent
 * builds the matching picker request. The link mapping and the MIME lookup both use getFileName,
 * which drops any query string and keeps the last path segment.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.Tortavex.ikuihuaparent.comm.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文件工具：应用的 SD 卡目录、附件的本地位置、MIME 类型、复制文件、系统文件选择。
 */
public class FileUtils {

	/**
	 * Created lazily by getInstance, and creating it also makes the directories.
	 */
	private static FileUtils instance;

	/** 后缀（小写，不含点）到 MIME 类型 */
	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("xml", "text/xml");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("wps", "application/vnd.ms-works");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("amr", "audio/amr");
		MIME_TYPES.put("wav", "audio/x-wav");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("avi", "video/x-msvideo");
	}

	/**
	 * 建好应用在 SD 卡上的目录（下载、数据、图片），拍照等写文件之前先 new 一次。
	 */
	public FileUtils() {
		// mkdirs returns false instead of throwing when a directory already exists or cannot be
		// made, so the constructor does not fail on these calls.
		new File(Constant.SD_CARD_IKUIHUA).mkdirs();
		new File(Constant.SD_DOWNLOAD).mkdirs();
		new File(Constant.SD_DATA).mkdirs();
		new File(Constant.SD_DATA_PIC).mkdirs();
	}

	public static synchronized FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/**
	 * 按文件名后缀给出 MIME 类型，例如 "a.JPG" 为 "image/jpeg"；不认识的后缀给任意类型的通配符。
	 */
	public String getMIMEType(String fileLink) {
		String name = getFileName(fileLink);
		// Example: "x/report.v2.PDF?t=1" becomes "report.v2.PDF"; the last dot gives "pdf", which
		// maps to application/pdf. A name with no dot, or one ending in a dot, falls through to
		// the wildcard.
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}

	/**
	 * 手机上是否有能打开这种文件的应用。
	 */
	public boolean existSoftwareForTheFile(Context context, String fileLink) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The intent points at the file's download location under SD_DOWNLOAD; the match uses only
		// that Uri and the MIME type.
		intent.setDataAndType(Uri.fromFile(getFileFromSDByFileLink(Constant.SD_DOWNLOAD, fileLink)), getMIMEType(fileLink));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * 附件下载到 dir 后在 SD 卡上的文件：dir 下、与链接最后一段同名。HttpDownloader.downFile 按它保存。
	 */
	public File getFileFromSDByFileLink(String dir, String fileLink) {
		return new File(dir, getFileName(fileLink));
	}

	/**
	 * 复制文件，成功返回 true。
	 */
	public boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// Returns true only if both streams open and the copy finishes; any IOException
			// returns false, and finally still closes both streams.
			StreamTool.copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamTool.closeQuietly(in);
			StreamTool.closeQuietly(out);
		}
	}

	/**
	 * 文件选择返回的 Uri 对应的文件：文件 Uri 取其路径；内容 Uri 没有文件路径，其内容复制到缓存目录，
	 * 用提供方给出的文件名。
	 */
	public static File getFile(Uri uri) {
		if (uri != null) {
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				Context context = MyApplication.getInstance();
				// Used as the name when the provider returns no DISPLAY_NAME row or a null value.
				String name = uri.getLastPathSegment();
				Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						name = cursor.getString(0);
					}
					cursor.close();
				}
				// getFileName keeps only the text after the last '/', so the copy goes directly
				// into the cache directory, and a later pick with the same name overwrites it.
				File file = new File(context.getCacheDir(), getFileName(name));
				InputStream in = null;
				OutputStream out = null;
				try {
					in = context.getContentResolver().openInputStream(uri);
					out = new FileOutputStream(file);
					StreamTool.copy(in, out);
				} catch (IOException e) {
					// The File is returned even when the copy fails, so it may be missing or
					// partial.
					e.printStackTrace();
				} finally {
					StreamTool.closeQuietly(in);
					StreamTool.closeQuietly(out);
				}
				return file;
			}
			// Any scheme other than content, such as file, is treated as a direct path.
			String path = uri.getPath();
			if (path != null) {
				return new File(path);
			}
		}
		return null;
	}

	/**
	 * 打开系统文件选择的 Intent，任意类型、可打开的文件。
	 */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/** 链接最后一个 "/" 之后、"?" 之前的部分 */
	private static String getFileName(String fileLink) {
		String name = fileLink;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// Example: "dir/b.png?x=1" gives "b.png"; a link with no '/' comes back whole, minus any
		// query.
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
