/*
 * Read-only view of a single leave request. All ten fields are Strings with getters only, so codes
 * such as status are compared as text.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 请假详情。
 */
public class LeaveDetailVo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Compared as the string "1", not as a boolean.
	 */
	private String IsBenRen;//是否本人 "1"
	private String Zhuangtai;//"0" 待审批 "1" 同意 "2" 不同意
	private String Xingming;
	private String Riqi;
	private String Tianshu;
	private String Leixing;
	private String LeiXingMing;
	private String Shiyou;
	private String Daike;
	/**
	 * Null when the data that built the object carries no value for it, as for every field here.
	 */
	private String Yijian;

	public String getIsBenRen() {
		return IsBenRen;
	}

	public String getZhuangtai() {
		return Zhuangtai;
	}

	public String getXingming() {
		return Xingming;
	}

	public String getRiqi() {
		return Riqi;
	}

	public String getTianshu() {
		return Tianshu;
	}

	public String getLeixing() {
		return Leixing;
	}

	public String getLeiXingMing() {
		return LeiXingMing;
	}

	public String getShiyou() {
		return Shiyou;
	}

	public String getDaike() {
		return Daike;
	}

	public String getYijian() {
		return Yijian;
	}
}
