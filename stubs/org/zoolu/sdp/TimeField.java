/* Stand-in for the MjSip API the app calls: the SDP "t=" value. */
package org.zoolu.sdp;

public class TimeField extends SdpField {
	TimeField(String value) {
		super(value);
	}
}
