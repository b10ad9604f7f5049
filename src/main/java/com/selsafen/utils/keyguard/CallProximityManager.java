/*
 * Declares only a nested callback interface for proximity tracking.
 */
package com.selsafen.utils.keyguard;

public class CallProximityManager {

	public interface ProximityDirector {
		void onProximityTrackingChanged(boolean isTracking);

		boolean shouldActivateProximity();
	}
}
