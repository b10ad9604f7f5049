/* Stand-in for the MjSip API the app calls: sends one request over UDP until it is answered. */
package org.zoolu.sip.transaction;

import java.util.TimerTask;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

public class TransactionClient implements SipProviderListener {
	/** No final answer within this span ends the transaction with onTransTimeout. */
	public static long TIMEOUT_MS = 32000;
	private final SipProvider p;
	private final Message req;
	private final TransactionClientListener l;
	private final MethodId id;
	private long wait = 500;
	private int state; // 0 trying, 1 provisional seen, 2 done
	private TimerTask resend, timeout;

	public TransactionClient(SipProvider p, Message request, TransactionClientListener l) {
		this.p = p;
		req = request;
		this.l = l;
		id = new MethodId(request.getTransactionId());
	}

	public Message getRequestMessage() {
		return req;
	}

	public synchronized void request() {
		p.addSelectiveListener(id, this);
		timeout = p.schedule(this::expire, TIMEOUT_MS);
		resend();
	}

	private synchronized void resend() {
		if (state != 0)
			return;
		p.sendMessage(req);
		resend = p.schedule(this::resend, wait);
		wait = Math.min(wait * 2, 4000);
	}

	private void expire() {
		synchronized (this) {
			if (state == 2)
				return;
			terminate();
		}
		l.onTransTimeout(this);
	}

	public synchronized void terminate() {
		state = 2;
		if (resend != null)
			resend.cancel();
		if (timeout != null)
			timeout.cancel();
		p.removeSelectiveListener(id);
	}

	/** A provisional answer stops resending (and, for INVITE, the timeout); a final one ends it. */
	@Override
	public void onReceivedMessage(SipProvider provider, Message m) {
		int c = m.getStatusCode();
		synchronized (this) {
			if (state == 2)
				return;
			if (c >= 200)
				terminate();
			else {
				state = 1;
				// Resending stops on any provisional answer here; MjSip keeps resending a
				// non-INVITE request every 4 seconds until a final answer.
				resend.cancel();
				if (req.isInvite())
					timeout.cancel();
			}
		}
		if (c < 200)
			l.onTransProvisionalResponse(this, m);
		else if (c < 300)
			l.onTransSuccessResponse(this, m);
		else
			l.onTransFailureResponse(this, m);
	}
}
