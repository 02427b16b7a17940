/*
 * Background task that walks every entry of a zip file and writes it under the output directory.
 * It returns the total bytes written, or -1 on the first I/O error. unzip skips entries that
 * resolve outside the directory and creates directory entries without writing them. Unless
 * replaceAll is set, it also skips files that already exist. copy streams one entry and closes
 * both of its streams.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台把下载好的 zip 包解压到目录里，结果是解压出的字节数（失败为 -1）。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private final File mInput;
	private final File mOutput;
	private final boolean mReplaceAll;

	/**
	 * @param in         zip 文件路径
	 * @param out        解压到的目录
	 * @param context    调用处传入，解压用不到
	 * @param replaceAll 为 true 时覆盖已有的同名文件，否则跳过它们
	 */
	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return unzip();
	}

	private long unzip() {
		long extracted = 0;
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			// The trailing separator stops a sibling such as outdir2 from passing the prefix check
			// meant for outdir.
			String outPath = mOutput.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(mOutput, entry.getName());
				// 不解压到目标目录之外（条目名里带 ../ 的）
				if (!file.getCanonicalPath().startsWith(outPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				// Entry names can contain folders that have no directory entry of their own, so
				// the parents are created before the file is opened.
				file.getParentFile().mkdirs();
				extracted += copy(zip.getInputStream(entry), new FileOutputStream(file));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the byte count so far is discarded, but files already written stay on
			// disk.
			return -1;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return extracted;
	}

	private long copy(InputStream in, OutputStream out) throws IOException {
		long count = 0;
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
		return count;
	}
}
