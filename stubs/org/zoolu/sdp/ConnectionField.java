/* Stand-in for the MjSip API the app calls: the SDP "c=" value, "IN IP4 1.2.3.4". */
package org.zoolu.sdp;

public class ConnectionField extends SdpField {
	ConnectionField(String value) {
		super(value);
	}

	public String getAddress() {
		return value.substring(value.lastIndexOf(' ') + 1);
	}
}
