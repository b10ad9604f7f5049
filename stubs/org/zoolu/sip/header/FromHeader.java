/* Stand-in for the MjSip API the app calls: the From header. */
package org.zoolu.sip.header;

public class FromHeader extends NameAddressHeader {
	public FromHeader(Header h) {
		super(h);
	}
}
