/*
 * Keeps one KeyguardLock from the system KeyguardManager, made by getKeyguardManager: lock turns
 * the keyguard off while it is held and unlock turns it back on.
 */
package com.selsafen.utils.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keeps the keyguard away while a call is connected.
 */
public class KeyguardWrapper {

	public KeyguardManager.KeyguardLock keyguardLock;

	public static KeyguardWrapper getKeyguardManager(Context context) {
		KeyguardWrapper wrapper = new KeyguardWrapper();
		wrapper.keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("SipCall");
		return wrapper;
	}

	public void lock() {
		keyguardLock.disableKeyguard();
	}

	public void unlock() {
		keyguardLock.reenableKeyguard();
	}
}
