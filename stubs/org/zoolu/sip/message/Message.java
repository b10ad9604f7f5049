/* Stand-in for the MjSip API the app calls: a SIP message as first line, headers and body. */
package org.zoolu.sip.message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.*;

public class Message {
	private static final String[] COMPACT = "i:Call-ID f:From t:To v:Via m:Contact l:Content-Length c:Content-Type o:Event s:Subject k:Supported".split(" ");
	final String first;
	final List<Header> hs = new ArrayList<>();
	private String body, addr;
	private int port = -1;

	Message(String first) {
		this.first = first;
	}

	Message add(String name, String value) {
		hs.add(new Header(name, value));
		return this;
	}

	/** Null when the text is not a SIP request or response. */
	public static Message parse(String text) {
		int e = text.indexOf("\r\n\r\n"), n = 4;
		if (e < 0 && (e = text.indexOf("\n\n")) >= 0)
			n = 2;
		String[] ls = (e < 0 ? text : text.substring(0, e)).split("\r?\n");
		Message m = new Message(ls[0].trim());
		if (!m.isResponse() && !m.first.endsWith(" SIP/2.0"))
			return null;
		for (int i = 1; i < ls.length; i++) {
			String l = ls[i];
			int c = l.indexOf(':');
			if (!l.isEmpty() && Character.isWhitespace(l.charAt(0)) && !m.hs.isEmpty()) {
				Header h = m.hs.remove(m.hs.size() - 1);
				m.add(h.getName(), h.getValue() + " " + l.trim());
			} else if (c > 0) {
				String name = l.substring(0, c).trim();
				// Single-letter compact header names are rewritten to their full names here, while
				// MjSip keeps the header text as it arrived.
				for (String x : COMPACT)
					if (name.length() == 1 && x.charAt(0) == Character.toLowerCase(name.charAt(0)))
						name = x.substring(2);
				// This stub drops any received Content-Length and takes the whole remainder as the
				// body. toString then writes a fresh length from the UTF-8 body, unlike MjSip,
				// which keeps the header it received.
				if (!name.equalsIgnoreCase("Content-Length"))
					m.add(name, l.substring(c + 1).trim());
			}
		}
		if (e >= 0 && e + n < text.length())
			m.body = text.substring(e + n);
		return m;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(first).append("\r\n");
		for (Header h : hs)
			b.append(h).append("\r\n");
		String s = body == null ? "" : body;
		return b.append("Content-Length: ").append(s.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(s).toString();
	}

	public String getFirstLine() {
		return first;
	}

	public boolean isRequest() {
		return !isResponse();
	}

	public boolean isResponse() {
		return first.startsWith("SIP/");
	}

	/** For a response, the CSeq method. */
	public String getMethod() {
		return isResponse() ? getCSeqHeader().getMethod() : first.split(" ")[0];
	}

	public SipURL getRequestURI() {
		return isRequest() ? SipURL.parse(first.split(" ")[1]) : null;
	}

	public int getStatusCode() {
		return isResponse() ? Integer.parseInt(first.split(" ")[1]) : 0;
	}

	public String getReasonPhrase() {
		String[] w = first.split(" ", 3);
		return w.length > 2 ? w[2] : "";
	}

	private boolean is(String method) {
		return isRequest() && getMethod().equals(method);
	}

	public boolean isInvite() { return is("INVITE"); }
	public boolean isAck() { return is("ACK"); }
	public boolean isBye() { return is("BYE"); }
	public boolean isCancel() { return is("CANCEL"); }
	public boolean isRegister() { return is("REGISTER"); }
	public boolean isSubscribe() { return is("SUBSCRIBE"); }
	public boolean isMessage() { return is("MESSAGE"); }

	public boolean hasHeader(String name) {
		return getHeader(name) != null;
	}

	public Header getHeader(String name) {
		for (Header h : hs)
			if (h.getName().equalsIgnoreCase(name))
				return h;
		return null;
	}

	public void addHeader(Header h, boolean top) {
		hs.add(top ? 0 : hs.size(), h);
	}

	public void setHeader(Header h) {
		Header old = getHeader(h.getName());
		int i = old == null ? hs.size() : hs.indexOf(old);
		removeHeader(h.getName());
		hs.add(i, h);
	}

	public void removeHeader(String name) {
		hs.removeIf(h -> h.getName().equalsIgnoreCase(name));
	}

	public ToHeader getToHeader() {
		Header h = getHeader("To");
		return h == null ? null : new ToHeader(h);
	}

	public FromHeader getFromHeader() {
		Header h = getHeader("From");
		return h == null ? null : new FromHeader(h);
	}

	public CallIdHeader getCallIdHeader() {
		Header h = getHeader("Call-ID");
		return h == null ? null : new CallIdHeader(h);
	}

	public EventHeader getEventHeader() {
		Header h = getHeader("Event");
		return h == null ? null : new EventHeader(h);
	}

	public CSeqHeader getCSeqHeader() {
		Header h = getHeader("CSeq");
		return h == null ? null : new CSeqHeader(h);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String contentType, String body) {
		if (body == null)
			removeHeader("Content-Type");
		else
			setHeader(new Header("Content-Type", contentType));
		this.body = body;
	}

	public String getRemoteAddress() {
		return addr;
	}

	public int getRemotePort() {
		return port;
	}

	/** Where a received message came from (set by SipProvider). */
	public void setRemote(String address, int port) {
		addr = address;
		this.port = port;
	}

	/** Top Via branch and CSeq method: what a response shares with its request. */
	public String getTransactionId() {
		Header v = getHeader("Via");
		String s = v == null ? "" : v.getValue().split(",")[0];
		int i = s.indexOf("branch=");
		return (i < 0 ? getCallIdHeader().getCallId() : s.substring(i + 7).split(";")[0].trim()) + " " + getMethod();
	}
}
