/* Stand-in for the MjSip API the app calls: the value of one SDP line. */
package org.zoolu.sdp;

class SdpField {
	final String value;

	SdpField(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
