/*
 * Mutable holder for a contact's display name, id, phone number and thumbnail id, exposed through
 * plain getters and setters.
 */
package com.selsafen.ui2.pojo;

public class IMContactsPojo {
	
	public String displayName,contactId,phoneNumber;
	/**
	 * A boxed Integer, so it can hold null, unlike an int.
	 */
	public Integer thumbnailId;
	
	/**
	 * The getter and setter named getC_id and setC_id access contactId.
	 */
	public String getC_id() {
		return contactId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public Integer getThumbnailID() {
		return thumbnailId;
	}
	public void setC_id(String contactId) {
		this.contactId = contactId;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setThumbnailID(Integer thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	
}
