package com.selsafen.sip.media;

import android.content.Context;
import android.media.AudioManager;

import com.selsafen.ui2.MainActivity;

/** Switches the audio mode for a call and puts back the state from before it. */
public class AudioControl {

	/**
	 * Only the first backup before a restore is kept, so a second setCallMode does not overwrite
	 * the state from before the call with call mode.
	 */
	private static boolean saved;
	private static int savedMode;
	private static boolean savedSpeaker;

	private static AudioManager manager() {
		Context c = MainActivity.mContext;
		return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void setCallMode() {
		AudioManager am = manager();
		if (am == null)
			return;
		// The backup comes first, so the mode kept is the one from before the call.
		backupAudioState();
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/** Keeps the mode and speakerphone state, unless a state is already kept. */
	public static synchronized void backupAudioState() {
		AudioManager am = manager();
		if (am == null || saved)
			return;
		savedMode = am.getMode();
		savedSpeaker = am.isSpeakerphoneOn();
		saved = true;
	}

	public static synchronized void restoreAudioState() {
		AudioManager am = manager();
		if (am == null || !saved)
			return;
		// The mode is put back before the speakerphone state, and the flag is cleared last, so a
		// second restore does nothing.
		am.setMode(savedMode);
		am.setSpeakerphoneOn(savedSpeaker);
		saved = false;
	}

	/** No ringtone is played; puts the audio state back. */
	public void stopRinging() {
		restoreAudioState();
	}
}
