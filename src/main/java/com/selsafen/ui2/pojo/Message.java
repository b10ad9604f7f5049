/*
 * Holds one message text and whether it counts as mine, set through either constructor or the
 * setters.
 */
package com.selsafen.ui2.pojo;

public class Message {
	public String message;
	public boolean mine;
	public Message(String message, boolean mine) {
		this.message = message;
		this.mine = mine;
	}
	/**
	 * The boolean argument is not stored; mine starts false whatever is passed.
	 */
	public Message(boolean mine,String message) {
		this.message = message;
		this.mine = false;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}



}
