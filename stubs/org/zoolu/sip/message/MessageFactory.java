/* Stand-in for the MjSip API the app calls: MESSAGE and SUBSCRIBE requests. */
package org.zoolu.sip.message;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;

public class MessageFactory extends BaseMessageFactory {
	public static Message createMessageRequest(SipProvider p, NameAddress to, NameAddress from, String subject, String contentType, String body) {
		Message m = createRequest(p, "MESSAGE", to.getAddress(), to, from, null, null);
		if (subject != null)
			m.add("Subject", subject);
		m.setBody(contentType, body);
		return m;
	}

	public static Message createSubscribeRequest(SipProvider p, SipURL requestUri, NameAddress to, NameAddress from, NameAddress contact, String event, String id, String contentType, String body) {
		Message m = createRequest(p, "SUBSCRIBE", requestUri, to, from, contact, null);
		m.add("Event", id == null ? event : event + ";id=" + id);
		m.setBody(contentType, body);
		return m;
	}
}
