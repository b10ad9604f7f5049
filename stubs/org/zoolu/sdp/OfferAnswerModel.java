/* Stand-in for the MjSip API the app calls: intersects a local offer with a remote one. */
package org.zoolu.sdp;

import java.util.Vector;

public class OfferAnswerModel {
	/** local with each medium's formats (and their rtpmap/fmtp) cut to those remote offers too. */
	public static SessionDescriptor makeSessionDescriptorProduct(SessionDescriptor local, SessionDescriptor remote) {
		SessionDescriptor r = new SessionDescriptor(local.getOrigin(), local.getSessionName(), local.getConnection(), local.getTime());
		for (MediaDescriptor d : local.getMediaDescriptors()) {
			MediaField m = d.getMedia();
			MediaDescriptor rd = remote.getMediaDescriptor(m.getMedia());
			Vector<String> f = new Vector<>(m.getFormatList());
			f.retainAll(rd == null ? new Vector<String>() : rd.getMedia().getFormatList());
			Vector<AttributeField> a = new Vector<>();
			for (AttributeField x : d.getAttributes())
				if (!x.getAttributeName().matches("rtpmap|fmtp") || f.contains(String.valueOf(x.getAttributeValue()).split(" ")[0]))
					a.add(x);
			r.getMediaDescriptors().add(new MediaDescriptor(new MediaField(m.getMedia(), m.port, m.count, m.getTransport(), f), d.conn, a));
		}
		return r;
	}
}
