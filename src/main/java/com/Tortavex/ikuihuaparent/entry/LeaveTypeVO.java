/*
 * A leave type made of a numeric config value and its description text.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 请假类型。
 */
public class LeaveTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private int Sys_Config_Value;
	private String Sys_Config_Dec;

	/**
	 * The empty constructor lets an instance be created before its fields are filled. The
	 * two-argument one builds a complete entry in code.
	 */
	public LeaveTypeVO() {
	}

	public LeaveTypeVO(int sys_Config_Value, String sys_Config_Dec) {
		Sys_Config_Value = sys_Config_Value;
		Sys_Config_Dec = sys_Config_Dec;
	}

	public int getSys_Config_Value() {
		return Sys_Config_Value;
	}

	public String getSys_Config_Dec() {
		return Sys_Config_Dec;
	}
}
