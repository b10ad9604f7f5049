/*
 * Drives whole calls through the signed-in dialer against the operator server. Each test signs in,
 * dials from the dial pad, then checks the screen, the call log, the audio flags, the broadcast
 * statuses and the operator's own records. dial() registers a receiver that appends every
 * broadcast status to the shared statuses list before the call starts, so tests can check their
 * order. The harness rule starts a new operator before each test and halts the engine and the
 * operator after it.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bismidialer.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.SipEngine;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.ui2.ListCDR;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.pojo.CDRListPojo;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zoolu.sdp.SessionDescriptor;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/**
	 * The one known contact maps 5551234 to Ann, which is how the in-call screen and the call log
	 * can show a name for that number.
	 */
	@Rule
	public DialerHarness h = new DialerHarness("5551234=Ann");
	/**
	 * Status extras from every broadcast on the main-activity action, in arrival order; -1 marks a
	 * broadcast that carries none.
	 */
	final List<Integer> statuses = new ArrayList<Integer>();

	/**
	 * Signs in with opcode 1234 and a password made of the user name plus 123 (alice gives
	 * alice123), waits for Ready, then types the number and taps dial; the receiver is registered
	 * before the tap so no status of the call is missed.
	 */
	MainActivity dial(String user, String number) {
		MainActivity dialer = h.ready("1234", user, user + "123");
		dialer.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter(SettingsActivity.MAIN_ACTIVITY_BRECEIVER));
		h.type(dialer, R.id.dailedNumber, number);
		dialer.findViewById(R.id.phone_dial).performClick();
		return dialer;
	}

	@Test
	public void outgoingCallConnectsCarriesAudioAndHangsUpWithBye() {
		MainActivity dialer = dial("alice", "5551234");
		// The RTP port the app offered, read from its SDP while the call is set up; it is used
		// below to show the port stays bound during the call.
		int offered = new SessionDescriptor(SipEngine.currentInstance.callAgent.getSessionDescriptor())
				.getMediaDescriptor("audio").getMedia().getPort();
		// Looking up the caller's name for the in-call screen must not leave its cursor open.
		assertFalse(DialerHarness.cursorLeftOpen("CallLogHelper.checkContact"));
		assertEquals("Ann\n5551234", h.text(dialer, R.id.phno));
		assertNotNull(dialer.findViewById(R.id.call_mute));
		h.waitForStatus("Connected");
		// Status 2009 must have been broadcast before 2008.
		assertTrue(statuses.indexOf(2009) < statuses.indexOf(2008));
		// The operator must count more than five RTP packets from the call before the checks go
		// on.
		DialerHarness.waitFor("RTP echoed", () -> h.operator.rtpPackets() > 5);
		// The local SDP offers payload types 0 and 101, in that order.
		assertTrue(SipEngine.currentInstance.callAgent.getSessionDescriptor().contains("RTP/AVP 0 101"));
		// Binding the offered port must fail, which shows the call's media socket still holds it.
		assertThrows(SocketException.class, () -> new DatagramSocket(offered).close());

		// The newest call-log row must carry the dialled number and the name found through the
		// contacts provider.
		Cursor last = new CallLogHelper(dialer).getfirst_Contact();
		assertTrue(last.moveToFirst());
		assertEquals("5551234", last.getString(last.getColumnIndex("contact_id")));
		assertEquals("Ann", last.getString(last.getColumnIndex("contactName")));

		// Kept before hanging up so the lock's state can be checked once the call has ended.
		PowerManager.WakeLock lock = dialer.wakeLock;
		dialer.findViewById(R.id.call_end).performClick();
		// Hanging up must yield exactly one record at the operator, for user alice and the dialled
		// number.
		DialerHarness.waitFor("call record", () -> h.operator.records().size() == 1);
		assertTrue(h.operator.records().get(0).startsWith("alice,5551234,"));
		assertNotNull(dialer.findViewById(R.id.phone_dial));
		assertFalse(lock.isHeld());
		// After the call the main receiver must be registered exactly once, neither dropped nor
		// added a second time.
		assertEquals(1, shadowOf(h.app).getReceiversForIntent(new Intent(SettingsActivity.MAIN_ACTIVITY_BRECEIVER))
				.stream().filter(r -> r == dialer.mainReceiver).count());
		assertFalse(SipEngine.currentInstance.callAgent.isActiveCall());
	}

	@Test
	public void callRecordsListTheBilledCall() {
		MainActivity dialer = dial("alice", "5551234");
		h.waitForStatus("Connected");
		dialer.findViewById(R.id.call_end).performClick();
		DialerHarness.waitFor("call record", () -> h.operator.records().size() == 1);
		// The settings button starts the records screen; Robolectric only records that intent, so
		// the test builds ListCDR from it.
		dialer.onSettingsClick(null);
		ListCDR records = Robolectric.buildActivity(ListCDR.class, shadowOf(dialer).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) records.findViewById(R.id.list);
		// The adapter is set only once the records arrive, so the test waits for it.
		DialerHarness.waitFor("records", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("5551234", ((CDRListPojo) list.getAdapter().getItem(0)).getNumber());
		// Building the first row's view looks up a contact photo, and that cursor must be closed
		// afterwards.
		list.getAdapter().getView(0, null, list);
		assertFalse(DialerHarness.cursorLeftOpen("CDRAdapter.openDisplayPhoto"));
	}

	@Test
	public void refusedCallShowsRefusedAndTheLimitDialog() {
		// For user erin the operator refuses the call: the app must show the limit dialog,
		// broadcast status 2007, show the dial button again and leave no record at the operator.
		MainActivity dialer = dial("erin", "5551234");
		DialerHarness.waitFor("limit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Call Limit Exceed!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(statuses.contains(2007));
		assertNotNull(dialer.findViewById(R.id.phone_dial));
		assertTrue(h.operator.records().isEmpty());
	}

	@Test
	public void inCallMuteSpeakerBluetoothDtmfAndVolumeBooster() {
		MainActivity dialer = dial("alice", "5551234");
		h.waitForStatus("Connected");
		ImageButton mute = (ImageButton) dialer.findViewById(R.id.call_mute);
		mute.performClick();
		// isMute starts true (set in the harness), so the first tap turns it false and shows the
		// muted drawable, and the second tap turns it back to true.
		assertFalse(GenericAudio.isMute);
		assertEquals(R.drawable.muted, shadowOf(mute.getDrawable()).getCreatedFromResId());
		mute.performClick();
		assertTrue(GenericAudio.isMute);

		AudioManager audio = (AudioManager) dialer.getSystemService(Context.AUDIO_SERVICE);
		// The speaker and Bluetooth buttons switch the AudioManager's routes, which are read back
		// from the same service.
		dialer.findViewById(R.id.call_loud).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		dialer.findViewById(R.id.call_bluetooth).performClick();
		assertTrue(audio.isBluetoothScoOn());

		dialer.findViewById(R.id.show_dtmf).performClick();
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.dtmf_Num_layout).getVisibility());
		// Each keypad digit during the call is added to the DTMF field and sent out, and the
		// operator must report the same digits in order.
		dialer.findViewById(R.id.num_five).performClick();
		dialer.findViewById(R.id.num_hash).performClick();
		assertEquals("5#", h.text(dialer, R.id.dailedNumber_dtmf));
		DialerHarness.waitFor("telephone events", () -> h.operator.dtmfDigits().equals("5#"));

		// Opens the volume dialog; its mic booster checkbox must set both the static flag and the
		// stored preference.
		dialer.onSettingsPad(mute);
		dialer.volumeDialog.findViewById(R.id.checkbox_MicBooster).performClick();
		assertTrue(SettingsActivity.enable_mic_vol_boost);
		assertTrue(dialer.prefs.getBoolean(SettingsActivity.Enable_mic_Vol_Booster, false));
		SeekBar seek = (SeekBar) dialer.volumeDialog.findViewById(R.id.seek_volume);
		// Progress 500 must give a boost factor of 1.5 and be stored as the string 500; the
		// stop-tracking callback is called by hand because setProgress does not end a touch.
		seek.setProgress(500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(1.5, SettingsActivity.volume_boost, 0.001);
		assertEquals("500", dialer.prefs.getString(SettingsActivity.MIC_VOLUME, ""));
	}

	@Test
	public void gsmCallEndsTheSipCall() {
		dial("alice", "5551234");
		h.waitForStatus("Connected");
		// A phone-state broadcast acts as a GSM call arriving; the SIP call's end is seen as the
		// operator's billing record.
		h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		DialerHarness.waitFor("call record", () -> h.operator.records().size() == 1);
	}
}
