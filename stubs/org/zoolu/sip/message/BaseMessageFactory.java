/* Stand-in for the MjSip API the app calls: builds requests and responses. */
package org.zoolu.sip.message;

import java.security.SecureRandom;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.header.ToHeader;
import org.zoolu.sip.provider.SipProvider;

public class BaseMessageFactory {
	private static final SecureRandom RND = new SecureRandom();
	private static final String SALT = rnd();

	static String rnd() {
		return Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
	}

	/** Request URI is to's URL. */
	public static Message createRequest(SipProvider p, String method, NameAddress from, NameAddress to, String body) {
		return createRequest(p, method, to.getAddress(), to, from, null, body);
	}

	public static Message createInviteRequest(SipProvider p, SipURL requestUri, NameAddress to, NameAddress from, NameAddress contact, String sdp) {
		return createRequest(p, "INVITE", requestUri, to, from, contact, sdp);
	}

	/** New Call-ID, From tag and branch, CSeq 1; a body is sent as application/sdp. */
	public static Message createRequest(SipProvider p, String method, SipURL requestUri, NameAddress to, NameAddress from, NameAddress contact, String body) {
		// Via always names UDP here, unlike MjSip, which uses the provider's transport.
		Message m = new Message(method + " " + requestUri + " SIP/2.0")
				.add("Via", "SIP/2.0/UDP " + p.getViaAddress() + ":" + p.getPort() + ";branch=z9hG4bK" + rnd())
				.add("Max-Forwards", "70").add("To", to.toString()).add("From", from + ";tag=" + rnd())
				.add("Call-ID", rnd() + "@" + p.getViaAddress()).add("CSeq", "1 " + method);
		if (contact != null)
			m.add("Contact", contact.toString());
		m.setBody("application/sdp", body);
		return m;
	}

	/** The To tag added here is the same for every response to one Call-ID. */
	public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
		Message r = new Message("SIP/2.0 " + code + " " + reason);
		for (String n : new String[] { "Via", "From", "To", "Call-ID", "CSeq" })
			for (Header h : req.hs)
				if (h.getName().equalsIgnoreCase(n))
					r.hs.add(h);
		ToHeader t = r.getToHeader();
		if (code > 100 && t != null && t.getTag() == null)
			r.setHeader(new Header("To", t.getValue() + ";tag=" + Integer.toHexString((SALT + req.getCallIdHeader().getCallId()).hashCode())));
		if (contact != null)
			r.add("Contact", contact.toString());
		// The stub sends a response back to its request's source address, whereas MjSip routes
		// responses by the top Via.
		r.setRemote(req.getRemoteAddress(), req.getRemotePort());
		return r;
	}
}
