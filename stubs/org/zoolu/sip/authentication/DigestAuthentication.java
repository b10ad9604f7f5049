/* Stand-in for the MjSip API the app calls: RFC 2617 MD5 digest without qop. */
package org.zoolu.sip.authentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigestAuthentication {
	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String response(String method, String uri, String user, String realm, String passwd, String nonce) {
		return md5(md5(user + ":" + realm + ":" + passwd) + ":" + nonce + ":" + md5(method + ":" + uri));
	}

	/** The value of name="x" or name=x in a "Digest a="b", c=d" header value; null when absent. */
	public static String param(String headerValue, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[\\s,])" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))").matcher(headerValue);
		return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
	}

	public static String authorization(String method, String uri, String user, String realm, String passwd, String nonce) {
		return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
				+ "\", response=\"" + response(method, uri, user, realm, passwd, nonce) + "\"";
	}
}
