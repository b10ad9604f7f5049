/* Stand-in for the MjSip API the app calls: the call class the app builds. */
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;

public class ExtendedCall extends Call {
	public ExtendedCall(SipProvider p, NameAddress from, String user, String realm, String passwd, CallListenerAdapter listener) {
		// from is ignored here, unlike MjSip.
		super(p, user, realm, passwd, listener);
	}
}
