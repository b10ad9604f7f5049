/*
 * Handles SIP instant-message traffic in both directions. Incoming requests reach
 * onReceivedMessage, which answers each MESSAGE with 200 OK and remembers its Call-ID so that an
 * immediately repeated one is not handled again. sendBalMsg and sendIMMsg build MESSAGE requests
 * and start a TransactionClient with this object as its listener, so the server's answers come
 * back through the onTrans methods. Those methods pass each result to one of two SipTransReceiver
 * objects held by this listener, chosen by the static flag SettingsActivity.fromMain.
 */
package com.selsafen.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.SipTransReceiver;
import com.selsafen.ui2.StartActivity;
import com.selsafen.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * SipProvider Message received Listener listens incoming messages from network
 * at provider level and call back specific messages received event
 */
public class MessageSipListner implements SipProviderListener,
		TransactionClientListener {

	public SipEngine sipEngine = null;

	public SipProvider sipProvider = null;

	public NameAddress fromAddress = null;

	public static boolean isReceived = false;

	public static String GCM_AND_URl = "gcm_and_url";

	public String lastCallId = "";// last call id

	/**
	 * Both receivers are built once per listener when it is constructed, and every routed result
	 * goes to one of these two objects.
	 */
	public SipTransReceiver startReceiver = new StartActivity();
	public SipTransReceiver mainReceiver = new MainActivity();

	/**
	 * Instantiates a new message sip listner.
	 * 
	 * @param sipEngine
	 *            the sip engine
	 * @param sip_provider
	 *            the sip provider
	 */
	public MessageSipListner(SipEngine sipEngine, SipProvider sip_provider) {
		this.sipEngine = sipEngine;
		sipProvider = sip_provider;
		// Fixed sender address used as From in both kinds of outgoing request.
		fromAddress = new NameAddress("opcode@dialer.example");
	}

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message message) {

		// A request whose first line lacks MESSAGE, such as a NOTIFY, gets no reply and leaves
		// lastCallId unchanged.
		if (message.getFirstLine().indexOf("MESSAGE") == -1) {
			return;
		}

		// The OK is sent before the Call-ID check, so retransmissions are still answered.
		Message ok_response = BaseMessageFactory.createResponse(message, 200,
				"OK", message.getToHeader().getNameAddress());
		sipProvider.sendMessage(ok_response);

		// A repeated Call-ID, as from a retransmission, is answered with 200 OK again but its body
		// is not handled twice.
		if (!lastCallId.equals(message.getCallIdHeader().getCallId())) {
		
			if (message.getBody() != null) {
				String messageBody = message.getBody();

				if (sipEngine != null) {
					CallLogHelper cll = new CallLogHelper(sipEngine);

				}
			}
		}

		// Updated after every MESSAGE, repeats included, and only the single latest Call-ID is
		// kept: Call-IDs A, B, A handle A twice, while A, A handles it once.
		lastCallId = message.getCallIdHeader().getCallId();

	}

	@Override
	public void onTransFailureResponse(TransactionClient transactionClient,
			Message response) {

		try {

			// fromMain is read when each response arrives, so changing it redirects results of
			// requests already sent; exceptions thrown by either receiver are dropped.
			if (SettingsActivity.fromMain) {
				mainReceiver.onTransFailureResponse(transactionClient,
						response);
			} else {
				startReceiver.onTransFailureResponse(transactionClient,
						response);
			}

		} catch (Exception ex) {
		}

	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transactionClient,
			Message response) {


		try {
			if (SettingsActivity.fromMain) {
				mainReceiver.onTransProvisionalResponse(transactionClient,
						response);
			} else {
				startReceiver.onTransProvisionalResponse(transactionClient,
						response);
			}

		} catch (Exception ex) {
		}
	}

	@Override
	public void onTransSuccessResponse(TransactionClient transactionClient,
			Message response) {

		// A response carrying a balance header always reaches mainReceiver with flag true,
		// whatever fromMain says; when fromMain is also true, mainReceiver gets the same response
		// again below with flag false. This call sits outside the try, so an exception from it
		// skips terminate and the routed call.
		if (response.hasHeader("balance"))
			mainReceiver.onTransSuccessResponse(transactionClient, response,
					true);

		// The transaction is terminated before the routed receiver runs, so the receiver is handed
		// an already terminated client.
		transactionClient.terminate();

		try {
			if (SettingsActivity.fromMain) {
				mainReceiver.onTransSuccessResponse(transactionClient,
						response, false);
			} else {
				startReceiver.onTransSuccessResponse(transactionClient,
						response, false);
			}

		} catch (Exception ex) {
		}
	}

	@Override
	public void onTransTimeout(TransactionClient transactionClient) {

		try {

			// Timeouts ignore fromMain and go only to startReceiver.
			startReceiver.onTransTimeout(transactionClient);

		} catch (Exception ex) {
		}

	}

	/**
	 * Send bal msg.
	 * 
	 * @param user
	 *            the user to whom message send
	 * @param bal
	 *            the bal message body
	 */
	public void sendBalMsg(String user, String bal) {

		// The user argument becomes the host of the target URL, whose user part is the fixed text
		// Balance; the bal value travels in the burl header, not in the body.
		NameAddress to = new NameAddress(new SipURL("Balance", user));
		Message message = MessageFactory.createMessageRequest(sipProvider, to,
				fromAddress, "BALANCE", "text/plain", "balance");

		Header headers = new Header("burl", bal);
		message.addHeader(headers, false);

		// Passing this as listener routes the reply or timeout back into the onTrans methods
		// above.
		new TransactionClient(sipProvider, message, this).request();
	}

	/**
	 * Send im msg.
	 * 
	 * @param user
	 *            the user whom message send
	 * @param message
	 *            the message body to send
	 * @param con
	 *            the context used to get values from shared preferences
	 */
	public void sendIMMsg(String user, String message, Context con) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(con);
		ArrayList<String> address = new ArrayList<String>();
		// The stored value, or UDP_FETCH_IPS when the preference is unset, is a comma-separated
		// host list from which one entry is picked per message.
		String ipaddress = preferences.getString(
				SettingsActivity.FIREBASE_APIIP_SHRD,
				SettingsActivity.UDP_FETCH_IPS);

		if (SettingsActivity.LOG)
			System.out.println("---" + ipaddress);

		address = new ArrayList<>(Arrays.asList(ipaddress.split(",")));
		// With one entry it is used untrimmed; with several, an index from
		// Helper.generateRandom(0, size - 1) picks one and all its spaces are removed, so "hostA,
		// hostB" can yield hostB from " hostB".
		if (address.size() == 1) {
			ipaddress = address.get(0);
		} else {

			int number = Helper.generateRandom(0, address.size() - 1);
			ipaddress = address.get(number);
			ipaddress = ipaddress.trim().replace(" ", "");

		}
		if (SettingsActivity.LOG)
			System.out.println("---" + ipaddress);

		NameAddress to = new NameAddress(new SipURL(user, ipaddress));
		Message msgrequest = MessageFactory.createMessageRequest(sipProvider,
				to, fromAddress, "OPCODE", "text/plain", message);

	
		// Both extra headers go on every instant message before it is sent.
		Header headers = new Header("obver", "out0");
		msgrequest.addHeader(headers, false);
		headers = new Header("os", "android");
		msgrequest.addHeader(headers, false);
		new TransactionClient(sipProvider, msgrequest, this).request();

	}
}
