/* Stand-in for the MjSip API the app calls: a sip:[user@]host[:port] address. */
package org.zoolu.sip.address;

public class SipURL {
	private final String user;
	private String host;
	private int port;

	public SipURL(String host, int port) {
		this(null, host, port);
	}

	public SipURL(String user, String host) {
		this(user, host, -1);
	}

	/** A host given as "host:port" supplies the port when port is -1. */
	public SipURL(String user, String host, int port) {
		this.user = user;
		this.host = host.trim();
		this.port = port;
		int i = this.host.lastIndexOf(':');
		if (i > 0 && this.host.indexOf(':') == i) {
			if (port < 0)
				this.port = Integer.parseInt(this.host.substring(i + 1).trim());
			this.host = this.host.substring(0, i);
		}
	}

	/** "sip:user@host:port;params", "user@host" or "host"; params are dropped. */
	public static SipURL parse(String s) {
		s = s.trim().replaceFirst("(?i)^sips?:", "").split("[;?>]")[0];
		int a = s.lastIndexOf('@');
		return new SipURL(a < 0 ? null : s.substring(0, a), s.substring(a + 1));
	}

	public String getUserName() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return "sip:" + (user == null ? "" : user + "@") + host + (port < 0 ? "" : ":" + port);
	}
}
