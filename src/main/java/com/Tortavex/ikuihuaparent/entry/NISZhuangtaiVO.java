/*
 * Serializable pair of String fields, Xingming and Zhuangtai, each with a plain getter and setter;
 * here Zhuangtai is a String rather than an int.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class NISZhuangtaiVO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String Xingming;
	private String Zhuangtai;
	public String getXingming() {
		return Xingming;
	}
	public void setXingming(String xingming) {
		Xingming = xingming;
	}
	public String getZhuangtai() {
		return Zhuangtai;
	}
	public void setZhuangtai(String zhuangtai) {
		Zhuangtai = zhuangtai;
	}
	
}
