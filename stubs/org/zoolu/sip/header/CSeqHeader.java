/* Stand-in for the MjSip API the app calls: the CSeq header ("1 INVITE"). */
package org.zoolu.sip.header;

public class CSeqHeader extends Header {
	public CSeqHeader(Header h) {
		super(h.getName(), h.getValue());
	}

	public long getSequenceNumber() {
		return Long.parseLong(getValue().trim().split("\\s+")[0]);
	}

	public String getMethod() {
		return getValue().trim().split("\\s+")[1];
	}
}
