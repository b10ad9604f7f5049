package com.selsafen.sip.media;

/** A call's media stream. */
public abstract class GenericAudio {

	/** The microphone is sent while true; false (mute button on) sends silence. */
	public static volatile boolean isMute = true;

	public abstract void startStream();

	/**
	 * UdpAudio's startStream also calls this when it fails, with some fields still null.
	 */
	public abstract void stopStream();
}
