/*
 * Exchanges presence messages between the signed-in app and a second SIP endpoint on loopback,
 * with Bob (777) in the phone book. setUp() opens the peer and signs in as alice. The test class
 * is itself the transaction listener and records final response codes in answers, which
 * notifyFromBob() and the SUBSCRIBE test wait on. The checks read Bob's status from the phone book
 * and the operator's log.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.NotifySipListner;
import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest implements TransactionClientListener {

	@Rule
	public DialerHarness h = new DialerHarness();
	/**
	 * Second SIP endpoint that sends requests straight to the app's SIP port.
	 */
	SipProvider peer;
	MainActivity dialer;
	final List<Integer> answers = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		peer = new SipProvider("127.0.0.1", 0);
		dialer = h.ready("1234", "alice", "alice123");
		new CallLogHelper(dialer).insertPhoneBook("Bob", "777");
	}

	@After
	public void tearDown() {
		peer.halt();
	}

	NameAddress app() {
		// Alice's address at the port the app's SIP provider is bound to.
		return new NameAddress(new SipURL("alice", "127.0.0.1", SipEngine.currentInstance.sipProvider.getPort()));
	}

	void notifyFromBob(String event) {
		// A NOTIFY from 777 to the app with the given Event header, sent as a client transaction
		// that reports back to this class.
		Message notify = BaseMessageFactory.createRequest(peer, "NOTIFY", new NameAddress("777@127.0.0.1"), app(), null);
		notify.addHeader(new Header("Event", event), false);
		new TransactionClient(peer, notify, this).request();
		DialerHarness.waitFor("200 to NOTIFY " + event, () -> answers.contains(200));
		// Cleared so a later wait sees only answers to the next request.
		answers.clear();
	}

	String bobsStatus() {
		// Bob is the only phone-book entry, so the first row is his.
		Cursor book = new CallLogHelper(dialer).getPhoneBookList();
		book.moveToFirst();
		return book.getString(book.getColumnIndex("status"));
	}

	@Test
	public void presenceNotifyMarksTheContactOnlineThenOffline() {
		// An Event of presence marks Bob online and adds 777 to notifiedContacts; an Event of
		// offline marks him offline.
		notifyFromBob("presence");
		DialerHarness.waitFor("online", () -> "online".equals(bobsStatus()));
		DialerHarness.waitFor("777 noted", () -> NotifySipListner.notifiedContacts.contains("777"));
		notifyFromBob("offline");
		DialerHarness.waitFor("offline", () -> "offline".equals(bobsStatus()));
	}

	@Test
	public void subscribeIsAnsweredAndANotifyGoesOut() {
		Message subscribe = MessageFactory.createSubscribeRequest(peer, app().getAddress(), app(),
				new NameAddress("777@127.0.0.1"), new NameAddress("777@127.0.0.1"), "presence", null,
				"application/pidf+xml", "");
		// The app must answer the SUBSCRIBE with 200 and then send a NOTIFY that shows up in the
		// operator's log.
		new TransactionClient(peer, subscribe, this).request();
		DialerHarness.waitFor("200 to SUBSCRIBE", () -> answers.contains(200));
		DialerHarness.waitFor("NOTIFY sent", () -> h.operator.log().stream().anyMatch(l -> l.startsWith("SIP NOTIFY")));
	}

	@Test
	public void exitUnregistersAndTellsOnlineContactsItIsOffline() {
		notifyFromBob("presence");
		DialerHarness.waitFor("777 noted", () -> NotifySipListner.notifiedContacts.contains("777"));
		// Exit must unregister alice, send exactly one NOTIFY to the one contact noted online, and
		// finish the dialer.
		dialer.onExistsClick(null);
		DialerHarness.waitFor("unregistered", () -> !h.operator.isRegistered("alice"));
		assertEquals(1, h.operator.log().stream().filter(l -> l.startsWith("SIP NOTIFY 777")).count());
		DialerHarness.waitFor("engine stopped", () -> dialer.isFinishing());
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp) {
		// Success and failure codes alike are recorded; provisional replies and timeouts add
		// nothing, so a timeout lets the waits run out.
		answers.add(resp.getStatusCode());
	}

	@Override
	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		answers.add(resp.getStatusCode());
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
	}
}
