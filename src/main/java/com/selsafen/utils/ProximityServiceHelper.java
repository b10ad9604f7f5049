package com.selsafen.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear during a call.
 */
public class ProximityServiceHelper {

	public static PowerManager.WakeLock proximityLock;

	public static void startService(Context context) {
		if (proximityLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			proximityLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "SipCall:proximity");
			// Not reference-counted, so any number of startService calls needs only one
			// stopService.
			proximityLock.setReferenceCounted(false);
		}
		proximityLock.acquire();
	}

	public static void stopService(Context context) {
		// Releases only while held, so calling this twice does nothing.
		if (proximityLock != null && proximityLock.isHeld())
			proximityLock.release();
	}
}
