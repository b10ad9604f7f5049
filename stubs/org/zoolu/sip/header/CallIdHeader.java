/* Stand-in for the MjSip API the app calls: the Call-ID header. */
package org.zoolu.sip.header;

public class CallIdHeader extends Header {
	public CallIdHeader(Header h) {
		super(h.getName(), h.getValue());
	}

	public String getCallId() {
		return getValue().trim();
	}
}
