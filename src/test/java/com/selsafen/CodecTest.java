/*
 * Checks the two G.711 codecs in the Codecs table and how a codec is chosen from an SDP offer.
 * roundTrip() encodes and decodes every seventh sample over the whole 16-bit range and bounds each
 * error, and the answer test feeds two offers to Codecs.getCodec.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;

import org.junit.Test;
import org.zoolu.sdp.SessionDescriptor;

public class CodecTest {

	void roundTrip(Codec codec) {
		// Steps of 7 from -32768 test 9363 samples; for s = 1600 the allowed error is 1600/16 + 16
		// = 116.
		for (int s = -32768; s < 32768; s += 7) {
			short back = codec.decode(codec.encode((short) s));
			// the law's step is at most 1/16 of the magnitude (plus the finest step near zero)
			assertTrue(codec.userName() + " " + s + " -> " + back, Math.abs(back - s) <= Math.abs(s) / 16 + 16);
		}
	}

	@Test
	public void g711MuLawAndALawRoundTripWithinTheStep() {
		// Zero encodes to 0xFF in mu-law (payload type 0) and to 0xD5 in A-law (type 8), as G.711
		// defines.
		assertEquals((byte) 0xFF, Codecs.get(0).encode((short) 0));
		assertEquals((byte) 0xD5, Codecs.get(8).encode((short) 0));
		roundTrip(Codecs.get(0));
		roundTrip(Codecs.get(8));
	}

	@Test
	public void answerPicksTheFirstSupportedFormat() {
		String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n";
		// Type 18 comes first but is not supported, so 8 (PCMA) wins over the later 0; an offer
		// with only 18 and 101 gets null.
		Codecs.Map chosen = Codecs.getCodec(new SessionDescriptor(sdp + "m=audio 4000 RTP/AVP 18 8 0 101\r\n"));
		assertEquals(8, chosen.number);
		assertEquals("PCMA", chosen.codec.userName());
		assertNull(Codecs.getCodec(new SessionDescriptor(sdp + "m=audio 4000 RTP/AVP 18 101\r\n")));
	}
}
