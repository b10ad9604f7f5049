/* Stand-in for the MjSip API the app calls: call events, all empty by default. */
package org.zoolu.sip.call;

import org.zoolu.sip.message.Message;

/**
 * MjSip's onCallModifying for re-INVITEs has no counterpart here.
 */
public abstract class CallListenerAdapter {
	public void onCallRinging(Call call, Message resp) {}

	public void onCallProgress(Call call, Message resp) {}

	public void onCallAccepted(Call call, String sdp, Message resp) {}

	public void onCallRefused(Call call, String reason, Message resp) {}

	public void onCallBye(Call call, Message bye) {}

	public void onCallCancel(Call call, Message cancel) {}

	public void onCallClosed(Call call, Message resp) {}
}
