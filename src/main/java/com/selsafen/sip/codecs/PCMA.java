/*
 * G.711 A-law: encode keeps 13 bits, folds negatives, finds the segment and XORs in the sign mask;
 * decode reverses it. Sample 0 encodes to 0xD5, which decodes to 8.
 */
package com.selsafen.sip.codecs;

/** ITU-T G.711 A-law. */
public class PCMA extends Codec {

	public String userName() {
		return "PCMA";
	}

	public byte encode(short sample) {
		int x = sample >> 3, mask = 0xD5;
		if (x < 0) {
			x = -x - 1;
			mask = 0x55;
		}
		int seg = 0;
		while (x >= 0x20 << seg)
			seg++;
		return (byte) ((seg << 4 | (x >> (seg < 2 ? 1 : seg)) & 0x0F) ^ mask);
	}

	public short decode(byte code) {
		int a = (code ^ 0x55) & 0xFF, seg = (a & 0x70) >> 4;
		int t = ((a & 0x0F) << 4) + (seg == 0 ? 8 : 0x108);
		if (seg > 1)
			t <<= seg - 1;
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}
