/*
 * Pairs a ClassYS_ID and a position number with a TrueName and a ClassName; unlike its neighbours
 * it does not implement Serializable, so Java serialization cannot write it as is.
 */
package com.Tortavex.ikuihuaparent.entry;

public class StudentCurriculumVO {

	/**
	 * Both int fields read 0 when no value was set, so a 0 cannot be told apart from a missing
	 * value.
	 */
	private int ClassYS_ID;
	
	private int Pos;
	
	private String TrueName;
	
	private String ClassName;

	public int getClassYS_ID() {
		return ClassYS_ID;
	}

	public void setClassYS_ID(int classYS_ID) {
		ClassYS_ID = classYS_ID;
	}

	public int getPos() {
		return Pos;
	}

	public void setPos(int pos) {
		Pos = pos;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}


}
