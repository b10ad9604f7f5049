/* Stand-in for the MjSip API the app calls: the incoming-call event. */
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;

public interface CallWatcherListener {
	void onNewIncomingCall(CallWatcher w, ExtendedCall c, NameAddress caller, NameAddress callee, String subject, Message invite);
}
