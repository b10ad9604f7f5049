/* Stand-in for the MjSip API the app calls: the key a listener is selected by. */
package org.zoolu.sip.provider;

public class MethodId {
	final String id;

	/** A method name; internally also a Call-ID or a transaction id. */
	public MethodId(String method) {
		id = method;
	}
}
