/*
 * A repair-handling department with an int ID and its name, both settable so entries can be built
 * locally as well as parsed.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 报修受理部门。
 */
public class DepartmentVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ID;
	private String Bumen;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getBumen() {
		return Bumen;
	}

	public void setBumen(String bumen) {
		Bumen = bumen;
	}
}
