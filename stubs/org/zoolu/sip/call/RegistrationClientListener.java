/* Stand-in for the MjSip API the app calls: the outcome of a REGISTER. */
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;

public interface RegistrationClientListener {
	void onRegistrationSuccess(RegistrationClient client, NameAddress target, NameAddress contact, String result);

	void onRegistrationFailure(RegistrationClient client, NameAddress target, NameAddress contact, String result);
}
