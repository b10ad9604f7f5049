/* Stand-in for the MjSip API the app calls: the To header. */
package org.zoolu.sip.header;

public class ToHeader extends NameAddressHeader {
	public ToHeader(Header h) {
		super(h);
	}
}
