/*
 * Serializable holder of a user's ID, name, type and status; equality and hashing depend only on
 * the pair User_ID and UserType.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class GoodVO implements Serializable {

	private String User_ID;
	private String TrueName;
	private String UserType;
	private String Status;

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof GoodVO)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		// TrueName and Status are ignored here, so two records with the same ID and type are equal
		// even when their status differs.
		if (User_ID.equals(((GoodVO) o).getUser_ID())
				&& UserType.equals(((GoodVO) o).getUserType())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals using the multiply-by-31 pattern, with null
		// mapped to 0; when both are null the result is 31*0+0 = 0.
		int result = User_ID == null ? 0 : User_ID.hashCode();
		result = 31 * result + (UserType == null ? 0 : UserType.hashCode());
		return result;
	}

}
