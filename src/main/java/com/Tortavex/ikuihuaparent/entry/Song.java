/*
 * Holds only an audio file's name, set and read through one accessor pair.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * 设备上的一个音频文件。
 */
public class Song {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
