/*
 * G.711 mu-law: encode clips the magnitude to 32635, adds the 0x84 bias, finds the segment of the
 * highest set bit and inverts the byte; decode undoes it. Sample 0 biases to 0x84, segment 0, code
 * 0xFF, which decodes back to 0.
 */
package com.selsafen.sip.codecs;

/** ITU-T G.711 mu-law. */
public class PCMU extends Codec {

	private static final int BIAS = 0x84, CLIP = 32635;

	public String userName() {
		return "PCMU";
	}

	public byte encode(short sample) {
		int x = sample, sign = 0;
		if (x < 0) {
			x = -x;
			sign = 0x80;
		}
		x = Math.min(x, CLIP) + BIAS;
		int seg = 7;
		while (seg > 0 && (x & (0x80 << seg)) == 0)
			seg--;
		return (byte) ~(sign | seg << 4 | (x >> (seg + 3)) & 0x0F);
	}

	public short decode(byte code) {
		int u = ~code & 0xFF;
		int t = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
	}
}
