/* Stand-in for the MjSip API the app calls: one outgoing INVITE dialog over UDP. */
package org.zoolu.sip.call;

import java.security.SecureRandom;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.CSeqHeader;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class Call implements SipProviderListener, TransactionClientListener {
	private static final SecureRandom RND = new SecureRandom();
	private static final int IDLE = 0, OUT = 1, ACTIVE = 2, CANCELLING = 3, ENDED = 4;
	private final SipProvider p;
	private final String user, realm, passwd;
	private final CallListenerAdapter l;
	private volatile int state = IDLE;
	private long cseq;
	private Message invite, ok, ack;
	private String local, remote;

	Call(SipProvider p, String user, String realm, String passwd, CallListenerAdapter l) {
		this.p = p;
		this.user = user;
		this.realm = realm;
		this.passwd = passwd;
		this.l = l;
	}

	/** A copy of req with the next CSeq, a new branch and no credentials. */
	static Message next(Message req) {
		Message m = Message.parse(req.toString());
		CSeqHeader c = m.getCSeqHeader();
		m.setHeader(new Header("CSeq", (c.getSequenceNumber() + 1) + " " + c.getMethod()));
		m.setHeader(new Header("Via", m.getHeader("Via").getValue().replaceFirst("branch=[^;,]*", "branch=z9hG4bK" + Long.toHexString(RND.nextLong() & Long.MAX_VALUE))));
		m.removeHeader("Authorization");
		m.removeHeader("Proxy-Authorization");
		return m;
	}

	/** req answered with digest credentials for the 401/407 resp; null when it already carried them. */
	static Message authorize(Message req, Message resp, String user, String realm, String passwd) {
		boolean proxy = resp.getStatusCode() == 407;
		String name = proxy ? "Proxy-Authorization" : "Authorization";
		Header ch = resp.getHeader(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
		if (ch == null || req.hasHeader(name))
			return null;
		String v = ch.getValue(), r = realm == null || realm.isEmpty() ? DigestAuthentication.param(v, "realm") : realm;
		Message m = next(req);
		m.setHeader(new Header(name, DigestAuthentication.authorization(req.getMethod(), req.getRequestURI().toString(), user, r, passwd, DigestAuthentication.param(v, "nonce"))));
		return m;
	}

	/** A request in this call's dialog; To (with its tag) is taken from src. */
	private Message req(String method, long n, Message src) {
		NameAddress a = invite.getFromHeader().getNameAddress();
		Message m = BaseMessageFactory.createRequest(p, method, invite.getRequestURI(), a, a, null, null);
		m.setHeader(invite.getHeader("From"));
		m.setHeader(invite.getHeader("Call-ID"));
		m.setHeader(src.getHeader("To"));
		m.setHeader(new Header("CSeq", n + " " + method));
		return m;
	}

	private void send(Message m) {
		new TransactionClient(p, m, this).request();
	}

	private void end() {
		state = ENDED;
		p.removeSelectiveListener(new MethodId(invite.getCallIdHeader().getCallId()));
	}

	/** Sends the INVITE as built by the caller (all its headers kept). */
	public synchronized void call(Message inv) {
		invite = inv;
		local = inv.getBody();
		cseq = inv.getCSeqHeader().getSequenceNumber();
		state = OUT;
		p.addSelectiveListener(new MethodId(inv.getCallIdHeader().getCallId()), this);
		send(inv);
	}

	/** BYE when answered, CANCEL while not yet, nothing once ended. */
	public synchronized void hangup() {
		if (state == ACTIVE) {
			end();
			send(req("BYE", ++cseq, ok));
		} else if (state == OUT) {
			state = CANCELLING;
			Message c = req("CANCEL", cseq, invite);
			c.setHeader(invite.getHeader("Via"));
			send(c);
		}
	}

	public synchronized void info(char c, int duration) {
		if (state != ACTIVE)
			return;
		Message m = req("INFO", ++cseq, ok);
		m.setBody("application/dtmf-relay", "Signal=" + c + "\r\nDuration=" + duration + "\r\n");
		send(m);
	}

	/** Keeps sdp as the local session; there are no incoming calls to answer. */
	public synchronized void accept(String sdp) {
		// Here it is only stored, whereas MjSip's accept also answers the pending incoming INVITE
		// with a 200 OK carrying this SDP.
		local = sdp;
	}

	/** Only an incoming call could be refused, and there are none. */
	public void refuse() {
	}

	public boolean isActive() {
		return state == ACTIVE;
	}

	public boolean isIncoming() {
		// Fixed at false in this stub, whereas MjSip reports whether the call came from an
		// incoming INVITE.
		return false;
	}

	public boolean isOutgoing() {
		return state == OUT;
	}

	public synchronized String getLocalSessionDescriptor() {
		return local;
	}

	public synchronized String getRemoteSessionDescriptor() {
		return remote;
	}

	/** Requests from the far end in this call, and 2xx retransmissions (ACKed again). */
	@Override
	public synchronized void onReceivedMessage(SipProvider provider, Message m) {
		if (m.isResponse()) {
			if (ack != null && m.getStatusCode() / 100 == 2 && m.getMethod().equals("INVITE"))
				p.sendMessage(ack);
			return;
		}
		if (m.isAck())
			return;
		p.sendMessage(BaseMessageFactory.createResponse(m, 200, "OK", null));
		if (m.isBye() && state == ACTIVE) {
			end();
			l.onCallBye(this, m);
		} else if (m.isCancel() && state == OUT) {
			end();
			l.onCallCancel(this, m);
		}
	}

	@Override
	public synchronized void onTransProvisionalResponse(TransactionClient t, Message r) {
		int c = r.getStatusCode();
		if (state != OUT || !t.getRequestMessage().isInvite())
			return;
		if (c == 180)
			l.onCallRinging(this, r);
		else if (c > 100 && r.getBody() != null) {
			remote = r.getBody();
			l.onCallProgress(this, r);
		}
	}

	@Override
	public synchronized void onTransSuccessResponse(TransactionClient t, Message r) {
		if (!t.getRequestMessage().isInvite())
			closed(t, r);
		else if (state == OUT || state == CANCELLING) {
			ok = r;
			p.sendMessage(ack = req("ACK", r.getCSeqHeader().getSequenceNumber(), r));
			if (state == CANCELLING) {
				end();
				send(req("BYE", ++cseq, r));
				return;
			}
			state = ACTIVE;
			if (r.getBody() != null)
				remote = r.getBody();
			l.onCallAccepted(this, remote, r);
		}
	}

	/** 401/407 are answered once with credentials; other refusals end the call. */
	@Override
	public synchronized void onTransFailureResponse(TransactionClient t, Message r) {
		Message q = t.getRequestMessage();
		if (!q.isInvite()) {
			closed(t, r);
			return;
		}
		Message a = req("ACK", r.getCSeqHeader().getSequenceNumber(), r);
		a.setHeader(q.getHeader("Via"));
		p.sendMessage(a);
		int c = r.getStatusCode();
		Message au = state == OUT && (c == 401 || c == 407) ? authorize(q, r, user, realm, passwd) : null;
		if (au != null) {
			invite = au;
			cseq = au.getCSeqHeader().getSequenceNumber();
			send(au);
		} else if (state == OUT) {
			end();
			l.onCallRefused(this, r.getReasonPhrase(), r);
		} else if (state == CANCELLING)
			end();
	}

	@Override
	public synchronized void onTransTimeout(TransactionClient t) {
		if (!t.getRequestMessage().isInvite())
			closed(t, null);
		else if (state == OUT) {
			end();
			l.onCallRefused(this, "Request Timeout", null);
		} else if (state == CANCELLING)
			end();
	}

	private void closed(TransactionClient t, Message r) {
		if (t.getRequestMessage().isBye())
			l.onCallClosed(this, r);
	}
}
