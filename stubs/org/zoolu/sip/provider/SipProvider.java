/* Stand-in for the MjSip API the app calls: SIP over one UDP socket with one reader thread. */
package org.zoolu.sip.provider;

import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;

public class SipProvider {
	private final String via;
	private final DatagramSocket sock;
	private final int port;
	private final Timer timer = new Timer(true);
	private final Map<String, SipProviderListener> ls = new ConcurrentHashMap<>();
	private SipURL proxy;

	/** Binds port (0 = any free one) on all local addresses; viaAddress goes into Via and Contact. */
	public SipProvider(String viaAddress, int port) {
		via = viaAddress;
		try {
			// Only UDP in this stub; MjSip can also carry SIP over TCP.
			sock = new DatagramSocket(port);
		} catch (SocketException e) {
			throw new UncheckedIOException(e);
		}
		this.port = sock.getLocalPort();
		Thread t = new Thread(this::read, "SipProvider");
		t.setDaemon(true);
		t.start();
	}

	/** Responses go to their transaction, else to the Call with their Call-ID; requests to that Call, else by method. */
	private void read() {
		byte[] b = new byte[65535];
		while (!sock.isClosed())
			try {
				DatagramPacket d = new DatagramPacket(b, b.length);
				sock.receive(d);
				Message m = Message.parse(new String(b, 0, d.getLength(), StandardCharsets.UTF_8));
				if (m == null)
					continue;
				m.setRemote(d.getAddress().getHostAddress(), d.getPort());
				SipProviderListener l = m.isResponse() ? ls.get(m.getTransactionId()) : null;
				if (l == null)
					l = ls.get(m.getCallIdHeader().getCallId());
				if (l == null && m.isRequest())
					l = ls.get(m.getMethod());
				if (l != null)
					l.onReceivedMessage(this, m);
			} catch (Exception e) {
			}
	}

	public String getViaAddress() {
		return via;
	}

	public int getPort() {
		return port;
	}

	public void addSelectiveListener(MethodId id, SipProviderListener l) {
		ls.put(id.id, l);
	}

	public void removeSelectiveListener(MethodId id) {
		ls.remove(id.id);
	}

	public NameAddress getContactAddress(String user) {
		return new NameAddress(new SipURL(user, via, getPort()));
	}

	public void setOutboundProxy(SipURL url) {
		proxy = url;
	}

	public SipURL getOutboundProxy() {
		return proxy;
	}

	/** A request goes to the outbound proxy or its request URI; a response back to where its request came from. */
	public void sendMessage(Message m) {
		// Responses go to the packet's source here, unlike MjSip, which sends them to the top Via.
		SipURL u = m.isResponse() ? null : proxy != null ? proxy : m.getRequestURI();
		try {
			byte[] b = m.toString().getBytes(StandardCharsets.UTF_8);
			sock.send(new DatagramPacket(b, b.length, InetAddress.getByName(u == null ? m.getRemoteAddress() : u.getHost()),
					u == null ? m.getRemotePort() : u.getPort() < 0 ? 5060 : u.getPort()));
		} catch (Exception e) {
		}
	}

	/** Runs r once after ms on the provider's timer thread; cancel the returned task to stop it. */
	public TimerTask schedule(Runnable r, long ms) {
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Exception e) {
				}
			}
		};
		try {
			timer.schedule(t, ms);
		} catch (IllegalStateException e) {
		}
		return t;
	}

	public void halt() {
		sock.close();
		timer.cancel();
		ls.clear();
	}
}
