/*
 * Answers each incoming SUBSCRIBE with 200 OK, sends a presence NOTIFY built from the request's
 * From and To addresses, and marks the subscriber online in the phone book through the running
 * SipEngine. The constructor keeps neither argument, and the transaction callbacks are empty, so
 * nothing acts on the NOTIFY's outcome.
 */
package com.selsafen.sip;

import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class SubesribeSipListner implements SipProviderListener,
		TransactionClientListener {
	public SubesribeSipListner(SipEngine sipEngine, SipProvider sipProvider) {

	}

	@Override
	public void onReceivedMessage(SipProvider provider, Message message) {
		// Other requests passed to this listener are ignored.
		if (message.isSubscribe()) {

			Message okResponse = BaseMessageFactory
					.createResponse(
							message,
							200,
							"OK",
							message.getToHeader().getNameAddress());

			provider.sendMessage(okResponse);

			Message subs = BaseMessageFactory.createRequest(provider,
					"NOTIFY", message.getFromHeader().getNameAddress(),
					message.getToHeader().getNameAddress(), null);

			subs.addHeader(new Header("Event", "presence"), false);

			TransactionClient request = new TransactionClient(provider, subs,
					this);
			request.request();

			// Skipped when the service has not yet run onCreate; the phone book key is the From
			// NameAddress as text.
			if (SipEngine.getInstance() != null) {
				SipEngine.getInstance().notifyStatus(
						message.getFromHeader().getNameAddress().toString(),
						"online");
			}
		}

	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction,
			Message resp) {
	}

	@Override
	public void onTransSuccessResponse(TransactionClient transaction,
			Message resp) {

	}

	@Override
	public void onTransFailureResponse(TransactionClient transaction,
			Message resp) {
	}

	@Override
	public void onTransTimeout(TransactionClient transaction) {
	}
}
