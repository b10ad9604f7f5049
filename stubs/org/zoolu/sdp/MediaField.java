/* Stand-in for the MjSip API the app calls: an SDP "m=" value, "audio 4000 RTP/AVP 0 8 101". */
package org.zoolu.sdp;

import java.util.Arrays;
import java.util.Vector;

public class MediaField {
	private final String media, transport;
	final int port, count;
	private final Vector<String> formats;

	public MediaField(String media, int port, int count, String transport, Vector<String> formats) {
		this.media = media;
		this.port = port;
		this.count = count;
		this.transport = transport;
		this.formats = formats;
	}

	static MediaField parse(String s) {
		String[] w = s.trim().split("\\s+"), pc = w[1].split("/");
		return new MediaField(w[0], Integer.parseInt(pc[0]), pc.length > 1 ? Integer.parseInt(pc[1]) : 0, w[2],
				new Vector<>(Arrays.asList(w).subList(3, w.length)));
	}

	public String getMedia() {
		return media;
	}

	public int getPort() {
		return port;
	}

	public Vector<String> getFormatList() {
		return formats;
	}

	@Override
	public String toString() {
		return media + " " + port + (count > 1 ? "/" + count : "") + " " + transport + (formats.isEmpty() ? "" : " " + String.join(" ", formats));
	}
}
