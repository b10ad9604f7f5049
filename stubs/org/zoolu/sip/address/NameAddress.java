/* Stand-in for the MjSip API the app calls: an address with an optional display name. */
package org.zoolu.sip.address;

public class NameAddress {
	private String name;
	private final SipURL url;

	/** "user@host", "sip:..." or "\"Name\" <sip:...>;tag=.." (header params dropped). */
	public NameAddress(String s) {
		int i = s.indexOf('<');
		if (i < 0) {
			url = SipURL.parse(s);
		} else {
			url = SipURL.parse(s.substring(i + 1));
			setDisplayName(s.substring(0, i).replace("\"", "").trim());
		}
	}

	public NameAddress(NameAddress a) {
		this(a.name, a.url);
	}

	public NameAddress(SipURL url) {
		this.url = url;
	}

	public NameAddress(String displayName, SipURL url) {
		this.url = url;
		setDisplayName(displayName);
	}

	public SipURL getAddress() {
		return url;
	}

	public void setDisplayName(String name) {
		this.name = name == null || name.isEmpty() ? null : name;
	}

	public String getDisplayName() {
		return name;
	}

	@Override
	public String toString() {
		return (name == null ? "" : "\"" + name + "\" ") + "<" + url + ">";
	}
}
