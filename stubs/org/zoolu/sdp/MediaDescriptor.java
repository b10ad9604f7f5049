/* Stand-in for the MjSip API the app calls: one SDP medium with its connection and attributes. */
package org.zoolu.sdp;

import java.util.Vector;

public class MediaDescriptor {
	private final MediaField media;
	ConnectionField conn;
	private final Vector<AttributeField> attrs;

	public MediaDescriptor(MediaField media, ConnectionField conn, Vector<AttributeField> attrs) {
		this.media = media;
		this.conn = conn;
		this.attrs = new Vector<>(attrs);
	}

	public MediaField getMedia() {
		return media;
	}

	public Vector<AttributeField> getAttributes() {
		return attrs;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("m=").append(media).append("\r\n");
		if (conn != null)
			b.append("c=").append(conn).append("\r\n");
		for (AttributeField a : attrs)
			b.append("a=").append(a).append("\r\n");
		return b.toString();
	}
}
