package com.selsafen.ui2;

import android.app.Activity;

/**
 * The incoming call screen; calls to the app are not taken, so nothing opens it.
 */
public class IncomingCallActivity extends Activity {

	/**
	 * This class never assigns it, so code that reads it must expect null.
	 */
	public static IncomingCallActivity incomingCallActivity;
}
