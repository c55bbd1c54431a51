/*
 * Holds one phone contact's fields for a list row. Nothing is derived here: each field stays null
 * or false until its setter is called. firstChar is stored as given, not taken from name, and
 * isSelected is a plain flag the caller toggles.
 */
package com.prinovia.adapters;

/**
 * One phone contact shown by ContactListAdapter.
 */
public class Contact {
	private String id;
	private String name;
	private String email;
	private String phone;
	private String firstChar;
	private boolean isSelected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
