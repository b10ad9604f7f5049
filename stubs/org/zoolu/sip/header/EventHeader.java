/* Stand-in for the MjSip API the app calls: the Event header. */
package org.zoolu.sip.header;

public class EventHeader extends Header {
	public EventHeader(Header h) {
		super(h.getName(), h.getValue());
	}

	public String getEvent() {
		return getValue().split(";")[0].trim();
	}
}
