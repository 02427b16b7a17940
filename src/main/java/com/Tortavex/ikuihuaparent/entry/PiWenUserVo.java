/*
 * A selectable person. Equality and hashing use only id, so sets and list lookups treat two
 * entries with the same id as one person, whatever their name or checked state.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 可选的通知/批文人员。两个人员的 id 相同即为同一人（用于去重）。
 */
public class PiWenUserVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private boolean isChecked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * name and isChecked are ignored, so a checked copy equals an unchecked copy with the same id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Non-PiWenUserVo objects and null are never equal. The instanceof test alone would
		// already reject null.
		if (o == null || !(o instanceof PiWenUserVo))
			return false;
		return id == ((PiWenUserVo) o).getId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR-ing the high and low halves, the same result as
		// Long.hashCode. For example, id 0x100000001 gives 1 ^ 0x100000001 = 0x100000000, which
		// casts to 0. Equal ids always give equal hashes, matching equals.
		return (int) (id ^ (id >>> 32));
	}
}
