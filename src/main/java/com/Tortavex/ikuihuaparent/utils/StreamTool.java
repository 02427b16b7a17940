/*
 * Byte-stream helpers for draining a stream into a UTF-8 string, copying a file or a stream into
 * an output stream, and closing without throwing. convertStreamToString owns and closes its input.
 * The copy methods leave the output stream open for the caller to flush and close.
 */
package com.Tortavex.ikuihuaparent.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class StreamTool {

	/**
	 * 把输入流读完，按 UTF-8 转成字符串；读取出错时返回已读到的部分。流由本方法关闭。
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// If a read fails partway, the bytes written to out before the exception stay there
			// and are still decoded below, so the caller gets a truncated string instead of
			// nothing.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		try {
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Falls back to the platform default charset if UTF-8 is reported as unsupported.
			return out.toString();
		}
	}

	/**
	 * 把文件的全部字节写入输出流（如上传的请求体）。文件流由本方法关闭，输出流不关。
	 */
	public static void copy(File from, OutputStream to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			copy(in, to);
		} finally {
			in.close();
		}
	}

	/**
	 * 把输入流余下的全部字节写入输出流。两个流都不关。
	 */
	public static void copy(InputStream in, OutputStream to) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			to.write(buffer, 0, len);
		}
	}

	/**
	 * 关闭流；null 时什么也不做，关闭出错只打印。
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
