/* Stand-in for the MjSip API the app calls: a To or From header. */
package org.zoolu.sip.header;

import org.zoolu.sip.address.NameAddress;

public class NameAddressHeader extends Header {
	public NameAddressHeader(Header h) {
		super(h.getName(), h.getValue());
	}

	public NameAddress getNameAddress() {
		return new NameAddress(getValue());
	}

	public String getTag() {
		String v = getValue();
		v = v.substring(v.lastIndexOf('>') + 1);
		int i = v.toLowerCase().indexOf(";tag=");
		return i < 0 ? null : v.substring(i + 5).split(";")[0].trim();
	}
}
