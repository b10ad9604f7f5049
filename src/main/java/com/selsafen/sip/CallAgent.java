package com.selsafen.sip;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selsafen.object.UserProfile;
import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.sip.media.udp.UdpAudio;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;
import com.selsafen.utils.ProximityServiceHelper;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.CallListenerAdapter;
import org.zoolu.sip.call.CallWatcher;
import org.zoolu.sip.call.CallWatcherListener;
import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.tools.Parser;

/**
 * The Class CallAgent to specifies call actions, call handler and call event
 * listeners
 */
public class CallAgent extends CallListenerAdapter implements CallWatcherListener {

	/**
	 * Each SDP origin is built from random characters of this constant, so only digits appear in
	 * it.
	 */
	public static String incomming_Call_No = "";
	public static final String ALLOWED_CHARACTERS = "7599466483973386934226859583984648543683";

	public String sessionDescription;
	public GenericAudio media_sender = null;
	public ExtendedCall call = null;
	public UserProfile userProfile = null;
	public SipEngine sipEngine = null;
	public SipProvider sipProvider = null;
	public NameAddress localAddress = null;
	public NameAddress contactAddress = null;
	public boolean isRTPStarted = true;

	/**
	 * Instantiates a new call agent.
	 * 
	 * @param sipEngine
	 *            the SipEngine instance
	 * @param sip_provider
	 *            the sip provider
	 */
	public CallAgent(SipEngine sipEngine, SipProvider sip_provider) {
		this.sipEngine = sipEngine;
		sipProvider = sip_provider;
		userProfile = SettingsActivity.getUserProfile(sipEngine
				.getApplicationContext());
		localAddress = new NameAddress(userProfile.getUserName() + "@"
				+ userProfile.getHost());

		contactAddress = new NameAddress(
				sipProvider
						.getContactAddress(localAddress.getAddress().getUserName()));

		try {
			// A display name of three characters or fewer gets the user name put in front of it; a
			// null display name throws here and the catch leaves the local display name unset.
			if (userProfile.getDisplayName().length() <= 3)
				userProfile.setDisplayName(userProfile.getUserName() + userProfile.getDisplayName());

			localAddress.setDisplayName(userProfile.getDisplayName());
		} catch (Exception err) {
		}

		// Builds an offer of all codecs on a new random port, so the agent can answer before any
		// call is placed.
		initSessionDescriptor(null);// init session description to listen

	}

	/**
	 * Adds the media descriptor.
	 * 
	 * @param media_type
	 *            the media type
	 * @param localport
	 *            the local port
	 * @param codec
	 *            the codec
	 */
	private void addMediaDescriptor(String media_type, int localport,
			Codecs.Map codec) {
		// Parses the description that initSessionDescriptor just set, so this must run after it
		// and adds to that session.
		SessionDescriptor sdp = new SessionDescriptor(sessionDescription);

		Vector<String> fmts = new Vector<String>();
		Vector<AttributeField> attrs = new Vector<AttributeField>();
		if (codec == null) {
			// offer all codecs supported at the same time
			for (int payloadType : Codecs.getCodecs()) {
				Codec codec1 = Codecs.get(payloadType);
				if (payloadType == 0) {
					codec1.init();// only payload type 0 is initialized here
				}
				fmts.add(String.valueOf(payloadType));
				AttributeField av = new AttributeField("rtpmap", String.format(
						"%d %s/%d", payloadType, codec1.userName(),
						codec1.samp_rate()));
				attrs.add(av);
			}
		} else {
			// just accept the specified codec
			codec.codec.init();
			fmts.add(String.valueOf(codec.number));
			AttributeField av = new AttributeField("rtpmap",
					String.format("%d %s/%d", codec.number,
							codec.codec.userName(), codec.codec.samp_rate()));
			attrs.add(av);
		}
		// init telephone event
		fmts.add(String.valueOf(101));
		AttributeField av_tel = new AttributeField("rtpmap", String.format(
				"%d telephone-event/%d", 101, 8000));
		attrs.add(av_tel);
		AttributeField af_tel = new AttributeField("fmtp", String.format(
				"%d 0-15", 101));
		attrs.add(af_tel);

		MediaField m_field = new MediaField(media_type, localport, 0,
				"RTP/AVP", fmts);
		sdp.addMedia(m_field, attrs);

		sessionDescription = sdp.toString();
	}

	/**
	 * Gets the random string.
	 * 
	 * @param length
	 *            the length
	 * @return the random string
	 */
	public static String getRandomString(int length) {
		// Length zero gives an empty string. With length 1 the result is one digit, which
		// initSessionDescriptor parses as the length of the origin name, from 0 to 9.
		Random rn = new Random();
		StringBuilder temp_string = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			temp_string.append(ALLOWED_CHARACTERS.charAt(rn
					.nextInt(ALLOWED_CHARACTERS.length())));
		}
		return temp_string.toString();
	}

	/**
	 * Launch media.
	 * 
	 * Starts the UDP audio stream with the negotiated codec
	 */
	private void launchMedia() {
		SessionDescriptor local_sdp = null, remote_sdp = null;

		// The remote offer picks the codec; the local description is then rebuilt with only that
		// codec, on the port already offered.
		remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());

		// set codec to listen the incoming call (of its offer)
		initSessionDescriptor(Codecs.getCodec(remote_sdp));

		// create the new sdp from initialized information

		call.accept(sessionDescription);

		local_sdp = new SessionDescriptor(call.getLocalSessionDescriptor());

		Codecs.Map codec = Codecs.getCodec(local_sdp);

		//Audio Port 
		int local_audio_port = local_sdp.getMediaDescriptor("audio").getMedia()
				.getPort();

		String remote_audio_addr = new Parser(remote_sdp.getConnection()
				.toString()).skipString().skipString().getString();

		// initializing audio port of remote client
		int remote_audio_port = 0;
		@SuppressWarnings("unchecked")
		Vector<MediaDescriptor> mds = remote_sdp.getMediaDescriptors();
		// If several audio media lines exist, the last one's port wins; with none the remote port
		// stays 0.
		for (Enumeration<MediaDescriptor> ie = mds.elements(); ie
				.hasMoreElements();) {
			MediaDescriptor md = ie.nextElement();

			MediaField media = md.getMedia();

			if (media.getMedia().equals("audio")) {
				remote_audio_port = media.getPort();
			}
		}

		// The flag keeps a second progress or accept event from opening another stream; stopMedia
		// resets it to true.
		if (isRTPStarted) {
			isRTPStarted = false;
		
				media_sender = new UdpAudio(MainActivity.mContext,
						remote_audio_addr, remote_audio_port, local_audio_port,
						codec);

			media_sender.startStream();
		}
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {

	}

	/**
	 * Accept incoming call.
	 */
	public void acceptIncoming() {

		AudioControl.setCallMode();

		// Rebuilding the session here picks a new random local port, replacing the one offered
		// when the agent was made.
		initSessionDescriptor(null);// init session to print to local

		// launchMedia answers the call with the negotiated session, on the port the audio listens on.
		launchMedia();// start audio socket

	
	}

	/**
	 * Call.
	 * 
	 * @param single_call
	 *            caling destination
	 */
	public void call(String single_call) {

		// Set before dialing so the first progress or accept event starts the audio stream.
		isRTPStarted = true;

		ProximityServiceHelper.startService(MainActivity.mContext);
		sipEngine.statusChange(IStatusCommand.Invite);

		SipURL localurl = new SipURL(single_call, userProfile.getHost(),
				userProfile.getPort());

		NameAddress to = new NameAddress(single_call + "@"
				+ userProfile.getHost());

		initSessionDescriptor(null);// generate new session

		Message invite = BaseMessageFactory.createInviteRequest(sipProvider,
				localurl, to, localAddress, contactAddress,
				getSessionDescriptor());

		call = new ExtendedCall(sipProvider, localAddress,
				userProfile.getUserName(), userProfile.getRealm(),
				userProfile.getPassword(), this);

		// The outbound proxy text loses its "sip:" prefix so it can be looked up in the invite map
		// to pick the opcode.
		setOpcode(invite, String.valueOf(sipProvider.getOutboundProxy())
				.replace("sip:", ""));
		call.call(invite);

		AudioControl.setCallMode();

	}

	/**
	 * Gets the session descriptor.
	 * 
	 * @return the session descriptor
	 */
	public String getSessionDescriptor() {
		return sessionDescription;
	}

	/**
	 * Hangup call if its active with staus changed information
	 */
	public void hangup() {
		sipEngine.statusChange(IStatusCommand.callEnd);
		// call must be non-null; hangup before any call throws a NullPointerException.
		call.hangup();
		sipEngine.clearNotify();
		stopMedia();
		AudioControl.restoreAudioState();// restore audio state
	}

	/**
	 * Inits the session descriptor.
	 * 
	 * @param codec
	 *            the codec
	 */
	public void initSessionDescriptor(Codecs.Map codec) {

		// A chosen codec narrows the session already offered, so its port stays; without one a new
		// random port is picked.
		int localport = codec == null ? Helper.getRandomPortNumber() : new SessionDescriptor(
				sessionDescription).getMediaDescriptor("audio").getMedia().getPort();
		sessionDescription = new SessionDescriptor(getRandomString(Integer
				.parseInt(getRandomString(1))), "127.0.0.1").toString();
		addMediaDescriptor("audio", localport, codec);
	}

	/**
	 * Checks if is active call.
	 * 
	 * @return true, if is active call check if call is active or some active
	 *         user is there
	 */
	public boolean isActiveCall() {
		return (call != null && (call.isActive() || call.isIncoming() || call
				.isOutgoing()));
	}

	@Override
	public void onCallAccepted(Call call, String sdp, Message resp) {
		sipEngine.statusChange(IStatusCommand.CallAccepted);

		try {
			if (Build.VERSION.SDK_INT < 26) {
				sipEngine.Notify(1, "Call Connected");

			} else {
				sipEngine.notifyWithChannel("Call Connected");
			}
		} catch (Exception ex) {

		}

		// Stopping first clears the flag, so an accept after early media restarts the stream with
		// the final description.
		stopMedia();
		launchMedia();

	}

	@Override
	public void onCallBye(Call call, Message resp) {
		sipEngine.statusChange(IStatusCommand.CallBye);
		sipEngine.clearNotify();
		hangup();

	}

	@Override
	public void onCallCancel(Call call, Message resp) {
		sipEngine.statusChange(IStatusCommand.Cancel);
		sipEngine.clearNotify();

	}

	@Override
	public void onCallClosed(Call call, Message resp) {
		sipEngine.clearNotify();
		sipEngine.statusChange(IStatusCommand.CallClosed);

	}

	@Override
	public void onCallProgress(Call call, Message resp) {

		sipEngine.statusChange(IStatusCommand.CallProgress);
		launchMedia();

	}

	@Override
	public void onCallRefused(Call call, String result, Message resp) {
		stopMedia();
		sipEngine.statusChange(IStatusCommand.CallRefused);
		AudioControl.restoreAudioState();// restore audio state

		// Checked in this order, so a reason containing several phrases reports only the first
		// match.
		if (result.contains("Reset"))
			sipEngine.statusChange(IStatusCommand.ServerReset);
		else if (result.contains("Limit Exceed"))
			sipEngine.statusChange(IStatusCommand.LimitExceed);
		else if (result.contains("Contact Admin"))
			sipEngine.statusChange(IStatusCommand.Expired);

		sipEngine.clearNotify();

	}

	@Override
	public void onCallRinging(Call call, Message resp) {

		sipEngine.statusChange(IStatusCommand.CallRinging);

	}

	@Override
	public void onNewIncomingCall(CallWatcher call_watcher, ExtendedCall c,
			NameAddress caller, NameAddress callee, String subject,
			Message invite) {

	}

	/**
	 * Reject incoming Call incoming call reject status changed and audio back
	 * to normal
	 */
	public void rejectIncoming() {
		sipEngine.statusChange(IStatusCommand.CallRefused);
		call.refuse();
		AudioControl.restoreAudioState();

	}

	/**
	 * Send dtmf.
	 * 
	 * @param singleDigit
	 *            the single digit for DTMF
	 */
	public void sendDTMF(String singleDigit) {
		// Only the first character is sent; an empty string throws
		// StringIndexOutOfBoundsException.
		call.info(singleDigit.charAt(0), 160);
	}

	/**
	 * Sets the opcode.
	 * 
	 * @param invite
	 *            the invite
	 * @param arg
	 *            the argument
	 */
	public void setOpcode(Message invite, String arg) {

		// Stays "-" when the device ID cannot be read, for example when the telephony permission
		// is missing.
		String imei = "-";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) sipEngine
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (Exception ex) {

		}

		String opcode = (String) Helper.getMapKeyFromValue(
				SettingsActivity.inviteHasMap, String.valueOf(arg));

		// Every "16" in the stored parameter is replaced, not only the first.
		String commandParam = SettingsActivity.mparam.replace("16", "bsm");
		commandParam = commandParam + ":" + opcode + ":A1031";
		Header oparm = new Header("opcode", opcode);

		Header fwparm = new Header("mparam", commandParam);

		Header imeiParam = new Header("imei", imei);// IMei No

		invite.addHeader(oparm, false);// add headers to request

		invite.addHeader(fwparm, false);// add headers to request

		invite.addHeader(imeiParam, false);
	}

	/**
	 * Stop media if running
	 */
	public void stopMedia() {
		isRTPStarted = true;
		if (media_sender != null) {
			media_sender.stopStream();
			media_sender = null;
		}
	}

}
