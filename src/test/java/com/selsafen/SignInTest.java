/*
 * Drives sign-in end to end through the DialerHarness rule and checks each outcome of entering an
 * opcode. A good opcode opens the dialer with a balance and a registered account, and the next
 * start forwards on its own. A bad opcode or a silent server gives a toast, and a wrong password
 * gives a status. One account makes the opcode be requested again, and an expired account shows a
 * dialog that leads back to sign-in. The harness launches activities, types into fields, waits on
 * conditions and exposes an operator whose registrations and message log the tests read.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bismidialer.R;
import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;

import java.net.DatagramSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zoolu.sip.transaction.TransactionClient;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Rule
	public DialerHarness h = new DialerHarness();

	/**
	 * Only starts sign-in; the result comes later, so each caller then waits on a toast, a status
	 * or a started activity.
	 */
	void tryOpcode(String opcode) {
		StartActivity start = h.launch();
		h.type(start, R.id.opcode_field, opcode);
		start.findViewById(R.id.sign_in).performClick();
	}

	@Test
	public void goodOpcodeReachesTheDialerReadyWithBalanceAndNextStartSignsInAlone() {
		MainActivity dialer = h.ready("1234", "alice", "alice123");
		DialerHarness.waitFor("balance", () -> h.text(dialer, R.id.balance).equals("$ 10.0000"));
		assertTrue(h.operator.isRegistered("alice"));
		assertEquals("127.0.0.1", dialer.prefs.getString(SettingsActivity.OUTBOUND_HOST, ""));

		// Halting the running engine and launching again checks that a second start forwards
		// straight to MainActivity with no opcode typed.
		SipEngine.currentInstance.halt();
		h.launch();
		assertTrue(shadowOf(h.start.get()).getNextStartedActivity().getComponent().getClassName()
				.endsWith("MainActivity"));
	}

	@Test
	public void badOpcodeShowsInvalidOpcode() {
		tryOpcode("9999");
		DialerHarness.waitFor("toast", () -> "Invalid opcode!".equals(ShadowToast.getTextOfLatestToast()));
		// A null next activity means sign-in stayed on the start screen.
		assertNull(shadowOf(h.start.get()).getNextStartedActivity());
	}

	@Test
	public void silentServerShowsConnectionTimeout() throws Exception {
		// A bound UDP socket that never replies makes the server silent, and try-with-resources
		// closes it when the test ends.
		try (DatagramSocket silent = new DatagramSocket()) {
			PreferenceManager.getDefaultSharedPreferences(h.app).edit()
					.putString(SettingsActivity.FIREBASE_APIIP_SHRD, "127.0.0.1:" + silent.getLocalPort()).commit();
			SettingsActivity.fetch_opcode = "nowhere";
			// A 1500 ms transaction timeout lets the timeout toast appear within the wait instead
			// of after the default delay.
			TransactionClient.TIMEOUT_MS = 1500;
			tryOpcode("1234");
			DialerHarness.waitFor("toast", () -> "Connection Timeout!".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void wrongPasswordShowsPasswordWrong() {
		h.signIn("1234", "alice", "nope");
		h.waitForStatus("Password Wrong");
		assertFalse(h.operator.isRegistered("alice"));
	}

	@Test
	public void serverResetFetchesTheOpcodeAgain() {
		h.signIn("1234", "dave", "dave123");
		// Two or more opcode MESSAGEs to 1234 in the log show that the opcode was fetched again
		// after the first one.
		DialerHarness.waitFor("second opcode request", () -> h.operator.log().stream()
				.filter(l -> l.startsWith("SIP MESSAGE opcode to 1234")).count() >= 2);
	}

	@Test
	public void expiredAccountDialogSendsBackToSignIn() {
		MainActivity dialer = h.signIn("1234", "bob", "bob123");
		DialerHarness.waitFor("expired dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Please Contact Administrator",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Runs the main looper so the work posted by the button click finishes before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialer.isFinishing());
		assertTrue(shadowOf(dialer).getNextStartedActivity().getComponent().getClassName().endsWith("StartActivity"));
		// AUTO_LOGIN is read with a default of true, so this passes only when false was actually
		// stored.
		assertFalse(dialer.prefs.getBoolean(SettingsActivity.AUTO_LOGIN, true));
	}
}
