/* Stand-in for the MjSip API the app calls: an SDP "a=name:value" attribute. */
package org.zoolu.sdp;

public class AttributeField {
	private final String name, value;

	public AttributeField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? name : name + ":" + value;
	}
}
