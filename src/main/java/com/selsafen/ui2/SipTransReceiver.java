package com.selsafen.ui2;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/**
 * A screen that takes the results of the engine's MESSAGE transactions (opcode and balance).
 */
public interface SipTransReceiver {
	void onTransProvisionalResponse(TransactionClient tc, Message resp);

	/**
	 * The caller decides what read means; StartActivity ignores it.
	 */
	void onTransSuccessResponse(TransactionClient tc, Message resp, boolean read);

	void onTransFailureResponse(TransactionClient tc, Message resp);

	void onTransTimeout(TransactionClient tc);
}
