// Stands in for the operator's SIP and HTTP servers, which can't be had here: answers from operator-data.txt.
package standin.operator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OperatorServer implements SipProviderListener {

	static class Account {
		String pass, state;
		BigDecimal bal;
	}

	/** One answered (or ringing) call: its media socket echoes RTP in this thread. */
	class Call extends Thread {
		String user, number;
		Message invite;
		DatagramSocket sock;
		long start;
		Integer lastTs;

		public void run() {
			byte[] b = new byte[2048];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(b, b.length);
					sock.receive(p);
					rtp(this, b, p.getLength());
					// Each packet goes straight back to its sender, so the caller hears its own
					// audio rather than a called party.
					sock.send(p);
				}
			} catch (IOException e) {
			}
		}
	}

	private final Map<String, String[]> opcodes = new LinkedHashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Long> registered = new HashMap<>();
	private final Map<String, Call> calls = new HashMap<>();
	private final Set<String> nonces = new HashSet<>();
	private final List<String> records = new ArrayList<>(), log = new ArrayList<>();
	private final StringBuilder digits = new StringBuilder();
	private final Timer timer = new Timer(true);
	private String realm = "operator";
	private BigDecimal rate = BigDecimal.ZERO;
	private long ring;
	private int rtpPackets;
	private SipProvider sip;
	private HttpServer http;
	private String self;

	public static void main(String[] args) throws IOException {
		OperatorServer s = start(args[2], Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("Operator stand-in: SIP " + s.sipPort() + ", HTTP " + s.httpPort());
	}

	public static OperatorServer start(String dataFile, int sipPort, int httpPort) throws IOException {
		OperatorServer s = new OperatorServer();
		// Accounts, opcodes, rate and ring delay are read once from the data file and held only in
		// memory, so balances, transfers and call records made here end with the process.
		for (String line : Files.readAllLines(Paths.get(dataFile), UTF_8)) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].equals("realm")) s.realm = w[1];
			else if (w[0].equals("rate")) s.rate = new BigDecimal(w[1]);
			else if (w[0].equals("ring")) s.ring = Long.parseLong(w[1]);
			else if (w[0].equals("opcode")) s.opcodes.put(w[1], (w[2] + "|").split("\\|", -1));
			else if (w[0].equals("account")) {
				w = line.trim().split("\\s+");
				Account a = new Account();
				a.pass = w[2];
				a.bal = new BigDecimal(w[3]);
				a.state = w[4];
				s.accounts.put(w[1], a);
			}
		}
		s.sip = new SipProvider("127.0.0.1", sipPort);
		for (String m : "REGISTER INVITE ACK CANCEL BYE INFO NOTIFY SUBSCRIBE MESSAGE".split(" "))
			s.sip.addSelectiveListener(new MethodId(m), s);
		s.self = "127.0.0.1:" + s.sip.getPort();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			String out = s.http(ex.getRequestURI().getPath(), form(q));
			byte[] b = (out == null ? "Not Found" : out).getBytes(UTF_8);
			ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.http.start();
		return s;
	}

	public int sipPort() {
		return sip.getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public synchronized void stop() {
		timer.cancel();
		sip.halt();
		http.stop(0);
		for (Call c : calls.values())
			c.sock.close();
	}

	public synchronized int rtpPackets() {
		return rtpPackets;
	}

	public synchronized String dtmfDigits() {
		return digits.toString();
	}

	public synchronized List<String> records() {
		return new ArrayList<>(records);
	}

	public synchronized String balance(String user) {
		Account a = accounts.get(user);
		return a == null ? null : fmt(a.bal);
	}

	public synchronized boolean isRegistered(String user) {
		Long until = registered.get(user);
		return until != null && until > System.currentTimeMillis();
	}

	public synchronized List<String> log() {
		return new ArrayList<>(log);
	}

	private synchronized void log(String line) {
		System.out.println(line);
		log.add(line);
	}

	@Override
	public synchronized void onReceivedMessage(SipProvider provider, Message req) {
		String method = req.getMethod(), to = req.getRequestURI().getUserName();
		String callId = req.getCallIdHeader().getCallId();
		Call c = calls.get(callId);
		if (req.isRegister())
			register(req);
		else if (req.isInvite()) {
			if (c == null)
				invite(req, callId);
		} else if (req.isAck())
			log("SIP ACK " + user(req) + " -> no answer");
		else if (req.isCancel() && c != null) {
			reply(req, 200, "OK", null, null);
			if (c.start == 0) {
				reply(c.invite, 487, "Request Terminated", null, null);
				end(callId);
			}
		} else if (req.isBye() && c != null) {
			reply(req, 200, "OK", null, null);
			long secs = c.start == 0 ? 0 : (System.currentTimeMillis() - c.start) / 1000;
			BigDecimal amount = rate.multiply(BigDecimal.valueOf(secs)).divide(BigDecimal.valueOf(60), 4, RoundingMode.HALF_UP);
			records.add(c.user + "," + c.number + "," + secs + "," + amount.toPlainString());
			accounts.get(c.user).bal = accounts.get(c.user).bal.subtract(amount);
			end(callId);
		} else if (req.isCancel() || req.isBye())
			reply(req, 481, "Call/Transaction Does Not Exist", null, null);
		else if (req.isMessage() && opcodes.containsKey(to)) {
			String[] op = opcodes.get(to);
			reply(req, 200, "OK", null, null, new Header("out", self), new Header("si", self),
					new Header("btype", "{\"swu\":\"http://127.0.0.1:" + httpPort() + "/balance?u=$u&p=$p\"}"),
					new Header("hd", op[0].trim()), new Header("ft", op[1].trim()),
					new Header("ptime", "{\"INVITE\":[{\"INV_0\":\"" + self + "," + to + "\",\"TTL\":\"60\"}]}"));
		} else if (req.isMessage() && "Balance".equals(to) && req.hasHeader("burl"))
			new Thread(() -> fetchBalance(req)).start();
		else if (req.isMessage() && req.hasHeader("obver"))
			reply(req, 404, "Not Found", null, null);
		else
			reply(req, 200, "OK", null, null);
	}

	private void fetchBalance(Message req) {
		String text;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(req.getHeader("burl").getValue().trim()).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			try (InputStream in = con.getInputStream()) {
				text = new String(in.readAllBytes(), UTF_8).trim().replaceAll("\\s+", " ");
			}
		} catch (IOException e) {
			text = "error " + e;
		}
		reply(req, 200, "OK", null, null, new Header("balance", text));
	}

	private void register(Message req) {
		Header op = req.getHeader("opcode");
		String user = req.getToHeader().getNameAddress().getAddress().getUserName();
		if (op == null || !opcodes.containsKey(op.getValue().trim())) {
			reply(req, 403, "Forbidden", null, null);
			return;
		}
		Account a = authorize(req, user, 401);
		if (a == null)
			return;
		if (!a.state.equals("active"))
			reply(req, a.state.equals("expired") ? 520 : a.state.equals("reset") ? 521 : 522,
					a.state.equals("expired") ? "Expired" : a.state.equals("reset") ? "Reset" : "Limit Exceed", null, null);
		else {
			Header e = req.getHeader("Expires"), contact = req.getHeader("Contact");
			int expires = e == null ? 3600 : Integer.parseInt(e.getValue().trim());
			if (expires == 0)
				registered.remove(user);
			else
				registered.put(user, System.currentTimeMillis() + expires * 1000L);
			reply(req, 200, "OK", contact == null ? null : new NameAddress(contact.getValue()), null,
					new Header("Expires", "" + expires));
		}
	}

	private void invite(Message req, String callId) {
		String user = user(req);
		Account a = authorize(req, user, 407);
		if (a == null)
			return;
		if (a.state.equals("expired")) {
			reply(req, 403, "Contact Admin", null, null);
			return;
		}
		if (a.state.equals("limit") || a.bal.signum() <= 0) {
			reply(req, 403, "Limit Exceed", null, null);
			return;
		}
		if (a.state.equals("reset")) {
			reply(req, 503, "Reset", null, null);
			return;
		}
		MediaDescriptor md = req.getBody() == null ? null : new SessionDescriptor(req.getBody()).getMediaDescriptor("audio");
		String pt = null;
		for (String f : md == null ? new Vector<String>() : md.getMedia().getFormatList())
			if (pt == null && (f.equals("0") || f.equals("8")))
				pt = f;
		if (pt == null) {
			reply(req, 488, "Not Acceptable Here", null, null);
			return;
		}
		Call c = new Call();
		try {
			c.sock = new DatagramSocket();
		} catch (IOException e) {
			reply(req, 500, "Server Internal Error", null, null);
			return;
		}
		c.user = user;
		c.number = req.getRequestURI().getUserName();
		c.invite = req;
		calls.put(callId, c);
		c.start();
		SessionDescriptor sdp = new SessionDescriptor("operator", "127.0.0.1");
		sdp.addMedia(new MediaField("audio", c.sock.getLocalPort(), 0, "RTP/AVP", new Vector<>(List.of(pt, "101"))),
				new Vector<>(List.of(new AttributeField("rtpmap", pt + (pt.equals("0") ? " PCMU/8000" : " PCMA/8000")),
						new AttributeField("rtpmap", "101 telephone-event/8000"), new AttributeField("fmtp", "101 0-15"))));
		reply(req, 100, "Trying", null, null);
		reply(req, 180, "Ringing", null, null);
		timer.schedule(new TimerTask() {
			public void run() {
				answer(callId, c, sdp.toString());
			}
		}, ring);
	}

	private synchronized void answer(String callId, Call c, String sdp) {
		if (calls.get(callId) != c)
			return;
		c.start = System.currentTimeMillis();
		reply(c.invite, 200, "OK", sip.getContactAddress(c.number), sdp);
	}

	private void end(String callId) {
		calls.remove(callId).sock.close();
	}

	/** The account when the request carries a right digest; otherwise answers (404, challenge or 403) and gives null. */
	private Account authorize(Message req, String user, int challenge) {
		Account a = accounts.get(user);
		Header h = req.getHeader(challenge == 401 ? "Authorization" : "Proxy-Authorization");
		if (a == null)
			reply(req, 404, "Not Found", null, null);
		else if (h == null) {
			String nonce = Long.toHexString(new Random().nextLong());
			nonces.add(nonce);
			reply(req, challenge, challenge == 401 ? "Unauthorized" : "Proxy Authentication Required", null, null,
					new Header(challenge == 401 ? "WWW-Authenticate" : "Proxy-Authenticate",
							"Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\""));
		} else {
			String v = h.getValue(), nonce = DigestAuthentication.param(v, "nonce");
			if (user.equals(DigestAuthentication.param(v, "username")) && nonces.contains(nonce)
					&& DigestAuthentication.response(req.getMethod(), DigestAuthentication.param(v, "uri"), user, realm, a.pass, nonce)
							.equals(DigestAuthentication.param(v, "response")))
				return a;
			reply(req, 403, "Forbidden", null, null);
		}
		return null;
	}

	private synchronized void rtp(Call c, byte[] b, int len) {
		rtpPackets++;
		if (len < 16 || (b[1] & 0x7f) != 101)
			return;
		int ts = ByteBuffer.wrap(b).getInt(4);
		if (c.lastTs == null || c.lastTs != ts) {
			c.lastTs = ts;
			if ((b[12] & 0xff) < 16)
				digits.append("0123456789*#ABCD".charAt(b[12] & 0xff));
		}
	}

	private void reply(Message req, int code, String reason, NameAddress contact, String sdp, Header... hs) {
		Message r = BaseMessageFactory.createResponse(req, code, reason, contact);
		for (Header h : hs)
			r.setHeader(h);
		if (sdp != null)
			r.setBody("application/sdp", sdp);
		sip.sendMessage(r);
		String to = req.getRequestURI().getUserName();
		if (code >= 200)
			log("SIP " + req.getMethod() + " " + user(req) + (to == null ? "" : " to " + to) + " -> " + code + " " + reason);
	}

	private static String user(Message m) {
		return m.getFromHeader().getNameAddress().getAddress().getUserName();
	}

	private synchronized String http(String path, Map<String, String> q) {
		String out, user = q.get("u");
		if (path.equals("/balance")) {
			Account a = account(user, q.get("p"));
			out = a == null ? "Invalid user" : "Balance: " + fmt(a.bal);
		} else if (path.equals("/transferamount") || path.equals("/cdr")) {
			JsonObject r = new JsonObject();
			try {
				JsonObject j = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(q.get("key")), UTF_8)).getAsJsonObject();
				user = str(j, "subscriberId");
				Account a = account(user, str(j, "subscriberPwd")), b = accounts.get(str(j, "to"));
				BigDecimal amount;
				try {
					amount = new BigDecimal(str(j, "amount").trim());
				} catch (NumberFormatException e) {
					amount = BigDecimal.ZERO;
				}
				String msg = a == null ? "INVALID USER" : path.equals("/cdr") ? null : b == null ? "Account Doesn't has MasterPin"
						: a == b ? "You are trying to transfer the amount  yourself" : amount.signum() <= 0 ? "Negative / 0 Value is  not allowed"
						: amount.compareTo(a.bal) > 0 ? "Insufficient Balance In Master Pin" : "Transfer successful";
				r.addProperty("code", a == null ? 401 : msg == null || msg.startsWith("Transfer") ? 200 : 400);
				if (msg != null)
					r.addProperty("message", msg);
				if (a != null && msg == null) {
					JsonArray d = new JsonArray();
					for (String rec : records) {
						String[] f = rec.split(",");
						if (f[0].equals(user)) {
							JsonObject o = new JsonObject();
							o.addProperty("name", f[1]);
							o.addProperty("number", f[1]);
							o.addProperty("duration", f[2]);
							o.addProperty("amount", f[3]);
							d.add(o);
						}
					}
					r.add("data", d);
				} else if ("Transfer successful".equals(msg)) {
					a.bal = a.bal.subtract(amount);
					b.bal = b.bal.add(amount);
				}
			} catch (RuntimeException e) {
				r.addProperty("code", 400);
				r.addProperty("message", "Bad Request");
			}
			out = r.toString();
		} else
			return null;
		log("HTTP " + path + " " + user + " -> " + out);
		return out;
	}

	private Account account(String user, String pass) {
		Account a = user == null ? null : accounts.get(user);
		return a != null && a.pass.equals(pass) ? a : null;
	}

	private static String str(JsonObject j, String name) {
		return j.has(name) && !j.get(name).isJsonNull() ? j.get(name).getAsString() : "";
	}

	private static String fmt(BigDecimal v) {
		return v.setScale(4, RoundingMode.HALF_UP).toPlainString();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return m;
	}
}
