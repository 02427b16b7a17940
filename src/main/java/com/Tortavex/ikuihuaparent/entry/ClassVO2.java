/*
 * A class entry for the appraisal screens. ClassID is an int, so it defaults to 0 if never filled,
 * while ClassName defaults to null and can be renamed through its setter.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 评语班级（WH_GetAppraiseClass 的 dataList 的一项）。
 */
public class ClassVO2 implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ClassID;
	private String ClassName;

	public int getClassID() {
		return ClassID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}
}
