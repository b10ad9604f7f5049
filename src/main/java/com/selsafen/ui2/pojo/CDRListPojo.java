/*
 * Mutable holder for one call-charge record, with every field kept as a String. CDRAdapter parses
 * the duration as whole seconds, so it must hold an integer string before the record is displayed.
 */
package com.selsafen.ui2.pojo;

public class CDRListPojo {

	/**
	 * duration is whole seconds as text, and amount is displayed unchanged.
	 */
	public String name, number,duration,amount;

	public String getAmount() {
		return amount;
	}

	public String getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		// The name is left out; the text holds only the number, the seconds and the amount, each
		// on its own line.
		stringBuilder.append(" Destination No : ").append(number).append(" \n Seconds : ").append(duration).append(" \n Amount : ").append(amount).append("\n");
		return stringBuilder.toString();
	}

	
}
