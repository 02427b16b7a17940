/*
 * Carries a single attachment ID to be serialized into the delete list. Its only accessor is a
 * setter.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * 请假编辑时要删除的附件，以 JSON 数组（DelSF）提交。
 */
public class DelSFVo {

	private int SF_ID;

	public void setSF_ID(int sF_ID) {
		SF_ID = sF_ID;
	}
}
