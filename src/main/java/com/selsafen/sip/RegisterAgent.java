/*
 * Registers the user stored in the settings profile with a SIP registrar and turns the outcomes
 * into SipEngine status changes. The constructor loads the profile into the registrar and address
 * fields, which register() then passes to a RegistrationClient that keeps re-registering and calls
 * back onRegistrationSuccess or onRegistrationFailure. unRegister() sends offline NOTIFYs first
 * and then sets the static isUnRegister flag, so the next success halts the client. The class also
 * sends presence SUBSCRIBE and MESSAGE requests and loads phone book numbers into a static list.
 */
package com.selsafen.sip;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;

import java.util.ArrayList;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.call.RegistrationClient;
import org.zoolu.sip.call.RegistrationClientListener;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;

public class RegisterAgent implements RegistrationClientListener {

	public RegistrationClient registrationClient = null;
	public UserProfile userProfile = null;
	public SipEngine sipEngine = null;
	public SipProvider sipProvider = null;
	/**
	 * Shared by all instances; getOnlineContacts appends to it and nothing here clears it, so each
	 * call adds the phone book numbers again.
	 */
	public static ArrayList onlineContactsList = new ArrayList();
	public SipURL registrar = null;
	public NameAddress toAddress = null;
	public NameAddress fromAddress = null;

	/**
	 * Static, so a flag set by unRegister() or cleared by register() is also what any instance's
	 * success callback reads.
	 */
	public static boolean isUnRegister = false;
	/**
	 * Set by the first successful registration; once it is true, onRegistrationFailure reports
	 * nothing.
	 */
	public static boolean registrationStatus = false;

	public CallLogHelper callLogHelper = null;
	public Cursor phoneBookCursor = null;

	public RegisterAgent(SipEngine sipEngine, SipProvider sipProvider) {
		this.sipEngine = sipEngine;
		this.sipProvider = sipProvider;
		// init() has to run before register(), which reads registrar, both addresses and the
		// profile.
		init();
		callLogHelper = new CallLogHelper(sipEngine);
	}

	/**
	 * Reads the "phno" column of each phone book row into onlineContactsList; a row that throws is
	 * skipped, a null cursor returns early, and the finally block closes the cursor on every path.
	 */
	public void getOnlineContacts() {

		try {
			phoneBookCursor = callLogHelper.getPhoneBookList();

			if (phoneBookCursor == null)
				return;

			if (phoneBookCursor.moveToFirst()) {
				do {
					try {
						String tempString = phoneBookCursor
								.getString(phoneBookCursor
										.getColumnIndex("phno"));
						onlineContactsList.add(tempString);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (phoneBookCursor.moveToNext());
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (phoneBookCursor != null) {
				phoneBookCursor.close();
			}
		}

	}

	public void halt() {
		if (registrationClient != null)
			registrationClient.halt();
	}

	public void init() {
		userProfile = SettingsActivity.getUserProfile(sipEngine
				.getApplicationContext());
		registrar = new SipURL(userProfile.getHost(), userProfile.getPort());
		// From and To carry the same user@host identity, because a registration names the user's
		// own address.
		fromAddress = new NameAddress(userProfile.getUserName() + "@" + userProfile.getHost());
		toAddress = new NameAddress(userProfile.getUserName() + "@" + userProfile.getHost());

		try {
			// Prefix short display names with the user name; a missing display name is ignored
			if (userProfile.getDisplayName().length() <= 3)
				userProfile.setDisplayName(userProfile.getUserName() + userProfile.getDisplayName());

			fromAddress.setDisplayName(userProfile.getDisplayName());
			toAddress.setDisplayName(userProfile.getDisplayName());
		} catch (Exception e) {
		}
	}

	public void notifyOffline() {

		// Sends one NOTIFY per notified contact, with that contact at the profile host and this
		// user as the two addresses and an Event header of offline; each message is sent only when
		// sipProvider is non-null.
		for (int i = 0; i < NotifySipListner.notifiedContacts.size(); i++) {

			NameAddress nameAddressFrom = new NameAddress(new SipURL(NotifySipListner.notifiedContacts.get(i).toString(), userProfile.getHost()));
			NameAddress nameAddressTo = new NameAddress(new SipURL(userProfile.getUserName(), userProfile.getHost()));

			Message subs = BaseMessageFactory.createRequest(sipProvider,
					"NOTIFY", nameAddressFrom, nameAddressTo,
					null);

			subs.addHeader(new Header("Event", "offline"), false);

			if (sipProvider != null) {
				sipProvider.sendMessage(subs);
			}

		}

	}

	@Override
	public void onRegistrationFailure(RegistrationClient client,
			NameAddress target, NameAddress contact, String result) {
		// Matching is by substring and the first branch wins, so a result containing "403
		// Forbidden" gives FORBIDDEN, and a result that matches none of the texts sends no status.
		if (!registrationStatus) {
			if (result.contains("404 Not Found")
					|| result.contains("403 Forbidden"))
				sipEngine.statusChange(IStatusCommand.FORBIDDEN);
			else if (result.contains("520"))
				sipEngine.statusChange(IStatusCommand.Expired);
			else if (result.contains("521"))
				sipEngine.statusChange(IStatusCommand.ServerReset);
			else if (result.contains("522"))
				sipEngine.statusChange(IStatusCommand.LimitExceed);
			else if (result.contains("Timeout"))
				sipEngine.statusChange(IStatusCommand.timeout);
		}
	}

	@Override
	public void onRegistrationSuccess(RegistrationClient client,
			NameAddress target, NameAddress contact, String result) {
		registrationStatus = true;
		// Success after unRegister() stops the refresh loop instead of reporting online.
		// REGISTER_SUCCESS is held back during an active call.
		if (isUnRegister) {
			client.halt();
		} else {
			if (!sipEngine.getCallAgent().isActiveCall()) {
				sipEngine.statusChange(IStatusCommand.REGISTER_SUCCESS);
			}
		}

	}

	public void register() {
		isUnRegister = false;
		registrationClient = new RegistrationClient(sipProvider, registrar,
				toAddress, fromAddress, userProfile.getUserName(), userProfile.getRealm(),
				userProfile.getPassword(), this);

		// Finds the inviteHasMap key whose value equals the outbound proxy text with "sip:"
		// removed, so the key is found when that text matches the host:port value SipEngine.init
		// set.
		String opcode =  (String) Helper.getMapKeyFromValue(SettingsActivity.inviteHasMap, String.valueOf(sipProvider.getOutboundProxy()).replace("sip:", ""));

		registrationClient.setOpcode(opcode);

		registrationClient.loopRegister(90, 90);

	}

	public void sendSubscribe(String todest) {

		// The request URI and To both name todest at the profile host, while fromAddress and
		// toAddress pass this user's own identity.
		NameAddress nameAddressTo = new NameAddress(new SipURL(todest, userProfile.getHost()));
		Message subs = MessageFactory.createSubscribeRequest(
				sipProvider, new SipURL(todest, userProfile.getHost()),
				nameAddressTo, fromAddress, toAddress, "presence", null,
				"application/pidf+xml", "");
		if (sipProvider != null)
			sipProvider.sendMessage(subs);
	}

	public void sendIMMsg(String todest, String msg) {
		NameAddress nameAddressTo = new NameAddress(new SipURL(todest, "203.0.113.10"));
		Message im = MessageFactory.createMessageRequest(sipProvider,
				nameAddressTo, fromAddress, "SMS1", "text/plain", msg);

		sipProvider.sendMessage(im);
	}

	/**
	 * The offline NOTIFYs go out while the client still runs, and isUnRegister is set before
	 * unregister() so the answer to it is already treated as an unregistration.
	 */
	public void unRegister() {

		notifyOffline();
		isUnRegister = true;
		if (registrationClient != null)
			registrationClient.unregister();
	}
}
