package com.Tortavex.ikuihuaparent.entry;

/**
 * 红点：Key 区分模块，Value 为未读数，Key 0 带 Time 时间戳。
 */
public class RedDotVO {

	private int Key;
	private int Value;
	private Long Time;

	public int getKey() {
		return Key;
	}

	public int getValue() {
		return Value;
	}

	public Long getTime() {
		return Time;
	}
}
