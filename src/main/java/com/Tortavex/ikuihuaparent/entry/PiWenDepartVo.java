/*
 * A named group of selectable people for picking recipients. Its users list and its own checked
 * flag are separate values, and nothing in this class keeps them in step.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 人员分组（部门 / 学科 / 自定义），含组内人员。
 */
public class PiWenDepartVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private List<PiWenUserVo> users;
	/**
	 * Group-level selection flag. It defaults to false and changing it does not touch the users'
	 * flags.
	 */
	private boolean isChecked;

	public String getName() {
		return name;
	}

	public List<PiWenUserVo> getUsers() {
		return users;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
