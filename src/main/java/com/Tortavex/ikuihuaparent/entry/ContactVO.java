/*
 * A name and phone number pair read from the device contacts, set field by field through
 * accessors.
 */
package com.Tortavex.ikuihuaparent.entry;

/**
 * 手机通讯录联系人。
 */
public class ContactVO {

	private String Name;
	private String PhoneNumber;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
}
