/*
 * Mutable holder for one call-log entry, with every field kept as a String. CallLogAdapter
 * compares the type and the count against "1", so both must be non-null when the entry is shown.
 */
package com.selsafen.ui2.pojo;

/**
 * contains call log pojo
 *
 */
public class CallLogPojo {

	/**
	 * contactType "1" selects the received icon, and noOfTimes "1" hides the count suffix; time is
	 * displayed as given.
	 */
	public String contactNo,contactType,contactName,time,noOfTimes;

	public String getContactName() {
		return contactName;
	}
	public String getContactNo() {
		return contactNo;
	}
	public String getContactType() {
		return contactType;
	}

	public String getNoOfTimes() {
		return noOfTimes;
	}

	public String getTime() {
		return time;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setNoOfTimes(String noOfTimes) {
		this.noOfTimes = noOfTimes;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
}
