/* Stand-in for the MjSip API the app calls: receives messages from a SipProvider. */
package org.zoolu.sip.provider;

import org.zoolu.sip.message.Message;

public interface SipProviderListener {
	void onReceivedMessage(SipProvider provider, Message message);
}
