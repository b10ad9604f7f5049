// Stand-in for Firebase's DatabaseReference: holds one value and tells its listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {

	private volatile Object value;
	private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();

	/** Delivers the current value now and every later change. */
	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		listeners.add(listener);
		deliver(listener, value);
		return listener;
	}

	/** Stops telling the listener of changes. */
	public void removeEventListener(ValueEventListener listener) {
		listeners.remove(listener);
	}

	/** How a value gets in, as the console does for the real database. */
	public void setValue(Object newValue) {
		value = newValue;
		for (ValueEventListener listener : listeners)
			deliver(listener, newValue);
	}

	private static void deliver(final ValueEventListener listener, Object current) {
		final DataSnapshot snapshot = new DataSnapshot(current);
		new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
	}
}
