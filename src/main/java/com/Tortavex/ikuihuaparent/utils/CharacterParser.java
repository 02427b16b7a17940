/*
 * Converts Chinese text to pinyin through pinyin4j one character at a time, using one shared
 * output format set in the private constructor. Both public methods run each character through
 * toPinyin and keep any character it can't convert.
 */
package com.Tortavex.ikuihuaparent.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调，ü 写作 v），用于按拼音搜索和排序学校、班级、学生。
 * 不是汉字的字符原样保留。
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 全拼，例如 "北京1中" 为 "beijing1zhong"。多音字取第一个读音。
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String pinyin = toPinyin(chs.charAt(i));
			sb.append(pinyin != null ? pinyin : String.valueOf(chs.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * 每个字的拼音首字母，例如 "北京1中" 为 "bj1z"。
	 */
	public String getFistSpelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String pinyin = toPinyin(chs.charAt(i));
			// Appends one char, either the first letter of the pinyin or the original character,
			// so the output length equals the input length.
			sb.append(pinyin != null ? pinyin.charAt(0) : chs.charAt(i));
		}
		return sb.toString();
	}

	/** 一个汉字的拼音，不是汉字时为 null */
	private String toPinyin(char c) {
		try {
			// A null array means the character is not Chinese; several entries mean several
			// readings, and the first is used.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The format is fixed, so this combination error is only logged and null is returned.
			e.printStackTrace();
		}
		return null;
	}
}
