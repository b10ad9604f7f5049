package com.selsafen.sip.codecs;

/** An 8 kHz audio codec that turns one 16-bit linear sample into one byte and back. */
public abstract class Codec {

	public void init() {
	}

	/** The encoding name used in SDP rtpmap lines. */
	public abstract String userName();

	/**
	 * Every codec here runs at 8000 samples per second unless a subclass overrides this.
	 */
	public int samp_rate() {
		return 8000;
	}

	public abstract byte encode(short sample);

	public abstract short decode(byte code);
}
