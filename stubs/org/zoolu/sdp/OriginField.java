/* Stand-in for the MjSip API the app calls: the SDP "o=" value. */
package org.zoolu.sdp;

public class OriginField extends SdpField {
	OriginField(String value) {
		super(value);
	}
}
