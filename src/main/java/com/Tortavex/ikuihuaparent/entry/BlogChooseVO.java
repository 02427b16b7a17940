/*
 * Mutable pair of a blog type ID and name, both kept as strings; it does not implement
 * Serializable, unlike most of the neighbouring value classes.
 */
package com.Tortavex.ikuihuaparent.entry;

public class BlogChooseVO {
	private String BlogTypeID;

	private String BlogTypeName;

	public String getBlogTypeID() {
		return BlogTypeID;
	}

	public void setBlogTypeID(String blogTypeID) {
		BlogTypeID = blogTypeID;
	}

	public String getBlogTypeName() {
		return BlogTypeName;
	}

	public void setBlogTypeName(String blogTypeName) {
		BlogTypeName = blogTypeName;
	}
}
