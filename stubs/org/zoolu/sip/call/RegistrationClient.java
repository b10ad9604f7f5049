/* Stand-in for the MjSip API the app calls: REGISTER with a digest answer and a renew loop. */
package org.zoolu.sip.call;

import java.util.TimerTask;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class RegistrationClient implements TransactionClientListener {
	private final SipProvider p;
	private final SipURL registrar;
	private final NameAddress to, from, contact;
	private final String user, realm, passwd;
	private final RegistrationClientListener l;
	private String opcode;
	private Message last;
	private TransactionClient tc;
	private TimerTask loop;
	private boolean halted;

	public RegistrationClient(SipProvider p, SipURL registrar, NameAddress to, NameAddress from, String user, String realm, String passwd, RegistrationClientListener l) {
		this.p = p;
		this.registrar = registrar;
		this.to = to;
		this.from = from;
		this.user = user;
		this.realm = realm;
		this.passwd = passwd;
		this.l = l;
		contact = p.getContactAddress(user);
	}

	/** Every REGISTER then carries "opcode: value" (none for null). */
	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	/** Registers now and again every renewSeconds until halt(). */
	public synchronized void loopRegister(int expires, int renewSeconds) {
		halted = false;
		loop(expires, renewSeconds);
	}

	private synchronized void loop(int expires, int renew) {
		if (halted)
			return;
		register(expires);
		loop = p.schedule(() -> loop(expires, renew), renew * 1000L);
	}

	/** Same Call-ID, next CSeq for each REGISTER after the first. */
	public synchronized void register(int expires) {
		Message m = last == null ? BaseMessageFactory.createRequest(p, "REGISTER", registrar, to, from, contact, null) : Call.next(last);
		m.setHeader(new Header("Expires", String.valueOf(expires)));
		if (opcode != null)
			m.setHeader(new Header("opcode", opcode));
		send(m);
	}

	/** Stops the renew loop and sends Expires: 0; its result still reaches the listener. */
	public synchronized void unregister() {
		if (loop != null)
			loop.cancel();
		register(0);
	}

	public synchronized void halt() {
		halted = true;
		if (loop != null)
			loop.cancel();
		if (tc != null)
			tc.terminate();
	}

	private void send(Message m) {
		if (tc != null)
			tc.terminate();
		last = m;
		tc = new TransactionClient(p, m, this);
		tc.request();
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient t, Message r) {
	}

	@Override
	public synchronized void onTransSuccessResponse(TransactionClient t, Message r) {
		l.onRegistrationSuccess(this, to, contact, r.getStatusCode() + " " + r.getReasonPhrase());
	}

	@Override
	public synchronized void onTransFailureResponse(TransactionClient t, Message r) {
		int c = r.getStatusCode();
		Message a = c == 401 || c == 407 ? Call.authorize(t.getRequestMessage(), r, user, realm, passwd) : null;
		if (a != null)
			send(a);
		else
			l.onRegistrationFailure(this, to, contact, c + " " + r.getReasonPhrase());
	}

	@Override
	public synchronized void onTransTimeout(TransactionClient t) {
		l.onRegistrationFailure(this, to, contact, "Timeout");
	}
}
