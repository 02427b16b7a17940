/*
 * A single voice recording, serializable so it can travel between screens.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 一段录音：本地文件路径（或地址）与时长（秒）。
 */
public class VoiceVo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Either a local path or an address, as the class comment allows, so users of this value must
	 * handle both forms.
	 */
	private String FilePath;
	/**
	 * The duration in seconds, stored as text.
	 */
	private String Time;

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
