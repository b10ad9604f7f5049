/*
 * Mutable holder for a phone-book entry's name, phone number and status, all Strings with plain
 * getters and setters.
 */
package com.selsafen.ui2.pojo;

public class PhoneBookPojo {
	
	public String fname,phno,status;

	public String getFname() {
		return fname;
	}

	public String getPhno() {
		return phno;
	}

	public String getStatus() {
		return status;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setPhno(String phno) {
		this.phno = phno;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
