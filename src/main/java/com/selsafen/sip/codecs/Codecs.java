package com.selsafen.sip.codecs;

import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.SessionDescriptor;

/** The codecs the app offers, by RTP payload type, in order of preference. */
public class Codecs {

	/** A codec with the payload type it is used under. */
	public static class Map {
		public final int number;
		public final Codec codec;

		public Map(int number, Codec codec) {
			this.number = number;
			this.codec = codec;
		}
	}

	/**
	 * TYPES and CODECS are parallel: the codec at index i serves payload type TYPES[i], so keep
	 * both in the same order, which is also the order of preference.
	 */
	private static final int[] TYPES = { 0, 8 };
	private static final Codec[] CODECS = { new PCMU(), new PCMA() };

	public static int[] getCodecs() {
		// Returns a copy, so callers cannot reorder the list of preferences.
		return TYPES.clone();
	}

	/** The codec for a payload type, null when not supported. */
	public static Codec get(int payloadType) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == payloadType)
				return CODECS[i];
		return null;
	}

	/** The first supported format of the audio medium, null when none. */
	public static Map getCodec(SessionDescriptor sdp) {
		MediaDescriptor md = sdp.getMediaDescriptor("audio");
		// The remote side's format order decides: the first listed format that is 0 or 8 is used,
		// and a padded entry such as " 8" still matches.
		if (md != null)
			for (String f : md.getMedia().getFormatList())
				for (int t : TYPES)
					if (f.trim().equals(String.valueOf(t)))
						return new Map(t, get(t));
		return null;
	}
}
