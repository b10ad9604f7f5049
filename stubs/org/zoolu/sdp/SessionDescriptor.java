/* Stand-in for the MjSip API the app calls: an SDP session (RFC 4566 text). */
package org.zoolu.sdp;

import java.util.Vector;

public class SessionDescriptor {
	private OriginField origin;
	private SessionNameField name;
	private ConnectionField conn;
	private TimeField time;
	private final Vector<String> other = new Vector<>();
	private final Vector<MediaDescriptor> media = new Vector<>();

	public SessionDescriptor(String text) {
		MediaDescriptor md = null;
		for (String line : (text == null ? "" : text).split("\r?\n")) {
			if (line.length() < 2 || line.charAt(1) != '=')
				continue;
			char k = line.charAt(0);
			String v = line.substring(2).trim();
			int i = v.indexOf(':');
			if (k == 'm')
				media.add(md = new MediaDescriptor(MediaField.parse(v), null, new Vector<>()));
			else if (md != null && k == 'c')
				md.conn = new ConnectionField(v);
			else if (md != null && k == 'a')
				md.getAttributes().add(i < 0 ? new AttributeField(v, null) : new AttributeField(v.substring(0, i), v.substring(i + 1)));
			else if (md == null && k == 'o')
				origin = new OriginField(v);
			else if (md == null && k == 's')
				name = new SessionNameField(v);
			else if (md == null && k == 'c')
				conn = new ConnectionField(v);
			else if (md == null && k == 't')
				time = new TimeField(v);
			else if (md == null && k != 'v')
				other.add(line.trim());
		}
	}

	/** v=0, o=owner 0 0 IN IP4 address, s=Session SIP/SDP, c=IN IP4 address, t=0 0. */
	public SessionDescriptor(String owner, String address) {
		this(new OriginField((owner == null || owner.isEmpty() ? "-" : owner) + " 0 0 IN IP4 " + address),
				new SessionNameField("Session SIP/SDP"), new ConnectionField("IN IP4 " + address), new TimeField("0 0"));
	}

	public SessionDescriptor(OriginField origin, SessionNameField name, ConnectionField conn, TimeField time) {
		this.origin = origin;
		this.name = name;
		this.conn = conn;
		this.time = time;
	}

	public ConnectionField getConnection() {
		return conn;
	}

	public MediaDescriptor getMediaDescriptor(String m) {
		for (MediaDescriptor d : media)
			if (d.getMedia().getMedia().equals(m))
				return d;
		return null;
	}

	public Vector<MediaDescriptor> getMediaDescriptors() {
		return media;
	}

	public void addMedia(MediaField m, Vector<AttributeField> attrs) {
		media.add(new MediaDescriptor(m, null, attrs));
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("v=0\r\n");
		String[] k = { "o=", "s=", "c=", "t=" };
		Object[] v = { origin, name, conn, time };
		for (int i = 0; i < 4; i++)
			if (v[i] != null)
				b.append(k[i]).append(v[i]).append("\r\n");
		for (String s : other)
			b.append(s).append("\r\n");
		for (MediaDescriptor d : media)
			b.append(d);
		return b.toString();
	}
}
