/*
 * Holds one SMS: its text, a status flag, a time and a recipient, all mutable through setters. The
 * four-argument constructor fills every field. The two-argument one sets only the text.
 */
package com.selsafen.ui2.pojo;

/**
 * contains  sms pojo
 *
 */
public class SMSPojo {
	public String message,time,to;
	public boolean status;

	/**
	 * The mine argument is stored in status.
	 */
	public SMSPojo(String message, boolean mine,String time,String to) {
		this.message = message;
		this.status = mine;
		this.time = time;
		this.to = to;
	}

	/**
	 * The boolean argument is ignored: status is set to false, and time and to stay null until
	 * their setters are called.
	 */
	public SMSPojo(boolean mine,String message) {
		this.message = message;
		this.status = false;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getTo() {
		return to;
	}

	public boolean isStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTo(String to) {
		this.to = to;
	}



}
