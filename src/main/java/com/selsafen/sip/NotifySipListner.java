/*
 * Answers each received SIP message with 200 OK and tracks contact presence from its Event header.
 * A presence event reports the sender, taken from the From user name, as online through
 * SipEngine.currentInstance and records the number in a list shared by all instances; an offline
 * event is reported only for numbers already in that list. Other events get just the OK.
 */
package com.selsafen.sip;

import java.util.ArrayList;

import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

public class NotifySipListner implements SipProviderListener {

	public String phoneNo = "";

	/**
	 * Static and never cleared here, so it keeps one entry per presence event, duplicates
	 * included, for the life of the process.
	 */
	public static ArrayList notifiedContacts = new ArrayList();

	public NotifySipListner(SipEngine sip_engine) {

	}

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message message) {
		
		Message ok_response = BaseMessageFactory.createResponse(message, 200,
				"OK", message.getToHeader().getNameAddress());
		sipProvider.sendMessage(ok_response);
		
		phoneNo = message.getFromHeader().getNameAddress().getAddress()
				.getUserName();

		if (message.getEventHeader() != null) {
			if (message.getEventHeader().getEvent().toString()
					.equals("presence")) {
								
				SipEngine.currentInstance.statusChange(IStatusCommand.NotifyMsg);
				
				SipEngine instance = SipEngine.currentInstance;
				if (instance != null) {
					instance.notifyStatus(phoneNo, "online");
				}

				notifiedContacts.add(phoneNo);

			} else if (message.getEventHeader().getEvent().toString()
					.equals("offline")) {
				
				if (notifiedContacts.contains(phoneNo)) {
					
					SipEngine.currentInstance.notifyStatus(phoneNo, "offline");
					
				}

			  
			}

		}

	}

}
