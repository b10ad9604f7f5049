/* Stand-in for the MjSip API the app calls: reads white-space separated words. */
package org.zoolu.tools;

public class Parser {
	private final String s;
	private int i;

	public Parser(String s) {
		this.s = s;
	}

	private void white() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	public Parser skipString() {
		getString();
		white();
		return this;
	}

	public String getString() {
		white();
		int b = i;
		while (i < s.length() && !Character.isWhitespace(s.charAt(i)))
			i++;
		return s.substring(b, i);
	}
}
