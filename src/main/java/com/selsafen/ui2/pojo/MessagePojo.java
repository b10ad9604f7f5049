/*
 * Holds a message text and a mine flag with the same fields, constructors and accessors as
 * Message.
 */
package com.selsafen.ui2.pojo;

/**
 * Message Pojo
 *
 */
public class MessagePojo {
	public String message;
	public boolean mine;
	public MessagePojo(String message, boolean mine) {
		this.message = message;
		this.mine = mine;
	}
	/**
	 * The boolean argument is ignored here; mine is always set to false.
	 */
	public MessagePojo(boolean mine,String message) {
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
