/* Stand-in for the MjSip API the app calls: one "Name: value" header line. */
package org.zoolu.sip.header;

public class Header {
	private final String name, value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
