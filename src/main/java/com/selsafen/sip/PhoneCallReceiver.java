package com.selsafen.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Broadcast Receiver to listens for basic phone call event when phone gets
 * incoming call
 */
public class PhoneCallReceiver extends BroadcastReceiver {

	public static final String TAG = "Phone call";

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {

			// Any active SIP call is ended on every broadcast received. A null engine or agent
			// throws and is only printed.
			if (SipEngine.currentInstance.getCallAgent().isActiveCall()) {
				SipEngine.currentInstance.callAgent.hangup();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
