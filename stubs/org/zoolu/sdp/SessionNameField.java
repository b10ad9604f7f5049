/* Stand-in for the MjSip API the app calls: the SDP "s=" value. */
package org.zoolu.sdp;

public class SessionNameField extends SdpField {
	SessionNameField(String value) {
		super(value);
	}
}
