/*
 * Serializable holder for three string parameters that are set together at construction and can be
 * changed afterwards through setters.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class ParamsVO implements Serializable {
	private String Class_ID;
	private String Rela;
	private String SID;
	
	/**
	 * Arguments map by position to Class_ID, Rela and SID. There is no no-arg constructor.
	 */
	public ParamsVO(String arg1, String arg2, String arg3){
		super();
		Class_ID = arg1;
		Rela = arg2;
		SID = arg3;
	}
	
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getRela() {
		return Rela;
	}
	public void setRela(String rela) {
		Rela = rela;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	
}
