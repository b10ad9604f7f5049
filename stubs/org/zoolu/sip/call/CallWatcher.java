/* Stand-in for the MjSip API the app calls: a type only; incoming calls are not watched. */
package org.zoolu.sip.call;

public class CallWatcher {
}
